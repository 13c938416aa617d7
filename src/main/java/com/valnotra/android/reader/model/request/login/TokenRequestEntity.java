package com.valnotra.android.reader.model.request.login;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sign-in body for the password grant: the device and the app's client id and grant type.
 */
public class TokenRequestEntity {

    @JsonProperty("device")
    private String device;

    @JsonProperty("client_id")
    private String clientId;

    @JsonProperty("grant_type")
    private String grantType;

    @JsonCreator
    public TokenRequestEntity(String device, String clientId, String grantType) {
        this.device = device;
        this.clientId = clientId;
        this.grantType = grantType;
    }

    public String getDevice() {
        return device;
    }

    public String getClientId() {
        return clientId;
    }

    public String getGrantType() {
        return grantType;
    }
}
