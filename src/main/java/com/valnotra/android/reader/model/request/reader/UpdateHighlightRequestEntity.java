/*
 * Carries an edit to a highlight as JSON: the integer number and id, the device and token, and the
 * new text. Number and id come first in the constructor, ahead of the strings, so callers must
 * pass the arguments in that order.
 */
package com.valnotra.android.reader.model.request.reader;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateHighlightRequestEntity {

    @JsonProperty("number")
    private int number;

    @JsonProperty("id")
    private int id;

    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("text")
    private String text;

    @JsonCreator
    public UpdateHighlightRequestEntity(final int number,
                                        final int id,
                                        final String device,
                                        final String token,
                                        final String text)
    {
        this.number = number;
        this.id = id;
        // Device, token and text are copied with new String, so a null for any of them throws
        // NullPointerException.
        this.device = new String(device);
        this.token = new String(token);
        this.text = new String(text);
    }

    public int getNumber() {
        return number;
    }

    public int getId() {
        return id;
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
