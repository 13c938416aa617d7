/*
 * Binds ValnotraSignUpFragment to its layout, REST client and preferences, and moves its network
 * work off the main thread. onCreate registers this object with its own view-change notifier and
 * creates prefs and restClient. onViewCreated then triggers onViewChanged, which fills the view
 * fields, attaches up to six click listeners and calls init(). sendAuthRequest runs on
 * BackgroundExecutor. Both notification methods post back to the UI thread, because they touch
 * views and start activities. onDestroyView drops every view reference.
 */
package com.valnotra.android.reader.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.request.login.SingupRequestEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.reader.ValnotraEditText;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValnotraSignUpFragment_
        extends ValnotraSignUpFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier only for init_ makes registerOnViewChangedListener attach to this
        // instance's notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        // With no view present, every lookup returns null rather than throwing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent class wins over the default fragment_app_signup layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_app_signup, container, false);
        }
        return contentView_;
    }

    @Override
    public final void onDestroyView() {
        // Every bound view is nulled after the parent tears down the view, so none is held past
        // the view's lifetime.
        super.onDestroyView();
        contentView_ = null;
        signUpName = null;
        signUpEmail = null;
        signUpPassword = null;
        signUpPasswordConfirmation = null;
        signUpBirthdate = null;
        birthdayQuestionIcon = null;
        hintBox = null;
        hintBoxRemoveTouchView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // prefs and restClient are built from getActivity() during onCreate, so they exist before
        // any view or click.
        prefs = new ValnotraPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        restClient = new ValnotraRestClient_(getActivity());
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Ids missing from the layout give null fields, and the matching listeners below are
        // skipped.
        signUpName = (ValnotraEditText) hasViews.internalFindViewById(R.id.signup_name);
        signUpEmail = (ValnotraEditText) hasViews.internalFindViewById(R.id.signup_email);
        signUpPassword = (ValnotraEditText) hasViews.internalFindViewById(R.id.signup_pass);
        signUpPasswordConfirmation = (ValnotraEditText) hasViews.internalFindViewById(R.id.signup_pass_confirmation);
        signUpBirthdate = (ValnotraEditText) hasViews.internalFindViewById(R.id.signup_birthdate);
        birthdayQuestionIcon = (ImageView) hasViews.internalFindViewById(R.id.birtday_question_icon);
        hintBox = (LinearLayout) hasViews.internalFindViewById(R.id.hint_box);
        hintBoxRemoveTouchView = (View) hasViews.internalFindViewById(R.id.hint_box_remove_touch_view);
        // These three views are needed only to attach listeners, so they stay local.
        View switchToSignInView = hasViews.internalFindViewById(R.id.singup_switch_to_signin);
        View calendarIconView = hasViews.internalFindViewById(R.id.calendar_icon);
        View signUpButtonView = hasViews.internalFindViewById(R.id.signup_button);
        if (switchToSignInView != null) {
            switchToSignInView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraSignUpFragment_.this.onSwitchToSocialLoginButtonClicked();
                }
            });
        }
        if (signUpBirthdate != null) {
            signUpBirthdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraSignUpFragment_.this.onBirthdayClick();
                }
            });
        }
        if (calendarIconView != null) {
            calendarIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraSignUpFragment_.this.onCalendarIconClick();
                }
            });
        }
        if (birthdayQuestionIcon != null) {
            birthdayQuestionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraSignUpFragment_.this.onQuestionIconClick();
                }
            });
        }
        if (hintBoxRemoveTouchView != null) {
            hintBoxRemoveTouchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraSignUpFragment_.this.removeHintBox();
                }
            });
        }
        if (signUpButtonView != null) {
            signUpButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sign-up button submits the form through onSignInButtonClicked.
                    ValnotraSignUpFragment_.this.onSignInButtonClicked();
                }
            });
        }
        // init() creates the timer used by the switch handler, so it runs here, before any click
        // can be handled.
        init();
    }

    @Override
    final void showSignInNotification() {
        // Posted with zero delay, so the parent's method runs on the UI thread even when called
        // from the background sendAuthRequest.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ValnotraSignUpFragment_.super.showSignInNotification();
            }
        }, 0L);
    }

    @Override
    final void showErrorNotification(final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ValnotraSignUpFragment_.super.showErrorNotification(errorMessage);
            }
        }, 0L);
    }

    @Override
    final void sendAuthRequest(final SingupRequestEntity signupRequestEntity) {
        // The blocking signup and profile calls run on a background thread, so the click handler
        // returns at once and the progress dialog stays visible.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ValnotraSignUpFragment_.super.sendAuthRequest(signupRequestEntity);
                } catch (Throwable e) {
                    // The parent already catches Exception, so only other Throwables such as
                    // Errors reach here; they are handed to the default uncaught-exception
                    // handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ValnotraSignUpFragment> {

        @Override
        public ValnotraSignUpFragment build() {
            ValnotraSignUpFragment_ fragment_ = new ValnotraSignUpFragment_();
            // args holds whatever was put into the builder and becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
