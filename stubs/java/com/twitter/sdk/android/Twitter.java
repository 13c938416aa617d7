/*
 * Plain stand-in for the Twitter Kit entry point (sign-in and sharing service, not served). It
 * signs nobody in: the session manager never holds a session, and the API client posts nothing.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;

public final class Twitter {

    private static final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

    private Twitter() {
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public static TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }

    public static void logOut() {
        sessionManager.clearActiveSession();
    }
}
