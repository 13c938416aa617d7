/*
 * Request body for the Facebook sign-in call. It sends the device together with the Facebook
 * access token under "fb_token", and the email and birth date beside them.
 */
package com.valnotra.android.reader.model.request.login;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Facebook sign-in; email and birth date are sent once the server has asked for them.
 */
public class FacebookTokenRequestEntity {

    @JsonProperty("device")
    private String device;

    @JsonProperty("fb_token")
    private String fbToken;

    @JsonProperty("email")
    private String email;

    /**
     * The birth date is a plain string, so it must already be in the form the server expects,
     * because nothing here formats it.
     */
    @JsonProperty("date_of_birth")
    private String dateOfBirth;

    @JsonCreator
    public FacebookTokenRequestEntity(String device, String fbToken, String email, String dateOfBirth) {
        this.device = device;
        this.fbToken = fbToken;
        this.email = email;
        this.dateOfBirth = dateOfBirth;
    }

    public String getDevice() {
        return device;
    }

    public String getFbToken() {
        return fbToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }
}
