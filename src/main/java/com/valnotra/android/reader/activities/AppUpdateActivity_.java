/*
 * Subclass of AppUpdateActivity that inflates the update layout, binds the reason text and the
 * cancel and update buttons, wires their clicks to onCancelButtonClick and onUpdateButtonClick,
 * and then calls initView(). Binding is driven by a view-change notifier that onCreate installs
 * around init_ and that each setContentView overload fires. The nested IntentBuilder_ starts this
 * class from a context or either kind of fragment, preferring the fragment's own
 * startActivityForResult.
 */
package com.valnotra.android.reader.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppUpdateActivity_
    extends AppUpdateActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier; here that is this activity,
     * registered from init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Installing this notifier before init_ and restoring the old one after super.onCreate
        // keeps the registration scoped to this activity and leaves any outer notifier untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, after registration, so the notify call it triggers reaches
        // onViewChanged.
        setContentView(R.layout.activity_app_update);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // No beans are injected here; init_ only registers the listener.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds the three fields and reattaches the click handlers before
        // initView() runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout lacks that id; the fields are assigned either way.
        mUpdateReasonMessage = ((GothamFontTextView) hasViews.internalFindViewById(R.id.update_reason_message));
        mBtnCancel = ((GothamFontButton) hasViews.internalFindViewById(R.id.btnCancel));
        mBtnUpdate = ((GothamFontButton) hasViews.internalFindViewById(R.id.btnUpdate));
        // The null checks skip wiring for a missing button instead of throwing.
        if (mBtnCancel!= null) {
            mBtnCancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onCancelButtonClick();
                }

            });
        }
        if (mBtnUpdate!= null) {
            mBtnUpdate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onUpdateButtonClick();
                }

            });
        }
        // initView() runs last, so it can read all three bound fields.
        initView();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AppUpdateActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AppUpdateActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AppUpdateActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment first, without lastOptions; then the platform fragment with
            // options; then the Activity itself through ActivityCompat.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so the intent is started
                        // plainly and requestCode is ignored.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
