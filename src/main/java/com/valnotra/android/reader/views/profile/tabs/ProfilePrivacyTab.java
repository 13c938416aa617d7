/*
 * Shows a user's privacy choices as nine checkboxes and sends the edited choices to the server.
 * bindViews fills the boxes from a server response and adds a profile request interceptor to the
 * REST client. A tap on save reads the boxes into a request, shows a wait dialog and hands the
 * request to postUserSettingsUpdate, which runs off the UI thread. Only after the server call
 * returns are the values copied into shared preferences. Either outcome ends on the UI thread,
 * which closes the dialog through the shared waitDialog field and shows a toast.
 */
package com.valnotra.android.reader.views.profile.tabs;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.model.request.profile.ProfileSettingsRequestEntity;
import com.valnotra.android.reader.model.response.profile.ProfileSettingsResponseEntity;
import com.valnotra.android.reader.network.ProfileRequestInterceptor;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontCheckBox;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;

/**
 * The layout is inflated into this LinearLayout after construction, and the view fields are filled
 * only after that inflation, so they are still null inside the constructors.
 */
@EViewGroup(R.layout.fragment_profile_privacy_tab)
public class ProfilePrivacyTab extends LinearLayout {
    public static final String TAG = ProfilePrivacyTab.class.getSimpleName();

    @Pref
    ValnotraPrefs_ prefs;

    @RestService
    ValnotraRestClient restClient;

    @ViewById(R.id.books_public_by_default_checkbox)
    GothamFontCheckBox booksPublicByDefault;

    @ViewById(R.id.bookmarks_sent_to_branch_checkBox)
    GothamFontCheckBox bookmarksSentToBranch;

    @ViewById(R.id.highlights_sent_to_branch_checkBox)
    GothamFontCheckBox highlightSentToBranch;

    @ViewById(R.id.mytake_sent_to_branch_checkBox)
    GothamFontCheckBox mytakeSentToBranch;

    @ViewById(R.id.borrow_notification_sent_to_branch_checkBox)
    GothamFontCheckBox borrowSentToBranch;

    @ViewById(R.id.lend_notification_sent_to_branch_checkBox)
    GothamFontCheckBox lendSentToBranch;

    @ViewById(R.id.weekly_statistics_sent_to_branch_checkBox)
    GothamFontCheckBox weeklyStatSentToBranch;

    @ViewById(R.id.books_are_not_shareable_checkBox)
    GothamFontCheckBox booksAreNotShareable;

    @ViewById(R.id.post_notifications_to_social_networks_checkBox)
    GothamFontCheckBox postToSocial;

    @ViewById(R.id.profile_settings_save)
    GothamFontButton saveButton;

    /**
     * Set in saveSettings and cleared by dismissWaitDialog; null means this tab has no dialog
     * open.
     */
    protected ExtendedWaitDialogWrapper waitDialog;

    public ProfilePrivacyTab(Context context) {
        super(context);
    }

    public ProfilePrivacyTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfilePrivacyTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Expects a non-null response whose privacy settings are non-null, since both are dereferenced
     * directly. Each call appends a new ProfileRequestInterceptor to the client's RestTemplate, so
     * calling it twice leaves two interceptors in the list.
     */
    public void bindViews(ProfileSettingsResponseEntity userPrivacySettings) {
        ProfileRequestInterceptor interceptor = new ProfileRequestInterceptor();
        restClient.getRestTemplate().getInterceptors().add(interceptor);

        ProfileSettingsResponseEntity.PrivacySettings privacySettings = userPrivacySettings.getPrivacySettings();
        booksPublicByDefault.setChecked(privacySettings.isPrivacyPublicBooks());
        bookmarksSentToBranch.setChecked(privacySettings.isPrivacyBookmarks());
        highlightSentToBranch.setChecked(privacySettings.isPrivacySendHighlights());
        mytakeSentToBranch.setChecked(privacySettings.isPrivacySendTakes());
        borrowSentToBranch.setChecked(privacySettings.isPrivacySendBorrows());
        lendSentToBranch.setChecked(privacySettings.isPrivacySendLends());
        weeklyStatSentToBranch.setChecked(privacySettings.isPrivacySendStatistics());
        booksAreNotShareable.setChecked(privacySettings.isPrivacyBooksNotShareable());
        postToSocial.setChecked(privacySettings.isPrivacyPostToSocial());

        if (Build.VERSION.SDK_INT <= 16) {
            // Extra left padding for the checkboxes on API 16 and below
            int padd = ValnotraUtils.dipToPixels(ValnotraUtils.getActivity(getContext()), 50.0f);
            // padd is 50 dp converted to pixels by dipToPixels; setPadding also sets top, right
            // and bottom to 0, replacing any padding those sides had from the layout.
            booksPublicByDefault.setPadding(padd, 0, 0, 0);
            bookmarksSentToBranch.setPadding(padd, 0, 0, 0);
            highlightSentToBranch.setPadding(padd, 0, 0, 0);
            mytakeSentToBranch.setPadding(padd, 0, 0, 0);
            borrowSentToBranch.setPadding(padd, 0, 0, 0);
            lendSentToBranch.setPadding(padd, 0, 0, 0);
            weeklyStatSentToBranch.setPadding(padd, 0, 0, 0);
            booksAreNotShareable.setPadding(padd, 0, 0, 0);
            postToSocial.setPadding(padd, 0, 0, 0);
        }
    }


