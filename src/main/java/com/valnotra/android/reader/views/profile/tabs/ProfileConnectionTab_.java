/*
 * Connects ProfileConnectionTab to its layout and its threads. Each constructor creates the
 * preferences and REST client and registers the view for a view-changed callback. The first
 * onFinishInflate inflates fragment_profile_connections_tab and triggers onViewChanged, which
 * binds the check boxes, indicators and Kindle widgets, wires the save button and then calls
 * initViews. The settings update is moved to a BackgroundExecutor thread, and the two notification
 * methods it calls are moved back to the UI thread, where the toasts and the wait dialog are
 * handled.
 */
package com.valnotra.android.reader.views.profile.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.request.profile.ProfileSettingsRequestEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontEdittext;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileConnectionTab_
        extends ProfileConnectionTab
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice when onFinishInflate is called both by a build method and by
     * the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfileConnectionTab_(Context context) {
        super(context);
        init_();
    }

    public ProfileConnectionTab_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProfileConnectionTab_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Creating the view in code skips XML inflation, so onFinishInflate is invoked here to inflate
     * and bind before returning.
     */
    public static ProfileConnectionTab build(Context context) {
        ProfileConnectionTab_ instance = new ProfileConnectionTab_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.fragment_profile_connections_tab, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.
                replaceNotifier(onViewChangedNotifier_);
        prefs = new ValnotraPrefs_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ValnotraRestClient_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static ProfileConnectionTab build(Context context, AttributeSet attrs) {
        ProfileConnectionTab_ instance = new ProfileConnectionTab_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ProfileConnectionTab build(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        ProfileConnectionTab_ instance = new ProfileConnectionTab_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Field types must match the layout's widgets, or these casts throw ClassCastException.
        facebookCheckBox = (CheckBox) hasViews.
                internalFindViewById(R.id.facebook_connect_checkbox);
        twitterCheckBox = (CheckBox) hasViews.
                internalFindViewById(R.id.twitter_connect_checkbox);
        facebookConnectionIndicator = (GothamFontTextView) hasViews.
                internalFindViewById(R.id.connected_to_facebook_indicator);
        twitterConnectionIndicator = (GothamFontTextView) hasViews.
                internalFindViewById(R.id.connected_to_twitter_indicator);
        sendToKindleAddSenderEmailStepText = (TextView) hasViews.
                internalFindViewById(R.id.send_to_kindle_add_sender_email_step_text);
        kindleMail = (GothamFontEdittext) hasViews.internalFindViewById(R.id.connections_tab_kindle_mail);
        saveKindleMail = (GothamFontButton) hasViews.
                internalFindViewById(R.id.save_settings_connections_tab_button);
        // The save button is optional; without it, saveSettings has no trigger from this view.
        if (saveKindleMail != null) {
            saveKindleMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    ProfileConnectionTab_.this.saveSettings();
                }
            });
        }
        // initViews runs only after the fields are bound, since it sets listeners on both check
        // boxes.
        initViews();
    }

    @Override
    void showSuccessfulNotification() {
        // Posted to the UI thread because postUserSettingsUpdate calls this from a background
        // thread, and the superclass dismisses the dialog and shows a toast.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProfileConnectionTab_.super.showSuccessfulNotification();
            }
        }, 0L);
    }

    @Override
    void showErrorNotification(final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProfileConnectionTab_.super.showErrorNotification(errorMessage);
            }
        }, 0L);
    }

    @Override
    void postUserSettingsUpdate(final ProfileSettingsRequestEntity requestEntity) {
        // Returns immediately while the superclass sends the request and saves the preference on a
        // worker thread, so the wait dialog stays up on the UI thread until a notification method
        // closes it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProfileConnectionTab_.super.postUserSettingsUpdate(requestEntity);
                } catch (Throwable e) {
                    // Throwables that escape are passed to the default uncaught-exception handler
                    // rather than dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
