package com.valnotra.android.reader.model.response.bookshelf;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user's rating of a book and its text, as stored by the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RatingResponseEntity {

    private int rating;
    private String text;

    @JsonCreator
    public RatingResponseEntity(@JsonProperty("rating") int rating, @JsonProperty("text") String text) {
        this.rating = rating;
        this.text = text;
    }

    public int getRating() {
        return rating;
    }

    public String getText() {
        return text;
    }
}
