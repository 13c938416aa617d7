// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

/** One hit of a search, or (for the per-chapter and final reports) the counts so far. */
public class SearchResult {
    public String text;
    public int chapterIndex;
    public int pageIndex;
    public int numberOfSearchedInChapter;
    public int numberOfSearched;

    public SearchResult() {
    }
}
