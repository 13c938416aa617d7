/*
 * Holds the device, token and comment text that Jackson writes as a JSON object with the keys
 * device, token and text. The constructor stores the three values exactly as given, with no
 * copying or null checks, and the getters only read them back.
 */
package com.valnotra.android.reader.model.request.branch;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AddActivityCommentRequestEntity
{
    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("text")
    private String text;

    @JsonCreator
    public AddActivityCommentRequestEntity(final String device,
                                           final String token,
                                           final String text)
    {
        this.device = device;
        this.token = token;
        this.text = text;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public String getText() {
        return text;
    }
}
