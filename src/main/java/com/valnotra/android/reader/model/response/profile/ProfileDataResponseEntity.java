/*
 * Holds one user profile as the server sends it in JSON. Jackson reads it through the annotated
 * constructor, which maps each snake_case key to a field, and skips keys the class does not know.
 * Once built, the object only hands its values back through getters, since nothing sets a field
 * afterwards. It implements Serializable, and so do both nested account types, so a whole profile
 * with its Facebook and Twitter parts can go through Java serialization.
 */
package com.valnotra.android.reader.model.response.profile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A user's profile: the signed-in user's own data, and the owner kept with a shared book.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileDataResponseEntity implements Serializable {

    /**
     * The id is held as text and is never parsed or checked here.
     */
    private String id;
    private String fullName;
    private String avatar;
    private String bio;
    private String email;
    private String sendToKindleSenderEmail;
    /**
     * Each count is a primitive int, so under Jackson's default settings a key missing from the
     * JSON leaves it at 0, and a caller cannot tell a missing count from a real zero.
     */
    private int followersCount;
    private int booksOwnedCount;
    private int followingCount;
    /**
     * Both reading times are plain ints whose unit this class does not fix; they are passed
     * through unchanged.
     */
    private int totalReadingTime;
    private int lastWeekReadingTime;
    private int bookmarksCount;
    private int commentsCount;
    private int activitiesCount;
    private int booksBorrowedCount;
    private int booksLentCount;
    /**
     * The nested accounts come from the JSON keys "facebook" and "twitter", not from the field
     * names, and either stays null when its key is absent or null.
     */
    private ProfileFacebookDataResponseEntity facebookData;
    private ProfileTwitterDataResponseEntity twitterData;

    @JsonCreator
    public ProfileDataResponseEntity(@JsonProperty("id") String id,
                                     @JsonProperty("full_name") String fullName,
                                     @JsonProperty("avatar") String avatar,
                                     @JsonProperty("bio") String bio,
                                     @JsonProperty("email") String email,
                                     @JsonProperty("send_to_kindle_sender_email") String sendToKindleSenderEmail,
                                     @JsonProperty("followers_count") int followersCount,
                                     @JsonProperty("books_owned_count") int booksOwnedCount,
                                     @JsonProperty("following_count") int followingCount,
                                     @JsonProperty("total_reading_time") int totalReadingTime,
                                     @JsonProperty("last_week_reading_time") int lastWeekReadingTime,
                                     @JsonProperty("bookmarks_count") int bookmarksCount,
                                     @JsonProperty("comments_count") int commentsCount,
                                     @JsonProperty("activities_count") int activitiesCount,
                                     @JsonProperty("books_borrowed_count") int booksBorrowedCount,
                                     @JsonProperty("books_lent_count") int booksLentCount,
                                     @JsonProperty("facebook") ProfileFacebookDataResponseEntity facebookData,
                                     @JsonProperty("twitter") ProfileTwitterDataResponseEntity twitterData) {
        this.id = id;
        this.fullName = fullName;
        this.avatar = avatar;
        this.bio = bio;
        this.email = email;
        this.sendToKindleSenderEmail = sendToKindleSenderEmail;
        this.followersCount = followersCount;
        this.booksOwnedCount = booksOwnedCount;
        this.followingCount = followingCount;
        this.totalReadingTime = totalReadingTime;
        this.lastWeekReadingTime = lastWeekReadingTime;
        this.bookmarksCount = bookmarksCount;
        this.commentsCount = commentsCount;
        this.activitiesCount = activitiesCount;
        this.booksBorrowedCount = booksBorrowedCount;
        this.booksLentCount = booksLentCount;
        this.facebookData = facebookData;
        this.twitterData = twitterData;
    }

    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBio() {
        return bio;
    }

    public String getEmail() {
        return email;
    }

    public String getSendToKindleSenderEmail() {
        return sendToKindleSenderEmail;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public int getBooksOwnedCount() {
        return booksOwnedCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public int getTotalReadingTime() {
        return totalReadingTime;
    }

    public int getLastWeekReadingTime() {
        return lastWeekReadingTime;
    }

    public int getBookmarksCount() {
        return bookmarksCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getActivitiesCount() {
        return activitiesCount;
    }

    public int getBooksBorrowedCount() {
        return booksBorrowedCount;
    }

    public int getBooksLentCount() {
        return booksLentCount;
    }

    /**
     * May return null, as may getTwitterData, so check it before reading the account name.
     */
    public ProfileFacebookDataResponseEntity getFacebookData() {
        return facebookData;
    }

    public ProfileTwitterDataResponseEntity getTwitterData() {
        return twitterData;
    }
}
