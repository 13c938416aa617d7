/*
 * Plain stand-in for Twitter Kit's error (sign-in and sharing service, not served); the stand-in
 * reports through it that the service is unavailable.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
