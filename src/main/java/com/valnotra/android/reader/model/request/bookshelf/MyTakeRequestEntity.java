/*
 * Request body that Jackson writes out under the annotated keys: the book number, the device and
 * token of the caller, and the text of the take.
 */
package com.valnotra.android.reader.model.request.bookshelf;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user's own take on a book.
 */
public class MyTakeRequestEntity {

    @JsonProperty("number")
    private int number;

    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("text")
    private String text;

    /**
     * All four fields are set once here and have no setters, so a changed text needs a new
     * instance.
     */
    @JsonCreator
    public MyTakeRequestEntity(int number, String device, String token, String text) {
        this.number = number;
        this.device = device;
        this.token = token;
        this.text = text;
    }

    public int getNumber() {
        return number;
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
