/*
 * Carries a device, token and a long duration as the JSON body for tracked time. The constructor
 * stores them unchecked, and the getters return them.
 */
package com.valnotra.android.reader.model.request.reader;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TrackTimeRequestEntity {
    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    /**
     * Held as a long, so durations beyond the int range fit; no unit or sign rule is applied here.
     */
    @JsonProperty("duration")
    private long duration;

    @JsonCreator
    public TrackTimeRequestEntity(final String device,
                                  final String token,
                                  final long duration)
    {
        this.device = device;
        this.token = token;
        this.duration = duration;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public long getDuration() {
        return duration;
    }
}
