package com.valnotra.android.reader.model.response.bookshelf;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user's own take on a book, as stored by the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyTakeResponseEntity {

    private String text;

    @JsonCreator
    public MyTakeResponseEntity(@JsonProperty("text") String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
