/*
 * Holds one review parsed from JSON: a rating, its text, a created_at string and a nested author
 * built as a BookReviewCommentAuthorEntity. It differs from BookCommentEntity by carrying a rating
 * where that class has an id.
 */
package com.valnotra.android.reader.model.response.library;

import com.valnotra.android.reader.utils.ValnotraUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookReviewEntity implements Serializable
{
    /**
     * Read from the rating key as an int; with Jackson's default settings a missing rating also
     * reads as 0.
     */
    private int    rating;
    private String text;
    private String createdAt;
    private BookReviewCommentAuthorEntity author;

    @JsonCreator
    public BookReviewEntity(
            @JsonProperty("rating") int rating,
            @JsonProperty("text") String text,
            @JsonProperty("created_at") String createdAt,
            @JsonProperty("author") BookReviewCommentAuthorEntity author) {
        this.rating    = rating;
        this.text      = ValnotraUtils.getStringClone(text);
        this.createdAt = ValnotraUtils.getStringClone(createdAt);
        this.author    = author;
    }

    public int getRating () {
        return this.rating;
    }

    public String getText () {
        return this.text;
    }

    public String getCreatedAt () {
        return this.createdAt;
    }

    public BookReviewCommentAuthorEntity getAuthor () {
        return this.author;
    }

    /*
     * (Overriden from Object)
     * Converts the review to a String.
     */
    @Override
    public String toString() {
        // Appends the author's toString, printing null when no author was sent.
        return new String("Library Review: " +
                "Rating: " + this.getRating() +
                ", Text: " + this.getText() +
                ", Created At: " + this.getCreatedAt() +
                ", " + this.getAuthor());
    }

}
