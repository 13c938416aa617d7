/*
 * Represents a highlight fetched from the server, decoded from JSON with its note text, quoted
 * passage, owning book entry and location. The location is kept in several forms at once: page and
 * chapter numbers, start and end index/offset pairs, an on-page rectangle, and relative positions
 * within chapter and book. toCustomHighlight copies these into a CustomHighlight and adds a fixed
 * set of flags.
 */
package com.valnotra.android.reader.model.response.reader;

import com.valnotra.android.reader.book.main.CustomHighlight;
import com.valnotra.android.reader.model.response.library.OwnerShipResponseEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookHighlight implements Serializable {

    private int id;
    private String text;
    private String quote;
    /**
     * Decoded from the JSON key page, not page_number. toCustomHighlight passes it on as
     * pageIndex.
     */
    private int pageNumber;
    private int chapterIndex;
    /**
     * Start and end are each an index plus an offset, copied straight through. Nothing here orders
     * or validates the pair.
     */
    private int startIndex;
    private int startOffset;
    private int endIndex;
    private int endOffset;
    private float posLeft;
    private float posTop;
    private float posRight;
    private float posBottom;
    private OwnerShipResponseEntity book;
    private String createdAt;
    /**
     * Relative positions within the chapter and the whole book, read as doubles from
     * page_position_in_chapter and page_position_in_book.
     */
    private double pagePositionInChapter;
    private double pagePositionInBook;
    /**
     * Read from quote_url and passed on by toCustomHighlight, but left out of toString.
     */
    private String quoteUrl;

    @JsonCreator
    public BookHighlight(@JsonProperty("id") int id, @JsonProperty("text") String text,
                         @JsonProperty("quote") String quote,
                         @JsonProperty("page") int pageNumber,
                         @JsonProperty("chapter_index") int chapterIndex,
                         @JsonProperty("start_index") int startIndex,
                         @JsonProperty("start_offset") int startOffset,
                         @JsonProperty("end_index") int endIndex,
                         @JsonProperty("end_offset") int endOffset,
                         @JsonProperty("position_left") float posLeft,
                         @JsonProperty("position_top") float posTop,
                         @JsonProperty("position_right") float posRight,
                         @JsonProperty("position_bottom") float posBottom,
                         @JsonProperty("page_position_in_chapter") double pagePositionInChapter,
                         @JsonProperty("page_position_in_book") double pagePositionInBook,
                         @JsonProperty("book") OwnerShipResponseEntity book,
                         @JsonProperty("created_at") String createdAt,
                         @JsonProperty("quote_url") String quoteUrl) {
        this.id = id;
        // text, quote and createdAt pass through ValnotraUtils.getStringClone, while quoteUrl and
        // book are stored as received.
        this.text = ValnotraUtils.getStringClone(text);
        this.quote = ValnotraUtils.getStringClone(quote);
        this.pageNumber = pageNumber;
        this.chapterIndex = chapterIndex;
        this.startIndex = startIndex;
        this.startOffset = startOffset;
        this.endIndex = endIndex;
        this.endOffset = endOffset;
        this.posLeft = posLeft;
        this.posTop = posTop;
        this.posRight = posRight;
        this.posBottom = posBottom;
        this.book = book;
        this.createdAt = ValnotraUtils.getStringClone(createdAt);
        this.pagePositionInChapter = pagePositionInChapter;
        this.pagePositionInBook = pagePositionInBook;
        this.quoteUrl = quoteUrl;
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

    public int getPageNumber() {
        return pageNumber;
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

    public float getPosLeft() {
        return posLeft;
    }

    public float getPosTop() {
        return posTop;
    }

    public float getPosRight() {
        return posRight;
    }

    public float getPosBottom() {
        return posBottom;
    }

    public OwnerShipResponseEntity getBook() {
        return book;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public double getPagePositionInChapter() {
        return pagePositionInChapter;
    }

    public double getPagePositionInBook() {
        return pagePositionInBook;
    }

    public String getQuoteUrl() {
        return quoteUrl;
    }

    /**
     * Prints every field except quoteUrl; the book entry appears through its own toString.
     */
    @Override
    public String toString() {
        return new String("Id: " + id + ", text: " + text +
                ", quote: " + quote + ", pageNumber: " + pageNumber + ", chapterIndex: " + chapterIndex +
                ", startIndex: " + startIndex + ", startOffset: " + startOffset + ", endIndex: " + endIndex +
                ", endOffset: " + endOffset + ", posLeft: " + posLeft + ", posTop: " + posTop +
                ", posRight: " + posRight + ", posBottom: " + posBottom + ", Page Position In Chapter: " +
                getPagePositionInChapter() + ", Page Position In Book: " + getPagePositionInBook() +
                ", book: " + book + ", created at: " + createdAt);
    }

    /**
     * Renames fields on the way across: the server's text becomes note and the server's quote
     * becomes text. Both are copied with new String, so a null text or quote throws
     * NullPointerException here.
     */
    public CustomHighlight toCustomHighlight() {
        CustomHighlight customHighlight = new CustomHighlight();

        customHighlight.note = new String(text);
        customHighlight.text = new String(quote);
        customHighlight.pageIndex = pageNumber;
        customHighlight.chapterIndex = chapterIndex;
        customHighlight.startIndex = startIndex;
        customHighlight.startOffset = startOffset;
        customHighlight.endIndex = endIndex;
        customHighlight.endOffset = endOffset;
        customHighlight.posLeft = posLeft;
        customHighlight.posTop = posTop;
        customHighlight.posRight = posRight;
        customHighlight.posBottom = posBottom;
        customHighlight.pagePositionInChapter = pagePositionInChapter;
        customHighlight.pagePositionInBook = pagePositionInBook;
        // Every converted highlight gets the same flags regardless of server data: marked as a
        // note and open, excluded from search, with style 27.
        customHighlight.isNote = true;
        customHighlight.isOpen = true;
        // The creation time string is converted by ValnotraUtils.parseZuluToDateTime. The id and
        // book are not carried over to the CustomHighlight.
        customHighlight.datetime = ValnotraUtils.parseZuluToDateTime(createdAt);
        customHighlight.forSearch = false;
        customHighlight.style = 27;
        customHighlight.quoteUrl = quoteUrl;

        return customHighlight;
    }
}
