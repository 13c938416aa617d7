// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * Reader of a reflowable EPUB. Pages are counted from each chapter's text and the page size
 * (view size, margins, font size and line spacing); positions in the book are
 * (chapter + page / pagesInChapter) / chapters. With global pagination the whole book is paged on
 * load, with the page counts that the PagingListener has cached.
 */
public class ReflowableControl extends EpubControl {
    /** The views that show the book; the host hooks their scrolling. */
    public ArrayList<WebView> webViews = new ArrayList<WebView>();

    private PagingListener pagingListener;
    private VideoListener videoListener;
    private String fontName = "";
    private int fontSize = 20;
    private int lineSpacing = 150;
    private double horizontalGapRatio = 0.1;
    private double verticalGapRatio = 0.1;
    private boolean doublePagedForLandscape;
    private boolean globalPagination;
    private boolean paging;
    private double startPosition;
    private int[] pageCounts;
    private int pageWidth;
    private int pageHeight;

    public ReflowableControl(Context context) {
        super(context);
        webViews.add(contentView);
    }

    public ReflowableControl(Context context, int backgroundColor) {
        this(context);
        setBackgroundColor(backgroundColor);
    }

    // ---- settings that change the paging

    public void setFont(String fontName, int fontSize) {
        this.fontName = fontName;
        this.fontSize = fontSize;
    }

    public void changeFont(String fontName, int fontSize) {
        setFont(fontName, fontSize);
        repage();
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setHorizontalGapRatio(double ratio) {
        horizontalGapRatio = ratio;
    }

    public void setVerticalGapRatio(double ratio) {
        verticalGapRatio = ratio;
    }

    public void setDoublePagedForLandscape(boolean doublePaged) {
        doublePagedForLandscape = doublePaged;
    }

    public void setGlobalPagination(boolean globalPagination) {
        this.globalPagination = globalPagination;
    }

    public boolean isGlobalPagination() {
        return globalPagination;
    }

    public boolean isPaging() {
        return paging;
    }

    public boolean isDoublePaged() {
        return doublePagedForLandscape && getWidth() > getHeight();
    }

    public boolean isRTL() {
        return book.isRTL;
    }

    public void setPagingListener(PagingListener listener) {
        pagingListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setStartPositionInBook(double position) {
        startPosition = position;
    }

    // Options for drawing, selection handles, scripts in the book and media events, which the
    // stand-in doesn't have: taken and left.

    public void setExtractText(boolean extract) {
    }

    public void setSystemSelectionEnabled(boolean enabled) {
    }

    public void setHighlightRectsOptimized(boolean optimized) {
    }

    public void useDOMForHighlight(boolean useDOM) {
    }

    public void setForegroundColor(int color) {
    }

    public void setSigilStyleEnabled(boolean enabled) {
    }

    public void setBookStyleEnabled(boolean enabled) {
    }

    public void setBookFontEnabled(boolean enabled) {
    }

    public void setDelayFactor(double factor) {
    }

    public void setSelectorColor(int color) {
    }

    public void setSelectionColor(int color) {
    }

    public void setCustomDrawHighlight(boolean custom) {
    }

    public void setCustomDrawCaret(boolean custom) {
    }

    public void setFontUnit(String unit) {
    }

    public void setFingerTractionForSlide(boolean traction) {
    }

    public void setSendingEventsToIFrameEnabled(boolean enabled) {
    }

    public void setSendingEventsToVideoEnabled(boolean enabled) {
    }

    public void setSendingEventsToAudioEnabled(boolean enabled) {
    }

    public void setGlobalOffset(boolean globalOffset) {
    }

    public void setActivityState(SkyActivityState state) {
    }

    /** In scroll mode the chapter view takes the touches and scrolls itself. */
    public void setScrollMode(boolean scrollMode) {
        this.scrollMode = scrollMode;
    }

    private boolean scrollMode;

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent event) {
        return !scrollMode;
    }

    // ---- paging

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (loaded && (w != oldw || h != oldh)) repage();
    }

