/*
 * Carries an edit to an existing bookmark as JSON: the device and token, plus a number, a title
 * and an id, all as strings. The constructor stores the values as given, and the getters read them
 * back.
 */
package com.valnotra.android.reader.model.request.reader;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateBookmarkRequestEntity {

    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("number")
    private String number;

    @JsonProperty("title")
    private String title;

    @JsonProperty("id")
    private String id;

    @JsonCreator
    public UpdateBookmarkRequestEntity(final String device,
                                       final String token,
                                       final String number,
                                       final String title,
                                       final String id)
    {
        // Nothing is copied or checked, so null arguments are accepted here, unlike the entities
        // that copy with new String.
        this.device = device;
        this.token = token;
        this.number = number;
        this.title = title;
        this.id = id;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public String getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
