/*
 * Base activity that gives its subclasses toasts, forced sign-out, and Facebook and Twitter
 * sharing, all driven by events on the shared bus. The toast and incorrect-credential listeners
 * are created and registered in onStart and unregistered in onStop. The share listeners are built
 * once in onCreate and registered only between onResume and onPause. A share event either
 * publishes at once or first starts the SDK login, whose result returns through onActivityResult
 * to the stored callback manager or Twitter auth client. Publishing marks the network as connected
 * in preferences and posts a refresh event before sending the post.
 */
package com.valnotra.android.reader.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.FacebookLoginSuccessEvent;
import com.valnotra.android.reader.bus.events.IncorrectCredentialsEvent;
import com.valnotra.android.reader.bus.events.RefreshConnectTabEvent;
import com.valnotra.android.reader.bus.events.ShareFacebookEvent;
import com.valnotra.android.reader.bus.events.ShareTwitterEvent;
import com.valnotra.android.reader.bus.events.SignOutEvent;
import com.valnotra.android.reader.bus.events.ToastMessageEvent;
import com.valnotra.android.reader.bus.events.TwitterLoginSuccessEvent;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.Collection;

import com.squareup.otto.Subscribe;
import app.keystore.SessionManager;

public abstract class BaseActivity extends FragmentActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();


    /**
     * Injected preferences holding the Twitter token and secret and the per-network connected
     * flags.
     */
    @Pref
    public ValnotraPrefs_ prefs;

    /**
     * Registered on the bus only while the activity is resumed.
     */
    public Object shareFacebookEventListener;
    public Object shareTwitterEventListener;
    private Object mOnToastMessageEventListener, incorrectCredentialsEventListener;

    /**
     * Created only when a Twitter share starts without a session; it stays null otherwise, which
     * onActivityResult checks.
     */
    TwitterAuthClient twitterAuthClient;
    CallbackManager callbackManager;

    @Bean
    ValnotraRestClient restClient;

    /**
     * Set true once state has been saved; nothing in this class sets it back to false.
     */
    protected boolean mInstanceIsSaved;

    public BaseActivity() {
        super();
        mInstanceIsSaved = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null rather than savedInstanceState means the superclass restores nothing from
        // the bundle, so fragments are not recreated from saved state.
        super.onCreate(null);  // Always call the superclass first
        // Large screens leave orientation to the system; others are locked to portrait.
        if (getResources().getBoolean(R.bool.large_screen)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The share subscribers must exist before onResume registers them.
        initListeners();
    }

    @Override
    public void onStart() {
        super.onStart();

        // New subscriber objects are made on each onStart; onStop unregisters these same
        // instances, so the fields must not be replaced in between.
        mOnToastMessageEventListener = new Object() {
            @Subscribe
            public void onToastMessageEvent(final ToastMessageEvent event) {
                // Shows the toast on the UI thread whatever thread posted the event.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(BaseActivity.this, event.message, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        };
        incorrectCredentialsEventListener = new Object() {
            @Subscribe
            public void onIncorrectCredentialsEvent(IncorrectCredentialsEvent event) {
                // Any incorrect-credentials event signs the user out and returns to login.
                signOutAccount();
            }
        };
        BusProvider.getInstance().register(mOnToastMessageEventListener);
        BusProvider.getInstance().register(incorrectCredentialsEventListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The bus throws IllegalArgumentException for an object that is not registered; catching
        // it lets onStop finish and still try the second unregister.
        try {
            BusProvider.getInstance().unregister(mOnToastMessageEventListener);
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
        try {
            BusProvider.getInstance().unregister(incorrectCredentialsEventListener);
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mInstanceIsSaved = true;
    }

    /**
     * True when every element of subset is in superSet, and an empty subset gives true. Example:
     * {"a","b"} against {"a"} finds "a", misses "b", and returns false.
     */
    private static boolean isSubsetOf(Collection<String> subset, Collection<String> superSet) {
        for (String string : subset) {
            if (!superSet.contains(string)) {
                return false;
            }
        }
        return true;
    }

    void initListeners() {
        // One manager per activity, created before any login so onActivityResult can forward
        // Facebook results to it.
        callbackManager = CallbackManager.Factory.create();
        // Facebook Share Button Clicked
        shareFacebookEventListener = new Object() {
            @Subscribe
            public void onFBShareButtonClicked(final ShareFacebookEvent event) {
                // FB didn't log in, login first.

                //check with required permissions.
                if (AccessToken.getCurrentAccessToken() != null
                        && isSubsetOf(Constants.facebookPublishPermissions, AccessToken.getCurrentAccessToken().getPermissions())) {
                    publishFacebook(event);
                } else {
                    LoginManager.getInstance().logInWithPublishPermissions(
                            BaseActivity.this,
                            Constants.facebookPublishPermissions);

                    // The callback is registered after the login request; the login result arrives
                    // later through onActivityResult and callbackManager, and only success leads
                    // to publishing.
                    LoginManager.getInstance().registerCallback(callbackManager,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    publishFacebook(event);
                                    // The success event is posted after the publish request has
                                    // been queued.
                                    BusProvider.getInstance().post(new FacebookLoginSuccessEvent());
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onError(FacebookException exception) {
                                    exception.getMessage();
                                }
                            });
                }
            }
        };

        // Twitter Share Button Clicked
        shareTwitterEventListener = new Object() {
            @Subscribe
            public void onTWShareButtonClicked(final ShareTwitterEvent event) {
                // No active session means authorize first, then publish from the callback.
                TwitterSession twitterSession = (TwitterSession) Twitter.getSessionManager()
                        .getActiveSession();
                // TW didn't log in, login first.
                if (twitterSession == null) {
                    twitterAuthClient = new TwitterAuthClient();
                    twitterAuthClient.authorize(BaseActivity.this,
                            new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                                @Override
                                public void success(Result<TwitterSession> result) {
                                    BusProvider.getInstance().post(new TwitterLoginSuccessEvent());
                                    TwitterSession mSession = result.data;
                                    // Token and secret are saved before publishing so they persist
                                    // even if the tweet fails.
                                    prefs.edit()
                                            .twitterAccessToken().put(mSession.getAuthToken().token)
                                            .twitterAccessTokenSecret()
                                            .put(mSession.getAuthToken().secret)
                                            .apply();
                                    publishTwitter(result.data, event);
                                }

                                @Override
                                public void failure(TwitterException exception) {
                                    exception.getMessage();
                                }
                            });
                } else {
                    publishTwitter(twitterSession, event);
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // A share event reaches only activities that are currently resumed.
        BusProvider.getInstance().register(shareFacebookEventListener);
        BusProvider.getInstance().register(shareTwitterEventListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Same guard as in onStop: an unregistered listener raises IllegalArgumentException,
            // which is ignored.
            BusProvider.getInstance().unregister(shareFacebookEventListener);
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
        try {
            BusProvider.getInstance().unregister(shareTwitterEventListener);
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each SDK sees results only if it was set up; twitterAuthClient is null until a Twitter
        // login has been started.
        if (twitterAuthClient != null)
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Share book to Facebook feed
     */
    void publishFacebook(ShareFacebookEvent event) {

        // mark facebook user as connected.
        prefs.edit().isConnectedToFacebook().put(true).apply();
        // refresh social status
        refreshSocialStatue();

        // A null message stops here after the connected flag and refresh, so an event can serve to
        // connect without posting.
        if (event.getMessage() == null) {
            return;
        }

        Bundle params = new Bundle();
        params.putString("name", "ValnoTra"); // Name
        // Example: message "Great read" becomes "Great read via ValnoTra.com".
        params.putString("description", event.getMessage() + " via ValnoTra.com"); // Message
        params.putString("picture", event.getBookImageURL()); // Image url

        // Posts to the current user's feed with the current token, which the caller has either
        // checked or just obtained through login.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/feed",
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        /* handle the result */
                        if (response.getError() == null) {
                            // Duration 0 equals Toast.LENGTH_SHORT.
                            Toast.makeText(getApplicationContext(), "Publish successed", 0).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Facebook share error", 0).show();
                        }
                    }
                });
        // The call returns at once; the toast appears when the response arrives.
        request.executeAsync();
    }

    /**
     * Share book to Twitter status
     */
    void publishTwitter(TwitterSession session, ShareTwitterEvent event) {

        // mark twitter user as connected.
        prefs.edit().isConnectedToTwitter().put(true).apply();
        // refresh social status
        refreshSocialStatue();

        // Same early return as the Facebook path: the connected flag and refresh happen even with
        // no message.
        if (event.getMessage() == null) {
            return;
        }
        // Tweet text is the message plus a fixed suffix, so "Great read" becomes "Great read via
        // @ValnoTraHQ"; the seven nulls leave the optional update parameters unset.
        Twitter.getApiClient(session).getStatusesService().update(
                event.getMessage() + " via @ValnoTraHQ",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                new com.twitter.sdk.android.core.Callback<Object>() {
                    @Override
                    public void success(Result<Object> result) {
                        Toast.makeText(getApplicationContext(), "Twitter successed", 0).show();
                    }

                    @Override
                    public void failure(TwitterException exception) {
                    }
                });
    }


    void refreshSocialStatue() {
        // Posts a refresh event so subscribers can update the shown connection state.
        BusProvider.getInstance().post(new RefreshConnectTabEvent());
    }

    public void signOutAccount() {
        // A finishing activity skips sign-out, so repeated events do not start login twice.
        if (isFinishing())
            return;
        // The session is cleared before the login screen starts and before SignOutEvent is posted,
        // so receivers see the signed-out state.
        SessionManager.clearSession(this);

        Intent intent = new Intent(this, LoginActivity_.class);
        startActivity(intent);

        BusProvider.getInstance().post(new SignOutEvent());
        finish();
    }

}
