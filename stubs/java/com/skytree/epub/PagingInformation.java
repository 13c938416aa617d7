// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

/** The page count of one chapter under one set of layout settings, as the readers cache it. */
public class PagingInformation {
    public int bookCode;
    public int code;
    public int chapterIndex;
    public int numberOfPagesInChapter;
    public String fontName;
    public int fontSize;
    public int lineSpacing;
    public int width;
    public int height;
    public double verticalGapRatio;
    public double horizontalGapRatio;
    public boolean isPortrait;
    public boolean isDoublePagedForLandscape;

    public PagingInformation() {
    }
}
