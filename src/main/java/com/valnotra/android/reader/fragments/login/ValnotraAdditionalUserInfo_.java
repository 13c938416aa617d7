/*
 * Wires ValnotraAdditionalUserInfo into the fragment lifecycle. onCreate creates the prefs, reads
 * the arguments into the parent's fields and registers for view notification. onCreateView
 * inflates the layout, and onViewCreated fires onViewChanged, which looks up the views, attaches
 * click listeners that call the parent's handlers and finally calls init. onDestroyView drops
 * every view reference. FragmentBuilder_ writes the flags and tokens into the argument bundle
 * under the same keys that injectFragmentArguments_ reads back, so both sides must keep these
 * constants in step.
 */
package com.valnotra.android.reader.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.views.reader.ValnotraEditText;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds arguments, prefs, views and click listeners for
 * ValnotraAdditionalUserInfo. Create it through builder().
 */
public final class ValnotraAdditionalUserInfo_
    extends ValnotraAdditionalUserInfo
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by FragmentBuilder_ and injectFragmentArguments_; changing one value
     * breaks the round trip for that argument.
     */
    public static final String BIRTHDAY_REQUIRED_ARG = "birthdayRequired";
    public static final String EMAIL_REQUIRED_ARG = "emailRequired";
    public static final String FB_TOKEN_ARG = "fbToken";
    public static final String TW_SECRET_ARG = "twSecret";
    public static final String TW_TOKEN_ARG = "twToken";
    /**
     * Null before onCreateView and after onDestroyView, which makes internalFindViewById return
     * null in those windows.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ runs, so
        // registerOnViewChangedListener attaches to onViewChangedNotifier_; the previous notifier
        // is restored afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so prefs and argument fields are already set during the
        // parent's creation.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns null here, so the layout is normally inflated below;
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_additional_user_info, container, false);
        }
        return contentView_;
    }

    @Override
    public final void onDestroyView() {
        // Clearing the fields lets the old view hierarchy be released; a recreated view rebinds
        // them through onViewChanged.
        super.onDestroyView();
        contentView_ = null;
        additionalEmail = null;
        additionalEmailContainer = null;
        additionalBirthdate = null;
        additionalBirthdateContainer = null;
        birthdayQuestionIcon = null;
        hintBox = null;
        hintBoxRemoveTouchView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Prefs are rebuilt from the host activity on every onCreate.
        prefs = new ValnotraPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment as the HasViews source, so the lookups in onViewChanged search
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ValnotraAdditionalUserInfo_.FragmentBuilder_ builder() {
        return new ValnotraAdditionalUserInfo_.FragmentBuilder_();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is absent; listener wiring below is null-guarded, but
        // init uses additionalEmailContainer, additionalBirthdateContainer and hintBox directly,
        // so the layout must contain those ids.
        additionalEmail = ((ValnotraEditText) hasViews.internalFindViewById(R.id.additional_email));
        additionalEmailContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.additional_email_container));
        additionalBirthdate = ((ValnotraEditText) hasViews.internalFindViewById(R.id.additional_birthdate));
        additionalBirthdateContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.additional_birthdate_container));
        birthdayQuestionIcon = ((ImageView) hasViews.internalFindViewById(R.id.birtday_question_icon));
        hintBox = ((LinearLayout) hasViews.internalFindViewById(R.id.hint_box));
        hintBoxRemoveTouchView = hasViews.internalFindViewById(R.id.hint_box_remove_touch_view);
        View view_singup_switch_to_signin = hasViews.internalFindViewById(R.id.singup_switch_to_signin);
        View view_calendar_icon = hasViews.internalFindViewById(R.id.calendar_icon);
        View view_create_account_button = hasViews.internalFindViewById(R.id.create_account_button);
        if (view_singup_switch_to_signin!= null) {
            view_singup_switch_to_signin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraAdditionalUserInfo_.this.onSwitchToSocialLoginButtonClicked();
                }
            });
        }
        // The birthdate field itself is a click target; tapping it or the calendar icon opens the
        // same picker.
        if (additionalBirthdate!= null) {
            additionalBirthdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraAdditionalUserInfo_.this.onBirthdayClick();
                }
            });
        }
        if (view_calendar_icon!= null) {
            view_calendar_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraAdditionalUserInfo_.this.onCalendarIconClick();
                }
            });
        }
        if (birthdayQuestionIcon!= null) {
            birthdayQuestionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraAdditionalUserInfo_.this.onQuestionIconClick();
                }
            });
        }
        if (hintBoxRemoveTouchView!= null) {
            hintBoxRemoveTouchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraAdditionalUserInfo_.this.removeHintBox();
                }
            });
        }
        if (view_create_account_button!= null) {
            view_create_account_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraAdditionalUserInfo_.this.onCreateAccountButtonClicked();
                }
            });
        }
        // Called last so every view field is bound, and after onCreate injected the arguments, so
        // init sees the real required flags.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each key is read only if present, so an absent key leaves the parent's default of
            // false or null in place.
            if (args_.containsKey(BIRTHDAY_REQUIRED_ARG)) {
                birthdayRequired = args_.getBoolean(BIRTHDAY_REQUIRED_ARG);
            }
            if (args_.containsKey(EMAIL_REQUIRED_ARG)) {
                emailRequired = args_.getBoolean(EMAIL_REQUIRED_ARG);
            }
            if (args_.containsKey(FB_TOKEN_ARG)) {
                fbToken = args_.getString(FB_TOKEN_ARG);
            }
            if (args_.containsKey(TW_TOKEN_ARG)) {
                twToken = args_.getString(TW_TOKEN_ARG);
            }
            if (args_.containsKey(TW_SECRET_ARG)) {
                twSecret = args_.getString(TW_SECRET_ARG);
            }
        }
    }

    /**
     * Chains calls on the inherited args bundle; for example
     * builder().fbToken("abc").emailRequired(true).build() yields a fragment whose onCreate sets
     * fbToken and emailRequired while birthdayRequired stays false.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<ValnotraAdditionalUserInfo_.FragmentBuilder_, ValnotraAdditionalUserInfo> {


        @Override
        public ValnotraAdditionalUserInfo build() {
            ValnotraAdditionalUserInfo_ fragment_ = new ValnotraAdditionalUserInfo_();
            // Storing the values as arguments rather than fields lets the framework restore them
            // when the fragment is recreated, and onCreate then injects them again.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ValnotraAdditionalUserInfo_.FragmentBuilder_ emailRequired(boolean emailRequired) {
            args.putBoolean(EMAIL_REQUIRED_ARG, emailRequired);
            return this;
        }

        public ValnotraAdditionalUserInfo_.FragmentBuilder_ birthdayRequired(boolean birthdayRequired) {
            args.putBoolean(BIRTHDAY_REQUIRED_ARG, birthdayRequired);
            return this;
        }

        /**
         * A null token is still stored under its key, so injection sets the field to null rather
         * than skipping it.
         */
        public ValnotraAdditionalUserInfo_.FragmentBuilder_ fbToken(String fbToken) {
            args.putString(FB_TOKEN_ARG, fbToken);
            return this;
        }

        public ValnotraAdditionalUserInfo_.FragmentBuilder_ twToken(String twToken) {
            args.putString(TW_TOKEN_ARG, twToken);
            return this;
        }

        public ValnotraAdditionalUserInfo_.FragmentBuilder_ twSecret(String twSecret) {
            args.putString(TW_SECRET_ARG, twSecret);
            return this;
        }

    }

}
