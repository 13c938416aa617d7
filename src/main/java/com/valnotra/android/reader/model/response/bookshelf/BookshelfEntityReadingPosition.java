/*
 * Holds one reading position: a chapter index, a page position in the book, a percentage, and an
 * updated-at timestamp plus a formatted form of it. Jackson fills it through the @JsonCreator
 * constructor, while BookshelfEntity creates it with the no-arg constructor and then sets fields
 * one at a time. setUpdatedAt keeps the raw and formatted timestamps in step.
 */
package com.valnotra.android.reader.model.response.bookshelf;

import com.valnotra.android.reader.utils.ValnotraUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookshelfEntityReadingPosition implements Serializable {
    private int chapterIndex;
    private double pagePositionInBook;
    private double percentage;
    private String updatedAt;
    /**
     * Derived only inside setUpdatedAt, from updatedAt via ValnotraUtils.parseZuluToDate; no
     * setter writes it directly.
     */
    private String updatedAtFormatted;

    /**
     * Leaves the numbers at 0 and both timestamps null until setters run.
     */
    public BookshelfEntityReadingPosition(){}

    @JsonCreator
    public BookshelfEntityReadingPosition(@JsonProperty("chapter_index") int chapterIndex,
                                          @JsonProperty("page_position_in_book") double pagePositionInBook,
                                          @JsonProperty("percentage") double percentage,
                                          @JsonProperty("updated_at") String updatedAt) {
        this.chapterIndex = chapterIndex;
        this.pagePositionInBook = pagePositionInBook;
        this.percentage = percentage;
        // Routed through setUpdatedAt so that the formatted timestamp is computed here too. The
        // value passes through getStringClone twice, once here and once in the setter.
        this.setUpdatedAt(ValnotraUtils.getStringClone(updatedAt));
    }

    /**
     * No setter exists, so only the JSON constructor can give a non-zero chapter index.
     */
    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setPagePositionInBook(double aPosition){
        pagePositionInBook = aPosition;
    }

    public double getPagePositionInBook(){
        return pagePositionInBook;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Both timestamp fields are written together here, so the formatted value always matches the
     * raw one it was parsed from.
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = ValnotraUtils.getStringClone(updatedAt);
        this.updatedAtFormatted = ValnotraUtils.parseZuluToDate(this.updatedAt);
    }

    public String getUpdatedAtFormatted() {
        return updatedAtFormatted;
    }


    // OVERRIDDEN METHODS FROM PARENT CLASS

    @Override
    public String toString() {
        // updatedAtFormatted is not included in this text.
        StringBuilder retValue = new StringBuilder();

        retValue.append("Chapter Index: ")
                .append(this.chapterIndex)
                .append("; Page position in book: ")
                .append(this.pagePositionInBook)
                .append("; Percentage: ")
                .append(this.percentage)
                .append("; Updated At: ")
                .append(this.updatedAt);

        return new String(retValue);
    }

}
