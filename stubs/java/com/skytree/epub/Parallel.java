// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

/** One sentence of a page for read-aloud: its text, its range in the page's text and its element. */
public class Parallel {
    public int bookCode;
    public int pageIndex;
    public int parallelIndex;
    public String text;
    public int startOffset;
    public int endOffset;
    /** Identifies the page element that holds the sentence. */
    public String hash;

    public Parallel() {
    }

    public Parallel(int bookCode, int pageIndex, String text, int startOffset, int endOffset) {
        this.bookCode = bookCode;
        this.pageIndex = pageIndex;
        this.text = text;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.hash = pageIndex + ":" + startOffset + "-" + endOffset;
    }
}
