// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * What ReflowableControl and FixedControl share: the book read through the content provider, a
 * WebView that shows the current chapter as the platform draws it, the position, the listeners,
 * search over the chapters' text, and highlights. A long press selects the text of the current
 * page (or hits a highlight on it); a tap in the side areas turns the page.
 */
abstract class EpubControl extends FrameLayout {
    /** Set by the host; read back into read-aloud parallels. */
    public int bookCode;

    protected final Book book = new Book();
    protected boolean loaded;
    protected String bookPath;
    protected ContentProvider contentProvider;
    protected int chapterIndex = -1;
    protected int pageIndex;
    protected WebView contentView;

    protected StateListener stateListener;
    protected PageMovedListener pageMovedListener;
    protected SelectionListener selectionListener;
    protected HighlightListener highlightListener;
    protected SearchListener searchListener;
    protected ClickListener clickListener;
    protected MediaOverlayListener mediaOverlayListener;
    protected float navigationAreaWidthRatio = 0.1f;

    private final ArrayList<Highlight> chapterHighlights = new ArrayList<Highlight>();
    private Highlight selection;
    private final ArrayList<String> pendingScripts = new ArrayList<String>();
    private boolean contentReady;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestures;

    private String searchKey;
    private int searchChapter;
    private int searchedCount;
    private boolean searchPaused;

