/*
 * Plain stand-in for Twitter Kit's REST client (sharing service, not served).
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {

    private final StatusesService statusesService = new StatusesService();

    public TwitterApiClient(TwitterSession session) {
    }

    public StatusesService getStatusesService() {
        return statusesService;
    }
}
