/*
 * Opens EPUB books in reflowable layout and keeps the reading position, settings, highlights and
 * media playback in step with the reader control. onCreate picks a local file path or a bookshelf
 * entity from the intent extras and calls initReflowableLayoutView. That method resolves the book
 * directory, file name and ids, then calls makeLayout. makeLayout builds a
 * ValnotraReflowableControl (rv), configures it from Global.setting and attaches the inner
 * delegate classes. Those delegates receive the control's callbacks for page moves, paging,
 * selection, highlights, search, media overlays and load state, and update the seek bar, labels,
 * menu boxes and dbHelper records. The shared fields they work through are rv, pagePositionInBook,
 * percentagePosition, currentHighlight and the scroll-edge flags. applyReaderSettings either
 * adjusts rv in place or rebuilds the whole layout through makeLayout.
 */
package com.valnotra.android.reader.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.book.epub.SkySetting;
import com.valnotra.android.reader.book.epub.SkyUtility;
import com.valnotra.android.reader.book.epub.Theme;
import com.valnotra.android.reader.book.main.AddCommentFragment;
import com.valnotra.android.reader.book.main.CustomHighlight;
import com.valnotra.android.reader.book.main.CustomHighlights;
import com.valnotra.android.reader.book.main.Global;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntityReadingPosition;
import com.valnotra.android.reader.network.WebLinkHandler;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraFileUtils;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.crashlytics.android.Crashlytics;
import com.skytree.epub.Book;
import com.skytree.epub.Caret;
import com.skytree.epub.ClickListener;
import com.skytree.epub.ContentProvider;
import com.skytree.epub.Highlight;
import com.skytree.epub.HighlightListener;
import com.skytree.epub.Highlights;
import com.skytree.epub.ItemRef;
import com.skytree.epub.KeyListener;
import com.skytree.epub.MediaOverlayListener;
import com.skytree.epub.PageInformation;
import com.skytree.epub.PageMovedListener;
import com.skytree.epub.PageTransition;
import com.skytree.epub.PagingInformation;
import com.skytree.epub.PagingListener;
import com.skytree.epub.Parallel;
import com.skytree.epub.ReflowableControl;
import com.skytree.epub.SearchListener;
import com.skytree.epub.SearchResult;
import com.skytree.epub.SelectionListener;
import com.skytree.epub.Setting;
import com.skytree.epub.SkyActivityState;
import com.skytree.epub.SkyProvider;
import com.skytree.epub.SkyUtterance;
import com.skytree.epub.State;
import com.skytree.epub.StateListener;
import com.skytree.epub.VideoListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import keystore.BookContentProvider;

/**
 * Many members used here are inherited from EpubReaderActivity, such as bookItem, dbHelper,
 * currentHighlight, the menu buttons and pageSeekBar. rv stays null until makeLayout runs, so
 * lifecycle and UI callbacks that can fire earlier check it for null first.
 */
public class EpubReflowableLayoutReaderActivity extends EpubReaderActivity {
    private static final String TAG = EpubReflowableLayoutReaderActivity.class.getSimpleName();

    //=======================================================
    //	Variables
    //=======================================================
    ArrayList<Theme> themes = new ArrayList<Theme>();
    /**
     * Root container for the reader. It holds rv, the controls from makeControls, the menu boxes,
     * the scroll-mode chapter hint and any full-screen video view.
     */
    protected RelativeLayout ePubView;
    boolean isVerticalWriting = false;

    private String bookDir = "";
    private String fileName = "";
    /**
     * Position passed to rv.setStartPositionInBook when the control is built. It is refreshed by
     * every onPageMoved and written out by saveValues. It starts from the "position" extra for
     * local books, or from the cached or server position applied in makeLayout.
     */
    double pagePositionInBook = 0;
    private boolean autoStartPlayingWhenNewPagesLoaded = true;
    private boolean isAutoPlaying = true;
    private boolean isChapterJustLoaded = false;
    private boolean autoMoveChapterWhenParallesFinished = false;
    TextView scrollToChapter;
    private View videoView = null;
    /**
     * A small counter that drives a resume step after rotation. onConfigurationChanged sets it to
     * 1 when it pauses audio. The first NORMAL state raises it to 2, and the next NORMAL state
     * with audio still paused resumes playback and resets it to 0.
     */
    private int audioPlayingPausedOnConfigurationChange = 0;
    private ArrayList<Highlight> markedHighlights = new ArrayList<Highlight>();
    public boolean controlsEnabled = true;


    /**
     * Created and replaced only in makeLayout. Any earlier destroy/replace leaves the delegates of
     * the old instance unused.
     */
    public ValnotraReflowableControl rv;
    boolean globalPagination = false;
    boolean isDoublePagedForLandscape;
    /**
     * Reading progress as a percentage from 0 to 100. onPageMoved computes it from chapter index,
     * page index and optional chapter weights. It is stored alongside pagePositionInBook and
     * drives the seek bar when global pagination is off.
     */
    private double percentagePosition = 0.0;
    private PageMovedListener pageMovedListener;

    boolean isRotationLocked;

    /**
     * True only after enableScrollMode succeeds. dispatchTouchEvent and makeScrollToChapter check
     * it, and applyReaderSettings resets it before a view-mode rebuild.
     */
    boolean isScrollModeEnabled = false;
    ScrollModeGestureDetector scrollModeGestureDetector;
    /**
     * Edge flags read by ScrollModeGestureDetector. Top is set by the web views' scroll listener,
     * bottom by onPageMoved on the last page of a chapter. The detector clears them after it
     * triggers a chapter move.
     */
    boolean isScrolledToTop = false;
    boolean isScrolledToBottom = false;

    //=======================================================
    //	Creating & Destroying
    //=======================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass must run first because the branches below read isLocalBook, isFixedEpub
        // and inherited fields set up there.
        super.onCreate(savedInstanceState);

        // Any exception during setup is reported to Crashlytics and swallowed. The activity then
        // stays with whatever content view was set before the failure.
        try {
            Bundle extras = getIntent().getExtras();

            // Local books carry the file path in "bookname" and a start position in "position".
            // Server books carry a serialized BookshelfEntity in "book" and an optional
            // "reading_position".
            if (isLocalBook()) {

                // For fixed-layout EPUBs this class inflates no reflowable view. Only
                // initFileUpload runs for a local path.
                if (!isFixedEpub()) {
                    bookItem = null;
                    serverReadingPosition = null;

                    mBookIntentPath = extras.getString("bookname");
                    // The position arrives as an int extra but is stored in the double field. It
                    // becomes the start position once makeLayout passes it to rv.
                    pagePositionInBook = extras.getInt("position");

                    View bookView = View.inflate(this, R.layout.activity_book, null);
                    ViewGroup bookContent = (ViewGroup) bookView.findViewById(R.id.book_content);
                    bookContent.addView(initReflowableLayoutView());
                    setContentView(bookView);
                }

                initFileUpload(mBookIntentPath);
            } else {

                if (!isFixedEpub()) {
                    bookItem = (BookshelfEntity)extras.getSerializable("book");
                    if (extras.containsKey("reading_position")) {
                        // The server position is kept here and applied later through
                        // applyServerReadingPosition when makeLayout resolves the latest position.
                        serverReadingPosition = (BookshelfEntityReadingPosition)extras.getSerializable("reading_position");
                    }
                    mBookIntentPath = null;

                    View bookView = View.inflate(this, R.layout.activity_book, null);
                    ViewGroup bookContent = (ViewGroup) bookView.findViewById(R.id.book_content);
                    // initReflowableLayoutView reads bookItem, so bookItem must be assigned before
                    // this call.
                    bookContent.addView(initReflowableLayoutView());
                    setContentView(bookView);

                    // Initialize reading timer since we know this is server book (not local)
                    initReadingTimer(bookItem.getBookNumber(), ValnotraUtils.parseLong(bookItem.getReadTime()));
                }

            }

            // The header bar and the guide are shown even if the content setup above failed,
            // because the catch block does not return.
            showHeaderBarAfterReaderInit();

            showReaderGuideIfNeeded();
        } catch (Exception e) {
            e.getMessage();
            try {
                Crashlytics.setInt("wait_dialog_code", 0);
                Crashlytics.logException(e);
                e.getMessage();
            } catch (Throwable ex) {
                ex.getMessage();
            }

        }

