/*
 * Shows a fixed-layout EPUB by building a FixedControl view inside the shared EPUB reader activity
 * and routing its listener callbacks back into this activity. onCreate reads spread, orientation
 * and either a local file path or a bookshelf entity from the intent extras. initFixedLayoutView
 * then works out the book's directory and file name, and makeLayout configures the control,
 * chooses a content provider and adds the controls and menu boxes. Each page move updates the seek
 * bar, page label, stored reading position and bookmark icon, and may start media-overlay
 * playback. The paused, parallelPlaybackSchedulled and isAutoPlaying flags are shared so that a
 * start that cannot happen now is flagged and later performed by onResume or onWaitDialogHidden.
 */
package com.valnotra.android.reader.activities;

import android.content.ClipboardManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.book.epub.SkySetting;
import com.valnotra.android.reader.book.epub.SkyUtility;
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
import com.skytree.epub.FixedControl;
import com.skytree.epub.Highlight;
import com.skytree.epub.HighlightListener;
import com.skytree.epub.Highlights;
import com.skytree.epub.KeyListener;
import com.skytree.epub.MediaOverlayListener;
import com.skytree.epub.PageInformation;
import com.skytree.epub.PageMovedListener;
import com.skytree.epub.PageTransition;
import com.skytree.epub.Parallel;
import com.skytree.epub.SearchListener;
import com.skytree.epub.SearchResult;
import com.skytree.epub.SelectionListener;
import com.skytree.epub.SkyProvider;
import com.skytree.epub.SkyUtterance;
import com.skytree.epub.State;
import com.skytree.epub.StateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import keystore.BookContentProvider;

public class EpubFixedLayoutReaderActivity extends EpubReaderActivity {
    private static final String TAG = EpubFixedLayoutReaderActivity.class.getSimpleName();
    /**
     * Root layout returned by initFixedLayoutView; makeLayout empties it and then stacks fv, the
     * touch-absorbing topView, the controls and the menu boxes in that order.
     */
    public RelativeLayout ePubView;
    /**
     * Created in makeLayout and set to null in onDestroy, which is why many handlers below check
     * it before use.
     */
    public FixedControl fv;
    protected ImageView readerHeaderBarDivider2;
    protected FrameLayout mainContentContainer;
    protected boolean isRotationLocked;
    /**
     * Zero-based page index. It is seeded from the intent or a stored reading position, handed to
     * setStartPageIndex, and then kept current by onPageMoved.
     */
    protected int pagePositionInBook = 0;
    /**
     * Joined with fileName as bookDir + "/" + fileName to form the path passed to setBookPath.
     */
    private String bookDir = "";
    private String fileName = "";
    private RelativeLayout topView;
    /**
     * Only the value 8 is passed to FixedControl as is; makeLayout turns any other value into 4.
     */
    private int mSpread;
    private int mOrientation;
    /**
     * Never reassigned in this class, so the isAutoPlaying updates it guards always run.
     */
    private boolean autoStartPlayingWhenNewPagesLoaded = true;
    /**
     * Mirrors Global.setting.turnPageAutomatically == 1. When it is true, onParallelsEnded moves
     * to the next page.
     */
    private boolean autoMovePageWhenParallesFinished = false;
    /**
     * Controls whether onPageMoved starts playback on its own. The play button clears it on pause
     * and sets it on play or resume, and it is set again once all parallels of a page end.
     */
    private boolean isAutoPlaying = true;
    /**
     * Last parallel reported by onParallelStarted.
     */
    private Parallel currentParallel;

    @Override
    public void onBackPressed() {
        // Back first closes the selection menu and deselects the text, then the highlight menu,
        // then on phones the search field when no search result dialog is visible. A true result
        // from a hide call counts as something closed, and only when nothing was closed does the
        // activity handle back normally.
        boolean prepareForExit = true;
        if (hideMenuBox1()) {
            if (fv != null) {
                fv.deselectAll();
            }
            prepareForExit = false;
        } else if (hideMenuBox2()) {
            prepareForExit = false;
        }
        if (prepareForExit && !ValnotraUtils.isTablet(this) && !isSearchResultDialogVisible()) {
            prepareForExit = !hidePhoneSearchField();
        }
        if (prepareForExit) {
            super.onBackPressed();
        }
    }

