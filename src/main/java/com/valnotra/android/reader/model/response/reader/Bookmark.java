/*
 * Bookmark model that Jackson builds from snake_case JSON, or that the reader builds from its
 * current position. It turns itself into the reader engine's PageInformation and checks whether it
 * matches a PageInformation for a PDF page or a reflowable EPUB position.
 */
package com.valnotra.android.reader.model.response.reader;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.skytree.epub.PageInformation;

import java.io.Serializable;

/**
 * Unknown JSON properties are skipped, so fields added by the server do not make parsing fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Bookmark implements Serializable {

    private int id;
    private String title;
    private int page;

    private int chapterIndex;

    private double pagePositionInChapter;

    private double pagePositionInBook;

    /**
     * Filled only by the JSON constructor; bookmarks made from a reader position leave it null.
     */
    private BookshelfResponseEntity book;

    private String createdAt;

    /**
     * Jackson passes 0 for an absent int or double property unless it is set to fail on missing
     * creator properties; createdAt is copied through getStringClone rather than stored as given.
     */
    @JsonCreator
    public Bookmark(@JsonProperty("id") int id,
                    @JsonProperty("title") String title,
                    @JsonProperty("page") int page,
                    @JsonProperty("chapter_index") int chapterIndex,
                    @JsonProperty("page_position_in_chapter") double pagePositionInChapter,
                    @JsonProperty("page_position_in_book") double pagePositionInBook,
                    @JsonProperty("book") BookshelfResponseEntity book,
                    @JsonProperty("created_at") String createdAt) {
        this.id = id;
        this.title = title;
        this.page = page;
        this.chapterIndex = chapterIndex;
        this.pagePositionInChapter = pagePositionInChapter;
        this.pagePositionInBook = pagePositionInBook;
        this.book = book;
        this.createdAt = ValnotraUtils.getStringClone(createdAt);
    }

    /**
     * Constructor for a bookmark made at the current reading position: id stays 0, and book and
     * createdAt stay null. The float positions are widened to the double fields.
     */
    public Bookmark(String chapterTitle, int pageIndex, int chapterIndex, float pagePositionInChapter, float pagePositionInBook){
        this.title = chapterTitle;
        this.page = pageIndex;
        this.chapterIndex = chapterIndex;
        this.pagePositionInChapter = pagePositionInChapter;
        this.pagePositionInBook = pagePositionInBook;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPage() {
        return page;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public double getPagePositionInChapter() {
        return pagePositionInChapter;
    }

    public double getPagePositionInBook() {
        return pagePositionInBook;
    }

    public BookshelfResponseEntity getBook() {
        return book;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    @Override
    public String toString(){
        // The book reference is left out of the text.
        return new String("Bookmark. " +
                "Id:" + this.getId() + ", " +
                "Title: " + this.getTitle() + ", " +
                "Page: " + this.getPage() + ", " +
                "Chapter index: " + this.getChapterIndex() + ", " +
                "Page Position In Chapter: " + this.getPagePositionInChapter() + ", " +
                "Page Position In Book: " + this.getPagePositionInBook() + ", " +
                "Created At: " + this.createdAt
        );
    }

    /**
     * page is copied into pageIndex as it is; createdAt is parsed into the datetime field.
     */
    public PageInformation toPagingInformation(){
        PageInformation pageInformation = new PageInformation();
        pageInformation.chapterIndex = this.chapterIndex;
        pageInformation.pagePositionInChapter = this.pagePositionInChapter;
        pageInformation.pagePositionInBook = this.pagePositionInBook;
        pageInformation.pageIndex = this.page;
        pageInformation.chapterTitle = ValnotraUtils.getStringClone(this.title);
        pageInformation.datetime = ValnotraUtils.parseZuluToDateTime(this.createdAt);
        return pageInformation;
    }

    /**
     * The stored page is one higher than the engine's pageIndex, so a bookmark with page 5 matches
     * a PageInformation whose pageIndex is 4.
     */
    public boolean matchesToPDFPageInformation(PageInformation pageInformation){
        return ((this.getPage() - 1) == pageInformation.pageIndex &&
                        this.getTitle().equalsIgnoreCase(this.title)
        );
    }

    /**
     * Positions count as equal within 0.01, so 0.50 and 0.505 match but 0.50 and 0.52 do not; the
     * chapter index must be exactly equal.
     */
    public boolean matchesToEpubReflowablePageInformation(PageInformation pageInformation){
        return ((Math.abs(this.getPagePositionInChapter() - pageInformation.pagePositionInChapter) < 0.01) &&
                            this.getChapterIndex() == pageInformation.chapterIndex &&
                            this.getTitle().equalsIgnoreCase(this.title));
    }
}
