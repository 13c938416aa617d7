/*
 * Request body for a profile update. It carries the device and token that identify the caller, the
 * name, email and bio to store, and the old and new passwords. Jackson writes each field under its
 * annotated key, and every field is set once by the constructor.
 */
package com.valnotra.android.reader.model.request.profile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Profile update; an empty new password leaves the password as it is.
 */
public class ProfileDataRequestEntity {

    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("full_name")
    private String fullName;

    @JsonProperty("email")
    private String email;

    @JsonProperty("bio")
    private String bio;

    @JsonProperty("old_password")
    private String oldPassword;

    /**
     * The Java name differs from the JSON key here: newPassword goes out as "password", while
     * oldPassword keeps "old_password".
     */
    @JsonProperty("password")
    private String newPassword;

    /**
     * The last two arguments are the old password and then the new one. Both are Strings, so a
     * swap compiles silently and sends each password under the other key.
     */
    @JsonCreator
    public ProfileDataRequestEntity(String device, String token, String fullName, String email, String bio, String oldPassword, String newPassword) {
        this.device = device;
        this.token = token;
        this.fullName = fullName;
        this.email = email;
        this.bio = bio;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getBio() {
        return bio;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }
}
