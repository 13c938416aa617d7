/*
 * Subclass that does the wiring ProfilePrivacyTab's annotations ask for. Its constructors create
 * the preferences and REST client. onFinishInflate inflates the layout once and binds the checkbox
 * and button fields, and the save button's click listener calls saveSettings. It also moves work
 * between threads: postUserSettingsUpdate is queued on a background executor, while the two
 * notification methods are posted to the UI thread before the parent's versions run. The static
 * build methods create the view in code and trigger the inflation themselves.
 */
package com.valnotra.android.reader.views.profile.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.request.profile.ProfileSettingsRequestEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontCheckBox;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfilePrivacyTab_
    extends ProfilePrivacyTab
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated and the fields bound only once, even when
     * both build() and the framework call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfilePrivacyTab_(Context context) {
        super(context);
        init_();
    }

    public ProfilePrivacyTab_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProfilePrivacyTab_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Construction alone does not inflate the layout; calling onFinishInflate here does, so the
     * returned view already has its checkboxes and button bound.
     */
    public static ProfilePrivacyTab build(Context context) {
        ProfilePrivacyTab_ instance = new ProfilePrivacyTab_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ProfilePrivacyTab build(Context context, AttributeSet attrs) {
        ProfilePrivacyTab_ instance = new ProfilePrivacyTab_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ProfilePrivacyTab build(Context context, AttributeSet attrs, int defStyleAttr) {
        ProfilePrivacyTab_ instance = new ProfilePrivacyTab_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.fragment_profile_privacy_tab, this);
            // notifyViewChanged calls onViewChanged on the listener registered to this instance's
            // notifier in init_, which fills the view fields; super.onFinishInflate still runs on
            // every call.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is made current while the fields are set up, so
        // registerOnViewChangedListener attaches this view to it. The previous notifier is then
        // restored, so views set up around this one keep their own notifiers.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        prefs = new ValnotraPrefs_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ValnotraRestClient_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if T does not match the view behind the id, the ClassCastException
        // surfaces at the caller's assignment.
        return ((T) findViewById(id));
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        booksPublicByDefault = ((GothamFontCheckBox) hasViews.internalFindViewById(R.id.books_public_by_default_checkbox));
        bookmarksSentToBranch = ((GothamFontCheckBox) hasViews.internalFindViewById(R.id.bookmarks_sent_to_branch_checkBox));
        highlightSentToBranch = ((GothamFontCheckBox) hasViews.internalFindViewById(R.id.highlights_sent_to_branch_checkBox));
        mytakeSentToBranch = ((GothamFontCheckBox) hasViews.internalFindViewById(R.id.mytake_sent_to_branch_checkBox));
        borrowSentToBranch = ((GothamFontCheckBox) hasViews.internalFindViewById(R.id.borrow_notification_sent_to_branch_checkBox));
        lendSentToBranch = ((GothamFontCheckBox) hasViews.internalFindViewById(R.id.lend_notification_sent_to_branch_checkBox));
        weeklyStatSentToBranch = ((GothamFontCheckBox) hasViews.internalFindViewById(R.id.weekly_statistics_sent_to_branch_checkBox));
        booksAreNotShareable = ((GothamFontCheckBox) hasViews.internalFindViewById(R.id.books_are_not_shareable_checkBox));
        postToSocial = ((GothamFontCheckBox) hasViews.internalFindViewById(R.id.post_notifications_to_social_networks_checkBox));
        saveButton = ((GothamFontButton) hasViews.internalFindViewById(R.id.profile_settings_save));
        // If the layout has no save button, binding still completes, but saveSettings then has no
        // click route.
        if (saveButton!= null) {
            saveButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    saveSettings();
                }

            });
        }
    }

    @Override
    final void showSuccessfulNotification() {
        // Posts to the main thread with zero delay, so the parent's dialog and toast code runs on
        // the UI thread even when it is called from the background task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfilePrivacyTab_.super.showSuccessfulNotification();
            }

        }, 0L);
    }

    @Override
    final void showErrorNotification(final String reason) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfilePrivacyTab_.super.showErrorNotification(reason);
            }

        }, 0L);
    }

    @Override
    final void postUserSettingsUpdate(final ProfileSettingsRequestEntity requestEntity) {
        // Queues the parent's network call on a background executor, so saveSettings returns at
        // once and the UI thread does not wait on the request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ProfilePrivacyTab_.super.postUserSettingsUpdate(requestEntity);
                } catch (Throwable e) {
                    // The parent already catches every Exception, so only Errors and other
                    // non-Exception Throwables reach the default uncaught handler here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
