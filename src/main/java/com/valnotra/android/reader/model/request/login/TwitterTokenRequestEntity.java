/*
 * Request body for the Twitter sign-in call. It carries the device, the Twitter token and secret
 * under "twitter_token" and "twitter_secret", and the email and birth date. Every field is set
 * once by the constructor and has no setter.
 */
package com.valnotra.android.reader.model.request.login;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Twitter sign-in; email and birth date are sent once the server has asked for them.
 */
public class TwitterTokenRequestEntity {

    @JsonProperty("device")
    private String device;

    @JsonProperty("twitter_token")
    private String twitterToken;

    @JsonProperty("twitter_secret")
    private String twitterSecret;

    @JsonProperty("email")
    private String email;

    @JsonProperty("date_of_birth")
    private String dateOfBirth;

    /**
     * The token comes before the secret. Both are Strings, so swapping them still compiles but
     * sends each value under the other key.
     */
    @JsonCreator
    public TwitterTokenRequestEntity(String device, String twitterToken, String twitterSecret, String email, String dateOfBirth) {
        this.device = device;
        this.twitterToken = twitterToken;
        this.twitterSecret = twitterSecret;
        this.email = email;
        this.dateOfBirth = dateOfBirth;
    }

    public String getDevice() {
        return device;
    }

    public String getTwitterToken() {
        return twitterToken;
    }

    public String getTwitterSecret() {
        return twitterSecret;
    }

    public String getEmail() {
        return email;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }
}