        // Created after the try block so dispatchTouchEvent has a detector even when setup threw.
        scrollModeGestureDetector = new ScrollModeGestureDetector(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each lifecycle step is forwarded to rv so the control can react to the activity's state.
        // The null check covers fixed-layout books and failed setups, where rv was never created.
        if (rv != null)
            rv.setActivityState(SkyActivityState.Stopped);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (rv != null)
            rv.setActivityState(SkyActivityState.Restarted);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause sets this flag when audio was playing. Playback restarts from the first parallel
        // on the current page rather than from the paused sentence.
        if (parallelPlaybackSchedulled){
            parallelPlaybackSchedulled = false;
            if (rv != null)
                rv.playFirstParallelInPage();
        }

        // Keeps the play/pause button in step with rv after returning to the foreground.
        changePlayAndPauseButton();

        if (rv != null)
            rv.setActivityState(SkyActivityState.Resumed);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The state is forwarded first, then the position is saved, and only then is a playback
        // restart scheduled for onResume if audio was actively playing.
        if (rv != null)
            rv.setActivityState(SkyActivityState.Paused);
        saveValues();

        if (rv != null && rv.isPlayingStarted() && !rv.isPlayingPaused())
            parallelPlaybackSchedulled = true;
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Clears the saved-instance flag once the activity is fully resumed again.
        mInstanceIsSaved = false;
    }

    @Override
    public void onDestroy() {
        // Frees the bitmap created for the highlight marker in makeLayout before the activity goes
        // away.
        if(highlightMarker != null){
            highlightMarker.getBitmap().recycle();
        }
        super.onDestroy();
    }

    /**
     * Fills bookDir, fileName, title and the ids that makeLayout needs, then calls makeLayout and
     * returns the container for the caller to attach.
     */
    private RelativeLayout initReflowableLayoutView() {
        ePubView = new RelativeLayout(this);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ePubView.setLayoutParams(param);
        // Default highlight color. The selection and highlight delegates later overwrite it with
        // the color of a tapped highlight.
        currentColor = 0xffeee68e;

        if (!isLocalBook()) {
            // Books whose EPUB type is not yet known are recorded as reflowable, since this
            // activity handles them.
            if (Constants.EPUB_BOOK_TYPE.NOT_FIGURED_OUT == bookItem.getEpubBookFormat()) {
                updateEpubBookType(bookItem.getBookNumber(), Constants.EPUB_BOOK_TYPE.EPUB_REFLOWABLE);
            }

            if (bookItem.getBookAuthors() != null && bookItem.getBookAuthors().length > 0)
                author = bookItem.getBookAuthors()[0].getName();
            title = bookItem.getBookTitle();
            bookLocalStorageID = bookItem.getBookLocalStorageUUID();
            bookCopyID = bookItem.getBookCopyID();
            bookNumber = bookItem.getBookNumber();

            // Loads the stored highlights and bookmarks before the reader control exists.
            getBookHighlights();
            getBookBookmarks();

            bookDir = SkySetting.getStorageDirectory() + "/books";
            int bookID = bookItem.getBookID();
            String extension = bookItem.getBookFormat();

            if (bookItem.isEncrypted())
                extension = "enc";

            // Server books are stored under a name built from the zero-padded book ID. For
            // example, ID 42 with format "epub" gives "bf00000042.epub", or "bf00000042.enc" if
            // encrypted. An ID of 0 or less falls back to the file name from the entity.
            if (bookID > 0)
                fileName  = "bf" + String.format(Locale.US, "%08d", bookID) + "." + extension;
            else {
                File bookFile = new File(bookItem.getBookFileName());
                fileName  = bookFile.getName();
            }

            // Checks the stored container for this user's copy of the book before the reader opens
            // the file at bookDir/fileName.
            checkBookContainer(this, Preferences.getInstance(this).getCurrentUserId(), fileName, bookItem.getBookCopyID(), bookID, bookItem.getBookTitle(), bookItem.getBookFormat());
            // Comments and bookmarks work only for books with a positive bookshelf number.
            commentsAndBookmarksEnabled = bookItem.getBookNumber() > 0;

        }else {
            // Local files have no bookshelf record. They get empty ids and a bookNumber of -1,
            // which the highlight lookup in HighlightDelegate also uses.
            commentsAndBookmarksEnabled = false;
            bookLocalStorageID = "";
            bookCopyID = 0;
            bookNumber = -1;

            File file = new File(mBookIntentPath);
            bookDir = file.getParent();
            fileName = file.getName();
            // Uses the file name as the title when the inherited title is empty.
            if(title.length() == 0) title = new String(fileName);

        }
        // Must run after bookDir, fileName and the ids are set, because makeLayout builds the book
        // path and the position lookup from them.
        makeLayout();

        return ePubView;
    }

    /**
     * Subclass of the library control that keeps a reference to the hosting activity. makeLayout
     * picks the constructor by OS version; the second one takes the background color up front.
     */
    public class ValnotraReflowableControl extends ReflowableControl{
        private MainReaderActivity activity;

        public ValnotraReflowableControl(MainReaderActivity mainReaderActivity){
            super(mainReaderActivity);
            activity = mainReaderActivity;
        }

        public ValnotraReflowableControl(MainReaderActivity mainReaderActivity, int bgColor){
            super(mainReaderActivity, bgColor);
            activity = mainReaderActivity;
        }
    }

    //=======================================================
    //	Configuration Changed
    //=======================================================

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(rv != null) {

            // Audio that was playing is paused and the counter is set to 1. StateDelegate then
            // resumes it once the control has returned to NORMAL twice after the layout change.
            if (rv.isPlayingStarted() && !rv.isPlayingPaused()) {
                rv.pausePlayingParallel();
                audioPlayingPausedOnConfigurationChange = 1;
            }

            // Any running search is stopped, and the pages are shown and made visible again after
            // the configuration change.
            rv.stopSearch();
            rv.showPages();
            rv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the position and settings at the same point the framework saves instance state.
        saveValues();
    }


    @Override
    protected void deleteLocalEpubFileCopy() {
        // For local books the file at the intent path is deleted and the path is cleared before
        // the superclass does its own cleanup.
        if (mBookIntentPath != null) {
            ValnotraFileUtils.deleteFile(mBookIntentPath);
            mBookIntentPath = null;
        }

        super.deleteLocalEpubFileCopy();
    }

    @Override
    protected void applyCachedReadingPosition() {
        // Sets the position that makeLayout later hands to rv.setStartPositionInBook. It only
        // affects the opening page if it runs before the control is built.
        pagePositionInBook = cachedReadingPosition.position;
    }

    @Override
    protected void applyServerReadingPosition() {
        pagePositionInBook = serverReadingPosition.getPagePositionInBook();
    }

    //=======================================================
    //	Initializing
    //=======================================================

    @Override
    void initView() {
        super.initView();
    }

    @Override
    public void saveValues() {
        // Writes the local position record and the shared settings every time. The remote reading
        // position is updated only when rv exists, because the chapter index comes from rv.
        dbHelper.updateBookPosition(this, bookLocalStorageID, bookCopyID, bookNumber, 0, pagePositionInBook, percentagePosition);
        dbHelper.updateSetting(Global.setting);

        if (rv != null) {
            updateReadingPosition(
                    rv.getChapterIndex(),
                    pagePositionInBook,
                    percentagePosition
            );
        }

    }

    @Override
    protected CustomHighlights getHighlightsFromReader() {
        // Returns null. This reader loads highlights per chapter from dbHelper in
        // HighlightDelegate.getHighlightsForChapter instead.
        return null;
    }


