/*
 * Adds view binding and thread routing on top of ProfileFragment. onCreate registers the fragment
 * with its own view-changed notifier and fills prefs and restClient. onViewCreated then fires that
 * notifier, so onViewChanged looks up every view field and calls initUI. The request methods are
 * overridden to run the base REST calls on a background thread, and the display and error methods
 * to run on the UI thread. Because the base class reaches these through normal dispatch, each
 * network result passes from a worker thread back to the UI thread.
 */
package com.valnotra.android.reader.fragments.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.request.bookshelf.BaseRequestEntity;
import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;
import com.valnotra.android.reader.model.response.profile.ProfileSettingsResponseEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.TwoLinesTextView;
import com.valnotra.android.reader.views.profile.tabs.ProfileAccountTab;
import com.valnotra.android.reader.views.profile.tabs.ProfileConnectionTab;
import com.valnotra.android.reader.views.profile.tabs.ProfilePrivacyTab;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileFragment_ extends ProfileFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfileFragment_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // Making this fragment's notifier current while init_ runs directs the register call
        // inside init_ to it. Restoring the previous notifier afterwards confines the swap to this
        // call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public <T extends View> T internalFindViewById(int id)
    {
        return contentView_ != null ? (T) contentView_.findViewById(id) : null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Fragment's default onCreateView returns null, so fragment_profile is inflated here
        // unless the base class supplies a view. attachToRoot is false because the framework
        // attaches the view to container.
        if(contentView_ == null)
            contentView_ = inflater.inflate(R.layout.fragment_profile, container, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // After this, internalFindViewById returns null and every view field is null until the
        // next onCreateView and onViewChanged.
        contentView_ = null;
        tabHost = null;
        leftLayout = null;
        rightLayout = null;
        accountTab = null;
        privacyTab = null;
        connectionsTab = null;
        userAvatar = null;
        userName = null;
        userBio = null;
        totalReadingTime = null;
        followingCount = null;
        followersCount = null;
        ownedCount = null;
        borrowedCount = null;
        lentCount = null;
        commentsCount = null;
        bookmarksCount = null;
    }

    private void init_(Bundle savedInstanceState)
    {
        prefs = new ValnotraPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ValnotraRestClient_(getActivity());
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews)
    {
        // Each lookup searches contentView_, so an id missing from the current layout gives null.
        // userBio, followingCount and followersCount are the only fields the base class
        // null-checks.
        tabHost = (TabHost)hasViews.internalFindViewById(R.id.tabHost);
        leftLayout = (ScrollView)hasViews.internalFindViewById(R.id.profile_left_side);
        rightLayout = (LinearLayout)hasViews.internalFindViewById(R.id.profile_right_side);
        accountTab = (ProfileAccountTab)hasViews.internalFindViewById(R.id.profile_account_tab);
        privacyTab = (ProfilePrivacyTab)hasViews.internalFindViewById(R.id.profile_privacy_tab);
        connectionsTab = (ProfileConnectionTab)hasViews.internalFindViewById(R.id.profile_connections_tab);
        userAvatar = (ImageView)hasViews.internalFindViewById(R.id.profile_user_avatar);
        userName = (GothamFontTextView)hasViews.internalFindViewById(R.id.profile_user_name);
        userBio = (GothamFontTextView)hasViews.internalFindViewById(R.id.profile_user_bio);
        totalReadingTime = (LinearLayout)hasViews.internalFindViewById(R.id.profile_total_reading_time);
        followingCount = (TwoLinesTextView)hasViews.internalFindViewById(R.id.profile_following_count);
        followersCount = (TwoLinesTextView)hasViews.internalFindViewById(R.id.profile_followers_count);
        ownedCount = (TwoLinesTextView)hasViews.internalFindViewById(R.id.profile_owned_count);
        borrowedCount = (TwoLinesTextView)hasViews.internalFindViewById(R.id.profile_borrowed_count);
        lentCount = (TwoLinesTextView)hasViews.internalFindViewById(R.id.profile_lent_count);
        commentsCount = (TwoLinesTextView)hasViews.internalFindViewById(R.id.profile_comments_count);
        bookmarksCount = (TwoLinesTextView)hasViews.internalFindViewById(R.id.profile_bookmarks_count);
        // initUI comes last because it uses the fields set above and calls getView, which is
        // already available because onViewCreated follows onCreateView.
        initUI();
    }

    final void displayProfileAccountData(final ProfileDataResponseEntity response)
    {
        // Posted with no delay to the UI thread. The base method checks getActivity again because
        // the fragment may be detached by the time the task runs.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ProfileFragment_.super.displayProfileAccountData(response);
            }
        }
, 0L);
    }

    final void displayProfilePrivacyData(final ProfileSettingsResponseEntity response)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ProfileFragment_.super.displayProfilePrivacyData(response);
            }
        }
, 0L);
    }

    final void showErrorNotification(final String error)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ProfileFragment_.super.showErrorNotification(error);
            }
        }
, 0L);
    }

    final void sendGetProfileDataRequest(final BaseRequestEntity requestEntity)
    {
        // The blocking REST call runs through BackgroundExecutor, off the UI thread, so initUI
        // returns without waiting for the response.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ProfileFragment_.super.sendGetProfileDataRequest(requestEntity);
                }
                catch(Throwable e)
                {
                    // The base method already catches Exception, so this mainly sees Errors. They
                    // go to the default uncaught handler as if thrown on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
);
    }

    final void sendGetProfileSettingsRequest(final BaseRequestEntity requestEntity)
    {
        // Same routing as the data request: a background run of the base method, which passes its
        // result or error to the UI-thread overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ProfileFragment_.super.sendGetProfileSettingsRequest(requestEntity);
                }
                catch(Throwable e)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ProfileFragment>
    {

        public ProfileFragment build()
        {
            // The builder returns this subclass so that view binding and thread routing apply. A
            // plain ProfileFragment sets none of its view fields itself.
            ProfileFragment_ fragment_ = new ProfileFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_()
        {
        }
    }

}
