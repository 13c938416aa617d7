/*
 * Holds one comment on a book as decoded from JSON: an id, the comment text, the quoted passage
 * and a page number. It implements Serializable, so instances can go through Java object
 * serialization.
 */
package com.valnotra.android.reader.model.response.reader;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookCommentaries implements Serializable {

    private int id;
    private String text;
    private String quote;
    /**
     * A missing page or id decodes as 0 under Jackson defaults, and the class cannot tell that
     * apart from a real 0.
     */
    private int page;

    @JsonCreator
    public BookCommentaries(@JsonProperty("id") int id, @JsonProperty("text") String text,
                            @JsonProperty("quote") String quote, @JsonProperty("page") int page) {
        this.id = id;
        this.text = text;
        this.quote = quote;
        this.page = page;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getQuote() {
        return quote;
    }

    public int getPage() {
        return page;
    }
}
