/*
 * Describes a bookmark in an EPUB book for the JSON request. It holds the device, token and title,
 * the chapter index, and two double positions: one within the chapter and one within the whole
 * book. Each value is fixed in the constructor and only read back through getters.
 */
package com.valnotra.android.reader.model.request.reader;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateEpubBookmarkRequestEntity
{
    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("title")
    private String title;

    @JsonProperty("chapter_index")
    private int chapter_index;

    @JsonProperty("page_position_in_chapter")
    private double page_position_in_chapter;

    @JsonProperty("page_position_in_book")
    private double page_position_in_book;

    @JsonCreator
    public CreateEpubBookmarkRequestEntity(final String device,
                                           final String token,
                                           final String title,
                                           final int chapter_index,
                                           final double page_position_in_chapter,
                                           final double page_position_in_book)
    {
        // new String rejects null, so device, token and title must all be non-null or construction
        // fails with NullPointerException.
        this.device = new String(device);
        this.token = new String(token);
        this.title = new String(title);
        this.chapter_index = chapter_index;
        // Both positions are passed through as given, and no range is enforced, so any double
        // value is accepted.
        this.page_position_in_chapter = page_position_in_chapter;
        this.page_position_in_book = page_position_in_book;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public String getTitle() {
        return title;
    }

    public int getChapterIndex() {
        return chapter_index;
    }

    public double getPagePositionInChapter() {
        return page_position_in_chapter;
    }

    public double getPagePositionInBook() {
        return page_position_in_book;
    }
}
