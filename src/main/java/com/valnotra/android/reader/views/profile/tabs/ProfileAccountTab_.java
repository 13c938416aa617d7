/*
 * Wires the profile screen's account tab to its layout and moves its work onto the right threads.
 * Each constructor creates the preferences and REST client and registers the tab for a
 * view-changed callback. The first onFinishInflate then inflates fragment_profile_account_tab and
 * fires that callback, so onViewChanged binds the widget fields, attaches the click handlers and
 * finally runs initViews. Methods that touch views are re-posted to the UI thread through
 * UiThreadExecutor, while the profile update and the payment-info fetch run on a
 * BackgroundExecutor thread.
 */
package com.valnotra.android.reader.views.profile.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.request.profile.ProfileDataRequestEntity;
import com.valnotra.android.reader.model.response.payment.PaymentInfoEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontEdittext;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileAccountTab_
        extends ProfileAccountTab
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so the layout is inflated and the views bound only once,
     * whether the call comes from a build method or from the framework after XML inflation.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier: init_ registers this view with it, and onFinishInflate fires it so
     * onViewChanged runs for this view alone.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfileAccountTab_(Context context) {
        super(context);
        init_();
    }

    public ProfileAccountTab_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProfileAccountTab_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Building in code means no XML inflater will call onFinishInflate, so it is called here to
     * inflate the layout and bind the views before the instance is returned.
     */
    public static ProfileAccountTab build(Context context) {
        ProfileAccountTab_ instance = new ProfileAccountTab_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating into this LinearLayout must come before the notification, since
            // onViewChanged looks the child views up by id.
            inflate(getContext(), R.layout.fragment_profile_account_tab, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, including repeated ones where the guard skipped inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this tab's notifier the current one so the registration below attaches to it; the
        // previously current notifier is put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.
                replaceNotifier(onViewChangedNotifier_);
        prefs = new ValnotraPrefs_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ValnotraRestClient_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lets onViewChanged fetch children through the HasViews interface; the cast is unchecked
     * here, so a wrong widget type fails at the caller's explicit cast with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static ProfileAccountTab build(Context context, AttributeSet attrs) {
        ProfileAccountTab_ instance = new ProfileAccountTab_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ProfileAccountTab build(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        ProfileAccountTab_ instance = new ProfileAccountTab_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the widget fields the superclass works with; an id missing from the layout leaves
        // its field null.
        bioEditText = (GothamFontEdittext) hasViews.internalFindViewById(R.id.profile_account_tab_bio);
        oldPasswordEditText = (GothamFontEdittext) hasViews.
                internalFindViewById(R.id.profile_account_tab_old_password);
        newPasswordEditText = (GothamFontEdittext) hasViews.
                internalFindViewById(R.id.profile_account_tab_new_password);
        confirmPasswordEditText = (GothamFontEdittext) hasViews.
                internalFindViewById(R.id.profile_account_tab_confirm_password);
        saveButton = (GothamFontButton) hasViews.
                internalFindViewById(R.id.profile_account_save);
        noPaymentMethodContainer = (LinearLayout) hasViews.
                internalFindViewById(R.id.no_payment_method_container);
        existingPaymentMethodContainer = (LinearLayout) hasViews.
                internalFindViewById(R.id.existing_payment_method_container);
        existingCardNumber = (GothamFontTextView) hasViews.
                internalFindViewById(R.id.existing_card_number);
        // The view found under R.id.profile_account_signout is the one wired to signoutAccount
        // below.
        View view_profile_account_tab_profile_add_payment_btn =
                hasViews.internalFindViewById(R.id.profile_account_signout);
        View view_profile_account_tab_add_payment_now =
                hasViews.internalFindViewById(R.id.profile_payment_add_now);
        View view_profile_account_tab_add_payment =
                hasViews.internalFindViewById(R.id.profile_add_payment_btn);
        // Each listener is attached only when its view exists, so a layout without one of these
        // ids simply loses that action.
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    ProfileAccountTab_.this.saveAccount();
                }
            });
        }
        if (view_profile_account_tab_profile_add_payment_btn != null) {
            view_profile_account_tab_profile_add_payment_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    ProfileAccountTab_.this.signoutAccount();
                }
            });
        }
        if (view_profile_account_tab_add_payment_now != null) {
            view_profile_account_tab_add_payment_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    ProfileAccountTab_.this.addPaymentNowClicked();
                }
            });
        }
        if (view_profile_account_tab_add_payment != null) {
            view_profile_account_tab_add_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    ProfileAccountTab_.this.addPaymentClicked();
                }
            });
        }
        // Called last, so initViews in the superclass sees every field bound and every click
        // handler set.
        initViews();
    }

    @Override
    void showSuccessfulNotification() {
        // Posts the superclass method to the UI thread with no delay, so it can be called from the
        // background update.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProfileAccountTab_.super.showSuccessfulNotification();
            }
        }, 0L);
    }

    @Override
    void showErrorNotification(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProfileAccountTab_.super.showErrorNotification(message);
            }
        }, 0L);
    }

    @Override
    public void showNoPaymentMethodContainer() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProfileAccountTab_.super.showNoPaymentMethodContainer();
            }
        }, 0L);
    }

    @Override
    public void showExistingPaymentMethodContainer(final PaymentInfoEntity response) {
        // The response is captured in the Runnable, so the superclass reads the object passed in
        // here once the task runs on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProfileAccountTab_.super.showExistingPaymentMethodContainer(response);
            }
        }, 0L);
    }

    @Override
    void postUserProfileUpdate(final ProfileDataRequestEntity requestEntity) {
        // Returns to the caller at once while the superclass update runs on a BackgroundExecutor
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProfileAccountTab_.super.postUserProfileUpdate(requestEntity);
                } catch (Throwable e) {
                    // Any throwable escaping the superclass is handed to the default
                    // uncaught-exception handler instead of being lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void fetchPaymentMethodInfo() {
        // Same background hand-off for the payment lookup, so a caller on the UI thread is not
        // blocked while it runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProfileAccountTab_.super.fetchPaymentMethodInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
