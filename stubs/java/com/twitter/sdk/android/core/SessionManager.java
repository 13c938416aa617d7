/*
 * Plain stand-in for Twitter Kit's session manager (sign-in service, not served). Nobody can sign
 * in here, so there is never an active session.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
