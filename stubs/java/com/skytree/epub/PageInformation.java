// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

/** Where a page lies in the book; the readers and the bookmark table read and fill these fields. */
public class PageInformation {
    public int bookCode;
    public int code;
    public int chapterIndex;
    public int numberOfChaptersInBook;
    public int pageIndex;
    public int numberOfPagesInChapter;
    public int pageIndexInBook;
    public int numberOfPagesInBook;
    public String chapterTitle;
    public double pagePositionInChapter;
    public double pagePositionInBook;
    public int firstCharacterOffsetInPage;
    public int textLengthInPage;
    public String datetime;

    public PageInformation() {
    }
}
