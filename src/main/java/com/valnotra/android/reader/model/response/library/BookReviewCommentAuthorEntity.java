/*
 * Describes the person who wrote a review or a comment; BookReviewEntity and BookCommentEntity
 * each hold one. Jackson fills it through the annotated constructor, passing each string through
 * ValnotraUtils.getStringClone, and the getters only read the stored values.
 */
package com.valnotra.android.reader.model.response.library;

import com.valnotra.android.reader.utils.ValnotraUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookReviewCommentAuthorEntity implements Serializable
{
    /**
     * The author id is kept as text, while BookCommentEntity keeps its own id as an int.
     */
    private String id;
    private String fullName;
    private String avatar;
    private String bio;
    /**
     * Both counts are plain ints; with Jackson's default settings a missing followers or
     * books_owned_count key becomes 0.
     */
    private int followers;
    private int booksOwnedCount;

    @JsonCreator
    public BookReviewCommentAuthorEntity(
            @JsonProperty("id") String id,
            @JsonProperty("full_name") String fullName,
            @JsonProperty("avatar") String avatar,
            @JsonProperty("bio") String bio,
            @JsonProperty("followers") int followers,
            @JsonProperty("books_owned_count") int booksOwnedCount) {
        this.id             = ValnotraUtils.getStringClone(id);
        this.fullName       = ValnotraUtils.getStringClone(fullName);
        this.avatar         = ValnotraUtils.getStringClone(avatar);
        this.bio            = ValnotraUtils.getStringClone(bio);
        this.followers      = followers;
        this.booksOwnedCount = booksOwnedCount;
    }

    public String getId () {
        return this.id;
    }

    public String getFullName() {
        return this.fullName;
    }

    public String getAvatar () {
        return this.avatar;
    }

    public String getBio () {
        return this.bio;
    }

    public int getFollowers () {
        return this.followers;
    }

    public int getBooksOwnedCount () {
        return this.booksOwnedCount;
    }

    /*
     * (Overriden from Object)
     * Converts the author to a String.
     */
    @Override
    public String toString() {
        // This text is what BookReviewEntity and BookCommentEntity embed in their own toString
        // output.
        return new String("Library Review Author: " +
                "Id: " + this.getId() +
                ", Full Name: " + this.getFullName() +
                ", Avatar: " + this.getAvatar() +
                ", Bio: " + this.getBio() +
                ", Followers: " + this.getFollowers() +
                ", Books owned: " + this.getBooksOwnedCount());
    }

}