    //=======================================================
    //	Layout
    //=======================================================
    public void makeLayout() {

        // Reloads Global.setting from the database on every build. Callers that changed settings
        // in memory must save them first, as applyReaderSettings does through saveValues.
        Global.setting = dbHelper.loadSetting();
        autoMoveChapterWhenParallesFinished = Global.setting.turnPageAutomatically == 1;

        themes.add(new Theme("white", 0, 0xffffffff, 0xf05e3d23, 0xffcccccc, 0xf05e3d23, 0x78a07c5f, 0xFF444444, 0x400000c0, "bg_white.png", "bg_white.png", "bg_white.png", R.drawable.reader_bookmark));
        themes.add(new Theme("sepia", 0, 0xffe6e1da, 0xf05e3d23, 0xffffffff, 0xf05e3d23, 0x78a07c5f, 0xFF444444, 0x400000c0, "bg_sepia.png", "bg_sepia.png", "bg_sepia.png", R.drawable.reader_bookmark));
        themes.add(new Theme("black", 0xffcccccc, 0xff18191a, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0x400000c0, "bg_black.png", "bg_black.png", "bg_black.png", R.drawable.reader_bookmark));

        // A solid 100x100 bitmap that onDrawHighlightRect stretches over each highlight rectangle.
        // onDestroy recycles it.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xffffff00);
        highlightMarker = new BitmapDrawable(getResources(), bitmap);

        // Looks up the stored position for this book, then resolves the latest position. This can
        // overwrite pagePositionInBook before it reaches rv.
        cachedReadingPosition = dbHelper.getBookPosition(bookLocalStorageID, bookCopyID, bookNumber);
        handleLatestReadingPosition();

        globalPagination = Global.setting.globalPagination==1;
        isVerticalWriting = false;
        isDoublePagedForLandscape = Global.setting.doublePaged==1;

        if (rv != null) {
            try {
                // A previous control is destroyed before being replaced, and failures while
                // destroying it are ignored.
                rv.destroy();
            }
            catch (Exception e) {}
        }

        // On OS version 11 and above the plain constructor is used. Older versions pass the
        // background color to the constructor.
        if (getOSVersion() >= 11)
            rv = new ValnotraReflowableControl(this);
        else
            rv = new ValnotraReflowableControl(this,  getBackgroundColor());

        // Local books have no bookshelf entity
        if (bookItem != null)
            rv.bookCode = bookItem.getBookNumber();
        rv.setBookPath(bookDir + "/" + fileName);
        rv.setDoublePagedForLandscape(isDoublePagedForLandscape);
        String fontName = Global.setting.fontName;
        rv.setFont(fontName, getRealFontSize(Global.setting.fontSize));
        rv.setLineSpacing(Global.setting.lineSpacing);
        // updateMargins configures rv directly, so it has to run after rv is assigned.
        updateMargins();

        // Text extraction is turned on, and the page-move, selection, highlight, paging, search,
        // state and click callbacks are routed to this activity's delegate classes.
        rv.setExtractText(true);
        pageMovedListener = new PageMovedDelegate();
        rv.setPageMovedListener((PageMovedListener) pageMovedListener);
        rv.setSelectionListener(new SelectionDelegate());
        rv.setHighlightListener(new HighlightDelegate());
        rv.setPagingListener(new PagingDelegate());
        rv.setSearchListener(new SearchDelegate());
        rv.setStateListener(new StateDelegate());
        rv.setClickListener(new ClickDelegate());
        rv.setSystemSelectionEnabled(true);
        rv.setHighlightRectsOptimized(false);

        // Provider choice: local books get a SkyProvider with KeyDelegate. Names with an ".enc"
        // extension get a BookContentProvider built with the book ID, so "bf00000042.enc" uses ID
        // 42. Names without a dot, or with any other extension, get a default BookContentProvider.
        ContentProvider provider = null;
        if (isLocalBook()) {
            provider = new SkyProvider();
            ((SkyProvider) provider).setKeyListener(new KeyDelegate());
        }
        else if (!fileName.contains(".")) {
            provider = null;
        }
        else if (
                fileName.substring(fileName.lastIndexOf(".") + 1).equalsIgnoreCase("enc")) {
            // bookItem is non-null here because local books took the first branch.
            provider = new BookContentProvider(bookItem.getBookID());
        }
        if(provider==null){
            provider = new BookContentProvider();
        }
        rv.setContentProvider(provider);
        // Opens the book at the position resolved above rather than at its start.
        rv.setStartPositionInBook(pagePositionInBook);

        rv.useDOMForHighlight(false);
        rv.setGlobalPagination(globalPagination);
        rv.setNavigationAreaWidthRatio(0.1f);
        rv.setRotationLocked(false);
        rv.setMediaOverlayListener(new MediaOverlayDelegate());
        rv.setSequenceBasedForMediaOverlay(false);


        // The same color is applied to the container and the control so no mismatched band shows
        // around the pages.
        ePubView.setBackgroundColor(getBackgroundColor());
        rv.setBackgroundColor(getBackgroundColor());

        rv.setForegroundColor(getTextColor());

        // Immersive mode is only turned on where SkyUtility.isNexus reports true and the SDK is 19
        // or higher.
        if (SkyUtility.isNexus() && android.os.Build.VERSION.SDK_INT >= 19 )
            rv.setImmersiveMode(true);

        rv.setLicenseKey("xxxx-xxxx-xxxx-xxxx");
        rv.setSigilStyleEnabled(false);
        rv.setBookStyleEnabled(true);
        rv.setBookFontEnabled(false);
        rv.setDelayFactor(0.25);

        // Applies the stored page transition. It needs rv to be set, otherwise updatePageAnimation
        // returns without doing anything.
        updatePageAnimation();

        // On screens whose largest dimension exceeds 1280, the curl effect is drawn at half
        // quality.
        if (getMaxSize() > 1280)
            rv.setCurlQuality(0.5);

        // Falls back to the first theme when no theme index is stored.
        Number themeIndex = Global.setting.theme;
        if (themeIndex == null) {
            themeIndex = 0;
        }

        rv.setSelectorColor(themes.get(themeIndex.intValue()).selectorColor);
        rv.setSelectionColor(themes.get(themeIndex.intValue()).selectionColor);

        // With custom drawing turned on, the control calls HighlightDelegate.onDrawHighlightRect
        // and onDrawCaret instead of drawing highlights and carets itself.
        rv.setCustomDrawHighlight(true);
        rv.setCustomDrawCaret(true);
        rv.setFontUnit("px");
        rv.setVideoListener(new VideoDelegate());
        rv.setFingerTractionForSlide(true);
        rv.setSendingEventsToIFrameEnabled(false);
        rv.setSendingEventsToVideoEnabled(true);
        rv.setSendingEventsToAudioEnabled(true);

        // viewMode 1 means continuous scrolling. enableScrollMode must run before makeControls,
        // because makeScrollToChapter checks the flag it sets.
        if (Global.setting.viewMode == 1) {
            enableScrollMode();
        }

        rv.setGlobalOffset(true);

        // Old children are cleared before the new control is added. A failed removal is retried
        // once and then ignored.
        try {
            ePubView.removeAllViews();
        }
        catch (Throwable e){
            try {
                ePubView.removeAllViews();
            }
            catch (Throwable e1){

            }
        }

        // The control is added first, so the controls and menu boxes added after it are drawn
        // above the pages.
        ePubView.addView(rv);
        makeControls(ePubView);
        makeBoxes();
    }

    /**
     * An explicit text color in the settings wins; otherwise the current theme's foreground color
     * is used. getBackgroundColor below follows the same rule.
     */
    int getTextColor() {
        if (Global.setting.textColor != null) {
            return Global.setting.textColor.intValue();
        }
        return themes.get(Global.setting.theme).foregroundColor;
    }

    int getBackgroundColor() {
        if (Global.setting.backgroundColor != null) {
            return Global.setting.backgroundColor.intValue();
        }
        return themes.get(Global.setting.theme).backgroundColor;
    }


    public void cancelSearch() {
        // Clears the stored results and removes their highlights from the pages.
        arrSearchResult.clear();
        if (rv != null)
            rv.clearHighlightsForSearchResults();
    }

    @Override
    public void toggleFullscreen(boolean toggleHeaderBarOnly) {
        super.toggleFullscreen(toggleHeaderBarOnly);
        // Page labels are black by default. When only the header bar is toggled and a nonzero text
        // color is available, they use the reader text color instead.
        int pageNumberTextColor = 0xff000000;
        if (toggleHeaderBarOnly && getTextColor() != 0) {
            pageNumberTextColor = getTextColor();
        }
        mPageNumberView.setTextColor(pageNumberTextColor);
        pagesLeftView.setTextColor(pageNumberTextColor);
    }


    /**
     * Copies every differing field of skySetting into Global.setting. Font changes are applied in
     * place with changeFont. Line spacing reloads at once, animation and alignment are updated
     * directly, and layout-affecting fields trigger a full rebuild through makeLayout.
     */
    public void applyReaderSettings(SkySetting skySetting) {

        boolean changeFont = false;
        boolean updateLayout = false;

        if (Global.setting.fontSize != skySetting.fontSize) {
            Global.setting.fontSize = skySetting.fontSize;
            changeFont = true;
        }
        if (!Global.setting.fontName.equalsIgnoreCase(skySetting.fontName)) {
            Global.setting.fontName = skySetting.fontName;
            changeFont = true;
        }
        // This condition is true whenever the incoming theme is non-null, even if it is unchanged,
        // and when the stored theme is non-null but the incoming one is null. Only two nulls skip
        // the rebuild. The text and background color checks below follow the same pattern.
        if ((Global.setting.theme != null && !Global.setting.theme.equals(skySetting.theme)) || skySetting.theme != null) {
            Global.setting.theme = skySetting.theme;
            updateLayout = true;
        }
        if (Global.setting.doublePaged != skySetting.doublePaged) {
            Global.setting.doublePaged = skySetting.doublePaged;
            updateLayout = true;
        }
        if (Global.setting.turnPageAutomatically != skySetting.turnPageAutomatically) {
            Global.setting.turnPageAutomatically = skySetting.turnPageAutomatically;
            // Playback reads this flag at the end of a page or chapter to decide whether to move
            // on or stop.
            autoMoveChapterWhenParallesFinished = 1 == Global.setting.turnPageAutomatically;
        }
        if (Global.setting.globalPagination != skySetting.globalPagination) {
            Global.setting.globalPagination = skySetting.globalPagination;
            updateLayout = true;
        }
        if (Global.setting.pageAnimation != skySetting.pageAnimation) {
            Global.setting.pageAnimation = skySetting.pageAnimation;
            updatePageAnimation();
        }

        if (Global.setting.lineSpacing != skySetting.lineSpacing) {
            Global.setting.lineSpacing = skySetting.lineSpacing;
            // Line spacing is pushed to the control and the content is reloaded straight away,
            // independent of the rebuild decision.
            rv.setLineSpacing(Global.setting.lineSpacing);
            rv.reload();
        }

        if (Global.setting.horizontalMargin != skySetting.horizontalMargin) {
            Global.setting.horizontalMargin = skySetting.horizontalMargin;
            updateLayout = true;
        }

        if (Global.setting.verticalMargin != skySetting.verticalMargin) {
            Global.setting.verticalMargin = skySetting.verticalMargin;
            updateLayout = true;
        }

        if (Global.setting.textAlign != skySetting.textAlign) {
            Global.setting.textAlign = skySetting.textAlign;
            updateTextAlign();
        }

        if (Global.setting.volumeKeys != skySetting.volumeKeys) {
            // Only stored here; onKeyDown reads it on every key press.
            Global.setting.volumeKeys = skySetting.volumeKeys;
        }
        if ((Global.setting.textColor != null && !Global.setting.textColor.equals(skySetting.textColor)) || skySetting.textColor != null) {
            Global.setting.textColor = skySetting.textColor;
            updateLayout = true;
        }

        if ((Global.setting.backgroundColor != null && !Global.setting.backgroundColor.equals(skySetting.backgroundColor)) || skySetting.backgroundColor != null) {
            Global.setting.backgroundColor = skySetting.backgroundColor;
            updateLayout = true;
        }

        if (Global.setting.viewMode != skySetting.viewMode) {
            Global.setting.viewMode = skySetting.viewMode;
            // Cleared so that makeLayout turns scroll mode back on only if the new viewMode is 1.
            isScrollModeEnabled = false;
            updateLayout = true;
        }

        // Saving must come before makeLayout, which reloads Global.setting from the database.
        // Without it, the rebuild would bring back the old values.
        saveValues();

        if (updateLayout) {

            removeControls();
            ePubView.removeAllViews();
            makeLayout();


            // Returns after a rebuild because makeLayout already applies the new font when it
            // creates rv.
            return;
        }

        if (changeFont && (rv != null)) {
            rv.changeFont(Global.setting.fontName, getRealFontSize(Global.setting.fontSize));

        }
    }

