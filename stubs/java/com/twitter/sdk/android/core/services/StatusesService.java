/*
 * Plain stand-in for Twitter Kit's status service (sharing service, not served). It posts nothing
 * and answers every update through the callback's failure.
 */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;

public class StatusesService {

    public void update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude,
                       Double longitude, String placeId, Boolean displayCoordinates, Boolean trimUser,
                       Callback<Object> callback) {
        callback.failure(new TwitterException("Twitter is not available; status not posted"));
    }
}
