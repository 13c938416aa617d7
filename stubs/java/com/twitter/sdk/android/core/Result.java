/*
 * Plain stand-in for Twitter Kit's call result (sign-in and sharing service, not served).
 */
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
