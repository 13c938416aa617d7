// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

public interface SearchListener {
    void onKeySearched(SearchResult searchResult);

    /** The search stops after each chapter until the host calls searchMore or pauseSearch. */
    void onSearchFinishedForChapter(SearchResult searchResult);

    void onSearchFinished(SearchResult searchResult);
}