    @Override
    protected void onBookLoaded() {
        pageCounts = new int[chapterCount()];
        if (globalPagination) pageBook();
        if (chapterCount() > 0) gotoPageByPagePositionInBook(startPosition);
    }

    /** Pages again at the same place, after a change of font, size or layout. */
    public void reload() {
        repage();
    }

    private void repage() {
        if (!loaded || chapterCount() == 0) return;
        double position = chapterIndex < 0 ? startPosition : getPageInformation().pagePositionInBook;
        pageCounts = new int[chapterCount()];
        if (globalPagination) pageBook();
        chapterIndex = -1;
        gotoPageByPagePositionInBook(position);
    }

    private void pageBook() {
        paging = true;
        if (pagingListener != null) pagingListener.onPagingStarted(bookCode);
        for (int i = 0; i < chapterCount(); i++) pagesInChapter(i);
        paging = false;
        if (pagingListener != null) pagingListener.onPagingFinished(bookCode);
    }

    private PagingInformation pagingInformation(int chapter) {
        PagingInformation info = new PagingInformation();
        info.bookCode = bookCode;
        info.chapterIndex = chapter;
        info.fontName = fontName;
        info.fontSize = fontSize;
        info.lineSpacing = lineSpacing;
        info.width = getWidth();
        info.height = getHeight();
        info.horizontalGapRatio = horizontalGapRatio;
        info.verticalGapRatio = verticalGapRatio;
        info.isPortrait = getHeight() >= getWidth();
        info.isDoublePagedForLandscape = doublePagedForLandscape;
        return info;
    }

    /** Characters that fit on a page of the current size with the current font and margins. */
    private int charactersPerPage() {
        double width = Math.max(getWidth(), 320) * Math.max(0.2, 1 - 2 * horizontalGapRatio);
        double height = Math.max(getHeight(), 480) * Math.max(0.2, 1 - 2 * verticalGapRatio);
        double size = Math.max(fontSize, 8);
        double lineHeight = size * Math.max(lineSpacing, 100) / 100.0;
        return Math.max(100, (int) ((width / (size * 0.5)) * (height / lineHeight)));
    }

    @Override
    protected int pagesInChapter(int chapter) {
        if (pageCounts == null || pageCounts.length != chapterCount()) pageCounts = new int[chapterCount()];
        if (pageCounts[chapter] == 0) {
            PagingInformation info = pagingInformation(chapter);
            int cached = pagingListener == null ? 0 : pagingListener.getNumberOfPagesForPagingInformation(info);
            if (cached > 0) {
                pageCounts[chapter] = cached;
            } else {
                int length = book.chapterText(chapter).length();
                pageCounts[chapter] = Math.max(1, (length + charactersPerPage() - 1) / charactersPerPage());
                info.numberOfPagesInChapter = pageCounts[chapter];
                if (pagingListener != null) pagingListener.onPaged(info);
            }
        }
        return pageCounts[chapter];
    }

    @Override
    protected int[] pageRange(int chapter, int page) {
        int length = book.chapterText(chapter).length();
        int pages = pagesInChapter(chapter);
        // Pages here split the chapter's plain text into equal slices rather than following
        // rendered lines. For example, 10000 characters over 3 pages gives the ranges 0–3333,
        // 3333–6666 and 6666–10000.
        return new int[]{(int) ((long) length * page / pages), (int) ((long) length * (page + 1) / pages)};
    }

    @Override
    protected int pageOfOffset(int chapter, int offset) {
        int length = Math.max(1, book.chapterText(chapter).length());
        return Math.min(pagesInChapter(chapter) - 1, (int) ((long) Math.max(0, offset) * pagesInChapter(chapter) / length));
    }

