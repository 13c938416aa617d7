/*
 * Reports where a reader is in a book as JSON: the device and token, the chapter index, a double
 * position within the book and a double percentage. The class has no getters, so Jackson reads the
 * values straight from the annotated fields.
 */
package com.valnotra.android.reader.model.request.reader;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateBookReadingPositionRequestEntity
{
    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("chapter_index")
    private int chapterIndex;

    @JsonProperty("page_position_in_book")
    private double pagePositionInBook;

    @JsonProperty("percentage")
    private double percentage;

    @JsonCreator
    public UpdateBookReadingPositionRequestEntity(final String device,
                                                  final String token,
                                                  final int chapterIndex,
                                                  final double pagePositionInBook,
                                                  final double percentage)
    {
        // new String makes device and token mandatory, while the numeric values pass through
        // unchecked.
        this.device = new String(device);
        this.token = new String(token);
        this.chapterIndex = chapterIndex;
        this.pagePositionInBook = pagePositionInBook;
        this.percentage = percentage;
    }
}
