/*
 * Describes a highlight in an EPUB book for the JSON request: the device and token, the note text
 * and the quoted passage, and where the passage lies. The location is a chapter index, a start and
 * an end each given as an index plus an offset, and two double page positions, one in the chapter
 * and one in the book. All values are set once by the constructor, read through getters and
 * summarised by toString.
 */
package com.valnotra.android.reader.model.request.reader;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateEpubHighlightRequestEntity
{
    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("text")
    private String text;

    @JsonProperty("quote")
    private String quote;

    @JsonProperty("chapter_index")
    private int chapterIndex;

    @JsonProperty("start_index")
    private int startIndex;

    @JsonProperty("start_offset")
    private int startOffset;

    @JsonProperty("end_index")
    private int endIndex;

    @JsonProperty("end_offset")
    private int endOffset;

    @JsonProperty("page_position_in_chapter")
    private double pagePositionInChapter;

    @JsonProperty("page_position_in_book")
    private double pagePositionInBook;

    @JsonCreator
    public CreateEpubHighlightRequestEntity(final String device,
                                            final String token,
                                            final String text,
                                            final String quote,
                                            final int chapterIndex,
                                            final int startIndex,
                                            final int startOffset,
                                            final int endIndex,
                                            final int endOffset,
                                            final double pagePositionInChapter,
                                            final double pagePositionInBook)
    {
        // The four strings are copied with new String, so each must be non-null. A null for
        // device, token, text or quote throws NullPointerException and no object is returned.
        this.device = new String(device);
        this.token = new String(token);
        this.text = new String(text);
        this.quote = new String(quote);
        this.chapterIndex = chapterIndex;
        // Start and end points are stored as separate index and offset pairs, exactly as given.
        // Nothing checks that the end comes after the start or that any value is non-negative.
        this.startIndex = startIndex;
        this.startOffset = startOffset;
        this.endIndex = endIndex;
        this.endOffset = endOffset;
        this.pagePositionInChapter = pagePositionInChapter;
        this.pagePositionInBook = pagePositionInBook;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public String getText() {
        return text;
    }

    public String getQuote() {
        return quote;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public double getPagePositionInChapter() {
        return pagePositionInChapter;
    }

    public double getPagePositionInBook() {
        return pagePositionInBook;
    }

    /**
     * Concatenates all eleven fields into one line in declaration order, each as a label followed
     * by its value and separated by commas. Doubles print in Java's default form, so a book
     * position of 0.25 appears as PagePositionInBook: 0.25.
     */
    @Override
    public String toString() {
        return new String("CreatePDFHighlightRequestEntity: "
                          + "Device: " + this.device
                          + ", Token: " + this.token
                          + ", Text: " + this.text
                          + ", Quote: " + this.quote
                          + ", ChapterIndex: " + this.chapterIndex
                          + ", StartIndex: " + this.startIndex
                          + ", StartOffset: " + this.startOffset
                          + ", EndIndex: " + this.endIndex
                          + ", EndOffset: " + this.endOffset
                          + ", PagePositionInChapter: " + this.pagePositionInChapter
                          + ", PagePositionInBook: " + this.pagePositionInBook);
    }
}