    @Override
    public PageInformation getPageInformation() {
        PageInformation info = new PageInformation();
        info.bookCode = bookCode;
        info.numberOfChaptersInBook = chapterCount();
        if (chapterIndex < 0) return info;
        info.chapterIndex = chapterIndex;
        info.chapterTitle = getChapterTitle(chapterIndex);
        info.pageIndex = pageIndex;
        info.numberOfPagesInChapter = pagesInChapter(chapterIndex);
        info.pagePositionInChapter = (double) pageIndex / info.numberOfPagesInChapter;
        info.pagePositionInBook = (chapterIndex + info.pagePositionInChapter) / chapterCount();
        int[] range = pageRange(chapterIndex, pageIndex);
        info.firstCharacterOffsetInPage = range[0];
        info.textLengthInPage = range[1] - range[0];
        info.pageIndexInBook = getPageIndexInBook();
        info.numberOfPagesInBook = getNumberOfPagesInBook();
        return info;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getNumberOfChapters() {
        return chapterCount();
    }

    public String getChapterTitle(int chapterIndex) {
        return book.chapterTitle(chapterIndex);
    }

    public int pageIndexInChapter() {
        return pageIndex;
    }

    /** Counted only with global pagination, when the whole book has been paged; else 0. */
    public int getNumberOfPagesInBook() {
        if (!globalPagination) return 0;
        int pages = 0;
        for (int i = 0; i < chapterCount(); i++) pages += pagesInChapter(i);
        return pages;
    }

    public int getPageIndexInBook() {
        if (!globalPagination || chapterIndex < 0) return 0;
        int pages = 0;
        for (int i = 0; i < chapterIndex; i++) pages += pagesInChapter(i);
        return pages + pageIndex;
    }

    public double getPagePositionInBookByPageIndexInBook(int pageIndexInBook) {
        for (int i = 0; i < chapterCount(); i++) {
            int pages = pagesInChapter(i);
            if (pageIndexInBook < pages) return (i + (double) pageIndexInBook / pages) / chapterCount();
            pageIndexInBook -= pages;
        }
        return chapterCount() == 0 ? 0 : (chapterCount() - 1.0 / pagesInChapter(chapterCount() - 1)) / chapterCount();
    }

    public void gotoPageByPagePositionInBook(double position) {
        if (chapterCount() == 0) return;
        double chapters = Math.max(0, position) * chapterCount();
        int chapter = Math.min((int) chapters, chapterCount() - 1);
        // A small epsilon keeps a stored page boundary on its own page.
        moveTo(chapter, (int) ((chapters - chapter) * pagesInChapter(chapter) + 1e-6));
    }

    public void gotoPageInChapter(int page) {
        moveTo(chapterIndex, page);
    }

    public void gotoNextChapter() {
        if (chapterIndex < chapterCount() - 1) moveTo(chapterIndex + 1, 0);
    }

    public void gotoLeft() {
        if (isRTL()) gotoNextPage();
        else gotoPrevPage();
    }

    public void gotoRight() {
        if (isRTL()) gotoPrevPage();
        else gotoNextPage();
    }

    public void gotoPageBySearchResult(SearchResult result, ArrayList<SearchResult> results, int color) {
        gotoSearchResult(result);
    }

    /** The stand-in marks no search hits in the page, so there is nothing to clear. */
    public void clearHighlightsForSearchResults() {
    }

    public void showPages() {
        contentView.setVisibility(VISIBLE);
    }

    public void markSelection(int color, String note) {
        markSelectionAs(color, note);
    }

    public void deselect() {
        clearSelection();
    }

    public void executeScript(String script) {
        runScript(script);
    }

    public void destroy() {
        stopSearch();
        contentView.destroy();
    }

    // ---- read aloud: nothing plays (see isMediaOverlayAvailable)

    public void playFirstParallelInPage() {
    }

    public void changeElementBackgroundColor(String color, String hash) {
    }

    public void restoreElementBackgroundColor() {
    }
}
