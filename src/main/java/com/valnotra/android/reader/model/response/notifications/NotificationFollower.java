/*
 * Wraps the single follower object of a notification, decoded from the JSON key follower into
 * UsersSearchRequestEntity. The value is null when the key is absent.
 */
package com.valnotra.android.reader.model.response.notifications;

import com.valnotra.android.reader.model.request.bookshelf.UsersSearchRequestEntity;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationFollower {

    private UsersSearchRequestEntity follower;

    @JsonCreator
    public NotificationFollower(@JsonProperty("follower") UsersSearchRequestEntity follower) {
        this.follower = follower;
    }

    public UsersSearchRequestEntity getFollower() {
        return follower;
    }
}
