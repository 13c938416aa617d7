// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

import android.content.Context;
import android.webkit.WebView;

/** Reader of a fixed-layout EPUB: each spine item is one page. */
public class FixedControl extends EpubControl {
    /** The view that shows the current page. */
    public WebView webView;

    private final int spread;
    private int startPageIndex;

    /** spread: 8 for two-page spreads, 4 for single pages; orientation: 0 any, 1 portrait, 2 landscape. */
    public FixedControl(Context context, int spread, int orientation) {
        super(context);
        this.spread = spread;
        webView = contentView;
    }

    public boolean isDoublePagedForLandscape() {
        return spread == 8;
    }

    public void setStartPageIndex(int pageIndex) {
        startPageIndex = pageIndex;
    }

    @Override
    protected void onBookLoaded() {
        if (chapterCount() > 0) gotoPage(startPageIndex);
    }

    public int getPageCount() {
        return chapterCount();
    }

    public void gotoPage(int pageIndex) {
        moveTo(pageIndex, 0);
    }

    @Override
    protected int pagesInChapter(int chapterIndex) {
        return 1;
    }

    @Override
    protected int pageOfOffset(int chapterIndex, int offset) {
        return 0;
    }

    @Override
    protected int[] pageRange(int chapterIndex, int pageIndex) {
        return new int[]{0, book.chapterText(chapterIndex).length()};
    }

    @Override
    public PageInformation getPageInformation() {
        PageInformation info = new PageInformation();
        info.bookCode = bookCode;
        info.numberOfChaptersInBook = chapterCount();
        info.numberOfPagesInBook = chapterCount();
        info.numberOfPagesInChapter = 1;
        if (chapterIndex < 0) return info;
        info.chapterIndex = chapterIndex;
        info.pageIndex = chapterIndex;
        info.pageIndexInBook = chapterIndex;
        info.chapterTitle = book.chapterTitle(chapterIndex);
        info.pagePositionInBook = (double) chapterIndex / chapterCount();
        info.textLengthInPage = book.chapterText(chapterIndex).length();
        return info;
    }

    public void gotoPageBySearchResult(SearchResult result, int color) {
        gotoSearchResult(result);
    }

    public void makeSelectionHighlight(int color) {
        markSelectionAs(color, "");
    }

    public void deselectAll() {
        clearSelection();
    }

    // Rendering options (timing, caching, layers, colours around the page, swipe speed, auto
    // scroll) that the stand-in doesn't have: taken and left.

    public void setTimeForRendering(int milliseconds) {
    }

    public void setAutoScroll(boolean autoScroll) {
    }

    public void useSoftwareLayer() {
    }

    public void setSwipeSpeedForPageTransition(float speed) {
    }

    public void changeBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void changeWindowColor(int color) {
    }

    public void startCaching() {
    }

    public void stopCaching() {
    }

    // ---- read aloud: nothing plays (see isMediaOverlayAvailable)

    public void playFirstParallel() {
    }

    public void changeElementColor(String color, String hash, int pageIndex) {
    }

    public void restoreElementColor() {
    }
}
