/*
 * Carries a borrow duration together with the device and token as a JSON body with the keys
 * duration, device and token. The constructor sets each field once, with no copying or checks, and
 * the getters expose them.
 */
package com.valnotra.android.reader.model.request.branch;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BorrowRequestEntity {
    @JsonProperty("duration")
    private int duration;

    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonCreator
    public BorrowRequestEntity(final int duration,
                               final String device,
                               final String token) {
        this.duration = duration;
        this.device = device;
        this.token = token;
    }


    public int getDuration() {
        return duration;
    }


    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }
}
