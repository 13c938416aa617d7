/*
 * Carries the new text of a comment together with the device and token as a JSON body. The
 * constructor stores the three values unchanged and accepts nulls, and the getters return them.
 */
package com.valnotra.android.reader.model.request.reader;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateCommentRequestEntity {

    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("text")
    private String text;

    @JsonCreator
    public UpdateCommentRequestEntity(final String device, final String token, final String text)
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
