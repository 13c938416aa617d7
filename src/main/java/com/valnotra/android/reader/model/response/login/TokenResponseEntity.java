/*
 * Carries the reply to a login request. The reply holds either a token or error details, split
 * into one general error string and two per-field message lists. Any key absent from the reply
 * leaves its field null, so a null token is how callers can tell that no token came back.
 */
package com.valnotra.android.reader.model.response.login;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResponseEntity {

    private String token;
    private String error;
    /**
     * Filled from the JSON keys email and password. The lists are stored and returned as the same
     * instances, so a change made by one caller is seen by every other holder.
     */
    private ArrayList<String> emailErrors;
    private ArrayList<String> passwordErrors;

    @JsonCreator
    public TokenResponseEntity(@JsonProperty("token") String token, @JsonProperty("error") String error,
                               @JsonProperty("email") ArrayList<String> emailErrors,
                               @JsonProperty("password") ArrayList<String> passwordErrors) {
        this.token = token;
        this.error = error;
        this.emailErrors = emailErrors;
        this.passwordErrors = passwordErrors;
    }

    public String getToken() {
        return token;
    }

    public String getError() {
        return error;
    }

    public ArrayList<String> getEmailErrors() {
        return emailErrors;
    }

    public ArrayList<String> getPasswordErrors() {
        return passwordErrors;
    }
}