    EpubControl(Context context) {
        super(context);
        contentView = new WebView(context);
        contentView.setBackgroundColor(Color.TRANSPARENT);
        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Files the chapter refers to (images, styles) come from the book itself.
                String prefix = "file:///book/";
                if (url == null || !url.startsWith(prefix)) return null;
                String path = Book.resolve("", url.substring(prefix.length()).split("[#?]")[0]);
                InputStream in = contentProvider == null ? null : contentProvider.getInputStream(bookPath, path);
                return in == null ? null : new WebResourceResponse(null, null, in);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link tapped in the chapter goes to the host's click listener, not the web view.
                if (clickListener != null && !clickListener.ignoreLink(0, 0, url)) clickListener.onLinkClicked(0, 0, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                contentReady = true;
                for (String script : new ArrayList<String>(pendingScripts)) runScript(script);
                pendingScripts.clear();
                scrollContentToPage();
            }
        });
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap((int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onHold((int) e.getX(), (int) e.getY());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                if (velocityX < 0) gotoNextPage();
                else gotoPrevPage();
                return true;
            }
        });
    }

    // ---- what the subclasses give: pages of a chapter and the page information

    protected abstract int pagesInChapter(int chapterIndex);

    /** The page of the chapter that holds the character at offset. */
    protected abstract int pageOfOffset(int chapterIndex, int offset);

    protected abstract int[] pageRange(int chapterIndex, int pageIndex);

    public abstract PageInformation getPageInformation();

    protected void onBookLoaded() {
    }

    // ---- setters the hosts call

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public void setContentProvider(ContentProvider contentProvider) {
        this.contentProvider = contentProvider;
        if (contentProvider instanceof SkyProvider) ((SkyProvider) contentProvider).setBook(book);
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public void setPageMovedListener(PageMovedListener listener) {
        pageMovedListener = listener;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setHighlightListener(HighlightListener listener) {
        highlightListener = listener;
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void setMediaOverlayListener(MediaOverlayListener listener) {
        mediaOverlayListener = listener;
    }

    public void setNavigationAreaWidthRatio(float ratio) {
        navigationAreaWidthRatio = ratio;
    }

    // Options for effects that the stand-in doesn't draw (animation, curl, immersive mode,
    // rotation handling, licensing): taken and left.

    public void setPageTransition(PageTransition transition) {
    }

    public void setCurlQuality(double quality) {
    }

    public void setLicenseKey(String key) {
    }

    public void setImmersiveMode(boolean immersive) {
    }

    public void setRotationLocked(boolean locked) {
    }

    public void setSequenceBasedForMediaOverlay(boolean sequenceBased) {
    }

    public Book getBook() {
        return book;
    }

    public NavPoints getNavPoints() {
        return book.navPoints;
    }

    // ---- loading and moving

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loaded once the host has set the book, its provider and the listeners.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) load();
            }
        });
    }

    private void load() {
        loaded = true;
        setState(State.LOADING);
        book.load(contentProvider, bookPath);
        onBookLoaded();
        setState(State.NORMAL);
    }

    protected void setState(State state) {
        if (stateListener != null) stateListener.onStateChanged(state);
    }

    protected int chapterCount() {
        return book.chapterCount();
    }

    /** Shows the page, loading its chapter first when it changes, and reports the move. */
    protected void moveTo(int chapter, int page) {
        if (chapterCount() == 0) return;
        chapter = Math.max(0, Math.min(chapter, chapterCount() - 1));
        if (chapter != chapterIndex) {
            chapterIndex = chapter;
            loadChapter();
        }
        pageIndex = Math.max(0, Math.min(page, pagesInChapter(chapterIndex) - 1));
        scrollContentToPage();
        invalidate();
        if (pageMovedListener != null) pageMovedListener.onPageMoved(getPageInformation());
    }

    private void loadChapter() {
        selection = null;
        chapterHighlights.clear();
        contentReady = false;
        pendingScripts.clear();
        ItemRef item = book.spine.get(chapterIndex);
        contentView.loadDataWithBaseURL("file:///book/" + item.fullPath, book.chapterSource(chapterIndex),
                item.mediaType == null || item.mediaType.length() == 0 ? "text/html" : item.mediaType, "UTF-8", null);
        if (highlightListener != null) {
            Highlights stored = highlightListener.getHighlightsForChapter(chapterIndex);
            for (int i = 0; stored != null && i < stored.getSize(); i++) chapterHighlights.add(stored.getHighlight(i));
        }
        if (pageMovedListener != null) pageMovedListener.onChapterLoaded(chapterIndex);
    }

    private void scrollContentToPage() {
        int pages = chapterIndex < 0 ? 1 : pagesInChapter(chapterIndex);
        float height = contentView.getContentHeight() * getResources().getDisplayMetrics().density;
        contentView.scrollTo(0, pages <= 1 ? 0 : (int) (height * pageIndex / pages));
    }

    protected void moveBy(int delta) {
        if (chapterIndex < 0) return;
        int page = pageIndex + delta;
        if (page >= 0 && page < pagesInChapter(chapterIndex)) moveTo(chapterIndex, page);
        else if (page < 0 && chapterIndex > 0) moveTo(chapterIndex - 1, pagesInChapter(chapterIndex - 1) - 1);
        else if (page >= 0 && chapterIndex < chapterCount() - 1) moveTo(chapterIndex + 1, 0);
        else if (pageMovedListener != null) pageMovedListener.onFailedToMove(delta < 0);
    }

    public void gotoNextPage() {
        moveBy(1);
    }

    public void gotoPrevPage() {
        moveBy(-1);
    }

    public void gotoPageByNavPoint(NavPoint navPoint) {
        if (navPoint != null && navPoint.chapterIndex >= 0) moveTo(navPoint.chapterIndex, 0);
    }

    public void gotoPageByHighlight(Highlight highlight) {
        moveTo(highlight.chapterIndex, pageOfOffset(highlight.chapterIndex, highlight.startOffset));
    }

    protected void gotoSearchResult(SearchResult result) {
        if (result != null) moveTo(result.chapterIndex, result.pageIndex);
    }

    // ---- touches

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onTap(int x, int y) {
        int side = (int) (getWidth() * navigationAreaWidthRatio);
        if (x < side) gotoPrevPage();
        else if (x >= getWidth() - side) gotoNextPage();
        else if (clickListener != null) clickListener.onClick(x, y);
    }

    private void onHold(int x, int y) {
        if (chapterIndex < 0) return;
        int[] range = pageRange(chapterIndex, pageIndex);
        Rect top = new Rect(0, 0, getWidth(), Math.max(1, getHeight() / 10));
        Rect bottom = new Rect(0, getHeight() - Math.max(1, getHeight() / 10), getWidth(), getHeight());
        for (Highlight h : chapterHighlights) {
            if (h.startOffset < range[1] && h.endOffset > range[0]) {
                if (highlightListener != null) highlightListener.onHighlightHit(h, x, y, top, bottom);
                return;
            }
        }
        if (range[1] <= range[0]) return;
        selection = new Highlight();
        selection.bookCode = bookCode;
        selection.chapterIndex = chapterIndex;
        selection.pageIndex = pageIndex;
        selection.startOffset = range[0];
        selection.endOffset = range[1];
        selection.text = book.chapterText(chapterIndex).substring(range[0], range[1]);
        PageInformation page = getPageInformation();
        selection.pagePositionInChapter = page.pagePositionInChapter;
        selection.pagePositionInBook = page.pagePositionInBook;
        if (selectionListener != null) {
            selectionListener.selectionStarted(selection, top, bottom);
            selectionListener.selectionEnded(selection, top, bottom);
        }
    }

    // ---- selection and highlights

    /** Turns the current selection into a highlight of the given colour and note. */
    protected void markSelectionAs(int color, String note) {
        if (selection == null) return;
        Highlight h = selection;
        selection = null;
        h.color = color;
        h.note = note;
        h.isNote = note != null && note.length() > 0;
        h.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        chapterHighlights.add(h);
        if (highlightListener != null) highlightListener.onHighlightInserted(h);
        invalidate();
    }

    protected void clearSelection() {
        selection = null;
    }

    private Highlight find(Highlight h) {
        for (Highlight c : chapterHighlights)
            if (c == h || (c.chapterIndex == h.chapterIndex && c.startIndex == h.startIndex && c.startOffset == h.startOffset
                    && c.endIndex == h.endIndex && c.endOffset == h.endOffset)) return c;
        return null;
    }

    public void deleteHighlight(Highlight highlight) {
        Highlight found = find(highlight);
        if (found == null) return;
        chapterHighlights.remove(found);
        if (highlightListener != null) highlightListener.onHighlightDeleted(found);
        invalidate();
    }

    public void changeHighlightNote(Highlight highlight, String note) {
        Highlight found = find(highlight);
        if (found == null) return;
        found.note = note;
        found.isNote = note != null && note.length() > 0;
        if (highlightListener != null) highlightListener.onHighlightUpdated(found);
    }

    // ---- search: one chapter at a time, waiting for searchMore after each

    public void searchKey(String key) {
        stopSearch();
        if (key == null || key.length() == 0) return;
        searchKey = key;
        searchChapter = 0;
        searchedCount = 0;
        searchPaused = false;
        postSearch();
    }

    public void searchMore() {
        if (searchKey == null) return;
        searchPaused = false;
        postSearch();
    }

    public void pauseSearch() {
        searchPaused = true;
    }

    public void stopSearch() {
        searchKey = null;
    }

    private void postSearch() {
        final String key = searchKey;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (key.equals(searchKey) && !searchPaused) searchNextChapter();
            }
        });
    }

    private void searchNextChapter() {
        if (searchChapter >= chapterCount()) {
            SearchResult done = new SearchResult();
            done.numberOfSearched = searchedCount;
            searchKey = null;
            if (searchListener != null) searchListener.onSearchFinished(done);
            return;
        }
        int chapter = searchChapter++;
        String text = book.chapterText(chapter);
        String lower = text.toLowerCase(Locale.getDefault());
        String key = searchKey.toLowerCase(Locale.getDefault());
        int found = 0;
        for (int at = lower.indexOf(key); at >= 0; at = lower.indexOf(key, at + key.length())) {
            SearchResult r = new SearchResult();
            r.chapterIndex = chapter;
            r.pageIndex = pageOfOffset(chapter, at);
            r.text = text.substring(Math.max(0, at - 40), Math.min(text.length(), at + key.length() + 40)).replace('\n', ' ');
            found++;
            r.numberOfSearchedInChapter = found;
            r.numberOfSearched = searchedCount + found;
            if (searchListener != null) searchListener.onKeySearched(r);
        }
        searchedCount += found;
        SearchResult chapterDone = new SearchResult();
        chapterDone.chapterIndex = chapter;
        chapterDone.numberOfSearchedInChapter = found;
        chapterDone.numberOfSearched = searchedCount;
        // The host answers with searchMore (go on) or pauseSearch (wait for it).
        searchPaused = true;
        if (searchListener != null) searchListener.onSearchFinishedForChapter(chapterDone);
    }

    // ---- scripts for the shown chapter

    protected void runScript(String script) {
        if (!contentReady) {
            pendingScripts.add(script);
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) contentView.evaluateJavascript(script, null);
        else contentView.loadUrl("javascript:" + script);
    }

    // ---- read aloud: the stand-in plays no media overlay and speaks nothing

    public boolean isMediaOverlayAvailable() {
        return false;
    }

    public boolean isPlayingStarted() {
        return false;
    }

    public boolean isPlayingPaused() {
        return false;
    }

    public void stopPlayingParallel() {
    }

    public void pausePlayingParallel() {
    }

    public void resumePlayingParallel() {
    }
}
