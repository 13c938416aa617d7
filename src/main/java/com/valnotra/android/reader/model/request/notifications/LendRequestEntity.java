/*
 * Wraps the device and token for a lend request as JSON, with the duration filled in by the class
 * rather than by the caller.
 */
package com.valnotra.android.reader.model.request.notifications;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LendRequestEntity
{
    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("duration")
    private int duration;

    @JsonCreator
    public LendRequestEntity(final String device,
                             final String token)
    {
        this.device = device;
        this.token = token;
        // Every instance built here sends a duration of 14, whatever the caller would like.
        this.duration = 14;
    }
}
