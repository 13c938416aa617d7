// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

public interface PageMovedListener {
    void onPageMoved(PageInformation pageInformation);

    void onChapterLoaded(int chapterIndex);

    /** A move past the first or last page. */
    void onFailedToMove(boolean toLeft);
}
