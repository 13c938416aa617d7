// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

import java.util.ArrayList;

/** Paging of the whole book (global pagination), with the page counts the host has cached. */
public interface PagingListener {
    void onPagingStarted(int bookCode);

    void onPaged(PagingInformation pagingInformation);

    void onPagingFinished(int bookCode);

    void onTextExtracted(int bookCode, int chapterIndex, String text);

    void onScanStarted(int bookCode);

    void onScanned(ItemRef itemRef);

    void onScanFinished(int bookCode);

    /** The cached page count for these settings, or 0 when none is cached. */
    int getNumberOfPagesForPagingInformation(PagingInformation pagingInformation);

    ArrayList<PagingInformation> getAnyPagingInformations(int startChapterIndex, int numberOfPagingInformation);

    PagingInformation getPagingInformation(PagingInformation pagingInformation);

    String getText(int chapterIndex, int pageIndex);
}
