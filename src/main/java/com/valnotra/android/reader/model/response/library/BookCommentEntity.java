/*
 * Holds one comment parsed from JSON by Jackson: a numeric id, its text, a created_at string and
 * the writer as a nested BookReviewCommentAuthorEntity, which Jackson builds with that class's own
 * JSON constructor.
 */
package com.valnotra.android.reader.model.response.library;

import com.valnotra.android.reader.utils.ValnotraUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)

public class BookCommentEntity implements Serializable
{
    /**
     * With Jackson's default settings a missing id key is read as 0.
     */
    private int    id;
    private String text;
    private String createdAt;
    private BookReviewCommentAuthorEntity author;


    @JsonCreator
    public BookCommentEntity(
            @JsonProperty("id") int id,
            @JsonProperty("text") String text,
            @JsonProperty("created_at") String createdAt,
            @JsonProperty("author") BookReviewCommentAuthorEntity author) {
        this.id        = id;
        this.text      = ValnotraUtils.getStringClone(text);
        this.createdAt = ValnotraUtils.getStringClone(createdAt);
        this.author    = author;
    }


    public int getID () {
        return this.id;
    }

    public String getText() {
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
     * Converts the comment to a String.
     */
    @Override
    public String toString() {
        // The author's own toString is appended, so a comment without an author prints null in
        // that place.
        return new String("Library Review: " +
                "ID: " + this.getID() +
                ", Text: " + this.getText() +
                ", Created At: " + this.getCreatedAt() +
                ", " + this.getAuthor());
    }

}
