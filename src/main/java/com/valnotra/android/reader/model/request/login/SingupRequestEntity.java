/*
 * Request body for creating an account. It carries the device, name, birth date, email and
 * password under the annotated keys, and all five are set once by the constructor with no setters.
 */
package com.valnotra.android.reader.model.request.login;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sign-up body; the birth date is already in the server's date format.
 */
public class SingupRequestEntity {

    @JsonProperty("device")
    private String device;

    @JsonProperty("name")
    private String name;

    @JsonProperty("date_of_birth")
    private String dateOfBirth;

    @JsonProperty("email")
    private String email;

    /**
     * The password is serialised exactly as passed in, because nothing here hashes, trims or
     * checks it.
     */
    @JsonProperty("password")
    private String password;

    @JsonCreator
    public SingupRequestEntity(String device, String name, String dateOfBirth, String email, String password) {
        this.device = device;
        this.name = name;
        this.dateOfBirth = dateOfBirth;
        this.email = email;
        this.password = password;
    }

    public String getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
