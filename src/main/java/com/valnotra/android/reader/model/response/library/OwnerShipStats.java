/*
 * Decodes a JSON object with the keys read_time, bookmarks_count and highlights_count into a small
 * read-only value. Values enter only through the creator constructor, and the getters return them
 * unchanged.
 */
package com.valnotra.android.reader.model.response.library;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OwnerShipStats {

    private String readTime;
    private int bookmarksCount;
    private int highlightsCount;

    @JsonCreator
    public OwnerShipStats(@JsonProperty("read_time") String readTime,
                          @JsonProperty("bookmarks_count") int bookmarksCount,
                          @JsonProperty("highlights_count") int highlightsCount) {
        // Copying through new String requires read_time to be present, so a missing or null value
        // throws NullPointerException while Jackson builds the object. The two counts instead
        // decode as 0 when absent under Jackson's default settings.
        this.readTime = new String(readTime);
        this.bookmarksCount = bookmarksCount;
        this.highlightsCount = highlightsCount;
    }

    public String getReadTime() {
        return readTime;
    }

    public int getBookmarksCount() {
        return bookmarksCount;
    }

    public int getHighlightsCount() {
        return highlightsCount;
    }

    @Override
    public String toString() {
        return new String("OwnerShipStats: " + ", Read time: " + readTime + ", Bookmarks: "  + bookmarksCount +
                ", Highlights: " + highlightsCount);
    }
}
