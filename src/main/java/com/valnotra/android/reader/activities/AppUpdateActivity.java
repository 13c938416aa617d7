package com.valnotra.android.reader.activities;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Tells the user that a newer version is recommended or required, and opens the app's store page.
 * The callers pass the check result's name under "update_check_result".
 */
@EActivity(R.layout.activity_app_update)
public class AppUpdateActivity extends FragmentActivity {

    @ViewById(R.id.update_reason_message)
    GothamFontTextView mUpdateReasonMessage;

    @ViewById(R.id.btnCancel)
    GothamFontButton mBtnCancel;

    @ViewById(R.id.btnUpdate)
    GothamFontButton mBtnUpdate;

    private Constants.UPDATE_CHECK_RESULT updateCheckResult = Constants.UPDATE_CHECK_RESULT.NO_UPDATE_NEEDED;

    @AfterViews
    void initView() {
        String result = getIntent().getStringExtra("update_check_result");
        if (result != null) {
            updateCheckResult = Constants.UPDATE_CHECK_RESULT.valueOf(result);
        }
        if (Constants.UPDATE_CHECK_RESULT.REQUIRED_UPDATE == updateCheckResult) {
            mUpdateReasonMessage.setText(R.string.app_update_required_message);
            mBtnCancel.setText(R.string.app_update_quit);
        } else {
            mUpdateReasonMessage.setText(R.string.app_update_recommended_message);
            mBtnCancel.setText(R.string.app_update_later);
        }
    }

    @Click(R.id.btnUpdate)
    void onUpdateButtonClick() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        finish();
    }

    /**
     * The caller has already finished itself for a required update, so closing this screen leaves
     * the app.
     */
    @Click(R.id.btnCancel)
    void onCancelButtonClick() {
        finish();
    }
}
