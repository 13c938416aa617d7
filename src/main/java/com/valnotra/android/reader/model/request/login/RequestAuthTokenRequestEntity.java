/*
 * Request body pairing the device with the one-time token, written under "device" and "token".
 * Both are set once by the constructor and never change.
 */
package com.valnotra.android.reader.model.request.login;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Exchanges a one-time token from a valnotra://auth/ link for an access token.
 */
public class RequestAuthTokenRequestEntity {

    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonCreator
    public RequestAuthTokenRequestEntity(String device, String token) {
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
