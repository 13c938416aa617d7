/*
 * Plain stand-in for Twitter Kit's result callback (sign-in and sharing service, not served).
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
