/*
 * Plain stand-in for Twitter Kit's signed-in session (sign-in service, not served). The stand-in
 * never creates one.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
