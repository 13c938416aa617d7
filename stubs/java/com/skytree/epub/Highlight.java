// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

/**
 * A marked range of a chapter. In this stand-in the chapter's text is one run, so startIndex and
 * endIndex stay 0 and the offsets are character offsets into the chapter's plain text.
 */
public class Highlight {
    public int bookCode;
    public int code;
    public int chapterIndex;
    public int pageIndex;
    public int startIndex;
    public int startOffset;
    public int endIndex;
    public int endOffset;
    public int color;
    public String text;
    public String note;
    public boolean isNote;
    public boolean isOpen;
    public boolean forSearch;
    public String datetime;
    public int style;
    public double pagePositionInChapter;
    public double pagePositionInBook;

    public Highlight() {
    }
}
