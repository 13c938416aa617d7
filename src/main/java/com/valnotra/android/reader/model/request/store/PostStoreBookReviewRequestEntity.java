/*
 * Holds a device string, a token, text and an int rating for Jackson to write as JSON under the
 * keys device, token, text and rating. The @JsonCreator constructor sets every field, and only
 * getters follow.
 */
package com.valnotra.android.reader.model.request.store;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PostStoreBookReviewRequestEntity {
    @JsonProperty("device")
    private String device;
    @JsonProperty("token")
    private String token;
    @JsonProperty("text")
    private String text;
    /**
     * As a primitive int the rating is always present in the JSON, holding whatever the caller
     * passed, since no range is applied here.
     */
    @JsonProperty("rating")
    private int rating;

    @JsonCreator
    public PostStoreBookReviewRequestEntity(String device, String token, String text, int rating) {
        this.device = device;
        this.token = token;
        this.text = text;
        this.rating = rating;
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

    public int getRating() {
        return rating;
    }

}