    /**
     * With no network this only shows a toast and sends nothing. The nine checkbox states are
     * passed positionally, so their order here has to match the PrivacySettings constructor
     * parameters, which is the same order bindViews reads the getters in.
     */
    @Click(R.id.profile_settings_save)
    void saveSettings() {
        if(HttpUtils.isNetworkAvailable(ValnotraUtils.getActivity(getContext()))) {
            // Besides the settings, the request carries the device id and the stored access token.
            ProfileSettingsRequestEntity userSettings = new ProfileSettingsRequestEntity(ValnotraUtils.getDeviceID(ValnotraUtils.getActivity(getContext())), prefs.valnotraAccessToken().get());
            ProfileSettingsResponseEntity.PrivacySettings privacySettings = new ProfileSettingsResponseEntity.PrivacySettings(booksPublicByDefault.isChecked(),
                    bookmarksSentToBranch.isChecked(), highlightSentToBranch.isChecked(), mytakeSentToBranch.isChecked(), borrowSentToBranch.isChecked(),
                    lendSentToBranch.isChecked(), weeklyStatSentToBranch.isChecked(), booksAreNotShareable.isChecked(), postToSocial.isChecked());
            userSettings.setPrivacySettings(privacySettings);

            // The dialog is shown before the request is handed off and stays open until one of the
            // two notification methods dismisses it.
            waitDialog = ValnotraUtils.getWaitDialog(ValnotraUtils.getActivity(getContext()), "Requesting\u2026\nPlease wait.", false, 1133);
            waitDialog.show();

            postUserSettingsUpdate(userSettings);
        } else {
            Toast.makeText(ValnotraUtils.getActivity(getContext()), "No Internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Preferences are written only after postSettingsUpdate returns without throwing, so a failed
     * request leaves the stored values as they were. Any Exception from the call, the local save
     * or the success toast scheduling is turned into a message by extractRestExceptionInfo and
     * shown as an error.
     */
    @Background
    void postUserSettingsUpdate(ProfileSettingsRequestEntity requestEntity) {
        try {
            restClient.postSettingsUpdate(requestEntity);
            saveSettingsLocally(requestEntity.getPrivacySettings());
            showSuccessfulNotification();
        } catch (Exception e) {
            showErrorNotification(ValnotraUtils.extractRestExceptionInfo(TAG, e));
        }
    }

    /**
     * Each flag is committed through its own editor with apply(), which writes to disk
     * asynchronously.
     */
    void saveSettingsLocally(ProfileSettingsResponseEntity.PrivacySettings privacySettings) {
        prefs.edit().areBooksPublic().put(privacySettings.isPrivacyPublicBooks()).apply();
        prefs.edit().areBookmarksSentToBranch().put(privacySettings.isPrivacyBookmarks()).apply();
        prefs.edit().areHighlightsSentToBranch().put(privacySettings.isPrivacySendHighlights()).apply();
        prefs.edit().isMyTakeSentToBranch().put(privacySettings.isPrivacySendTakes()).apply();
        prefs.edit().isBorrowNotificationSentToBranch().put(privacySettings.isPrivacySendBorrows()).apply();
        prefs.edit().isLendNotificationSentToBranch().put(privacySettings.isPrivacySendLends()).apply();
        prefs.edit().areStatisticsSentToBranch().put(privacySettings.isPrivacySendStatistics()).apply();
        prefs.edit().areBooksShareable().put(privacySettings.isPrivacyBooksNotShareable()).apply();
        prefs.edit().areNotificationsSentToSocial().put(privacySettings.isPrivacyPostToSocial()).apply();
    }

    /**
     * When the context is null or the hosting activity is finishing, nothing is done, so on that
     * path waitDialog is neither dismissed nor cleared.
     */
    @UiThread
    void showSuccessfulNotification() {
        if (getContext() != null && !ValnotraUtils.getActivity(getContext()).isFinishing()) {
            dismissWaitDialog();
            Toast.makeText(ValnotraUtils.getActivity(getContext()), "Your profile was successfully saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * reason is shown as-is, under the same finishing-activity guard as the success path.
     */
    @UiThread
    void showErrorNotification(String reason) {
        if (getContext() != null && !ValnotraUtils.getActivity(getContext()).isFinishing()) {
            dismissWaitDialog();
            Toast.makeText(ValnotraUtils.getActivity(getContext()), reason, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clearing the field after dismissal makes any further call do nothing.
     */
    protected void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }
}