    @Override
    void onBack() {
        // On phones, a visible extra header bar means a child fragment is on screen, so back
        // closes that fragment instead of leaving the reader.
        if (!ValnotraUtils.isTablet(this) && readerExtraHeaderBarContainer.getVisibility() == View.VISIBLE) {
            closeChildFragment();
        } else {
            super.onBack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by onWaitDialogHidden and onPageMoved so that playback is only flagged, not
        // started, while the activity is in the background.
        paused = true;

        saveValues();
        if (fv != null) {
            // Only playback that was running and not paused is flagged, so onResume restarts what
            // the user was actually hearing.
            if (fv.isPlayingStarted() && !fv.isPlayingPaused()) {
                parallelPlaybackSchedulled = true;
            }
            fv.stopPlayingParallel();
            // Removes the element tint applied in onParallelStarted, so no half-coloured element
            // remains after stopping.
            fv.restoreElementColor();
            fv.stopCaching();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (parallelPlaybackSchedulled) {
            parallelPlaybackSchedulled = false;
            if (fv != null) {
                // Playback restarts from the first parallel of the page, not from where onPause
                // stopped it.
                fv.playFirstParallel();
            }
        }
        changePlayAndPauseButton();
        // Caching resumes 5000 ms after resume. startCaching checks isFinishing and fv because the
        // activity may be gone or destroyed by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startCaching();
            }
        }, 5000);

    }

    @Override
    public void onDestroy() {
        fv = null;
        super.onDestroy();
    }

    public void startCaching() {
        if (!isFinishing()) {
            if (fv != null) {
                try {
                    // Any exception from the control's caching is swallowed, so a failure here
                    // never reaches the UI thread.
                    fv.startCaching();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void deleteLocalEpubFileCopy() {
        // Deletes the local copy only once; clearing the path stops a second delete and any later
        // use of the removed file.
        if (mBookIntentPath != null) {
            ValnotraFileUtils.deleteFile(mBookIntentPath);
            this.mBookIntentPath = null;
        }
        super.deleteLocalEpubFileCopy();
    }

    // removes the default items from the text selection action mode
    @Override
    public void onActionModeStarted(final ActionMode mode) {
        // Clearing the whole menu also drops items outside group 0, leaving the app's own menu
        // boxes as the only selection UI.
        mode.getMenu().removeGroup(0);
        mode.getMenu().clear();
        super.onActionModeStarted(mode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is logged with wait_dialog_code set to 0 and then swallowed,
        // so the activity does not crash here.
        try {
            Bundle bundle = getIntent().getExtras();
            mSpread = bundle.getInt("spread");
            mOrientation = bundle.getInt("orientation");
            // Local books take their path from "bookname" and their start page from "position" and
            // have no bookItem. initFileUpload runs for local books even when they are not fixed
            // layout.
            if (isLocalBook()) {
                if (isFixedEpub()) {
                    bookItem = null;
                    mBookIntentPath = bundle.getString("bookname");
                    pagePositionInBook = bundle.getInt("position");
                    View v = View.inflate(this, R.layout.activity_book, null);
                    ViewGroup addContainer = (ViewGroup) v.findViewById(R.id.book_content);
                    addContainer.addView(initFixedLayoutView());
                    setContentView(v);
                }
                initFileUpload(mBookIntentPath);
            } else {
                if (isFixedEpub()) {

                    // bookItem must be set before initFixedLayoutView runs, because that method
                    // reads it for titles, ids and the file name.
                    bookItem = (BookshelfEntity) bundle.getSerializable("book");
                    if (bundle.containsKey("reading_position")) {
                        this.serverReadingPosition = (BookshelfEntityReadingPosition) bundle.getSerializable("reading_position");
                    }
                    interactive = bookItem.isInteractive();
                    mBookIntentPath = null;
                    View v = View.inflate(this, R.layout.activity_book, null);
                    ViewGroup addContainer = (ViewGroup) v.findViewById(R.id.book_content);
                    addContainer.addView(initFixedLayoutView());
                    setContentView(v);
                    // The reading timer starts from the book's stored read time, parsed as a long.
                    initReadingTimer(bookItem.getBookNumber(), ValnotraUtils.parseLong(bookItem.getReadTime()));
                }
            }
            showHeaderBarAfterReaderInit();
            showReaderGuideIfNeeded();
        } catch (Exception e) {
            e.getMessage();
            try {
                Crashlytics.setInt("wait_dialog_code", 0);
                Crashlytics.logException(e);
                e.getMessage();
            } catch (Throwable e2) {
                e2.getMessage();
            }
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Marks the instance state as no longer saved once the activity is running again.
        mInstanceIsSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveValues();
    }

    @Override
    void initView() {
        super.initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clears any selection and stops a running search so that neither carries over into the
        // new configuration.
        if (fv != null) {
            fv.deselectAll();
            fv.stopSearch();
        }
    }

    private RelativeLayout initFixedLayoutView() {

        // Builds the root layout, fills the book metadata fields and the book path for either a
        // shelf or a local book, and then calls makeLayout to create the control inside it.
        ePubView = new RelativeLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        ePubView.setLayoutParams(lp);

        // New selections and highlights use yellow until another colour is set.
        currentColor = Color.YELLOW;
        if (!isLocalBook()) {
            // A book whose format has not yet been determined is recorded as fixed-layout EPUB,
            // since it is being opened by this reader.
            if (Constants.EPUB_BOOK_TYPE.NOT_FIGURED_OUT == bookItem.getEpubBookFormat()) {
                updateEpubBookType(bookItem.getBookNumber(), Constants.EPUB_BOOK_TYPE.EPUB_FIXED);
            }
            if (bookItem.getBookAuthors() != null && bookItem.getBookAuthors().length > 0) {
                author = bookItem.getBookAuthors()[0].getName();
            }
            title = bookItem.getBookTitle();
            bookLocalStorageID = bookItem.getBookLocalStorageUUID();
            bookCopyID = bookItem.getBookCopyID();
            bookNumber = bookItem.getBookNumber();

            // Highlights and bookmarks are loaded only for shelf books; local books have no server
            // identity to load them for.
            getBookHighlights();
            getBookBookmarks();
            bookDir = SkySetting.getStorageDirectory() + "/books";
            int bookID = bookItem.getBookID();
            String extension = bookItem.getBookFormat();
            // Encrypted books get the "enc" extension, which makeLayout checks later to choose a
            // content provider that is given the book id.
            if (bookItem.isEncrypted()) {
                extension = "enc";
            }
            // A positive id gives "bf" plus the id zero-padded to eight digits, so bookID 1234
            // encrypted becomes "bf00001234.enc". An id of zero or less falls back to the last
            // path segment of the book's file name.
            if (bookID > 0) {
                fileName = "bf" + String.format(Locale.US, "%08d", bookID) + "." + extension;
            } else {
                fileName = new File(bookItem.getBookFileName()).getName();
            }

            checkBookContainer(this, Preferences.getInstance(this).getCurrentUserId(), fileName, bookItem.getBookCopyID(), bookID, bookItem.getBookTitle(), bookItem.getBookFormat());

            // Comments and bookmarks are enabled only for shelf books with a positive book number.
            commentsAndBookmarksEnabled = bookItem.getBookNumber() > 0;

        } else {
            // Local books get placeholder identifiers, and bookNumber -1 separates them from shelf
            // books in the database calls below.
            commentsAndBookmarksEnabled = false;
            bookLocalStorageID = "";
            bookCopyID = 0;
            bookNumber = -1;
            File f = new File(mBookIntentPath);
            bookDir = f.getParent();
            fileName = f.getName();

            // An empty title falls back to the file name of the local book.
            if (title.length() == 0) {
                title = new String(fileName);
            }
        }
        makeLayout();
        return ePubView;
    }

    @Override
    public void saveValues() {
        // Persists Global.setting, which makeLayout loaded; called from onPause and
        // onSaveInstanceState.
        dbHelper.updateSetting(Global.setting);
    }

    @Override
    public void onWaitDialogShown() {
        // While a wait dialog is shown, active playback is stopped and flagged so that
        // onWaitDialogHidden can restart it.
        if (fv != null) {
            if (fv.isPlayingStarted() && !fv.isPlayingPaused()) {
                parallelPlaybackSchedulled = true;
                fv.stopPlayingParallel();
                changePlayAndPauseButton();
            }
        }
    }

    @Override
    public void onWaitDialogHidden() {
        if (parallelPlaybackSchedulled) {
            // If the activity is paused, the flag is kept so that onResume starts playback
            // instead.
            if (!paused) {
                parallelPlaybackSchedulled = false;
                if (fv != null) {
                    // Skips the restart when playback is already running, so it is not reset to
                    // the first parallel.
                    if (!fv.isPlayingStarted() || fv.isPlayingPaused()) {
                        fv.playFirstParallel();
                        changePlayAndPauseButton();
                    }
                }
            }
        }
    }

    @Override
    protected void applyCachedReadingPosition() {
        // The cached position's chapterIndex is used directly as the page index for fixed layouts.
        pagePositionInBook = cachedReadingPosition.chapterIndex;
    }

    @Override
    protected void applyServerReadingPosition() {
        // A negative server index is ignored, keeping the page index from the intent or the cache.
        if (serverReadingPosition.getChapterIndex() >= 0) {
            pagePositionInBook = serverReadingPosition.getChapterIndex();
        }
    }

    public void makeLayout() {
        // Settings must be loaded before turnPageAutomatically is read on the next line.
        Global.setting = dbHelper.loadSetting();
        autoMovePageWhenParallesFinished = Global.setting.turnPageAutomatically == 1;
        // highlight marker
        Bitmap defaultMarker = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A 100x100 solid yellow bitmap that onDrawHighlightRect stretches over every highlight
        // rectangle.
        Canvas canvas = new Canvas(defaultMarker);
        canvas.drawColor(Color.YELLOW);
        highlightMarker = new BitmapDrawable(getResources(), defaultMarker);

        // The stored position is read and reconciled before fv exists, so pagePositionInBook is
        // settled when setStartPageIndex uses it below.
        cachedReadingPosition = dbHelper.getBookPosition(bookLocalStorageID, bookCopyID, bookNumber);
        handleLatestReadingPosition();

        fv = new FixedControl(this, (8 == mSpread) ? 8 : 4, mOrientation);

        StateDelegate stateDelegate = new StateDelegate();
        fv.setStateListener(stateDelegate);
        fv.setBookPath(bookDir + "/" + fileName);

        // Local books use a SkyProvider with a KeyDelegate. Shelf files ending in "enc" (any case)
        // use a BookContentProvider given the book id, so "bf00001234.enc" gets one. Any other
        // shelf file, including one with no dot, uses the default BookContentProvider.
        ContentProvider ctx = null;
        if (isLocalBook()) {
            SkyProvider cp = new SkyProvider();
            ctx = cp;
            cp.setKeyListener(new KeyDelegate());
        } else {
            if (fileName.contains(".")) {
                String e = fileName.substring(fileName.lastIndexOf(".") + 1);
                if (e.equalsIgnoreCase("enc"))
                    ctx = new BookContentProvider(bookItem.getBookID());
            }
            // default content provider
            if (ctx == null)
                ctx = new BookContentProvider();
        }
        fv.setContentProvider(ctx);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        if (isInteractive()) {
            // Interactive books get a top margin of the header bar height and a bottom margin of
            // the controls height minus its top padding, so the page is not covered by the bars.
            params1.setMargins(0, (int) getResources().getDimension(R.dimen.header_bar_menu_button_height), 0, (int) getResources().getDimension(R.dimen.reader_controls_view_height) - (int) getResources().getDimension(R.dimen.reader_controls_view_top_padding));
        }
        fv.setLayoutParams(params1);

        ClickDelegate clickDelegate = new ClickDelegate();
        fv.setClickListener(clickDelegate);

        PageMovedDelegate pageMovedDelegate = new PageMovedDelegate();
        fv.setPageMovedListener(pageMovedDelegate);

        //  media overlays & search events, highlight text
        fv.setMediaOverlayListener(new MediaOverlayDelegate());
        fv.setSearchListener(new SearchDelegate());
        fv.setSelectionListener(new SelectionDelegate());
        fv.setHighlightListener(new HighlightDelegate());

        fv.setTimeForRendering(500);
        fv.setCurlQuality(0.75);
        fv.setAutoScroll(false);
        fv.setSequenceBasedForMediaOverlay(false);
        fv.isDoublePagedForLandscape();
        fv.setLicenseKey("LICENSE_KEY_PLACEHOLDER");

        fv.setPageTransition(PageTransition.Slide);
        String modelName = SkyUtility.getModelName();

        // Certain device model names and API level 17 switch the control to a software layer.
        if (modelName.toLowerCase().contains("bullhead") ||
                modelName.toLowerCase().contains("hammerhead") ||
                modelName.toLowerCase().contains("nexus 5") ||
                Build.VERSION.SDK_INT == 17) {
            fv.useSoftwareLayer();
        }

        // Interactive books get no navigation area and a very high swipe speed, leaving touches to
        // the book's own content. Other books get a 5% navigation area and normal swipe speed.
        if (isInteractive()) {
            fv.setNavigationAreaWidthRatio(0.0f);
            fv.setSwipeSpeedForPageTransition(1000.0f);
        } else {
            fv.setNavigationAreaWidthRatio(0.05f);
            fv.setSwipeSpeedForPageTransition(0.6f);
        }

        fv.changeBackgroundColor(Color.WHITE);
        fv.changeWindowColor(Color.LTGRAY);
        fv.webView.getSettings().setDomStorageEnabled(true);
        // Emptying the root first keeps a repeated makeLayout call from stacking a second control.
        ePubView.removeAllViews();
        ePubView.addView(fv);

        fv.setStartPageIndex(pagePositionInBook);
        fv.setImmersiveMode(true);

        topView = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        topView.setLayoutParams(params);
        // The overlay starts hidden and consumes every touch that reaches it, blocking the page
        // whenever it is made visible.
        topView.setVisibility(View.INVISIBLE);
        topView.setVisibility(View.GONE);
        topView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ePubView.addView(topView);

        fv.setRotationLocked(false);

        // 하단  Control
        makeControls(ePubView);
        makeBoxes();

        fv.deselectAll();
    }



    @Override
    protected void makeControls(ViewGroup c) {
        super.makeControls(c);
        enableControls();
        // While dragging, only the page label follows the thumb; the control jumps to the page
        // only when the touch is released.
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int index = seekBar.getProgress();
                if (fv != null) {
                    fv.gotoPage(index);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean isFromUser) {
                if (isFromUser) {
                    // The seek bar max is pageCount - 1, so getMax() + 1 is the page count. With
                    // 200 pages the max is 199, and dragging to 49 labels page 50 of 200.
                    setIndexLabelsText(value, seekBar.getMax() + 1);
                }
            }
        });
    }

    @Override
    protected void onTurnPageLeftBtnClick() {
        if (null != fv) {
            fv.gotoPrevPage();
        }
    }

    @Override
    protected void onTurnPageRightBtnClick() {
        if (null != fv) {
            fv.gotoNextPage();
        }
    }

    @Override
    protected void onBookmarkButtonClick() {
        // The bookmark targets the current page, with chapterIndex set to pageIndex + 1, so page
        // index 9 is stored as chapter 10.
        PageInformation currentPageInfo = new PageInformation();
        currentPageInfo.bookCode = getBookNumber();  // it is important!!!
        currentPageInfo.pageIndex = pagePositionInBook;
        currentPageInfo.chapterIndex = currentPageInfo.pageIndex + 1;
        currentPageInfo.chapterTitle = ValnotraUtils.getStringClone(getBookTitle());

        // toggleBookmarkPDF flips the state and returns a code. Querying isBookmarkedPDF
        // afterwards shows whether the toggle added or removed the bookmark, and that decides the
        // icon and which server call gets the code.
        int code = dbHelper.toggleBookmarkPDF(currentPageInfo);
        if (dbHelper.isBookmarkedPDF(currentPageInfo)) {
            setSelectedBookmark();
            createReaderBookmark(code, currentPageInfo);
        } else {
            setNormalBookmark();
            deleteReaderBookmark(code, currentPageInfo);
        }
    }

    @Override
    protected void onAudioPlayControlBtnClick() {
        if (null != fv) {
            // A single button covers three cases: not started plays from the first parallel,
            // paused resumes, and playing pauses. isAutoPlaying follows this choice, so a later
            // page move respects it.
            if (!fv.isPlayingStarted()) {
                fv.playFirstParallel();
                if (autoStartPlayingWhenNewPagesLoaded) {
                    isAutoPlaying = true;
                }
            } else if (fv.isPlayingPaused()) {
                fv.resumePlayingParallel();
                if (autoStartPlayingWhenNewPagesLoaded) {
                    isAutoPlaying = true;
                }
            } else {
                fv.pausePlayingParallel();
                if (autoStartPlayingWhenNewPagesLoaded) {
                    isAutoPlaying = false;
                }
            }
        }
        changePlayAndPauseButton();
    }

    @Override
    protected void makeMenuBoxListener() {
        // menuBox1 serves a fresh selection with highlight, copy and cancel, while menuBox2 serves
        // an existing highlight with comment, share and remove. removeMenuBox2ClickView is added
        // last, so it sits above both boxes.
        ePubView.addView(menuBox1);
        ePubView.addView(menuBox2);
        ePubView.addView(removeMenuBox2ClickView);
        if (highlightMenuBtn != null) {
            highlightMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMenuBox1();
                    //Add Highlight
                    if (fv != null) {
                        // Turns the selection into a highlight in the current colour.
                        // currentHighlight, set in selectionEnded, is then wrapped, given an empty
                        // note and sent to the server, and menuBox2 opens so a comment can follow.
                        fv.makeSelectionHighlight(currentColor);
                    }

                    CustomHighlight ch = new CustomHighlight(currentHighlight);
                    setHighlightNote(ch, "");
                    createReaderHighlight(ch);
                    showMenuBox2();
                }
            });
        }

        copyMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenuBox1();
                if (fv != null) {
                    fv.deselectAll();
                }
                // Copies the text of the selection captured in selectionEnded, after deselecting
                // it on screen.
                ClipboardManager ClipMan = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipMan.setText(currentHighlight.text);
                ValnotraUtils.showToastMessage(getString(R.string.copied_to_clipboard), EpubFixedLayoutReaderActivity.this);
            }
        });
        cancelMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenuBox1();
                if (fv != null) {
                    fv.deselectAll();
                }
            }
        });

        commentMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenuBox2();
                CustomHighlight ch = new CustomHighlight(currentHighlight);
                AddCommentFragment fragment = AddCommentFragment.newInstance(ch, bookItem.getBookTitle());
                // The comment editor is added over the book content and put on the back stack, so
                // back removes it again.
                getSupportFragmentManager().beginTransaction().add(R.id.book_content, fragment, "addcommentfragment")
                        .addToBackStack("addcommentfragment").commit();
                // Tablets hide the header bar while the editor is open; phones show the reader
                // header bar instead.
                if (ValnotraUtils.isTablet(EpubFixedLayoutReaderActivity.this)) {
                    hideHeaderBar();
                } else {
                    showHeaderBar();
                    showReaderHeaderBar(401);
                    setReaderExtraBarTitle(102);
                }
            }
        });

        shareMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenuBox2();
                CustomHighlight ch = new CustomHighlight(currentHighlight);
                getQuoteUrlFromReaderHighlight(ch);
            }
        });

        removeMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenuBox2();
                CustomHighlight ch = new CustomHighlight(currentHighlight);
                // remove highlight here
                if (fv != null) {
                    // Removal happens in four steps: it goes from the view first, then the local
                    // database code is looked up, the local row is marked deleted, and the server
                    // is told last.
                    fv.deleteHighlight(ch);
                }
                ch.colID = dbHelper.getEpubHighlightCode(ch);
                dbHelper.markHighlightAsDeletedByCode(ch.colID);

                deleteReaderHighlight(ch);
            }
        });
    }

    @Override
    public void setHighlightNote(CustomHighlight hl, String note) {
        super.setHighlightNote(hl, note);
        // A transparent colour is replaced by currentColor before the note is pushed to the view.
        if (hl.color == Color.TRANSPARENT) {
            hl.color = currentColor;
        }
        changeHighlightNote(hl, note);
    }

    public void applyReaderSettings(int turnPageAutomatically) {
        Global.setting.turnPageAutomatically = turnPageAutomatically;
        // Only the value 1 turns on automatic page turning after playback; any other value turns
        // it off.
        autoMovePageWhenParallesFinished = 1 == Global.setting.turnPageAutomatically;
    }

    public void changeHighlightNote(CustomHighlight hl, String text) {
        if (fv != null) {
            fv.changeHighlightNote(hl, text);
        }
    }

    public int getPagePositionInBook() {
        return pagePositionInBook;
    }

    public void setIndexLabelsText(int index, int numberOfPages) {
        // An index of -1 or a page count of -1 or 0 counts as unknown, which clears the label and
        // resets the seek bar. Index 0 of 120 pages formats the label with 1 and 120.
        if (index != -1 && numberOfPages != -1 && numberOfPages != 0) {
            String pageIndexTextLeft = getString(R.string.page_index_of_text, (index + 1), numberOfPages);
            String pageIndexTextRight = getString(R.string.page_index_of_text, (index + 2), numberOfPages);

            mPageNumberView.setText(pageIndexTextLeft);
        } else {
            mPageNumberView.setText("");
            pageSeekBar.setProgress(0);
        }
    }

    public void cancelSearch() {
        // Clears the collected results only; a search running in fv is not stopped here.
        arrSearchResult.clear();
    }

    private void changePlayAndPauseButton() {
        if (fv != null) {
            // Passes false only while playback is running and not paused, and true in every other
            // case. It does nothing while fv is null.
            if (fv.isPlayingStarted() && !fv.isPlayingPaused()) {
                changePlayAndPauseButton(false);
            } else {
                changePlayAndPauseButton(true);
            }
        }
    }

    @Override
    protected CustomHighlights getHighlightsFromReader() {
        // Highlights reach the control per chapter from the database through HighlightDelegate
        // instead.
        return null;
    }

    class MediaOverlayDelegate implements MediaOverlayListener {
        @Override
        public void onParallelStarted(Parallel parallel) {
            // Tints the element of the playing parallel half-transparent yellow until
            // onParallelEnded restores it.
            fv.changeElementColor("rgba(255, 255, 0, 0.5)", parallel.hash, parallel.pageIndex);
            currentParallel = parallel;
            changePlayAndPauseButton();
        }

        @Override
        public void onSynthesisToFileRequested(SkyUtterance skyUtterance) {

        }

        @Override
        public String postProcessText(String originalText) {
            return originalText;
        }

        @Override
        public void onParallelEnded(Parallel parallel) {
            fv.restoreElementColor();
        }

        @Override
        public void onParallelsEnded() {
            fv.restoreElementColor();
            // Once a page's parallels all finish, auto play is re-enabled. When the setting allows
            // it, the next page is opened and its onPageMoved starts playback again.
            if (autoStartPlayingWhenNewPagesLoaded) {
                isAutoPlaying = true;
            }
            if (autoMovePageWhenParallesFinished) {
                fv.gotoNextPage();
            }
        }

        @Override
        public ArrayList<Parallel> makeParallelsForTTS(int chapterIndex, String hrefHTML) {
            // Returning null supplies no text-to-speech parallels.
            return null;
        }
    }

    class SearchDelegate implements SearchListener {

        @Override
        public void onKeySearched(SearchResult searchResult) {
            // Every hit is passed on with code 0, each chapter end with hits with code 1, and the
            // final result with code 2.
            addSearchResult(searchResult, 0);
        }

        @Override
        public void onSearchFinishedForChapter(SearchResult searchResult) {
            // Chapters without hits continue the search at once; a chapter with hits pauses the
            // search after reporting them.
            if (searchResult.numberOfSearchedInChapter == 0) {
                fv.searchMore();
            } else {
                addSearchResult(searchResult, 1);
                fv.pauseSearch();
            }
        }

        @Override
        public void onSearchFinished(SearchResult searchResult) {
            addSearchResult(searchResult, 2);
        }
    }

    class HighlightDelegate implements HighlightListener {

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
        public void onHighlightHit(Highlight highlight, int i, int i1, Rect rect, Rect rect1) {
            // Highlight taps are ignored until the async timer's interval has elapsed, so quick
            // repeated hits do not reopen the menu.
            if (mAsyncTimer.isIntervalElapsed()) {
                currentHighlight = highlight;
                showMenuBox2(rect, rect1);
            }
        }

        @Override
        public Highlights getHighlightsForChapter(int index) {
            // Highlights are read from the database by book number and chapter index.
            return dbHelper.fetchHighlightsForChapter(bookNumber, index);
        }

        @Override
        public Rect getNoteIconRect(int i, int i1) {
            // An empty rectangle gives note icons no area.
            return new Rect(0, 0, 0, 0);
        }

        @Override
        public void onDrawHighlightRect(Canvas canvas, Highlight highlight, Rect rect) {
            // The same yellow marker drawable is re-bounded and drawn for each highlight
            // rectangle.
            Drawable d = highlightMarker;
            d.setBounds(rect);
            d.draw(canvas);
        }

        @Override
        public void onDrawCaret(Canvas canvas, Caret caret) {
            if (caret == null) return;
            // The start caret uses its left edge and the end caret its right edge, so an end caret
            // at x 200 with width 12 draws its handle at 212.
            int x = caret.isFirst ? caret.x : caret.x + caret.width;
            int y = caret.y;
            drawSelectionHandler(canvas, x, y, caret.height);
        }

        @Override
        public void onNoteIconHit(Highlight highlight) {

        }

        @Override
        public Bitmap getNoteIconBitmapForColor(int white, int height) {
            return null;
        }
    }

    class SelectionDelegate implements SelectionListener {

        @Override
        public void selectionStarted(Highlight highlight, Rect rect, Rect rect1) {
            // The selection menu stays hidden while a selection is being started or dragged.
            hideMenuBox1();
        }

        @Override
        public void selectionChanged(Highlight highlight, Rect rect, Rect rect1) {
            hideMenuBox1();
        }

        @Override
        public void selectionEnded(Highlight highlight, Rect rect, Rect rect1) {
            // The finished selection is kept with the current colour and book number, ready for
            // the highlight, copy or comment actions of menuBox1.
            currentHighlight = highlight;
            currentHighlight.color = currentColor;
            currentHighlight.bookCode = bookNumber;
            showMenuBox1(rect, rect1);
        }

        @Override
        public void selectionCancelled() {
            hideMenuBox1();
        }
    }

    class ClickDelegate implements ClickListener {

        @Override
        public void onClick(int x, int y) {
            // Taps toggle fullscreen only for non-interactive books; interactive books keep taps
            // for their content.
            if (!isInteractive()) {
                toggleFullscreen();
            }
        }

        @Override
        public void onIFrameClicked(int x, int y, String url) {

        }

        @Override
        public void onAudioClicked(int x, int y, String url) {

        }

        @Override
        public void onVideoClicked(int x, int y, String url) {

        }

        @Override
        public void onImageClicked(int x, int y, String url) {

        }

        @Override
        public void onLinkClicked(int x, int y, String url) {
            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("www")) {
                WebLinkHandler.openWebLink(EpubFixedLayoutReaderActivity.this, url);
            }
        }

        @Override
        public boolean ignoreLink(int x, int y, String url) {
            return false;
        }

        @Override
        public void onLinkForLinearNoClicked(int x, int y, String url) {

        }
    }

    class PageMovedDelegate implements PageMovedListener {

        @Override
        public void onFailedToMove(boolean isForward) {
        }

        @Override
        public void onChapterLoaded(int index) {
        }

        @Override
        public void onPageMoved(PageInformation pi) {
            // Every step is wrapped so that a failure is logged with wait_dialog_code 0 instead of
            // breaking page navigation.
            try {
                Object[] propArray = {pi.chapterTitle, pi.chapterIndex, pi.pageIndex, pi.numberOfPagesInChapter, pi.pagePositionInBook};
                // The max is the last page index, so the progress matches pi.pageIndex directly.
                pageSeekBar.setMax(fv.getPageCount() - 1);
                pageSeekBar.setProgress(pi.pageIndex);
                setIndexLabelsText(pi.pageIndex, fv.getPageCount());
                pagePositionInBook = pi.pageIndex;
                // 가령 19 페이지/총 384페이지, 즉 인덱스로 (18/383)이면 4.7%의 progress로, dbHelper에 깊히 저장..
                double pagePortion = 100.0 * pagePositionInBook / fv.getPageCount();

                // The percentage is 100 * index / pageCount, so index 9 of 200 pages stores 4.5.
                // It runs from 0 up to just below 100.
                dbHelper.updateBookPosition(EpubFixedLayoutReaderActivity.this, bookLocalStorageID, bookCopyID, bookNumber, pagePositionInBook, 0, pagePortion);
                updateReadingPosition(pagePositionInBook, 0, pagePortion);
                if (!isLocalBook()) {
                    // The bookmark icon is refreshed only for shelf books, using the same book
                    // code as onBookmarkButtonClick.
                    pi.bookCode = getBookNumber();
                    if (dbHelper.isBookmarkedPDF(pi)) {
                        setSelectedBookmark();
                    } else {
                        setNormalBookmark();
                    }
                }
                // Playback only auto-starts while isAutoPlaying holds, so a page turn after the
                // user paused stays silent. While the activity is paused or the wait dialog is up,
                // the start is only flagged, and onResume or onWaitDialogHidden performs it later.
                if (fv.isMediaOverlayAvailable()) {
                    showMediaControls();
                    if (isAutoPlaying) {
                        if (paused || isWaitDialogDisplayed()) {
                            parallelPlaybackSchedulled = true;
                        } else {
                            parallelPlaybackSchedulled = false;
                            fv.playFirstParallel();
                        }
                    }
                } else {
                    hideMediaControls();
                }
            } catch (Throwable t) {
                t.getMessage();
                try {
                    Crashlytics.setInt("wait_dialog_code", 0);
                    Crashlytics.logException(t);
                    t.getMessage();
                } catch (Throwable e2) {
                    e2.getMessage();
                }
            }
        }
    }

    class StateDelegate implements StateListener {

        @Override
        public void onStateChanged(State state) {
            // Loading, rotating and busy states each show the wait dialog with their own code
            // unless one is already showing, and the normal state hides it.
            if (state == State.LOADING) {
                if (!isWaitDialogDisplayed()) {
                    showEpubWaitDialog(1111, false);
                }
            } else if (state == State.ROTATING) {
                if (!isWaitDialogDisplayed()) {
                    showEpubWaitDialog(1112, false);
                }
            } else if (state == State.BUSY) {
                if (!isWaitDialogDisplayed()) {
                    showEpubWaitDialog(1113, false);
                }
            } else if (state == State.NORMAL) {
                hideEpubWaitDialog();
            }
        }
    }

    class KeyDelegate implements KeyListener {

        @Override
        public Book getBook() {
            // Returns the book currently loaded in the control; this delegate is attached only to
            // the SkyProvider used for local books.
            return fv.getBook();
        }

        @Override
        public String getKeyForEncryptedData(String hash, String uri, String uuidStr) {
            return "";
        }
    }

}