    @Override
    protected void makeMenuBoxListener() {
        // menuBox1 holds the actions for a fresh selection (highlight, copy, cancel). menuBox2
        // holds the actions for an existing highlight (comment, share, remove).
        ePubView.addView(menuBox1);
        ePubView.addView(menuBox2);
        ePubView.addView(removeMenuBox2ClickView);

        // The highlight button may be absent, so its listener is attached only when it exists.
        if (highlightMenuBtn != null) {

            highlightMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideMenuBox1();
                    if (rv != null)
                        rv.markSelection(currentColor, "");
                    CustomHighlight highlight = new CustomHighlight(currentHighlight);
                    setHighlightNote(highlight, "");
                    createReaderHighlight(highlight);
                    showMenuBox2();
                }
            });

        }

        copyMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenuBox1();
                if (rv != null)
                    rv.deselect();

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the selected text, read from currentHighlight as set by
                // SelectionDelegate.selectionEnded.
                clipboard.setText(currentHighlight.text);
                ValnotraUtils.showToastMessage(getString(R.string.copied_to_clipboard), EpubReflowableLayoutReaderActivity.this);

            }
        });

        cancelMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenuBox1();
                if (rv != null)
                    rv.deselect();

            }
        });

        commentMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenuBox2();

                CustomHighlight highlight = new CustomHighlight(currentHighlight);
                AddCommentFragment addCommentFragment = AddCommentFragment.newInstance(highlight, bookItem.getBookTitle());
                // The comment editor is added into book_content and put on the back stack, so a
                // back press removes it.
                getSupportFragmentManager().beginTransaction().add(R.id.book_content, addCommentFragment, "addcommentfragment").addToBackStack("addcommentfragment").commit();

                // Tablets hide the header bar while the comment editor is open. Phones show the
                // reader header bar with the comment title instead.
                if (ValnotraUtils.isTablet(EpubReflowableLayoutReaderActivity.this)) {
                    hideHeaderBar();
                }
                else {
                    showHeaderBar();
                    showReaderHeaderBar(401);
                    setReaderExtraBarTitle(102);
                }
            }
        });

        shareMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenuBox2();

                CustomHighlight highlight = new CustomHighlight(currentHighlight);
                getQuoteUrlFromReaderHighlight(highlight);
            }
        });

        removeMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenuBox2();
                CustomHighlight highlight = new CustomHighlight(currentHighlight);

                if (rv != null) {
                    // The highlight is removed from the page first. Its database code is then
                    // looked up from its content, that record is marked deleted, and the removal
                    // goes through deleteReaderHighlight.
                    rv.deleteHighlight(highlight);
                }

                highlight.colID = dbHelper.getEpubHighlightCode(highlight);
                dbHelper.markHighlightAsDeletedByCode(highlight.colID);
                deleteReaderHighlight(highlight);
            }
        });


    }


    @Override
    public void setHighlightNote(CustomHighlight highlight, String note) {
        super.setHighlightNote(highlight, note);

        // Highlights without a color take the current highlight color before the note is passed to
        // rv.
        if (highlight.color == 0) {
            highlight.color = currentColor;
        }
        changeHighlightNote(highlight, note);
    }


    @Override
    public void onBackPressed() {
        // Back presses are used up in this order: close a full-screen video, dismiss the selection
        // menu (also clearing the selection), dismiss the highlight menu, and on phones without a
        // visible search result dialog close the search field. Only then does normal back handling
        // run.
        if (videoView != null) {
            ePubView.removeView(videoView);
            videoView = null;
            return;
        }

        if (hideMenuBox1()) {
            if (rv != null)
                rv.deselect();
            return;
        }

        if (hideMenuBox2()) {

            return;
        }

        if (!ValnotraUtils.isTablet(this) && !isSearchResultDialogVisible()) {
            if (hidePhoneSearchField()) {
                return;
            }
        }

        super.onBackPressed();
    }


    /**
     * Called when paging starts. It blocks seek-bar input, clears the page label and resets
     * progress to 0 until enableControlAfterPagination runs.
     */
    public void disableControlBeforePagination() {
        controlsEnabled = false;
        pageSeekBar.setEnabled(false);
        setIndexLabelsText(true, -1, -1, 0);
        hideSearchLayout();
    }

    public void enableControlAfterPagination() {
        controlsEnabled = true;
        pageSeekBar.setEnabled(true);
        if (rv != null) {
            int index = rv.getPageIndexInBook();
            int max = rv.getNumberOfPagesInBook();

            // The seek bar works in zero-based page indexes, so a book of 250 pages gets a max of
            // 249.
            pageSeekBar.setMax(max - 1);
            setIndexLabelsText(false, index, max, 0);
        }

        // With global pagination the seek bar is placed on the current page index in the book.
        if (globalPagination && rv != null) {
            pageSeekBar.setProgress(rv.getPageIndexInBook());
        }
    }

    public void changeHighlightNote(CustomHighlight highlight, String note) {
        if (rv != null)
            rv.changeHighlightNote(highlight, note);
    }

    public String getChapterTitle(int chapterIndex) {
        // Returns a copy of the chapter title from rv, or of an empty string when rv is null.
        return ValnotraUtils.getStringClone(rv != null ? rv.getChapterTitle(chapterIndex) : "");
    }

    void updatePageAnimation() {
        if (rv == null) return;
        // Settings value 0 means no animation, 1 slide and 2 curl. Any other value leaves the
        // current transition unchanged.
        switch (Global.setting.pageAnimation) {
            case 0:
                rv.setPageTransition(PageTransition.None);
                break;
            case 1:
                rv.setPageTransition(PageTransition.Slide);
                break;
            case 2:
                rv.setPageTransition(PageTransition.Curl);
                break;
            default:
                break;
        }
    }

    void updateMargins() {
        // Margin steps grow by powers of two around step 3. The horizontal ratio is 2^(h-3)/10*3,
        // so h=3 gives 0.3, h=4 gives 0.6 and h=1 gives 0.075. The vertical ratio is 2^(v-3)/10,
        // so v=3 gives 0.1.
        double horizontalMargin = Math.pow(2, (Global.setting.horizontalMargin - 3)) / 10.0 * 3.0;
        double verticalMargin = Math.pow(2, (Global.setting.verticalMargin - 3)) / 10.0;

        int menuButtonHeight = (int) getResources().getDimension(R.dimen.header_bar_menu_button_height);
        int paddingBottom = 0;
        // Negative vertical steps shrink the reserved header height and add a minimum bottom
        // padding. For example, v=-1 with a 40px button gives 40 + (-40)/2 = 20px.
        if (Global.setting.verticalMargin < 0) {
            menuButtonHeight = menuButtonHeight + ((Global.setting.verticalMargin * menuButtonHeight) / 2);
            paddingBottom = (int) getResources().getDimension(R.dimen.reader_min_bottom_margin);
        }

        int height = getHeight();
        int contentHeight = height - 2 * menuButtonHeight;
        // The top gap ratio reserves both header-sized bands plus a fraction of the remaining
        // height. For example, a height of 1000 with a 50px button and v=3 gives (100 +
        // 900*0.1)/1000 = 0.19.
        double topMargin = ((double)(2 * menuButtonHeight + contentHeight * verticalMargin)) / ((double)height);

        Object[] parms = {height, menuButtonHeight, paddingBottom};
        Object[] margins = {horizontalMargin, verticalMargin, topMargin};
        rv.setHorizontalGapRatio(horizontalMargin);
        // The control's vertical gap is set from topMargin, not from the raw verticalMargin ratio.
        rv.setVerticalGapRatio(topMargin);

        // The control fills its parent, with only the bottom padding from the negative-margin
        // case.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        rlp.setMargins(0, 0, 0, paddingBottom);
        rv.setLayoutParams(rlp);

    }

    void updateTextAlign() {
        // Removes any earlier alignment style node by its id, so repeated calls replace the
        // alignment instead of stacking style nodes.
        rv.executeScript("(function () {" +
                "var node = document.getElementById('valnotra-text-align-style'); " +
                "if (node != null) document.body.removeChild(node); })()");

        String textAlign = null;
        // Values 1 to 4 map to left, center, right and justify. Any other value only removes the
        // earlier style, leaving the book's own alignment in place.
        switch (Global.setting.textAlign) {
            case 1: textAlign = "left"; break;
            case 2: textAlign = "center"; break;
            case 3: textAlign = "right"; break;
            case 4: textAlign = "justify"; break;
            default: break;
        }
        if (textAlign == null) return;

        // Appends a style node that forces the chosen alignment on every element with !important.
        rv.executeScript("(function () { " +
                "var node = document.createElement('style'); " +
                "node.setAttribute('id', 'valnotra-text-align-style'); " +
                "node.innerHTML = '* {text-align: " + textAlign + " !important}'; document.body.appendChild(node) })()");
    }

    void injectDefaultStyles() {
        String styles = "";
        String important = "";

        // For the black theme, element backgrounds are made transparent and all text is forced to
        // the reader text color. The color is formatted as six hex digits, for example 0xff123456
        // becomes "#123456", and code and link children inherit their parent's color.
        if (Global.setting.theme != null && themes.get(Global.setting.theme).name.equals("black")) {
            important = " !important";
            styles += "*{background-color: transparent !important}";
            styles += "*{color:" + String.format("#%06X", (0xFFFFFF & getTextColor())) + important + "}";
            styles += "code *{color: inherit !important}a *{color: inherit !important}";
        }

        // Link and code colors are always set, but they override the book's own styles with
        // !important only in the black theme.
        styles += "a,a[href]{color: #0074D9" + important + "}code{color: #3D9970" + important + "}";


        // A new style node is appended on each call without removing earlier ones. onChapterLoaded
        // calls this once for each loaded chapter document.
        rv.executeScript("(function () { var node = document.createElement('style'); node.innerHTML = '" + styles + "'; document.body.appendChild(node) })()");

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // With volume-key paging turned on, volume up goes to the previous page and volume down to
        // the next. Both events are consumed; other keys go to the superclass.
        if (Global.setting.volumeKeys == 1) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    rv.gotoPrevPage();
                    return true;
                }
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    rv.gotoNextPage();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    int getRealFontSize(int size) {
        // On devices whose build name contains "maguro", font sizes are scaled to 75%, so 20
        // becomes 15.
        if (android.os.Build.DEVICE.contains("maguro"))
            return (int)(size * 0.75);
        return size;
    }

    public void debug(String message) {
        if (Setting.isDebug() && message != null) {
            Setting.getTag();
        }
    }

    /**
     * Shows the play icon (true) unless audio has started and is not paused. With no rv the button
     * is left as it is.
     */
    private void changePlayAndPauseButton() {
        if (rv != null) {
            if (rv.isPlayingStarted() && !rv.isPlayingPaused())
                changePlayAndPauseButton(false);
            else
                changePlayAndPauseButton(true);
        }
    }

    //=======================================================
    //	Control
    //=======================================================

    @Override
    protected void makeControls(ViewGroup parent) {
        super.makeControls(parent);
        enableControls();

        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, with global pagination the progress is a page index and is turned
                // into a book position by rv. Otherwise the progress is a 0-100 percentage,
                // converted with the chapter count and any chapter weights (none for local books).
                int conPage = seekBar.getProgress();
                if (rv != null) {
                    if(rv.isGlobalPagination()) {
                        double pagePosition = rv.getPagePositionInBookByPageIndexInBook(conPage);
                        rv.gotoPageByPagePositionInBook(pagePosition);
                    } else {
                        double convertedPagePosition = ValnotraUtils.convertPercentageToPagePositionInBook(
                                rv.getNumberOfChapters(), bookItem == null ? null : bookItem.getChapterWeights(), seekBar.getProgress()
                        );

                        rv.gotoPageByPagePositionInBook(convertedPagePosition);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag hides the selection menu so it does not float over the page
                // while the position changes.
                hideMenuBox1();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int conPage, boolean fromUser) {
                // Only user drags update the label, and only while pagination is not running.
                // conPage is passed both as the page index and as the percentage, because the
                // label shows whichever one the current mode uses.
                if (fromUser && controlsEnabled) {
                    setIndexLabelsText(false, conPage, seekBar.getMax() + 1, conPage);
                }
            }
        });

        // Adds the scroll-mode chapter hint. It is only created when scroll mode was turned on
        // before makeControls ran.
        makeScrollToChapter();
    }

    @Override
    protected void onTurnPageLeftBtnClick() {
        rv.gotoPrevPage();
    }

    @Override
    protected void onTurnPageRightBtnClick() {
        rv.gotoNextPage();
    }

    @Override
    protected void onAudioPlayControlBtnClick() {
        // Cycles through three states: not started plays the first parallel on the page, paused
        // resumes, and playing pauses. isAutoPlaying records the choice so that onPageMoved's
        // delayed check knows whether to start playback on a newly loaded chapter.
        if (rv != null) {
            if (!rv.isPlayingStarted()) {
                rv.playFirstParallelInPage();
                if (autoStartPlayingWhenNewPagesLoaded) isAutoPlaying = true;
            }
            else if (rv.isPlayingPaused()) {
                rv.resumePlayingParallel();
                if (autoStartPlayingWhenNewPagesLoaded) isAutoPlaying = true;
            }
            else {
                rv.pausePlayingParallel();
                if (autoStartPlayingWhenNewPagesLoaded) isAutoPlaying = false;
            }
        }
        changePlayAndPauseButton();
    }

    private void setIndexLabelsText(boolean empty, int pageIndex, int numberOfPages, double pageProgress) {
        // The empty form clears the label and resets the seek bar. It is used while paging is in
        // progress.
        if (empty) {
            mPageNumberView.setText("");
            pageSeekBar.setProgress(0);
            return;
        }

        if(rv == null) {
            pageIndex = 0;
            numberOfPages = 0;
        }
        else {
            // In double-paged mode both counts describe spreads and are turned into page numbers.
            // Spread index 4 of 10 shows as page 9 of 20.
            if(rv.isDoublePaged()){
                numberOfPages = (numberOfPages<<1);
                pageIndex = (pageIndex<<1)+1;
            } else {
                // Single pages are shown as 1-based numbers. In right-to-left books the numbering
                // is reversed, so index 0 of 10 shows as page 10.
                pageIndex = pageIndex+1;
                if(rv.isRTL()) {
                    pageIndex = numberOfPages - pageIndex+1;
                }
            }
        }

        if(globalPagination) {
            String pageIndexText = getString(R.string.page_index_of_text, pageIndex, numberOfPages);
            mPageNumberView.setText(pageIndexText);
        } else {
            // Outside global pagination the label shows the percentage with one decimal in US
            // format, so 42.06 becomes "42.1%".
            String percentage = new StringBuilder().append(String.format(Locale.US, "%.1f", pageProgress)).append("%").toString();
            mPageNumberView.setText(percentage);
        }
    }

    /**
     * Decides whether the character at index ends a sentence for TTS splitting. A '.' counts
     * unless the two or three letters before it are "mr", "dr", "st" or "mrs", and a '.' at index
     * 0 to 2 always counts. A whitespace character also counts when the three-character window
     * starting at it is all whitespace. An index out of range returns false.
     */
    private boolean isPeriod(String text, int index) {
        char ch;
        try {
            ch = text.charAt(index);

            if (ch == '.') {
                if (index >= 3) {
                    String shortPrefix = text.substring(index - 2, index);
                    String longPrefix = text.substring(index - 3, index);
                    return !shortPrefix.equalsIgnoreCase("mr") && !shortPrefix.equalsIgnoreCase("dr") && !shortPrefix.equalsIgnoreCase("st") && !longPrefix.equalsIgnoreCase("mrs");
                }
                return true;
            }

            if (Character.isWhitespace(ch) && index < text.length() - 2) {
                String trim = text.substring(index, index + 3).trim();
                if (trim == null || trim.isEmpty() || trim.length() == 0)
                    return true;
            }
        }
        catch (Exception ex) {
            return false;
        }

        //For Japanese Characters and a few others
        return ch == ';' || ch == '!' || ch == '?' || ch == ':' || ch == ';' || ch == '\u3002' || ch == '\u3001';
    }

    //MARK: - Parallels
    private int getRealStartOffset(String str) {
        // Returns the index of the first character that is not a newline, carriage return, tab or
        // space. A string made only of those characters gives 0, and a null string gives -1
        // through the catch.
        try {
            int i = 0;
            while (i < str.length()) {
                char c = str.charAt(i);
                if (c != '\n' && c != '\r' && c != '\t' && c != ' ')
                    return i;
                i++;
            }
        }
        catch (Exception ex) {
            return -1;
        }
        return 0;
    }

    private int getRealEndOffset(String str) {
        try {
            // Scans backwards for the last character that is not a newline, carriage return, tab
            // or space. A string made only of those characters returns length-1, and null returns
            // -1.
            int realEndOffset = str.length() - 1;
            int i = str.length() - 1;
            while (i >= 0) {
                char c = str.charAt(i);
                if (c != '\n' && c != '\r' && c != '\t' && c != ' ')
                    return i;
                i--;
            }
            return realEndOffset;
        }
        catch (Exception ex) {
            return -1;
        }
    }

    public String rtrim(String source) {
        // Drops trailing characters for which Character.isWhitespace is true, so "ab  " becomes
        // "ab" and an all-whitespace string becomes "". Null gives null.
        try {
            int i = source.length() - 1;
            while (i >= 0 && Character.isWhitespace(source.charAt(i))) {
                i--;
            }
            return source.substring(0, i + 1);
        }
        catch (Exception ex) {
            return null;
        }
    }

    //MARK: - MediaOverlayListener implementation
    private ArrayList<Parallel> createParallelsForTTS(int pageIndex, String postProcessedText) {
        // Splits one page's text into sentence Parallels whose offsets point into
        // postProcessedText. Null, empty or blank text returns null, and so does any exception.
        try {
            if (postProcessedText == null || postProcessedText.isEmpty()) return null;

            String trimmedText = postProcessedText.trim();
            if (trimmedText == null || trimmedText.length() == 0) {
                debug("trimmed text is empty");
                return null;
            }

            ArrayList<Parallel> results = new ArrayList<Parallel>();
            // Only trailing whitespace is trimmed, and quotes are replaced with spaces of the same
            // length. This keeps every character offset aligned with the original page text.
            trimmedText = rtrim(postProcessedText).replace("\"", " ").replace("\'", " ");


            int p = 0;
            for (int i = 0; i < trimmedText.length(); i++) {

                // A sentence closes at each boundary found by isPeriod or at the last character.
                // Line breaks and tabs inside it are replaced with spaces, which again keeps its
                // length.
                if (isPeriod(trimmedText, i) || i == trimmedText.length() - 1) {

                    String sentence = trimmedText.substring(p, i + 1).replace("\r", " ").replace("\n", " ").replace("\t", " ");
                    String trimmedSentenceText = sentence.trim();

                    // Blank spans do not advance p, so surrounding whitespace joins the next
                    // sentence, and the leading offset from getRealStartOffset skips it. Example:
                    // "Hi. Ok!" gives "Hi." at 0 to 2 and " Ok!" with start 3+1=4 and end 6.
                    if (!sentence.isEmpty() && !trimmedSentenceText.isEmpty()) {
                        int realStartOffset = getRealStartOffset(sentence);
                        getRealEndOffset(sentence);
                        Parallel parallel = new Parallel(rv.bookCode, pageIndex, sentence, p + realStartOffset, i);

                        p = i + 1;

                        String trimmedParallelText = sentence.trim();
                        // Sentences of one visible character are dropped, but p has already moved
                        // past them, so the next sentence does not include them.
                        if (trimmedParallelText != null && trimmedParallelText.length() > 1)
                            results.add(parallel);
                    }
                }
            }

            // Numbers the kept sentences in order, starting at 0.
            for (int i = 0; i < results.size(); i++) {
                results.get(i).parallelIndex = i;
            }

            return results;
        }
        catch (Exception ex) {}
        return null;
    }

    @Override
    public void onBookmarkButtonClick() {
        // Bookmarks without a chapter title use the book title. After the toggle, the actual
        // bookmark state is read back to choose the icon and whether to create or delete the
        // bookmark record, passing along the toggle's result code.
        PageInformation pageInformation = rv.getPageInformation();
        if(pageInformation.chapterTitle == null)
            pageInformation.chapterTitle = title;

        int result = dbHelper.toggleBookmark(pageInformation);
        if (dbHelper.isBookmarked(pageInformation)) {
            setSelectedBookmark();
            createReaderBookmark(result, pageInformation);
        } else {
            setNormalBookmark();
            deleteReaderBookmark(result, pageInformation);
        }
    }

    class MediaOverlayDelegate implements MediaOverlayListener {
        @Override
        public ArrayList<Parallel> makeParallelsForTTS(int pageIndex, String postProcessedText) {
            // The control asks for sentence splits when it reads text aloud; the split is done by
            // createParallelsForTTS.
            return createParallelsForTTS(pageIndex, postProcessedText);
        }

        @Override
        public void onSynthesisToFileRequested(SkyUtterance skyUtterance) {

        }

        @Override
        public void onParallelStarted(Parallel parallel) {
            // When the spoken sentence is on another page of the chapter, the reader follows it if
            // automatic page turning is on. Otherwise playback stops and the button is reset.
            if (rv.pageIndexInChapter() != parallel.pageIndex) {
                if (autoMoveChapterWhenParallesFinished)
                    rv.gotoPageInChapter(parallel.pageIndex);
                else {
                    rv.stopPlayingParallel();
                    changePlayAndPauseButton();
                }
            }

            // Only the current sentence is tinted, because the previous element's background is
            // restored before the new one is colored.
            rv.restoreElementBackgroundColor();
            rv.changeElementBackgroundColor("rgba(255, 255, 0, 0.5)", parallel.hash);

            changePlayAndPauseButton();
        }

        @Override
        public void onParallelEnded(Parallel parallel) {
            rv.restoreElementBackgroundColor();
        }

        /**
         * At the end of the page's sentences, the reader either moves to the next chapter
         * (automatic page turning) or stops. isAutoPlaying is set so playback can start again on a
         * newly loaded chapter.
         */
        @Override
        public void onParallelsEnded() {
            rv.restoreElementBackgroundColor();
            if (autoStartPlayingWhenNewPagesLoaded) isAutoPlaying = true;
            if (autoMoveChapterWhenParallesFinished) {
                rv.gotoNextChapter();
            }
            else {
                rv.stopPlayingParallel();
                changePlayAndPauseButton();
            }

        }

        @Override
        public String postProcessText(String text) {
            // Text is passed through unchanged, so the offsets from createParallelsForTTS match
            // the control's text.
            return text;
        }
    }

    //MARK: PageMovedListener implementation
    class PageMovedDelegate implements PageMovedListener {

        @Override
        public void onPageMoved(PageInformation pageInformation) {

            int lengthOfPage = pageInformation.firstCharacterOffsetInPage;
            int lengthOfChapter = pageInformation.firstCharacterOffsetInPage + pageInformation.textLengthInPage;

            String ddDebug = TAG;
            Object[] dd = {pageInformation.pageIndex, lengthOfPage, lengthOfChapter - 1 };
            Object[] bb = {pageInformation.chapterTitle,pageInformation.chapterIndex, pageInformation.pageIndex, pageInformation.numberOfPagesInChapter, pageInformation.pagePositionInBook};
            int globalPageIndex = pageInformation.pageIndexInBook;
            // Progress is computed per chapter with the optional chapter weights; local books pass
            // no weights.
            percentagePosition = ValnotraUtils.convertPagePositionInChapterToPercentage(
                    pageInformation.numberOfChaptersInBook,
                    pageInformation.chapterIndex,
                    pageInformation.numberOfPagesInChapter,
                    pageInformation.pageIndex,
                    bookItem == null ? null : bookItem.getChapterWeights()
            );

            // In global pagination the seek bar tracks the page index in the book once paging has
            // finished, and the label stays blank while paging runs. Otherwise the seek bar spans
            // 0 to 100 and takes the truncated percentage, so 37.8 sets it to 37.
            if (rv.isGlobalPagination()) {
                if (!rv.isPaging()) {
                    pageSeekBar.setMax(pageInformation.numberOfPagesInBook - 1);
                    pageSeekBar.setProgress(globalPageIndex);

                    setIndexLabelsText(false, pageInformation.pageIndexInBook, pageInformation.numberOfPagesInBook, percentagePosition);
                }
                else {
                    setIndexLabelsText(true, -1, -1, 0);
                }
            }
            else {
                pageSeekBar.setMax(100);
                pageSeekBar.setProgress((int) percentagePosition);

                setIndexLabelsText(false, pageInformation.pageIndex, pageInformation.numberOfPagesInChapter, percentagePosition);
            }

            pagePositionInBook = (float)pageInformation.pagePositionInBook;

            // Only bookshelf books get the bookmark icon updated. The page is stamped with the
            // book number so isBookmarked compares against the right book.
            if (!isLocalBook()) {
                pageInformation.bookCode = getBookNumber();

                if (dbHelper.isBookmarked(pageInformation))
                    setSelectedBookmark();
                else
                    setNormalBookmark();
            }


            if (pageInformation.numberOfPagesInChapter > 1) {
                // Shows how many pages remain in the chapter. With 12 pages at index 9 it shows 2,
                // and at index 11 it shows "Last page". Single-page chapters hide the view.
                int pagesLeftCount = pageInformation.numberOfPagesInChapter - pageInformation.pageIndex - 1;

                pagesLeftView.setVisibility(View.VISIBLE);


                if (pagesLeftCount > 0) {
                    pagesLeftView.setText(getResources().getQuantityString(R.plurals.reader_pages_left_in_chapter, pagesLeftCount, pagesLeftCount));
                } else {
                    pagesLeftView.setText("Last page");
                }
            } else {
                pagesLeftView.setVisibility(View.GONE);
                pagesLeftView.setText("");

            }

            // True on the last page of the chapter. The scroll gesture detector reads it to allow
            // a pull to the next chapter.
            isScrolledToBottom = (pageInformation.numberOfPagesInChapter - pageInformation.pageIndex) <= 1;

            updateReadingPosition(rv.getChapterIndex(), pagePositionInBook, percentagePosition);

            // After 100 ms, playback starts automatically only on the first page move after a
            // chapter with media overlays loaded, and only if the user has not paused. The flag is
            // cleared either way, so later page moves do not restart playback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (autoStartPlayingWhenNewPagesLoaded && isChapterJustLoaded && isAutoPlaying) {
                        rv.playFirstParallelInPage();

                    }

                    isChapterJustLoaded = false;
                }
            }, 100);

        }

        @Override
        public void onChapterLoaded(int chapterIndex) {

            // Each chapter is a new document, so the alignment and default styles must be injected
            // again on every load.
            updateTextAlign();
            injectDefaultStyles();

            // The media controls are shown only for chapters with media overlays. Those chapters
            // also get flagged so the next page move can start playback.
            if (rv.isMediaOverlayAvailable()) {
                showMediaControls();
                isChapterJustLoaded = true;
            } else {
                hideMediaControls();
            }
        }

        @Override
        public void onFailedToMove(boolean toLeft) {

        }
    }

    /**
     // MARK: - StateListener Implementation
     */
    class StateDelegate implements StateListener {
        @Override
        public void onStateChanged(State state) {
            // Loading, rotating and busy each open the wait dialog with their own code, but only
            // if no dialog is already showing.
            if (state == State.LOADING) {
                if (!isWaitDialogDisplayed()) {
                    showEpubWaitDialog(1114, false);
                }
            }
            else if (state == State.ROTATING) {
                if (!isWaitDialogDisplayed()) {
                    showEpubWaitDialog(1115, false);
                }
            }
            else if (state == State.BUSY) {
                if (!isWaitDialogDisplayed()) {
                    showEpubWaitDialog(1116, false);
                }
            }
            else if (state == State.NORMAL) {
                // Returning to NORMAL closes the dialog. If playback is paused, this steps the
                // rotation counter set in onConfigurationChanged, so audio resumes on the second
                // NORMAL after the change.
                hideEpubWaitDialog();

                if (rv.isPlayingStarted() && rv.isPlayingPaused()) {
                    if (1 == audioPlayingPausedOnConfigurationChange) {
                        audioPlayingPausedOnConfigurationChange++;
                    }
                    else if (2 == audioPlayingPausedOnConfigurationChange) {
                        rv.resumePlayingParallel();
                        audioPlayingPausedOnConfigurationChange = 0;
                    }
                }
            }
        }
    }

    /**
     * Click Event Delegate Class to handle an action on WebView Click Event
     */
    class ClickDelegate implements ClickListener {
        @Override
        public void onClick(int x, int y) {
            // A tap on the page toggles full-screen mode.
            toggleFullscreen();
        }

        @Override
        public boolean ignoreLink(int x, int y, String href) {
            // No link is ignored, so every link tap reaches onLinkClicked.
            return false;
        }

        @Override
        public void onLinkClicked(int x, int y, String href) {
            toggleFullscreen();
            // Only hrefs that start with "http" or "www", in any letter case, are opened as web
            // links. Other hrefs, such as links inside the book, only toggle full-screen mode.
            if (href.toLowerCase().startsWith("http") || href.toLowerCase().startsWith("www"))
                WebLinkHandler.openWebLink(EpubReflowableLayoutReaderActivity.this, href);
        }

        @Override
        public void onLinkForLinearNoClicked(int x, int y, String href) {
        }

        @Override
        public void onImageClicked(int x, int y, String imageSrc) {
        }

        @Override
        public void onAudioClicked(int x, int y, String audioSrc) {
        }

        @Override
        public void onVideoClicked(int x, int y, String videoSrc) {
        }

        @Override
        public void onIFrameClicked(int x, int y, String iframeSrc) {
        }
    }

    /**
     * UI Update Implementation for Selection
     */
    class SelectionDelegate implements SelectionListener {

        @Override
        public void selectionStarted(Highlight highlight, Rect startRect, Rect endRect) {

            hideMenuBox1();
        }

        @Override
        public void selectionEnded(Highlight highlight, Rect startRect, Rect endRect) {
            // The finished selection becomes currentHighlight with the current color, and menuBox1
            // is placed using the selection's start and end rectangles.
            currentHighlight = highlight;
            currentHighlight.color = currentColor;
            showMenuBox1(startRect, endRect);
        }

        @Override
        public void selectionChanged(Highlight highlight, Rect startRect, Rect endRect) {
            // Any selection change, start or cancel hides the selection menu until the selection
            // settles again.
            hideMenuBox1();
        }

        @Override
        public void selectionCancelled() {
            hideMenuBox1();
        }
    }

    class HighlightDelegate implements HighlightListener {
        @Override
        public void onHighlightHit(Highlight highlight, int x, int y, Rect startRect, Rect endRect) {
            // Taps are handled only once mAsyncTimer reports its interval has passed. The tapped
            // highlight's color becomes currentColor, so follow-up actions in menuBox2 keep that
            // color.
            if (mAsyncTimer.isIntervalElapsed()) {
                currentHighlight = highlight;
                currentColor = highlight.color;
                showMenuBox2(startRect, endRect);
            }
        }

        @Override
        public void onNoteIconHit(Highlight highlight) {
            // do nothing for while
        }

        @Override
        public void onHighlightInserted(Highlight highlight) {

        }

        @Override
        public void onHighlightUpdated(Highlight highlight) {

        }

        @Override
        public void onHighlightDeleted(Highlight highlight) {

        }

        @Override
        public Highlights getHighlightsForChapter(int chapterIndex) {
            // Highlights are loaded per chapter by bookNumber, which is -1 for local books.
            return dbHelper.fetchHighlightsForChapter(bookNumber, chapterIndex);
        }

        @Override
        public Rect getNoteIconRect(int chapterIndex, int highlightIndex) {
            // An empty rectangle is returned for every highlight.
            return new Rect(0, 0, 0, 0);
        }

        @Override
        public Bitmap getNoteIconBitmapForColor(int pageIndex, int color) {
            // Returns the same comment icon for every color and page. It depends on the drawable
            // resource being a BitmapDrawable.
            Drawable drawable = getResources().getDrawable(R.drawable.comment_icon_big);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            return bitmap;
        }

        @Override
        public void onDrawHighlightRect(Canvas canvas, Highlight highlight, Rect rect) {
            // Every highlight is painted by stretching the single marker drawable over its
            // rectangle.
            Drawable shape = getMarkerForColor(highlight.color);
            shape.setBounds(rect);
            shape.draw(canvas);
        }

        @Override
        public void onDrawCaret(Canvas canvas, Caret caret) {

            if (caret == null) return;
            int startX, startY;


            // In left-to-right text the start caret is drawn at its left edge and the end caret at
            // its right edge. Right-to-left text swaps these so the handles sit at the outer ends
            // of the selection.
            if (!rv.isRTL()) {
                if (caret.isFirst) {
                    startX = caret.x;
                } else {
                    startX = caret.x + caret.width;
                }
            } else {
                if (!caret.isFirst) {
                    startX = caret.x;
                } else {
                    startX = caret.x + caret.width;
                }
            }

            startY = caret.y;
            drawSelectionHandler(canvas, startX, startY, caret.height);

        }


    }

    BitmapDrawable getMarkerForColor(int color) {
        // The color argument is not used; all highlights share the one marker made in makeLayout.
        return highlightMarker;
    }

    class PagingDelegate implements PagingListener {

        @Override
        public void onPagingStarted(int i) {

            // Paging start and finish switch the seek bar and label off and back on around the
            // page count.
            disableControlBeforePagination();
        }

        @Override
        public void onPagingFinished(int i) {

            enableControlAfterPagination();
        }

        @Override
        public void onPaged(PagingInformation pagingInformation) {
            // Each chapter's paging result is stored so later openings can reuse it through the
            // lookups below.
            dbHelper.insertPagingInformation(pagingInformation);
        }

        @Override
        public void onTextExtracted(int i, int i2, String s) {

        }

        @Override
        public void onScanStarted(int i) {

        }

        @Override
        public void onScanned(ItemRef itemRef) {

        }

        @Override
        public void onScanFinished(int i) {

        }

        @Override
        public int getNumberOfPagesForPagingInformation(PagingInformation pagingInformation) {
            PagingInformation storedInfo = dbHelper.fetchPagingInformation(pagingInformation);
            // Returns 0 when no stored paging information matches; otherwise the stored page count
            // of the chapter.
            if (storedInfo == null) return 0;

            return storedInfo.numberOfPagesInChapter;
        }

        @Override
        public ArrayList<PagingInformation> getAnyPagingInformations(int startChapterIndex, int numberOfPagingInformation) {
            return dbHelper.fetchPagingInformationsForScan(startChapterIndex, numberOfPagingInformation);
        }

        @Override
        public PagingInformation getPagingInformation(PagingInformation pagingInformation) {
            return dbHelper.fetchPagingInformation(pagingInformation);
        }

        @Override
        public String getText(int chapterIndex, int pageIndex) {
            return null;
        }
    }

    class KeyDelegate implements KeyListener {

        @Override
        public String getKeyForEncryptedData(String uri, String IV, String keyDataURL) {
            // Returns an empty string for every request. This delegate is only attached to the
            // SkyProvider used for local books.
            return "";
        }

        @Override
        public Book getBook() {
            return rv.getBook();
        }
    }

    /**
     * Search Listener delegate class
     */
    class SearchDelegate implements SearchListener {

        @Override
        public void onSearchFinished(SearchResult searchResult) {
            // The search reports in three ways: single hits (0), chapters with hits (1) and the
            // end of the search (2). The end also closes the wait dialog.
            addSearchResult(searchResult, 2);
            hideEpubWaitDialog();

        }

        @Override
        public void onSearchFinishedForChapter(SearchResult searchResult) {
            // A chapter with hits pauses the search so results can be shown. Chapters without hits
            // go straight on with searchMore.
            if (searchResult.numberOfSearchedInChapter != 0) {
                addSearchResult(searchResult, 1);
                rv.pauseSearch();
            } else {
                rv.searchMore();
            }
        }

        @Override
        public void onKeySearched(SearchResult searchResult) {
            addSearchResult(searchResult, 0);
        }
    }

    class VideoDelegate implements VideoListener {
        @Override
        public void onVideoEntersFullScreen(View view) {
            // The full-screen video view is placed on top of the reader. onBackPressed and the
            // exit callback below both remove it.
            videoView = view;
            ePubView.addView(videoView);
        }

        @Override
        public void onVideoExitsFromFullScreen() {
            if (videoView == null) {
                return;
            }
            videoView.setVisibility(View.GONE);
            ePubView.removeView(videoView);
            videoView = null;
        }
    }




    //=======================================================
    // For Scroll Mode
    //=======================================================

    class ScrollModeGestureDetector {

        /**
         * Y position where the current pull gesture started. -1 marks that the content was not at
         * a chapter edge during the drag.
         */
        private float startY;
        private float maxDistance;
        private float margin;
        private boolean isDown = false;
        private String nextChapterText = "Next Chapter";
        private String prevChapterText = "Previous Chapter";

        ScrollModeGestureDetector(Context context) {
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // A pull must exceed 150dp to change chapter, and the hint slides in up to 100dp from
            // the edge.
            maxDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, dm);
            margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, dm);
        }

        public boolean onTouchEvent(MotionEvent event) {
            boolean processed = false;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    isDown = true;
                    // The down position is recorded unless startY still holds the -1 mark. In that
                    // case ACTION_MOVE latches the start once an edge is reached.
                    if (startY >= 0) startY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    isDown = false;

                    scrollToChapter.setVisibility(View.GONE);
                    // distance is positive when the finger moved up. At the bottom, an upward pull
                    // longer than maxDistance goes to the next page or chapter. For example, with
                    // maxDistance 300px, a start of 900 and a release at 580 gives 320 and moves
                    // on. Any upward pull there is consumed.
                    float distance = startY - event.getY();

                    if (isScrolledToBottom) {
                        if (distance > maxDistance) {
                            rv.gotoRight();
                            isScrolledToBottom = false;
                        }

                        if (distance > 0) processed = true;
                    }
                    // Mirror case at the top: a downward pull longer than maxDistance goes back.
                    // Downward pulls at the top are consumed.
                    if (!processed && isScrolledToTop) {
                        if (distance < -maxDistance) {
                            rv.gotoLeft();
                            isScrolledToTop = false;
                        }

                        if (distance < 0) processed = true;
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isDown) break;

                    // Away from an edge the start is marked -1. At an edge, the first move with
                    // the mark latches the current y, so the pull is measured from where the edge
                    // was reached.
                    if (isScrolledToTop || isScrolledToBottom) {
                        if (startY < 0) startY = event.getY();
                    }
                    else {
                        startY = -1;
                    }

                    float d = startY - event.getY();

                    if (isScrolledToBottom && d > 0) {
                        // The hint fades in with the pull and is capped at full opacity. For
                        // example, d=150px with maxDistance 300px gives alpha 0.5, and with a
                        // 200px margin the hint sits 100px from the bottom.
                        float alpha = d / maxDistance;
                        if (alpha > 1.0f) alpha = 1.0f;

                        scrollToChapter.setText(nextChapterText);
                        scrollToChapter.setVisibility(View.VISIBLE);
                        scrollToChapter.setAlpha(alpha);

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollToChapter.getLayoutParams();
                        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.topMargin = 0;
                        params.bottomMargin = (int)(alpha * margin);
                        scrollToChapter.setLayoutParams(params);
                        processed = true;
                    }
                    else if (isScrolledToTop && d < 0){
                        // Same as above for the top edge, with the hint anchored to the top.
                        float alpha = -d / maxDistance;
                        if (alpha > 1.0f) alpha = 1.0f;

                        scrollToChapter.setText(prevChapterText);
                        scrollToChapter.setVisibility(View.VISIBLE);
                        scrollToChapter.setAlpha(alpha);

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollToChapter.getLayoutParams();
                        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.bottomMargin = 0;
                        params.topMargin = (int)(alpha * margin);
                        scrollToChapter.setLayoutParams(params);
                        processed = true;
                    }
                    else {
                        // Outside an edge pull the hint stays hidden and the event goes on to the
                        // normal handlers.
                        scrollToChapter.setVisibility(View.GONE);
                    }

                    break;
            }

            return processed;
        }
    }

    void enableScrollMode() {
        // View.OnScrollChangeListener needs API 23, so on older versions scroll mode is not turned
        // on and the reader stays paged.
        if (Build.VERSION.SDK_INT < 23) return;

        isScrollModeEnabled = true;
        rv.setScrollMode(true);

        View.OnScrollChangeListener listener = new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Each web view reports when it is scrolled to the very top. The bottom edge comes
                // from onPageMoved instead.
                isScrolledToTop = scrollY == 0;
            }
        };
        for (WebView view: (ArrayList<WebView>) rv.webViews) {
            view.setOnScrollChangeListener(listener);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // In scroll mode the gesture detector sees each touch first. Edge pulls it consumes never
        // reach rv or the other views.
        if (isScrollModeEnabled) {
            if (scrollModeGestureDetector.onTouchEvent(event)) return true;
        }

        return super.dispatchTouchEvent(event);
    }

    void makeScrollToChapter() {
        // The hint is built only in scroll mode. It is a white, padded box with black text and a
        // 4dp elevation on Lollipop and later, centered horizontally; the gesture detector sets
        // its vertical anchor while the user pulls.
        if (!isScrollModeEnabled) return;

        final DisplayMetrics dm = getResources().getDisplayMetrics();

        scrollToChapter = new TextView(this);
        scrollToChapter.setTextColor(0xff000000);
        scrollToChapter.setVisibility(View.GONE);
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        scrollToChapter.setPadding(padding, padding, padding, padding);
        scrollToChapter.setBackgroundColor(0xffffffff);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scrollToChapter.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollToChapter.setLayoutParams(params);

        ePubView.addView(scrollToChapter);
    }


    /**
     * Both wait-dialog hooks are left empty in this reader.
     */
    @Override
    public void onWaitDialogShown() {

    }

    @Override
    public void onWaitDialogHidden() {

    }
}
