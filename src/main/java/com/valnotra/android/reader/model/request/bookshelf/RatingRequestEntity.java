/*
 * Jackson request body with a rating and text, plus a number, device and token, all written as
 * passed in.
 */
package com.valnotra.android.reader.model.request.bookshelf;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RatingRequestEntity {

    /**
     * The number and rating fields are separate ints, and neither is range-checked here, so any
     * value reaches the JSON unchanged.
     */
    @JsonProperty("number")
    private int number;

    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("rating")
    private int rating;

    @JsonProperty("text")
    private String text;

    @JsonCreator
    public RatingRequestEntity(int number, String device, String token, int rating, String text) {
        this.number = number;
        this.device = device;
        this.token = token;
        this.rating = rating;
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

    public int getRating() {
        return rating;
    }

    public String getText() {
        return text;
    }
}
