package com.valnotra.android.reader.model.request.bookshelf;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body and parameters common to the calls that only identify the device and the signed-in user.
 */
public class BaseRequestEntity {

    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonCreator
    public BaseRequestEntity(String device, String token) {
        this.device = device;
        this.token = token;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }
}
