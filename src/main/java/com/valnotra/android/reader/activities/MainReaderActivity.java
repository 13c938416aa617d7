/*
 * Supplies the shared screen logic that each concrete book reader extends. It reads the book type
 * from the launching intent and wires event-bus listeners for uploads, reading time, reading
 * position, highlights and app updates. It also builds the header bars, search panels, tablet
 * sliding menus or phone fragments, bottom controls and text-selection popups. Reading time is
 * counted by a one-second timer whose ticks run on the main thread and are reported about once a
 * minute; server responses subtract whatever was confirmed. View fields such as the header
 * containers and search fields are assigned by subclasses and must be set before initView and the
 * header, search and menu methods run. Listeners registered in onCreate are released in onDestroy,
 * and the app-update listener is held only between onResume and onPause.
 */
package com.valnotra.android.reader.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.book.epub.SkyUtility;
import com.valnotra.android.reader.book.main.ContentTableDlg;
import com.valnotra.android.reader.book.main.ContentTableFragmentPhone;
import com.valnotra.android.reader.book.main.CustomHighlight;
import com.valnotra.android.reader.book.main.CustomHighlights;
import com.valnotra.android.reader.book.main.CustomSearchResult;
import com.valnotra.android.reader.book.main.LeftFragment;
import com.valnotra.android.reader.book.main.LeftFragmentPhone;
import com.valnotra.android.reader.book.main.RightFragment;
import com.valnotra.android.reader.book.main.RightFragmentPhone;
import com.valnotra.android.reader.book.main.SkyBox;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.ActivityPauseEvent;
import com.valnotra.android.reader.bus.events.DBHelperInitializedEvent;
import com.valnotra.android.reader.bus.events.UpdateBookmarksHighlightsCountsEvent;
import com.valnotra.android.reader.bus.events.UploadBookRequestEvent;
import com.valnotra.android.reader.bus.events.requests.BookUploadHandlerReadyEvent;
import com.valnotra.android.reader.bus.events.requests.GetAppUpdateInformationRequestEvent;
import com.valnotra.android.reader.bus.events.requests.reader.CachedReadTimeUploadedEvent;
import com.valnotra.android.reader.bus.events.requests.reader.CreateHighlightRequestEvent;
import com.valnotra.android.reader.bus.events.requests.reader.DeleteHighlightRequestEvent;
import com.valnotra.android.reader.bus.events.requests.reader.TrackTimeRequestEvent;
import com.valnotra.android.reader.bus.events.requests.reader.UpdateBookReadingPositionEvent;
import com.valnotra.android.reader.bus.events.requests.reader.UpdateHighlightRequestEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.db.structure.BookCachedReadingPosition;
import com.valnotra.android.reader.db.structure.CachedDataTable;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.dialogs.ReaderSettingsDialog_;
import com.valnotra.android.reader.model.request.bookshelf.BaseRequestEntity;
import com.valnotra.android.reader.model.request.reader.CreateEpubBookmarkRequestEntity;
import com.valnotra.android.reader.model.request.reader.CreatePDFBookmarkRequestEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntityReadingPosition;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.model.response.reader.BookHighlight;
import com.valnotra.android.reader.model.response.reader.Bookmark;
import com.valnotra.android.reader.network.BookUploadHandler;
import com.valnotra.android.reader.notifications.ValnotraNetworkReceiver_;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.AsynchronousOperationDelayTimer;
import com.valnotra.android.reader.utils.ValnoTraCrypto;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.MenuInstanceHolder;
import com.valnotra.android.reader.views.ReadingPositionSeekBar;
import com.valnotra.android.reader.views.reader.ValnotraEditText;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.skytree.epub.PageInformation;
import com.skytree.epub.Setting;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.squareup.otto.Subscribe;

/**
 * Subclasses must supply page turning, narration control, highlight lookup and the cached and
 * server reading-position appliers; the bookType field decides which casts to the PDF and EPUB
 * subclasses are made below.
 */
public abstract class MainReaderActivity extends BaseActivity {
    private static final String TAG = MainReaderActivity.class.getSimpleName();

    /**
     * Set once in onCreate from the "booktype" intent extra; every isPDF, isEpub, isLocalBook and
     * isOther check reads it.
     */
    protected Constants.BOOK_TYPE bookType;

    protected GothamFontButton audioPlayControlBtn;
    protected String userID;
    protected ValnoTraDBHelper dbHelper;

    /**
     * bookNumber filters every bus response so events for other books are ignored; it also keys
     * read time, highlights, bookmarks and reading position.
     */
    protected int bookCopyID, bookNumber;
    /**
     * Holds a path whose upload had to wait because the database helper did not exist yet;
     * onDBHelperInitializedListener consumes it and clears it.
     */
    protected String bookLocalStorageID, mBookIntentPath, mBookToUploadFilePath = null;
    
    /**
     * Created on the main thread, so runnables posted here, including the reading-timer ticks and
     * delayed upload requests, run on the UI thread.
     */
    protected Handler mHandler = new Handler();

    /**
     * An upload request built while BookUploadHandler was not ready; the handler-ready listener
     * posts it once and sets this back to null.
     */
    protected UploadBookRequestEvent.Request mDelayedRequest = null;
    protected Object onUploadBookHandlerReadyListener;
    protected Object onDBHelperInitializedListener;
    protected Object onUploadBookResponseListener;
    protected LinearLayout layoutSearch, layoutSearchPhone;
    protected ImageView settingsButtonDivider;
    protected ValnotraEditText headerReaderSearchField, phoneSearchField;
    protected Button mSearchForwardWardButton, mSearchBackWardButton;
    
    protected RightFragment mRightFrag = null;
    protected LeftFragment mLeftFrag = null;
    protected Button commentMenuBtn, shareMenuBtn, removeMenuBtn, highlightMenuBtn, copyMenuBtn, cancelMenuBtn;
    protected Button bookmarkButton;
    protected Button buttonBookmark;
    protected SkyBox menuBox1, menuBox2;
    protected View removeMenuBox2ClickView;
    /**
     * When false, the Highlight button and the bookmark button are not created and menu box 1 uses
     * its narrow width and margins.
     */
    protected boolean commentsAndBookmarksEnabled = true;
    protected boolean isMenuBox1Shown, isMenuBox2Shown;
    /**
     * Read by enableControls: the page-turn buttons appear only for a fixed-layout EPUB with this
     * set.
     */
    protected boolean interactive = false;
    
    /**
     * The phone search-results fragment; showSearchResult reuses it while it exists, and
     * cancelSearchReader closes it and resets this to null.
     */
    public LeftFragmentPhone mSearchResultFrag = null;
    
    protected String title = "";
    protected String author = "";
    
    /**
     * Ticks since the last minute check; the timer task resets it to 0 and then increments it, so
     * it runs 1 to 60 between reports.
     */
    private int count = 0;
    
    /**
     * Whole seconds of reading for this book, seeded by initReadingTimer and increased by one per
     * timer tick.
     */
    private long totalReadTime = 0;

    /**
     * Becomes true only after initReadingTimer has created the Timer, so onResume and onPause do
     * not touch a timer that does not exist.
     */
    private boolean readingTimerInitiated = false; 

    private Timer readingTimer;
    private TimerTask timerTask;
    
    /**
     * Used as a gate before phone fragments and dialogs are added; when isIntervalElapsed returns
     * false the request is dropped.
     */
    protected AsynchronousOperationDelayTimer mAsyncTimer = new AsynchronousOperationDelayTimer();
    
    protected ExtendedWaitDialogWrapper waitDialog;

    // This variable keeps track of the value of the reading time recently accumulated (since the last tracking was made)
    // This is used to eliminate the situation where the tracking is running while the new accumulation is getting bigger.
    private long readTimeToBeSent;

    private Object trackTimeResponseListener;
    private Object cachedReadTimeUploadedEventListener;
    protected Object onUpdateBookReadingPositionResponseListener;
    protected Object onCreateHighlightResponseListener;
    protected Object onUpdateHighlightResponseListener;
    protected Object onDeleteHighlightResponseListener;
    
    private Object getAppUpdateInformationResponseListener;
    /**
     * Created in onCreate with a null argument; onResume, onPostResume and the response listener
     * all use this one instance.
     */
    private GetAppUpdateInformationRequestEvent getAppUpdateInformationRequest;
    
    protected RelativeLayout readerExtraHeaderBarContainer;
    protected GothamFontTextView readerExtraBarTitle;
    protected LinearLayout readerMainHeaderBarContainer;
    protected RelativeLayout mReaderHeaderbar;
    protected TextView mPageNumberView, pagesLeftView;
    protected ReadingPositionSeekBar pageSeekBar;
    
    protected SlidingMenu leftSlidingMenu, rightSlidingMenu;
    protected SlidingActivityHelper leftSlidingMenuHelper, rightSlidingMenuHelper;
    
    protected MenuInstanceHolder leftMenuInstanceHolder, rightMenuInstanceHolder;
    
    
    protected LinearLayout searchResultsPanelBorder;
    
    protected Button settingsButton;
    
    private Button turnPageLeftBtn, turnPageRightBtn;
    
    public boolean isInteractive() {
        return interactive;
    }
    
    public boolean isOther() {
        return bookType == Constants.BOOK_TYPE.OTHER;
    }
    
    /**
     * Both bookshelf and local PDFs count as PDF; the code casts this to PdfReaderActivity
     * whenever this returns true.
     */
    public boolean isPDF() {
        return bookType == Constants.BOOK_TYPE.PDF_FROM_BOOKSHELF || bookType == Constants.BOOK_TYPE.PDF_LOCAL;
    }
    
    /**
     * True for the four EPUB types, fixed and reflowable, whether local or from the bookshelf.
     */
    public boolean isEpub() {
        return isFixedEpub() || isReflowableEpub();
    }
    
    public boolean isReflowableEpub() {
        return bookType == Constants.BOOK_TYPE.EPUB_REFLOWABLE_LOCAL || bookType == Constants.BOOK_TYPE.EPUB_REFLOWABLE_FROM_BOOKSHELF;
    }
    
    public boolean isFixedEpub() {
        return bookType == Constants.BOOK_TYPE.EPUB_FIXED_LOCAL || bookType == Constants.BOOK_TYPE.EPUB_FIXED_FROM_BOOKSHELF;
    }
    
    /**
     * Local types are the three LOCAL EPUB and PDF values; OTHER and the bookshelf types are not
     * local.
     */
    public boolean isLocalBook() {
        return bookType == Constants.BOOK_TYPE.EPUB_FIXED_LOCAL || bookType == Constants.BOOK_TYPE.EPUB_REFLOWABLE_LOCAL || bookType == Constants.BOOK_TYPE.PDF_LOCAL;
    }
    
    public Constants.BOOK_TYPE getBookType() {
        return bookType;
    }
    
    /**
     * Non-OTHER books start the reading timer with book number 0 and zero time, while OTHER files
     * only show an upload wait dialog because they are being imported, not read.
     */
    protected void initFileUpload(String filePath) {    
        
        if (!this.isOther()) {
            initReadingTimer(0, 0); 
        }
        else {
            waitDialog = ValnotraUtils.getUploadDialog(this, 1108);
            waitDialog.show();
        }
        
        // The upload goes ahead now only if the database helper singleton exists; otherwise the
        // path is parked until DBHelperInitializedEvent arrives.
        if (ValnoTraDBHelper.getInstance() != null) {
            // An OTHER file cannot be imported offline, so the user is told and the activity
            // closes; a readable book still uploads in the background.
            if (isOther() && !(HttpUtils.isNetworkAvailable(this))) {
                Toast.makeText(this, "No Internet connection. Cannot upload the file.", Toast.LENGTH_LONG).show();
                this.finish();
            }
            else {
                uploadBookFromStorage(filePath);
            }
        }
        else {
            // A copy of the path is stored; the DB-ready listener clones it again, clears the
            // field and then uploads.
            this.mBookToUploadFilePath = new String(filePath);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // The user ID is read before any upload, since isImportedBook and the upload request both
        // depend on it.
        userID = Preferences.getInstance(this).getCurrentUserId();
        
        ValnotraUtils.initSettings(this);
        Setting.prepare();
        
        this.dbHelper = ValnoTraDBHelper.getInstance();

        // Posts the parked upload one second after the handler reports ready, wrapping it in a new
        // Request built from the stored one.
        this.onUploadBookHandlerReadyListener = new Object() {
            @Subscribe
            public void onUploadBookHandlerReady(BookUploadHandlerReadyEvent event) {
                if (mDelayedRequest != null) {
                    // Post upload request with 1 second delay
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the runnable: if a second ready event queued
                            // another runnable within the second, only the first one posts,
                            // because it clears the field.
                            if (mDelayedRequest != null) {
                                BusProvider.getInstance().post(new UploadBookRequestEvent.Request(mDelayedRequest));
                                mDelayedRequest = null;
                            }
                        }
                    }, 1000L);
                }
            }
        };

        // Completes an upload that initFileUpload deferred while the database helper was missing;
        // clearing the field first keeps a repeated event from uploading twice.
        this.onDBHelperInitializedListener = new Object() {
            @Subscribe
            public void onDBHelperInitialized(DBHelperInitializedEvent event) {
                if (mBookToUploadFilePath != null) {
                    String path = ValnotraUtils.getStringClone(mBookToUploadFilePath);
                    mBookToUploadFilePath = null;
                    
                    uploadBookFromStorage(path);
                }
            }
        };
        
        // Adjusts read-time counters when the server answers a minute report sent by the reading
        // timer.
        this.trackTimeResponseListener = new Object() {
            @Subscribe
            public void onTrackTimeResponse(TrackTimeRequestEvent.Response response) {
                // Responses flagged as cached data are ignored here and responses for other books
                // are ignored below, so only this book's live timer report changes the counters.
                if (response.cachedData) {
                    return;
                }
                
                if (bookNumber != response.bookNumber) {
                    return;
                }
                
                // Locked on the activity, like the timer's send step and the cached-upload
                // listener, so readTimeToBeSent is not changed by two of them at once.
                synchronized (MainReaderActivity.this) {
                    // Success subtracts only the confirmed seconds and keeps those counted after
                    // sending: for example 60 sent and 5 more ticked meanwhile leaves 65 - 60 = 5.
                    // The cached value in the database is zeroed.
                    if (response.success) {
                        readTimeToBeSent -= response.time;
                        dbHelper.updateCachedReadTime(bookNumber, 0);
                    }
                    else {
                        // On failure the reported seconds are stored as cached read time, narrowed
                        // to int, and readTimeToBeSent keeps its value so the next report includes
                        // them again.
                        dbHelper.updateCachedReadTime(bookNumber, (int)response.time);
                    }
                    // The database total is refreshed whether or not the report succeeded, since
                    // totalReadTime counts local ticks, not confirmed time.
                    dbHelper.updateBookReadTime(bookNumber, (int)totalReadTime);
                    
                    // Update the read time of this book in every book list of the bookshelf
                    BookshelfPresenter presenter = BookshelfPresenter.getInstance();
                    // Read time is stored as whole seconds truncated to int. The same book may sit
                    // in several of these lists and each copy is updated. presenter.onDeviceBookFilter
                    // must not be null, and every item is cast to BookshelfEntity, so a list
                    // holding anything else throws ClassCastException.
                    int readTime = (int) totalReadTime;
                    List<List> bookLists = new ArrayList<>();
                    bookLists.add(presenter.cloudBooks);
                    bookLists.add(presenter.onDeviceBookFilter.allBooks);
                    bookLists.add(presenter.lastReadCloudBooks);
                    bookLists.add(presenter.onDeviceBooks);
                    for (List books : bookLists) {
                        if (books != null) {
                            for (Object item : books) {
                                BookshelfResponseEntity entity = (BookshelfEntity) item;
                                if (entity.getBookNumber() == bookNumber) {
                                    entity.setReadTime(String.valueOf(readTime));
                                }
                            }
                        }
                    }
                }
            }
        };

        // Cached read time that was uploaded elsewhere is subtracted from the pending amount,
        // because initReadingTimer seeded readTimeToBeSent from that cache.
        this.cachedReadTimeUploadedEventListener = new Object() {
            @Subscribe
            public void onCachedReadTimeUploadedEvent(CachedReadTimeUploadedEvent event) {
                if (bookNumber == event.bookNumber) {
                    synchronized (MainReaderActivity.this) {
                        readTimeToBeSent -= event.time;
                    }
                }
            }
        };
        
        // Clears the in-progress flag so updateReadingPosition can send the next position; only a
        // response for this book number clears it.
        this.onUpdateBookReadingPositionResponseListener = new Object() {
            @Subscribe
            public void onUpdateBookReadingResponse(UpdateBookReadingPositionEvent.Response response) {
                if (getBookNumber() == response.bookNumber) {
                    updateBookReadingPositionInProgress = false;
                }
            }
        };
        
        // Only a successful response to a request this activity instance sent for this book is
        // written back, so the local row gets the server's version of the highlight.
        this.onCreateHighlightResponseListener = new Object() {
            @Subscribe
            public void onCreateHighlightResponse(CreateHighlightRequestEvent.Response response) {
                if (getBookNumber() == response.bookNumber) {
                    if (response.sender == MainReaderActivity.this) {
                        if (response.success) {
                            dbHelper.updateHighlight(response.highlight);
                        }
                    }
                }
            }
        };
        
        // The update and delete responses are subscribed with empty bodies and have no effect on
        // state.
        this.onUpdateHighlightResponseListener = new Object() {
            @Subscribe
            public void onUpdateHighlightResponse(UpdateHighlightRequestEvent.Response response) {
            }
        };
        
        this.onDeleteHighlightResponseListener = new Object() {
            @Subscribe
            public void onUpdateHighlightResponse(DeleteHighlightRequestEvent.Response response) {
            }
        };
        
        // All of these stay registered until onDestroy; the upload response listener is registered
        // separately in initView.
        BusProvider.getInstance().register(this.onUploadBookHandlerReadyListener);
        BusProvider.getInstance().register(this.onDBHelperInitializedListener);
        BusProvider.getInstance().register(this.trackTimeResponseListener);
        BusProvider.getInstance().register(this.cachedReadTimeUploadedEventListener);
        BusProvider.getInstance().register(this.onUpdateBookReadingPositionResponseListener);
        BusProvider.getInstance().register(this.onCreateHighlightResponseListener);
        BusProvider.getInstance().register(this.onUpdateHighlightResponseListener);
        BusProvider.getInstance().register(this.onDeleteHighlightResponseListener);
        
        // Registered in onResume and unregistered in onPause, so it only hears responses while the
        // screen is in the foreground.
        this.getAppUpdateInformationResponseListener = new Object() {
            @Subscribe
            public void getAppUpdateInformationResponse(GetAppUpdateInformationRequestEvent.Response response) {
                // A response arriving while the activity finishes is ignored, so no update screen
                // opens on top of a closing reader.
                if (isFinishing()) {
                    return;
                }

                // Only when the shared request object accepts the response and the result is not
                // NO_UPDATE_NEEDED is the update activity started.
                if (MainReaderActivity.this.getAppUpdateInformationRequest.handleResponse(response)) {
                    if (response != null && Constants.UPDATE_CHECK_RESULT.NO_UPDATE_NEEDED != response.checkResult) {
                        startAppUpdateActivity(response.checkResult);
                    }
                }
            }
        };
        
        this.getAppUpdateInformationRequest = new GetAppUpdateInformationRequestEvent(null);
        
        // The three pin radii are read once here and used by drawSelectionHandler on every draw.
        selectionHandlerPinRadius1 = (int) getResources().getDimension(R.dimen.selection_handler_pin_radius1);
        selectionHandlerPinRadius2 = (int) getResources().getDimension(R.dimen.selection_handler_pin_radius2);
        selectionHandlerPinRadius3 = (int) getResources().getDimension(R.dimen.selection_handler_pin_radius3);
        
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException when the extra is missing, so the launcher must pass a valid
        // BOOK_TYPE name.
        this.bookType = Constants.BOOK_TYPE.valueOf(this.getIntent().getStringExtra("booktype"));
        
        // Only local EPUBs take the title from the intent; other types set it later through
        // setBookTitle.
        if (this.isLocalBook() && this.isEpub()) {
            this.title = ValnotraUtils.getStringClone(this.getIntent().getStringExtra("booktitle"));
        }
        
        // Before API 19 fullscreenFlags stays 0, so entering fullscreen hides the header bar but
        // does not hide the system bars.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            this.fullscreenFlags = 
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public void onDestroy() {
        // closeBook stops the timer task first, then the Timer itself is cancelled; a cancelled
        // java.util.Timer cannot take new tasks.
        closeBook();
        
        // readingTimer is null when initReadingTimer never ran, for example for OTHER files being
        // uploaded.
        if (this.readingTimer != null) {
            this.readingTimer.cancel();
        }
        
        // Listeners that were never registered are skipped
        try {
            BusProvider.getInstance().unregister(this.onUploadBookHandlerReadyListener);
        }
        catch (IllegalArgumentException e) {
        }
        try {
            BusProvider.getInstance().unregister(this.onUploadBookResponseListener);
        }
        catch (IllegalArgumentException e) {
        }
        try {
            BusProvider.getInstance().unregister(this.onDBHelperInitializedListener);
        }
        catch (IllegalArgumentException e) {
        }
        try {
            BusProvider.getInstance().unregister(this.trackTimeResponseListener);
        }
        catch (IllegalArgumentException e) {
        }
        try {
            BusProvider.getInstance().unregister(this.cachedReadTimeUploadedEventListener);
        }
        catch (IllegalArgumentException e) {
        }
        try {
            BusProvider.getInstance().unregister(this.onUpdateBookReadingPositionResponseListener);
        }
        catch (IllegalArgumentException e) {
        }
        try {
            BusProvider.getInstance().unregister(this.onCreateHighlightResponseListener);
        }
        catch (IllegalArgumentException e) {
        }
        try {
            BusProvider.getInstance().unregister(this.onUpdateHighlightResponseListener);
        }
        catch (IllegalArgumentException e) {
        }
        try {
            BusProvider.getInstance().unregister(this.onDeleteHighlightResponseListener);
        }
        catch (IllegalArgumentException e) {
        }

        super.onDestroy();
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        // The sliding-menu helpers exist only if initView ran on a tablet before this point; each
        // needs its own onPostCreate call.
        if (this.rightSlidingMenuHelper != null) {
            this.rightSlidingMenuHelper.onPostCreate(savedInstanceState);
        }
        
        if (this.leftSlidingMenuHelper != null) {
            this.leftSlidingMenuHelper.onPostCreate(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // The timer resumes only if it was set up; startReadingTimer does nothing when a task is
        // already scheduled.
        if (this.readingTimerInitiated) {
            startReadingTimer();
        }
        
        // Registration must come before onResume on the request object, so a response it triggers
        // finds the listener in place.
        BusProvider.getInstance().register(getAppUpdateInformationResponseListener);
        getAppUpdateInformationRequest.onResume();
    }
    
    @Override
    public void onPostResume() {
        super.onPostResume();
        
        // The "check_for_update" extra is removed as soon as it is seen, so later resumes of the
        // same intent do not send the update check again.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("check_for_update")) {
                getIntent().removeExtra("check_for_update");
                
                getAppUpdateInformationRequest.sendRequest(new GetAppUpdateInformationRequestEvent.Request(MainReaderActivity.class));
            }
        }
    }
    
    @Override
    public void onPause() {
        // Reading time stops counting while the activity is paused; the remaining pending seconds
        // are kept in readTimeToBeSent.
        if (this.readingTimerInitiated) {
            stopReadingTimer();
        }
        
        // ActivityPauseEvent is posted before the update listener is removed and before
        // super.onPause runs.
        BusProvider.getInstance().post(new ActivityPauseEvent(this));
        
        try {
            BusProvider.getInstance().unregister(this.getAppUpdateInformationResponseListener);
        }
        catch (IllegalArgumentException e) {
        }
        
        super.onPause();
    }
    
    public void uploadBookFromStorage(String bookPath) {
        // With neither access token stored, nothing is uploaded and no dialog is dismissed.
        if (!(prefs.twitterAccessToken().exists()) && !(prefs.valnotraAccessToken().exists())) {
            return; // Return if no authorized user is detected
        }
        
        // A book already imported with the same file size and path is not sent again; OTHER files
        // then get the "already imported" message and the activity closes.
        if (!isImportedBook(bookPath)) {
            // A fresh random UUID identifies each import request.
            UUID importUUID = UUID.randomUUID();
            
            String bookCoverTempFilePathCloned = null;
            String title = null;
            if (isLocalBook()) {
                if (isEpub()) {
                    String bookFileName = ValnotraUtils.getStringClone((new File(bookPath)).getName());
                    // A cover temp path is only derived when the file name is non-empty; otherwise
                    // null is passed and only local EPUBs get a title.
                    bookCoverTempFilePathCloned = (bookFileName.length() > 0) ? ValnotraUtils.getBookCoverImageTempFilePath(this, this.userID, bookFileName) : null;
                    title = ValnotraUtils.getStringClone(this.title);
                }
            }          
            // The path is passed twice and the sender is MainReaderActivity.class, which the
            // upload response listener compares against.
            final UploadBookRequestEvent.Request request = new UploadBookRequestEvent.Request(MainReaderActivity.class, importUUID.toString(), bookPath, bookPath, 
                Preferences.getInstance(this).getCurrentUserId(),
                bookCoverTempFilePathCloned,
                title
            );
            
            // A ready handler gets the request after a one-second delay; otherwise it is parked in
            // mDelayedRequest for the ready listener.
            if (BookUploadHandler.isReady()) {
                // Post upload request with 1 second delay
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getInstance().post(request);
                    }
                }, 1000L);
            }
            else {
                // A later call before the handler is ready overwrites the parked request, so only
                // the latest one is sent.
                mDelayedRequest = request;
            }
        }
        else {
            if (isOther()) {
                uploadOtherSuccess(false);
            }
       }
    }

    private boolean isImportedBook(String bookPath) {
        File file = new File(bookPath);
        
        // Without a user ID the book counts as not imported and the database is not queried.
        if (userID != null && userID.length() > 0) {
            return (ValnoTraDBHelper.getInstance().isBookImported(file.length(), file.getPath()));
        }
        
        return false;
    }
    
    /**
     * true means the server just accepted the file: show a confirmation and leave through onBack.
     * false means it was already there: finish directly.
     */
    void uploadOtherSuccess(boolean imported) {
        if (!isFinishing()) {
            dismissWaitDialog();
            
            if (imported) {
                Toast.makeText(this, "Book has been imported to your ValnoTra library", Toast.LENGTH_SHORT).show();
                
                this.onBack();
            }
            else {
                Toast.makeText(this, "Book has already been imported to your ValnoTra library", Toast.LENGTH_SHORT).show();
                
                this.finish();
            }
        }
    }

    void initView() {
        
        // Keeps the screen on for as long as this reader window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (headerReaderSearchField != null) {
            // Both search fields show a Search key and share one listener, so either field can
            // start a search.
            headerReaderSearchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            headerReaderSearchField.setOnEditorActionListener(onSearchEditorActionListener);
        }
        
        if (phoneSearchField != null) {
            phoneSearchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            phoneSearchField.setOnEditorActionListener(onSearchEditorActionListener);
        }
        
        // Tablets use two sliding menus, search results on the left and notes and bookmarks on the
        // right; phones use fragments instead.
        if (ValnotraUtils.isTablet(this)) {
        
        // Right menu (notes / bookmarks)
        rightSlidingMenuHelper = new SlidingActivityHelper(this);
        // Each helper is given its own copy of activity_book as the content above its menu, with a
        // blank view behind it.
        rightSlidingMenuHelper.onCreate(null);
        
        rightMenuInstanceHolder.setSlidingMenuHelper(rightSlidingMenuHelper);
        
        rightSlidingMenu = rightSlidingMenuHelper.getSlidingMenu();
        rightSlidingMenu.setMode(2);
        int offset = (int) getResources().getDimension(R.dimen.slidingmenu_offset); 
        rightSlidingMenu.setBehindOffset(offset);
        rightSlidingMenu.setFadeDegree(0.35f);
        rightSlidingMenu.setTouchModeAbove(2);
        rightSlidingMenu.setSlidingEnabled(true);
        
        rightSlidingMenuHelper.registerAboveContentView(
            this.getLayoutInflater().inflate(R.layout.activity_book, null),
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rightSlidingMenuHelper.setBehindContentView(new View(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // RightFragment becomes the right menu's secondary menu; its width offset comes from
        // ValnotraUtils.getSlidingMenuOffset.
        mRightFrag = new RightFragment(this);
        
        if (mRightFrag != null) {
            rightSlidingMenu.setSecondaryMenu(mRightFrag);
        } 
        else {
            rightSlidingMenu.setSecondaryMenu(this.getLayoutInflater().inflate(R.layout.menu_frame_two, null));
        }

        int width = ValnotraUtils.getSlidingMenuOffset(this, 333);
        rightSlidingMenu.setBehindOffsetSecond(width);
        rightSlidingMenu.setFadeEnabled(false);
        // Every time the right menu opens the fragment reloads its values and returns to its top
        // view with the bookmark and comment lists hidden.
        rightSlidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                mRightFrag.setValues();
                mRightFrag.hideBookmarksView();
                mRightFrag.hideCommentsView();
            }
        });
        
        leftSlidingMenuHelper = new SlidingActivityHelper(this);
        leftSlidingMenuHelper.onCreate(null);
        
        leftMenuInstanceHolder.setSlidingMenuHelper(leftSlidingMenuHelper);
        
        leftSlidingMenu = leftSlidingMenuHelper.getSlidingMenu();
        leftSlidingMenu.setMode(0);
        offset = (int) getResources().getDimension(R.dimen.reader_search_results_panel_width); 
        leftSlidingMenu.setBehindOffset(offset);
        leftSlidingMenu.setFadeDegree(0.35f);
        leftSlidingMenu.setTouchModeAbove(2);
        leftSlidingMenu.setSlidingEnabled(true);
        
        leftSlidingMenuHelper.registerAboveContentView(
            this.getLayoutInflater().inflate(R.layout.activity_book, null),
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        leftSlidingMenuHelper.setBehindContentView(new View(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // The left menu holds LeftFragment, which showSearchResult fills before opening this menu.
        mLeftFrag = new LeftFragment(this);
        leftSlidingMenu.setMenu(mLeftFrag);
        
        leftSlidingMenu.setBehindOffsetSecond(width);
        leftSlidingMenu.setFadeEnabled(false);
        // The border around the search results is visible only while the left menu is open and is
        // brought above the content.
        leftSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                searchResultsPanelBorder.setVisibility(View.VISIBLE);
                searchResultsPanelBorder.bringToFront();
            }
        });
        leftSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                searchResultsPanelBorder.setVisibility(View.GONE);
            }
        });

        }
        else {
            // On phones the extra header bar returns true for every touch, so taps on it do not
            // reach the reader view below.
            readerExtraHeaderBarContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        
        // The main header bar consumes all touches on every device for the same reason.
        readerMainHeaderBarContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        // Registered only here, so uploads that finish before initView has run are not reported by
        // this listener.
        this.onUploadBookResponseListener = new Object() {
            @Subscribe
            public void onUploadBookResponse(UploadBookRequestEvent.Response result) {
                // Responses to requests sent by other screens carry a different sender class and
                // are skipped.
                if (MainReaderActivity.class != result.sender) {
                    return;
                }
                
                // File has been succesfully uploaded to server
                if (result.entity != null) {
                    if (isOther()) {
                        uploadOtherSuccess(true);
                    }
                }
            }
        };
        
        BusProvider.getInstance().register(this.onUploadBookResponseListener);
    }
    
    /**
     * The update screen receives the check result as a string extra.
     */
    protected void startAppUpdateActivity(Constants.UPDATE_CHECK_RESULT updateCheckResult) {
        Intent i = new Intent(MainReaderActivity.this, AppUpdateActivity_.class);
        i.putExtra("update_check_result", updateCheckResult.toString());
        
        startActivity(i);
        
        // A required update closes the reader with a result code equal to the REQUIRED_UPDATE
        // ordinal, so the caller can tell why it closed.
        if (Constants.UPDATE_CHECK_RESULT.REQUIRED_UPDATE == updateCheckResult) {
            setResult(Constants.UPDATE_CHECK_RESULT.REQUIRED_UPDATE.ordinal());
            
            finish();
        }
    }

    /**
     * Safe to call more than once: stopReadingTimer returns early when no task is scheduled.
     */
    public void closeBook() {
        stopReadingTimer();
        
        // Drops the PDF subclass's fragment reference when the book closes.
        if (this.isPDF()) {
            if (((PdfReaderActivity)this).pdfFragment != null) {
                ((PdfReaderActivity)this).pdfFragment = null;
            }
        }
        
        // changeSlideMode dereferences both sliding menus, which exist only on tablets.
        if (ValnotraUtils.isTablet(this)) {
            changeSlideMode(false);
        }
    }

    /**
     * Both menus get the same mode, 2 when true and 0 when false; the touch mode above the content
     * is 2 in every case.
     */
    public void changeSlideMode(boolean doSlideNoteMenu) {
        if (doSlideNoteMenu) {
            rightSlidingMenu.setMode(2);
            rightSlidingMenu.setTouchModeAbove(2);
        } 
        else {
            rightSlidingMenu.setMode(0);
            rightSlidingMenu.setTouchModeAbove(2);
        }

        if (doSlideNoteMenu) {
            leftSlidingMenu.setMode(2);
            leftSlidingMenu.setTouchModeAbove(2);
        } 
        else {
            leftSlidingMenu.setMode(0);
            leftSlidingMenu.setTouchModeAbove(2);
        }
    }
    
    /**
     * Whole seconds counted since initReadingTimer, including the starting value it was given.
     */
    public long getTotalReadTime() {
        return this.totalReadTime;
    }
    
    // +++ Timer
    public void initReadingTimer(int bookNum, long totalReadTime) {
        // Only the first call has an effect; later calls keep the existing timer and counters,
        // even for a different book number.
        if (this.readingTimer == null) {
            // Seconds cached from failed or offline reports are added to the pending amount, so
            // the next successful report includes them.
            this.readTimeToBeSent = this.dbHelper.getCachedReadTime(bookNum);

            this.totalReadTime = (long) totalReadTime;
            this.count = 0;
            // One Timer is created per activity; startReadingTimer and stopReadingTimer only add
            // and cancel tasks on it.
            this.readingTimer = new Timer();
            this.startReadingTimer();
            this.readingTimerInitiated = true;
        }
    }
    
    /**
     * Each task runs on the Timer thread and posts its work to mHandler, so the counters change on
     * the main thread.
     */
    private TimerTask getReadingTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Both counters grow by one per second: totalReadTime for display and storage,
                    // readTimeToBeSent for the next report.
                    totalReadTime++;

                    readTimeToBeSent++;

                    // each minute sync
                    if (count > 0 && count % 60 == 0) {
                        // Trace from count 0: tick 1 sees 0 and skips; tick 61 sees 60 and
                        // reports. count is then set to 0 and incremented to 1, so later reports
                        // come every 60 ticks.
                        synchronized (MainReaderActivity.this) {
                            // No report is sent when nothing is pending or while the network
                            // receiver is checking cached offline data; count is reset either way.
                            if (readTimeToBeSent > 0 && !ValnotraNetworkReceiver_.isCheckingCachedOfflineData()) {
                                // The full pending total is sent; the response listener later
                                // subtracts only what the server confirmed.
                                BusProvider.getInstance().post(new TrackTimeRequestEvent.Request(false, bookNumber, readTimeToBeSent));
                            }
                        }

                        count = 0;
                    }
                    count++;
                }
            });
        }
        };
        
    }

    /**
     * Returns early when a task is already scheduled, so resuming twice does not double the tick
     * rate.
     */
    private void startReadingTimer() {
        if (this.timerTask != null) {
            return;
        }
        
        timerTask = getReadingTimerTask();
        // Starts immediately and repeats every 1000 ms; the first tick adds a second at once.
        this.readingTimer.schedule(timerTask, 0, 1000);
    }
    
    /**
     * The task reference is cleared after cancelling so startReadingTimer can schedule a new one.
     */
    private void stopReadingTimer() {
        if (this.timerTask == null) {
            return;
        }
        timerTask.cancel();
        timerTask = null;
    }
    
    /**
     * Nothing is cached once the activity is finishing; otherwise the row is stored for a later
     * upload.
     */
    public void writeOfflineMode(CachedDataTable cachedData) {
        if (isFinishing()) {
            return;
        }
        ValnoTraDBHelper.getInstance().insertCachedData(cachedData);
    }
    // ---
    
    void showNotification(String content) {
        // Any wait dialog is dismissed before the toast is shown, and both steps are skipped while
        // finishing.
        if (!isFinishing()) {
            this.dismissWaitDialog();
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Hides the soft keyboard from whichever view has focus; with no focused view nothing happens.
     */
    public void dismissKeyboard() {
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
    
    public void toggleRightMenu() {
        if (rightSlidingMenu != null) {
            rightSlidingMenu.toggle();
        }
    }
    
    public void toggleLeftMenu() {
        if (leftSlidingMenu != null) {
            leftSlidingMenu.toggle();
        }
    }
    
    /**
     * Turns a highlight into a note: stores the comment, sets isNote and assigns style 27.
     */
    public void setHighlightNote(CustomHighlight h, String comment) {
        h.note = comment;
        h.isNote = true;
        h.style = 27;
    }
    
    public void createReaderHighlight(CustomHighlight h) {
        // The timestamp is set before the insert so the stored row carries it, and the returned
        // column ID is kept on the highlight.
        h.datetime = ValnotraUtils.getDateString();
        h.colID = this.dbHelper.insertHighlight(h);
        
        // Shared accounts keep highlights only in the local database; nothing is sent to the
        // server.
        if (Preferences.getInstance().isSharedAccount()) {
            return;
        }
        
        BusProvider.getInstance().post(new CreateHighlightRequestEvent.Request(this, bookNumber, isPDF(), h));
    }
    
    /**
     * The local update runs first and its return value replaces colID; shared accounts stop there.
     */
    public void updateReaderHighlight(CustomHighlight h) {
        h.colID = this.dbHelper.updateHighlight(h);

        if (Preferences.getInstance().isSharedAccount()) {
            return;
        }
        
        BusProvider.getInstance().post(new UpdateHighlightRequestEvent.Request(this, bookNumber, isPDF(), h));
    }

    /**
     * Only a server delete request is posted; the local database is not changed here, and shared
     * accounts do nothing.
     */
    public void deleteReaderHighlight(CustomHighlight h) {
        if (Preferences.getInstance().isSharedAccount()) {
            return;
        }
        
        BusProvider.getInstance().post(new DeleteHighlightRequestEvent.Request(this, bookNumber, isPDF(), h));
    }
    
    /**
     * Finds the stored copy of the highlight to read its server quote URL and note, since the
     * reader's highlight object does not carry them.
     */
    public void getQuoteUrlFromReaderHighlight(CustomHighlight h) {
        List<CustomHighlight> highlightList = this.dbHelper.fetchAllHighlightsForBook(bookNumber, isPDF());

        String quoteUrl = null;
        String note = null;
        
        // The first stored highlight that matches wins; later matches are not checked.
        for (CustomHighlight highlight : highlightList) {
            if (highlight.matchesToEpubCustomHighlight(h)) {
                quoteUrl = ValnotraUtils.getStringClone((highlight).quoteUrl);
                note = ValnotraUtils.getStringClone(highlight.note);
                
                break;
            }
        }
        
        // A missing or empty URL means the server has not yet returned one for this highlight, so
        // the user is told instead of sharing.
        if (quoteUrl == null || quoteUrl.isEmpty()) {
            this.showNotification("This highlight hasn't been synchronized yet.");
        }
        else {
            this.shareReaderHighlight(quoteUrl, note);
        }
    }
    
    /**
     * Opens the system chooser with the URL as the text and the note as the title.
     */
    protected void shareReaderHighlight(String quoteUrl, String subject) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TITLE, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, quoteUrl);
        
        startActivity(Intent.createChooser(sharingIntent, "Share via")); 
    }
    
    // Bookmark
    public void createReaderBookmark(int bookmarkID, PageInformation pi) {
        // Shared accounts do not sync bookmarks to the server.
        if (Preferences.getInstance().isSharedAccount()) {
            return;
        }

        try {
            // Being offline is thrown as an exception so it takes the same catch path as a REST
            // failure and the bookmark is cached for later.
            if (!HttpUtils.isNetworkAvailable(this)) {
                throw new Exception("Offline on createReaderBookmark");
            }
            
            if (this.isPDF() || this.isFixedEpub()) {
                // PDFs and fixed EPUBs send a 1-based page number: pageIndex 0 is sent as page 1.
                this.restClient.createPdfBookmarkV2(bookNumber, new CreatePDFBookmarkRequestEntity(ValnotraUtils.getDeviceID(this), prefs.valnotraAccessToken().get(), pi.chapterTitle, pi.pageIndex + 1));
            }
            else if (this.isReflowableEpub()){
                // Reflowable EPUBs send the chapter index and the page position within the chapter
                // and within the book instead of a page number.
                this.restClient.createEpubBookmarkV2(
                    bookNumber,
                    new CreateEpubBookmarkRequestEntity(
                        ValnotraUtils.getDeviceID(this), 
                        prefs.valnotraAccessToken().get(), 
                        pi.chapterTitle, 
                        pi.chapterIndex, 
                        pi.pagePositionInChapter, 
                        pi.pagePositionInBook
                    )
                );
            }
            
            // Shown after either REST call returns without throwing.
            this.showNotification("Successfully created bookmark");
        }
        catch (Exception e) {
            ValnotraUtils.extractRestExceptionInfo(TAG, e);
            
            // Stores a BOOKMARK_INSERT with the local bookmark ID so the insert can be replayed
            // later.
            this.writeOfflineMode(new CachedDataTable(Constants.MethodMode.BOOKMARK_INSERT, bookNumber, bookmarkID, 0));
        }
    }
    
    /**
     * The server delete needs the server's bookmark ID, so the server list is fetched and matched
     * against the page information first.
     */
    public void deleteReaderBookmark(int bookmarkID, PageInformation pi) {
        if (Preferences.getInstance().isSharedAccount()) {
            return;
        }
        
        try {
            if (!HttpUtils.isNetworkAvailable(this)) {
                throw new Exception("Offline on deleteReaderBookmark");
            }

            Bookmark b[] = this.restClient.getBookmarksV2(bookNumber, ValnotraUtils.getDeviceID(this), prefs.valnotraAccessToken().get());
            
            // -1 marks "no match"; server IDs are taken from Bookmark.getId.
            int rID = -1;
            
            // Reflowable EPUBs match on reflowable page information, fixed EPUBs and PDFs on PDF
            // page information; the first match ends the loop.
            for (Bookmark item : b) {
                if (this.isReflowableEpub()) {
                    if (item.matchesToEpubReflowablePageInformation(pi)) {
                        rID = item.getId();
                        
                        break;
                    }
                }
                else if (this.isFixedEpub() || this.isPDF()) {
                    if (item.matchesToPDFPageInformation(pi)) {
                        rID = item.getId();
                        
                        break;
                    }
                }
            }
            
            // With no matching server bookmark the user sees a failure toast and nothing is cached
            // for retry.
            if (rID == -1) {
                this.showNotification("Delete bookmark failed");
                
                return;
            }
            
            this.restClient.deleteBookmarkV2(bookNumber, rID, new BaseRequestEntity(ValnotraUtils.getDeviceID(this), prefs.valnotraAccessToken().get()));
            
            this.showNotification("Successfully deleted bookmark");
            
            // The local row is removed only after the server delete returns without throwing.
            dbHelper.deleteBookmarkByCode(bookmarkID);
        }
        catch (Exception e) {
            ValnotraUtils.extractRestExceptionInfo(TAG, e);

            // Offline or failed deletes are stored as BOOKMARK_DELETE with the local bookmark ID.
            this.writeOfflineMode(new CachedDataTable(Constants.MethodMode.BOOKMARK_DELETE, bookNumber, bookmarkID, 0));
        }
    }
    
    public void getBookBookmarks() {
        if (Preferences.getInstance().isSharedAccount()) {
            return;
        }
        
        try {
            // The server list is written to the local database in bulk under the generic type
            // derived from bookType.
            Bookmark b[] = this.restClient.getBookmarksV2(bookNumber, ValnotraUtils.getDeviceID(this), prefs.valnotraAccessToken().get());
            this.dbHelper.insertBulkBookmarks(bookNumber, Constants.BOOK_TYPE_GENERIC.fromBookType(bookType), b);
            
            this.onBookmarksLoaded();
        }
        catch (Exception e) {
            ValnotraUtils.extractRestExceptionInfo(TAG, e);
        }
    }
    /**
     * Hook for subclasses, empty here; it is not called when the fetch fails or for shared
     * accounts.
     */
    protected void onBookmarksLoaded() {}
    
    public void getBookHighlights() {
        // Shared accounts skip the server but still run the hook, so subclasses can show the local
        // highlights.
        if (Preferences.getInstance().isSharedAccount()) {
            this.onHighlightsLoaded();
        
            return;
        }
        
        try {
            BookHighlight[] b = this.restClient.getHighlights(bookNumber, ValnotraUtils.getDeviceID(this), prefs.valnotraAccessToken().get());
            this.dbHelper.insertBulkHighlights(this, bookNumber, Constants.BOOK_TYPE_GENERIC.fromBookType(bookType), b);
            
            this.onHighlightsLoaded();
        }
        catch (Exception e) {
            ValnotraUtils.extractRestExceptionInfo(TAG, e);
            
            // The hook also runs after a failed fetch, unlike the bookmark variant, so the reader
            // proceeds with whatever is stored locally.
            this.onHighlightsLoaded();
        }
    }
    /**
     * Hook for subclasses; empty here.
     */
    protected void onHighlightsLoaded() {}
    
    // +++ Reading position
    public void updateReadingPosition(int page, double currentLocator, double readingProgress) {
        if (Preferences.getInstance().isSharedAccount()) {
            return;
        }

        if (!HttpUtils.isNetworkAvailable(this)) {
            return;
        }

        // Local books are never sent. Only one request is in flight at a time: positions arriving
        // while the flag is set are dropped until the response listener clears it.
        if (!isLocalBook() && !updateBookReadingPositionInProgress) {
            updateBookReadingPositionInProgress = true;
            BusProvider.getInstance().post(new UpdateBookReadingPositionEvent.Request(bookNumber, page, currentLocator, readingProgress));
        }
    }
    // ---
    
    public int getPSFromDP(float dp) {
        // Standard Android dp-to-pixel conversion based on a 160 dpi baseline, unlike getPS below.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    
    protected void makeControls(ViewGroup container) {
        // Returns early when the controls already exist; removeControls resets the field so they
        // can be rebuilt.
        if (controlsView != null) {
            return;
        }

        controlsView = this.getLayoutInflater().inflate(R.layout.reader_controls_view_layout, null);

        mPageNumberView = (TextView) controlsView.findViewById(R.id.epub_page_number_view_id);
        pagesLeftView = (TextView) controlsView.findViewById(R.id.epub_pages_left_in_chapter);
        pageSeekBar = (ReadingPositionSeekBar) controlsView.findViewById(R.id.reader_position_seek_bar);

        // The controls bar fills the width, takes its height from a dimension resource and sits at
        // the bottom of the container.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.reader_controls_view_height)
        );

        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlsView.setLayoutParams(lp);

        container.addView(controlsView);

        pageSeekBar.setProgress(0);
        
        // Tapping the controls bar leaves fullscreen; toggleFullscreen returns early when the
        // header is already shown.
        controlsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFullscreen(false);
            }
        });

        this.turnPageLeftBtn = (Button) controlsView.findViewById(R.id.reader_turn_page_left_btn);
        this.turnPageRightBtn = (Button) controlsView.findViewById(R.id.reader_turn_page_right_btn);
        
        this.audioPlayControlBtn = (GothamFontButton) controlsView.findViewById(R.id.audio_play_control_btn);
        
        this.turnPageLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTurnPageLeftBtnClick();
            }
        });
        
        this.turnPageRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTurnPageRightBtnClick();
            }
        });
        
        this.audioPlayControlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAudioPlayControlBtnClick();
            }
        });
        
        // The bookmark button goes into the same container after the controls, with its layout set
        // before it is added.
        if (commentsAndBookmarksEnabled) {
            this.buttonBookmark = new Button(this);
            
            updateBookmarkLayoutParams(false);
            
            setNormalBookmark();
            
            container.addView(buttonBookmark);
            
            buttonBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBookmarkButtonClick();
                }
            });
        }
    }
    
    /**
     * Hook for the bookmark button, empty here; the three abstract methods below handle the
     * controls bar buttons.
     */
    protected void onBookmarkButtonClick() {}
    protected abstract void onTurnPageLeftBtnClick();
    protected abstract void onTurnPageRightBtnClick();
    protected abstract void onAudioPlayControlBtnClick();
    
    void onMainHeaderBarContainerTouch() {}
    
    void onPhoneSearchViewTouch() {}
    
    /**
     * Does nothing when no controls exist; the parent is read from the view because makeControls
     * received the container only as an argument.
     */
    protected void removeControls() {
        if (controlsView == null) {
            return;
        }
        
        ViewGroup parent = (ViewGroup) controlsView.getParent();
        
        parent.removeView(controlsView);
        
        controlsView = null;
    }
    
    /**
     * Needs makeControls to have run first, since the page number view and seek bar come from that
     * layout.
     */
    protected void enableControls() {
        mPageNumberView.setVisibility(View.VISIBLE);
        pageSeekBar.setVisibility(View.VISIBLE);

        if (isFixedEpub() && this.isInteractive()) {
            this.turnPageLeftBtn.setVisibility(View.VISIBLE);
            this.turnPageRightBtn.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Phones are treated as portrait in every orientation; tablets compare the configuration
     * orientation to 1, Configuration.ORIENTATION_PORTRAIT.
     */
    public boolean isPortrait() {
        if (!ValnotraUtils.isTablet(this)) {
            return true;
        }
        return (this.getResources().getConfiguration().orientation == 1);
    }
    
    /**
     * Short aliases: pxr, pyt and ps call the longer-named methods below.
     */
    public int pxr(float f, int p) {
        return getPXFromRight(f, p);
    }
    
    public int pxr(float f) {
        return getPXFromRight(f);
    }
    
    /**
     * Measures from the right edge of p: with p = 1080 and getPS(100) = 200, the result is 880.
     */
    public int getPXFromRight(float f, int p) {
        return p - getPS(f);
    }
    
    /**
     * Same as above but measured from the screen width returned by getWidth.
     */
    public int getPXFromRight(float f) {
        return this.getWidth() - getPS(f);
    }
    
    /**
     * Scales against 240 dpi, not 160, and truncates: at 480 dpi getPS(30) = 60, at 160 dpi
     * getPS(30) = 20.
     */
    public int getPS(float dp) {
        return (int)(dp * (getDensityDPI() / 240.0f));
    }
    
    public int getDensityDPI() {
        return getResources().getDisplayMetrics().densityDpi;
    }
    
    public int pyt(float f) {
        return getPYFromTop(f);
    }
    
    /**
     * A top offset is the scaled value itself, with no subtraction.
     */
    public int getPYFromTop(float f) {
        return getPS(f);
    }
    
    public int ps(float p) {
        return getPS(p);
    }
    
    /**
     * An empty back stack asks for index -1; the resulting exception is caught and null is
     * returned.
     */
    protected String getLatestFragmentManagerBackStackEntryTag() {
        FragmentManager fragmentMgr = getSupportFragmentManager();
        String result = null;
        
        try {
            FragmentManager.BackStackEntry entry = fragmentMgr.getBackStackEntryAt(fragmentMgr.getBackStackEntryCount() - 1);
            
            result = entry.getName();
        }
        catch (Exception e) {
        }
        
        return result;
    }
    
    public void closeChildFragment() {
        FragmentManager manager = getSupportFragmentManager();
        
        String tag = this.getLatestFragmentManagerBackStackEntryTag();
        
        if (tag != null) {
            Fragment fragment = manager.findFragmentByTag(tag);
            
            if (fragment != null) {
                // The fragment is removed in its own transaction and the back stack is then
                // popped.
                FragmentTransaction transaction = manager.beginTransaction();
                
                transaction.remove(fragment);
                
                transaction.commit();

                manager.popBackStack();
                
                // Closing a bookmark or comment list returns to the "Current Read" title, since
                // those lists open from that panel; any other fragment brings back the main header
                // bar.
                if (tag.equals("bookmarkslist") || tag.equals("commentslist")) {
                    this.setReaderExtraBarTitle(103);
                }
                else {
                    this.showReaderHeaderBar(400);
                }
            }
        }
    }
    
    /**
     * 400 shows the main header and hides the extra bar, 401 does the reverse, and any other value
     * changes nothing.
     */
    public void showReaderHeaderBar(int viewInt) {
        switch (viewInt) {
            case 400:
                readerMainHeaderBarContainer.setVisibility(View.VISIBLE);
                readerExtraHeaderBarContainer.setVisibility(View.GONE);
                
                break;
            case 401:
                readerMainHeaderBarContainer.setVisibility(View.GONE);
                readerExtraHeaderBarContainer.setVisibility(View.VISIBLE);
                
                break;
            default:
        }
    }

    /**
     * Codes map to titles: 100 Reading Preferences, 101 Table Of Contents, 102 Comment, 103
     * Current Read, 104 Bookmarks, 105 Comments, 106 Search Result. Other codes leave the title
     * unchanged.
     */
    public void setReaderExtraBarTitle(int s) {
        switch (s) {
            case 101:
                readerExtraBarTitle.setText("Table Of Contents");
                
                break;
            case 105:
                readerExtraBarTitle.setText("Comments");
                
                break;
            case 104:
                readerExtraBarTitle.setText("Bookmarks");
                
                break;
            case 103:
                readerExtraBarTitle.setText("Current Read");
                
                break;
            case 102:
                readerExtraBarTitle.setText("Comment");
                
                break;
            case 106:
                readerExtraBarTitle.setText("Search Result");
                
                break;
            case 100:
                readerExtraBarTitle.setText("Reading Preferences");
                
                break;
            default:
        }
    }

    public void onReaderExtraBackClick() {
        // The counts event is posted before the panel closes so listeners can refresh bookmark and
        // highlight counts.
        BusProvider.getInstance().post(new UpdateBookmarksHighlightsCountsEvent());
        closeChildFragment();
    }

    /**
     * Uses headerReaderSearchField and layoutSearch without null checks; hideSearchLayout calls
     * this only on tablets.
     */
    public void cancelSearchReader() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(headerReaderSearchField.getWindowToken(),0);
        layoutSearch.setVisibility(View.GONE);
        headerReaderSearchField.setText("");

        this.dismissKeyboard();

        // The phone result list is emptied first and the fragment is then closed and released.
        if (mSearchResultFrag != null && !mSearchResultFrag.isNull()) {
            mSearchResultFrag.refreshList(null, true);
        }

        if (mSearchResultFrag != null && !mSearchResultFrag.isNull()) {
            mSearchResultFrag.closeFragment();
            mSearchResultFrag = null;
        }
        
        // The reflowable engine's running search is cancelled, and a PDF's stored search text is
        // cleared.
        if (this.isReflowableEpub()) {
            ((EpubReflowableLayoutReaderActivity)this).cancelSearch();
        }
        
        if (this.isPDF()) {
            if (((PdfReaderActivity)this).pdfFragment != null) {
                ((PdfReaderActivity)this).pdfFragment.searchText = "";
            }
        }
    }
    
    private TextView.OnEditorActionListener onSearchEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Actions 6, 2, 3 and 5 are IME_ACTION_DONE, GO, SEARCH and NEXT, so any of these keys
            // submits the search.
            switch (actionId) {
                case 6:
                case 2:
                case 3:
                case 5:
                    String str = "";
                    
                    if (headerReaderSearchField != null) {
                        str = headerReaderSearchField.getText().toString();
                    }

                    // When both fields exist the phone field's text replaces the header field's
                    // text.
                    if (phoneSearchField != null) {
                        str = phoneSearchField.getText().toString();
                    }

                    // At least two characters are required, so an empty or one-letter query does
                    // nothing.
                    if (str != null && str.length() > 1) {
                        if (mSearchResultFrag != null && !mSearchResultFrag.isNull()) {
                            mSearchResultFrag.refreshList(null, true);
                        }
                        // Old phone results are cleared before the new search starts.
                        dismissKeyboard();

                        Bundle params = new Bundle();

                        // EPUB readers cancel any previous search, show a wait dialog and start
                        // the engine search on their view with the query.
                        if (isReflowableEpub()) {
                            ((EpubReflowableLayoutReaderActivity)MainReaderActivity.this).cancelSearch();

                            ((EpubReflowableLayoutReaderActivity)MainReaderActivity.this).showEpubWaitDialog(1109, false);

                            ((EpubReflowableLayoutReaderActivity)MainReaderActivity.this).rv.searchKey(str);

                            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "epub_reflowable_layout");
                        } 
                        else if (isFixedEpub()) {
                            ((EpubFixedLayoutReaderActivity) MainReaderActivity.this).cancelSearch();
                            ((EpubFixedLayoutReaderActivity) MainReaderActivity.this).showEpubWaitDialog(1110, false);
                            ((EpubFixedLayoutReaderActivity) MainReaderActivity.this).fv.searchKey(str);

                            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "epub_fixed_layout");
                        }
                        else if (isPDF()) {
                            // PDF search starts forward from the current position, reading the
                            // query from the fields again itself.
                            MainReaderActivity.this.searchForward();
                            
                            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "pdf");
                        }
                        
                        // Logs the submit with the book kind as content type; an OTHER type logs
                        // it with no content type.
                        FirebaseAnalytics.getInstance(MainReaderActivity.this).logEvent("reader_search_submit", params);
                    }
                    default:
                        break;
            }
            // Returns false so the editor's default handling of the action still runs.
            return false;
        }
    };

    void toggleBookReaderSearchSet() {
        if (ValnotraUtils.isTablet(this)) {
            // The panel opens only for PDFs, fixed EPUBs, or reflowable EPUBs whose controls are
            // enabled.
            if (this.isPDF() || this.isFixedEpub() || (this.isReflowableEpub() && ((EpubReflowableLayoutReaderActivity)this).controlsEnabled)) {
                layoutSearch.setVisibility(View.VISIBLE);
                
                // Only PDFs show the step-backward and step-forward buttons, since EPUB results
                // appear as a list.
                if (this.isReflowableEpub() || this.isFixedEpub()) {
                    mSearchBackWardButton.setVisibility(View.GONE);
                    mSearchForwardWardButton.setVisibility(View.GONE);
                }
                else if (this.isPDF()) {
                    mSearchBackWardButton.setVisibility(View.VISIBLE);
                    mSearchForwardWardButton.setVisibility(View.VISIBLE);
                }
                
                headerReaderSearchField.requestFocus();
                Bundle params = new Bundle();
                
                FirebaseAnalytics.getInstance(this).logEvent("reader_search_open", params);
            }
        }
        else {
            // On phones the same call closes the panel and hides the keyboard when the panel is
            // open.
            if (layoutSearchPhone.getVisibility() == View.VISIBLE) {
                layoutSearchPhone.setVisibility(View.GONE);
                
                InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(phoneSearchField.getWindowToken(), 0);
            }
            else {
                if (this.isPDF() || this.isFixedEpub() || (this.isReflowableEpub() && ((EpubReflowableLayoutReaderActivity)this).controlsEnabled)) {
                    // The header bar is hidden before the phone search panel is shown.
                    hideHeaderBar();
                    
                    layoutSearchPhone.setVisibility(View.VISIBLE);
                    
                    // For a fixed EPUB neither branch runs on phones, so the step buttons keep
                    // their current visibility.
                    if (this.isReflowableEpub()) {
                        mSearchBackWardButton.setVisibility(View.GONE);
                        mSearchForwardWardButton.setVisibility(View.GONE);
                    }
                    else if (this.isPDF()) {
                        mSearchBackWardButton.setVisibility(View.VISIBLE);
                        mSearchForwardWardButton.setVisibility(View.VISIBLE);
                    }

                    phoneSearchField.requestFocus();
                    Bundle params = new Bundle();
                    
                    FirebaseAnalytics.getInstance(this).logEvent("reader_search_open", params);
                }
            }
        }
    }
    
    protected void searchBackward() {
        InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // The header field is used when it has text; otherwise the phone field is tried.
        if (headerReaderSearchField != null && headerReaderSearchField.getText().length() > 0) {
            mgr.hideSoftInputFromWindow(headerReaderSearchField.getWindowToken(), 0);
            
            // findText sets the query before PDFFind(-1) moves to the previous match.
            if (this.isPDF()) {
                if (((PdfReaderActivity)MainReaderActivity.this).pdfFragment != null) {
                    ((PdfReaderActivity)MainReaderActivity.this).pdfFragment.findText(headerReaderSearchField.getText().toString());
                    ((PdfReaderActivity)MainReaderActivity.this).pdfFragment.pdfReader.PDFFind(-1);
                }
            }
        }
        else {
            if (phoneSearchField != null) {
                if (phoneSearchField.getText().toString().length() > 0) {
                    mgr.hideSoftInputFromWindow(phoneSearchField.getWindowToken(), 0);
                    
                    if (this.isPDF()) {
                        if (((PdfReaderActivity)MainReaderActivity.this).pdfFragment != null) {
                            ((PdfReaderActivity)MainReaderActivity.this).pdfFragment.findText(phoneSearchField.getText().toString());
                            ((PdfReaderActivity)MainReaderActivity.this).pdfFragment.pdfReader.PDFFind(-1);
                        }
                    }
                    
                }
            }
        }
    }
    
    /**
     * Mirrors searchBackward but calls PDFFind(1) to move to the next match.
     */
    protected void searchForward() {
        InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        if (headerReaderSearchField != null && headerReaderSearchField.getText().length() > 0) {
            mgr.hideSoftInputFromWindow(headerReaderSearchField.getWindowToken(), 0);
            
            if (this.isPDF()) {
                if (((PdfReaderActivity)MainReaderActivity.this).pdfFragment != null) {
                    ((PdfReaderActivity)MainReaderActivity.this).pdfFragment.findText(headerReaderSearchField.getText().toString());
                    ((PdfReaderActivity)MainReaderActivity.this).pdfFragment.pdfReader.PDFFind(1);
                }
            }
        }
        else {
            if (phoneSearchField != null) {
                if (phoneSearchField.getText().toString().length() > 0) {
                    mgr.hideSoftInputFromWindow(phoneSearchField.getWindowToken(), 0);
                    
                    if (this.isPDF()) {
                        if (((PdfReaderActivity)MainReaderActivity.this).pdfFragment != null) {
                            ((PdfReaderActivity)MainReaderActivity.this).pdfFragment.findText(phoneSearchField.getText().toString());
                            ((PdfReaderActivity)MainReaderActivity.this).pdfFragment.pdfReader.PDFFind(1);
                        }
                    }
                    
                }
            }
        }
    }
    
    /**
     * Tablets cancel the search completely; phones only hide the panel and keyboard and keep any
     * results.
     */
    public void hideSearchLayout() {
        if (ValnotraUtils.isTablet(this)) {
            this.cancelSearchReader();
        }
        else {
            if (layoutSearchPhone.getVisibility() == View.VISIBLE) {
                layoutSearchPhone.setVisibility(View.GONE);

                InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(phoneSearchField.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        this.onBack();
    }
    
    void onBack() {
        // On tablets an open menu is closed first and the press ends there, left menu before
        // right.
        if (ValnotraUtils.isTablet(this)) {
            if (leftSlidingMenu.isMenuShowing()) {
                leftSlidingMenu.showContent();
                
                return;
            }
            
            if (rightSlidingMenu.isSecondaryMenuShowing()) {
                rightSlidingMenu.showContent();
                
                return;
            }
        }
        
        // Local books leave through deleteLocalEpubFileCopy and skip the fragment and header
        // handling.
        if (isLocalBook()) {
            deleteLocalEpubFileCopy();
            
            return;
        }
        
        String tag = this.getLatestFragmentManagerBackStackEntryTag();
        
        // When the extra bar shows a bookmark or comment list the title returns to "Current Read";
        // otherwise the main bar is restored before the default back runs.
        if (readerExtraHeaderBarContainer.getVisibility() == View.VISIBLE) {
            if (tag.equals("bookmarkslist") || tag.equals("commentslist")) {
                this.setReaderExtraBarTitle(103);
            }
            else {
                this.showReaderHeaderBar(400);
            }
        }

        // The default back handling is skipped while mInstanceIsSaved is set.
        if (!mInstanceIsSaved) {
            super.onBackPressed();
        }
    }
    
    /**
     * Tablets show the table of contents as a dialog; phones push a fragment under the
     * "contenttable" tag and switch to the extra bar.
     */
    void showContent() {
        if (ValnotraUtils.isTablet(this)) {
            ContentTableDlg newFragment = new ContentTableDlg();
            
            newFragment.show((getSupportFragmentManager()), "contenttable");
        } 
        else {
            if (mAsyncTimer.isIntervalElapsed()) {
                Fragment frag = new ContentTableFragmentPhone();
                
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                
                transaction.add(R.id.book_content, frag, "contenttable");
                // The back-stack name matches the tag so getLatestFragmentManagerBackStackEntryTag
                // can find the fragment again in closeChildFragment.
                transaction.addToBackStack("contenttable");
                transaction.commit();
                
                this.showReaderHeaderBar(401);
                this.setReaderExtraBarTitle(101);
            }
        }
    }
    
    void showSetting() {
        if (this.isFinishing()) {
            return;
        }
        
        // Nothing opens while finishing or while mAsyncTimer reports that its interval has not
        // elapsed.
        if (mAsyncTimer.isIntervalElapsed()) {
            ReaderSettingsDialog_ newFragment = new ReaderSettingsDialog_();
            
            newFragment.show((getSupportFragmentManager()), "setting");
        }
    }
    
    /**
     * Subclasses return the highlights currently held by their reader view for the notes panel.
     */
    abstract protected CustomHighlights getHighlightsFromReader();
    
    void onShowBookmark() {
        if (ValnotraUtils.isTablet(this)) {
            // The notes panel gets the reader's current highlights before it opens; a second call
            // closes it if it is already showing.
            this.mRightFrag.setHighlightsFromReader(getHighlightsFromReader());
            
            if (this.rightSlidingMenu.isSecondaryMenuShowing()) {
                this.rightSlidingMenu.showContent();
            }
            else {
                this.rightSlidingMenu.showSecondaryMenu();
            }
        }
        else {
            // Phones push RightFragmentPhone under the "rightfragment" tag with the "Current Read"
            // title.
            if (mAsyncTimer.isIntervalElapsed()) {
                Fragment frag = RightFragmentPhone.newInstance(getHighlightsFromReader());
               
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                
                transaction.add(R.id.book_content, frag, "rightfragment");
                transaction.addToBackStack("rightfragment");
                transaction.commit();
                
                this.showReaderHeaderBar(401);
                this.setReaderExtraBarTitle(103);
            }
        }
    }
    
    void onClearPhoneSearchText() {
        phoneSearchField.setText("");
    }

    /**
     * Here it only finishes the activity; onBack calls it for every local book.
     */
    protected void deleteLocalEpubFileCopy() {
        postFinishActivity();
    }
    /**
     * Guards against calling finish a second time.
     */
    protected void postFinishActivity() {
        if (!isFinishing()) {
            this.finish();
        }
    }
    
    public static boolean checkBookContainer(Context context, String userID, String bookPath, int bookCopyID, int startIndex, String fileName, String extension) {
        // The container entry name uses the first 10 characters of bookPath as its folder; a
        // shorter bookPath throws inside substring, which is caught and gives false.
        String filePath = ValnotraUtils.getBookFolder(context, userID) + File.separator + bookPath;
        String entryName = File.separator + bookPath.substring(0, 10) + "/META-INF/container.xml";

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(new File(filePath));
            ZipEntry entry = getZipEntry(zipFile, entryName);
            
            // Without a container.xml entry the file is not treated as a book container.
            if (entry == null) {
                return false;
            }

            InputStream is = zipFile.getInputStream(entry);

            // With startIndex of 0 or less, the method reaches the final return false even when
            // the entry exists.
            if (startIndex > 0) {
                InputStream rs = ValnoTraCrypto.decryptStream(is, startIndex);

                // The file at this fixed path is deleted and recreated empty, and the decrypted
                // bytes are read into buf and discarded; true therefore means the whole entry
                // decrypted without an exception.
                File file = new File("/sdcard/container.xml");
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                // Read the decrypted stream through to its end
                byte[] buf = new byte[1024];
                while (rs.read(buf, 0, 1024) > 0) {
                }
                rs.close();

                return true;
            }
        }
        catch (Exception e) {
            // Crash reporting sits in its own try so a failure while logging cannot escape this
            // method.
            try {
                Crashlytics.setInt("wait_dialog_code", 0);
                Crashlytics.log("Book ID " + String.valueOf(bookCopyID));
                Crashlytics.logException(e);
            }
            catch (Throwable t) {}
        }
        finally {
            // The ZIP is closed on every path, and a failure while closing is ignored.
            if (zipFile != null) {
                try {
                    zipFile.close();
                }
                catch (Exception e) {}
            }
        }

        return false;
    }
    
    private static ZipEntry getZipEntry(ZipFile zipFile, String entryPath) {
        // Trace with separator "/" and entry "/abcdefghij/META-INF/container.xml": split gives
        // "abcdefghij" at index 1, removing it gives "//META-INF/container.xml", and removing "//"
        // gives "META-INF/container.xml".
        if (zipFile == null) {
            return null;
        }
        
        // Drop the leading book folder from the path and use '/' as separator
        return zipFile.getEntry(entryPath.replace(entryPath.split(Pattern.quote(File.separator))[1], "").replace("//", "")
                .replace(File.separatorChar, '/'));
    }
    
    /**
     * The bottom controls bar; null until makeControls runs and again after removeControls.
     */
    private View controlsView;

    /**
     * Selection bounds saved by showMenuBox1 and reused by the no-argument showMenuBox2.
     */
    private Rect highlightStartRect, highlightEndRect;
    
    public View getMenuBox1() {
        return menuBox1;
    }
    
    public View getMenuBox2() {
        return menuBox2;
    }

    public View getRemoveMenuBox2ClickView() {
        return removeMenuBox2ClickView;
    }

    public Button getHighlightMenuBtn() {
        return highlightMenuBtn;
    }

    public Button getCopyMenuBtn() {
        return copyMenuBtn;
    }

    public Button getCancelMenuBtn() {
        return cancelMenuBtn;
    }

    public Button getCommentMenuBtn() {
        return commentMenuBtn;
    }

    public Button getShareMenuBtn() {
        return shareMenuBtn;
    }
    
    public Button getRemoveMenuBtn() {
        return removeMenuBtn;
    }
    
    /**
     * Builds the hidden popup for a new text selection; it must run before showMenuBox1,
     * hideMenuBox1 or isMenuBox1Visible.
     */
    public void makeMenuBox1() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        
        this.menuBox1 = new SkyBox(this);
        
        this.menuBox1.setBoxColor(0xFF3E4146);
        this.menuBox1.setArrowHeight(ps(25));
        this.menuBox1.setArrowDirection(true);
                
        lp.leftMargin = ps(100);
        lp.topMargin = ps(100);
        
        // The box width comes from an integer resource, wide or narrow depending on whether the
        // Highlight button is present.
        lp.width = ps(getResources().getInteger(this.commentsAndBookmarksEnabled ? R.integer.menu_box_width_wide : R.integer.menu_box_width_narrow));
        lp.height = ps(85);

        this.menuBox1.setLayoutParams(lp);
        this.menuBox1.setArrowDirection(false);
        
        RelativeLayout.LayoutParams lp2;
        
        // The Highlight button appears only with comments and bookmarks enabled; without it Copy
        // takes the left-corner background.
        if (this.commentsAndBookmarksEnabled) {
            this.highlightMenuBtn = new Button(this);
            this.highlightMenuBtn.setText("Highlight");
            this.highlightMenuBtn.setTextColor(Color.WHITE);
            this.highlightMenuBtn.setTextSize(15.0f);
            this.highlightMenuBtn.setBackgroundResource(R.drawable.reader_cornerbtn_left);
            
            lp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            
            lp2.leftMargin = ps(0);
            lp2.topMargin = ps(0);
            
            lp2.width = ps(150);
            lp2.height = ps(65);
            
            this.highlightMenuBtn.setLayoutParams(lp2);
            
            this.menuBox1.contentView.addView(this.highlightMenuBtn);
        }
        
        this.copyMenuBtn = new Button(this);
        this.copyMenuBtn.setText("Copy");
        this.copyMenuBtn.setTextColor(Color.WHITE);
        this.copyMenuBtn.setTextSize(15.0f);
        this.copyMenuBtn.setBackgroundResource(this.commentsAndBookmarksEnabled ? R.drawable.reader_cornerbtn_center : R.drawable.reader_cornerbtn_left);

        lp2 = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        
        // The Copy and Cancel margins also come from wide or narrow resources so the remaining
        // buttons stay next to each other.
        lp2.leftMargin = (ps(getResources().getInteger(this.commentsAndBookmarksEnabled ? R.integer.menu_box_copy_item_left_margin_wide : R.integer.menu_box_copy_item_left_margin_narrow)));
        lp2.topMargin = ps(0);

        lp2.width = ps(130);
        lp2.height = ps(65);

        this.copyMenuBtn.setLayoutParams(lp2);

        this.menuBox1.contentView.addView(this.copyMenuBtn);
        
        this.cancelMenuBtn = new Button(this);
        this.cancelMenuBtn.setText("Cancel");
        this.cancelMenuBtn.setTextColor(Color.WHITE);
        this.cancelMenuBtn.setTextSize(15.0f);
        this.cancelMenuBtn.setBackgroundResource(R.drawable.reader_cornerbtn_right);
        
        lp2 = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, 
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        
        lp2.leftMargin = (ps(getResources().getInteger(this.commentsAndBookmarksEnabled ? R.integer.menu_box_cancel_item_left_margin_wide : R.integer.menu_box_cancel_item_left_margin_narrow)));
        lp2.topMargin = ps(0);

        lp2.width = ps(150);
        lp2.height = ps(65);

        this.cancelMenuBtn.setLayoutParams(lp2);

        this.menuBox1.contentView.addView(this.cancelMenuBtn);
        
        // The box starts hidden and the shown flag false; showMenuBox1 makes it visible.
        this.menuBox1.setVisibility(View.INVISIBLE);
        this.menuBox1.setVisibility(View.GONE);
        
        this.isMenuBox1Shown = false;
    }
    
    public void showMenuBox1(Rect start, Rect end) {
        // The selection rectangles are kept so the highlight popup can later be placed at the same
        // spot without being passed them again.
        this.highlightStartRect = start;
        this.highlightEndRect = end;
        
        this.menuBox1.setVisibility(View.VISIBLE);

        // Placed with the same width and 85-unit height used when the box was built.
        this.moveSkyBox(
            this.menuBox1,
            ps(getResources().getInteger(this.commentsAndBookmarksEnabled ? R.integer.menu_box_width_wide : R.integer.menu_box_width_narrow)),
            ps(85),
            start,
            end
        );
        
        this.isMenuBox1Shown = true;
    }
    
    /**
     * Returns whether the box was visible, so a caller can tell whether the event was used to
     * close the popup.
     */
    public boolean hideMenuBox1() {
        if (this.isMenuBox1Visible()) {
            this.menuBox1.setVisibility(View.INVISIBLE);
            this.menuBox1.setVisibility(View.GONE);
            
            this.isMenuBox1Shown = false;
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Dereferences menuBox1, so makeMenuBox1 must have run.
     */
    public boolean isMenuBox1Visible() {
        return this.menuBox1.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Builds the popup for an existing highlight, plus a full-screen view that closes it when
     * tapped outside; must run before showMenuBox2 or hideMenuBox2.
     */
    public void makeMenuBox2() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        
        this.menuBox2 = new SkyBox(this);
        
        this.menuBox2.setBoxColor(0xFF3E4146);
        this.menuBox2.setArrowHeight(ps(25));
        this.menuBox2.setArrowDirection(true);
        
        lp.leftMargin = ps(100);
        lp.topMargin = ps(100);
        
        // 430 equals the three button widths side by side: Comment 150 at 0, Share 130 at 150 and
        // Remove 150 at 280.
        lp.width = ps(430);
        lp.height = ps(85);

        this.menuBox2.setLayoutParams(lp);
        this.menuBox2.setArrowDirection(false);
        
        RelativeLayout.LayoutParams lp2;
        
        this.commentMenuBtn = new Button(this);
        this.commentMenuBtn.setText("Comment");
        this.commentMenuBtn.setTextColor(Color.WHITE);
        this.commentMenuBtn.setTextSize(15.0f);
        this.commentMenuBtn.setBackgroundResource(R.drawable.reader_cornerbtn_left);

        lp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        
        lp2.leftMargin = ps(0);
        lp2.topMargin = ps(0);
        
        lp2.width = ps(150);
        lp2.height = ps(65);

        this.commentMenuBtn.setLayoutParams(lp2);
        this.menuBox2.contentView.addView(this.commentMenuBtn);
        
        this.shareMenuBtn = new Button(this);
        this.shareMenuBtn.setText("Share");
        this.shareMenuBtn.setTextColor(Color.WHITE);
        this.shareMenuBtn.setTextSize(15.0f);
        this.shareMenuBtn.setBackgroundResource(R.drawable.reader_cornerbtn_center);
        
        lp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        lp2.leftMargin = ps(150);
        lp2.topMargin = ps(0);
        
        lp2.width = ps(130);
        lp2.height = ps(65);
        
        this.shareMenuBtn.setLayoutParams(lp2);
        
        this.menuBox2.contentView.addView(this.shareMenuBtn);
        
        this.removeMenuBtn = new Button(this);
        this.removeMenuBtn.setText("Remove");
        this.removeMenuBtn.setTextColor(Color.WHITE);
        this.removeMenuBtn.setTextSize(15.0f);
        this.removeMenuBtn.setBackgroundResource(R.drawable.reader_cornerbtn_right);

        lp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        
        lp2.leftMargin = ps(280);
        lp2.topMargin = ps(0);
        
        lp2.width = ps(150);
        lp2.height = ps(65);
        
        this.removeMenuBtn.setLayoutParams(lp2);
        
        this.menuBox2.contentView.addView(this.removeMenuBtn);

        this.menuBox2.setVisibility(View.INVISIBLE);
        this.menuBox2.setVisibility(View.GONE);
        
        this.isMenuBox2Shown = false;
        
        // The click catcher matches its parent and stays hidden until showMenuBox2.
        this.removeMenuBox2ClickView = new View(this);
        lp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        );
        this.removeMenuBox2ClickView.setLayoutParams(lp);
        this.removeMenuBox2ClickView.setVisibility(View.GONE);

        // Any tap that reaches the catcher instead of the box hides box 2 and the catcher itself.
        this.removeMenuBox2ClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenuBox2();
            }
        });
    }
    
    /**
     * Reuses the rectangles from the last showMenuBox1; they are null if that was never called.
     */
    public void showMenuBox2() {
        this.showMenuBox2(this.highlightStartRect, this.highlightEndRect);
    }
    
    public void showMenuBox2(Rect start, Rect end) {
        // The catcher is brought to the front first and the box afterwards, so the box sits above
        // it and its buttons still get taps.
        this.removeMenuBox2ClickView.setVisibility(View.VISIBLE);
        this.removeMenuBox2ClickView.bringToFront();
        
        this.menuBox2.setVisibility(View.VISIBLE);
        
        this.moveSkyBox(
            this.menuBox2,
            ps(430),
            ps(85),
            start,
            end
        );
        
        this.isMenuBox2Shown = true;
        
        this.menuBox2.bringToFront();
    }
    
    /**
     * Also hides the click catcher; returns whether the box was visible.
     */
    public boolean hideMenuBox2() {
        if (this.isMenuBox2Visible()) {
            this.menuBox2.setVisibility(View.INVISIBLE);
            this.menuBox2.setVisibility(View.GONE);
            this.removeMenuBox2ClickView.setVisibility(View.GONE);
            
            this.isMenuBox2Shown = false;
            
            return true;
        }
        
        return false;
    }
    
    public boolean isMenuBox2Visible() {
        return this.menuBox2.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Places the popup above the selection if it fits, otherwise below it, otherwise at a fixed
     * top offset, then keeps it between 10% and 90% of the screen width.
     */
    public void moveSkyBox(SkyBox menuBox, int menuWidth, int menuHeight, Rect start, Rect end) {
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)menuBox.getLayoutParams();

        // Both screen margins start at 80 scaled units; only the first two tests use them.
        int topMargin = ps(80);
        int bottomMargin = ps(80);

        int leftMargin, arrowX;

        boolean arrowDirection = true;

        // Trace at 240 dpi: start.top 300 gives 300 - 80 = 220 > 85, so the top is 300 - 85 - 10 =
        // 205 with the arrow pointing down at the selection.
        if (start.top - topMargin > menuHeight) {
            topMargin = start.top - menuHeight - ps(10);
            leftMargin = start.left + start.width() / 2 - menuWidth / 2;
            arrowX = start.left + start.width() / 2;
            arrowDirection = true;
        } else if (this.getHeight() - end.bottom - bottomMargin > menuHeight) {
            // Below the selection the box starts 10 scaled units under its end and is centred on
            // the end rectangle, with the arrow flipped.
            topMargin = end.bottom + ps(10);
            leftMargin = end.left + end.width() / 2 - menuWidth / 2;
            arrowX = end.left + end.width() / 2;
            arrowDirection = false;
        } else {
            // When neither side has room the box sits at 100 scaled units from the top, centred on
            // the start, with the arrow direction left true.
            topMargin = ps(100);
            leftMargin = start.left + start.width() / 2 - menuWidth / 2;
            arrowX = start.left + start.width() / 2;
        }
        
        // Width 1000, menu 430: a left margin of 600 ends at 1030 > 900, so it becomes 900 - 430 =
        // 470; a left margin of 40 is below 100 and becomes 100.
        if (leftMargin + menuWidth > this.getWidth() * 0.90) {
            leftMargin = (int)(this.getWidth() * 0.90) - menuWidth;
        } 
        else {
            if (leftMargin < this.getWidth() * 0.10) {
                leftMargin = (int)(this.getWidth() * 0.10);
            }
        }
        
        // The arrow keeps its x at the selection centre even when the box itself was shifted by
        // the clamp.
        menuBox.setArrowPosition(arrowX, leftMargin, menuWidth);
        menuBox.setArrowDirection(arrowDirection);

        lp2.leftMargin = leftMargin;
        lp2.topMargin = topMargin;
        lp2.width = menuWidth;
        lp2.height = menuHeight;

        menuBox.setLayoutParams(lp2);
        menuBox.invalidate();
    }
    
    /**
     * Empty, so the width and height traces below produce no output.
     */
    public void log(String str) {
    }
    
    /**
     * Usually the display metrics width; on Nexus devices in landscape on API 19 or later the real
     * display width is used instead.
     */
    public int getWidth() {
        int width = getResources().getDisplayMetrics().widthPixels;
        
        if (SkyUtility.isNexus() && !this.isPortrait() && Build.VERSION.SDK_INT >= 19) {
            width = getRawWidth();
        }
        
        log("width => device => " + String.valueOf(width));
        
        return width;
    }
    
    /**
     * API 11 and later use the real display height plus 50 scaled units, minus 65 more on "maguro"
     * devices: raw 1920 at 480 dpi gives 1920 + 100 = 2020.
     */
    public int getHeight() {    
        int height = 0;
        
        if (Build.VERSION.SDK_INT >= 11) {
            getResources().getDisplayMetrics();
            
            height = getRawHeight() + ps(50);
            
            if (Build.DEVICE.contains("maguro")) {
                height -= ps(65);
            }
            
            log("height => device => " + String.valueOf(height));
        }
        else {
            // Older versions start from the display metrics height and add the same 50 scaled
            // units.
            height = getResources().getDisplayMetrics().heightPixels + ps(50);
        }
        
        return height;
    }
    
    /**
     * Real display width, including any area the metrics width leaves out; 0 when neither lookup
     * works.
     */
    @TargetApi(18)
    public int getRawWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        
        Display display = this.getWindowManager().getDefaultDisplay();
        
        try {
            // API 16 and later read the real metrics directly; older versions call getRawWidth on
            // Display through reflection.
            if (Build.VERSION.SDK_INT >= 16) {
                display.getRealMetrics(metrics);
                
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                
                return width;
            }
            else {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                
                Integer realWidth = 0;
                try {
                    realWidth = (Integer) mGetRawW.invoke(display);
                    mGetRawH.invoke(display);
                    
                    return realWidth;
                } 
                catch (IllegalArgumentException e) {}
                catch (IllegalAccessException e) {}
                catch (InvocationTargetException e) {}
            }
        }
        catch (NoSuchMethodException e) {}
        
        // A missing method or a failed reflective call ends here with 0.
        return 0;
    }
    
    /**
     * Mirrors getRawWidth for the height, returning 0 when neither lookup works.
     */
    @TargetApi(18)
    public int getRawHeight() {
        DisplayMetrics metrics = new DisplayMetrics();

        Display display = this.getWindowManager().getDefaultDisplay();
        
        try {
            if (Build.VERSION.SDK_INT >= 16) {
                display.getRealMetrics(metrics);
                
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                
                return height;
            }
            else {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                
                Integer realHeight = 0;
                try {
                    mGetRawW.invoke(display);
                    realHeight = (Integer) mGetRawH.invoke(display);
                    
                    return realHeight;
                } 
                catch (IllegalArgumentException e) {}
                catch (IllegalAccessException e) {}
                catch (InvocationTargetException e) {}
            }
        }
        catch (NoSuchMethodException e) {}
        
        return 0;
    }
    
    /**
     * Larger real dimension: 1080 by 1920 gives 1920; 0 when both lookups fail.
     */
    public int getMaxSize() {
        int width = this.getRawWidth();
        int height = this.getRawHeight();
        
        return Math.max(width, height);
    }
    
    public int getOSVersion() {
        return Build.VERSION.SDK_INT;
    }
    
    public void showSearchResult(ArrayList<CustomSearchResult> searchResult, boolean isPdf) {
        if (this.isFinishing()) {
            return;
        }
        
        // The results are copied so later changes to the caller's list do not change what is
        // displayed.
        ArrayList<CustomSearchResult> clonedSearchResult = null;
        
        if (searchResult != null) {
            clonedSearchResult = new ArrayList<>(searchResult);
        }
        
        // Tablets refill the left menu with the header field's query and open it.
        if (ValnotraUtils.isTablet(this)) {
            String str = new String(headerReaderSearchField.getText().toString());
            
            mLeftFrag.refreshList(clonedSearchResult, isPdf, str);
            
            this.leftSlidingMenu.showMenu();
        }
        else {
            // On phones, when mAsyncTimer reports its interval has not elapsed, the results are
            // dropped.
            if (!mAsyncTimer.isIntervalElapsed()) {
                return;
            }
            
            // An existing phone result fragment is refilled instead of adding a second one.
            if (mSearchResultFrag != null && !mSearchResultFrag.isNull()) {
                mSearchResultFrag.refreshList(clonedSearchResult, isPdf);
            }
            else {
                mSearchResultFrag = LeftFragmentPhone.newInstance(this, clonedSearchResult, isPdf, phoneSearchField.getText().toString());
                
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();

                transaction.add(R.id.book_content, mSearchResultFrag, "search_result");
                transaction.addToBackStack("search_result");
                // commitAllowingStateLoss lets this run even after the activity state has been
                // saved, where commit would throw.
                transaction.commitAllowingStateLoss();
                
                this.showHeaderBar();
                this.showReaderHeaderBar(401);
                this.setReaderExtraBarTitle(106);
            }
        }
    }
    
    /**
     * True only when the top back-stack entry is the phone search result fragment.
     */
    protected boolean isSearchResultDialogVisible() {
        String tag = ValnotraUtils.getStringClone(this.getLatestFragmentManagerBackStackEntryTag());
        
        return tag.equals("search_result");
    }
    
    /**
     * A visible header means "go fullscreen", a hidden one means "leave fullscreen".
     */
    public void toggleFullscreen() {
        toggleFullscreen(mReaderHeaderbar.getVisibility() == View.VISIBLE);
    }
    
    public void toggleFullscreen(boolean fullscreen) {
        // The XOR is true when the header is already in the requested state: visible with false,
        // or hidden with true. The call then does nothing.
        if (mReaderHeaderbar.getVisibility() == View.VISIBLE ^ fullscreen) {
            return;
        }
        
        // Fullscreen hides the header, strips the controls background, hides the seek bar and
        // shrinks the controls bar to the minimum bottom margin.
        if (fullscreen) {
            mReaderHeaderbar.setVisibility(View.GONE);

            if (this.controlsView != null) {
                this.controlsView.setBackgroundResource(0);
                
                pageSeekBar.setVisibility(View.GONE);
                
                //
                // Resize controls window
                //
                ViewGroup.LayoutParams lp = this.controlsView.getLayoutParams();
                lp.height = (int)getResources().getDimension(R.dimen.reader_min_bottom_margin);
                this.controlsView.setLayoutParams(lp);
            }
            
            // Applies the immersive flags from onCreate, which are 0 before API 19.
            getWindow().getDecorView().setSystemUiVisibility(this.fullscreenFlags);
        }
        else {
            // Leaving fullscreen restores the header, border, seek bar and full controls height,
            // and clears all system UI flags.
            mReaderHeaderbar.setVisibility(View.VISIBLE);
            
            if (this.controlsView != null) {
                this.controlsView.setBackground(getResources().getDrawable(R.drawable.reader_controls_top_border));
                
                pageSeekBar.setVisibility(View.VISIBLE);
                
                //
                // Resize controls window
                //
                ViewGroup.LayoutParams lp = this.controlsView.getLayoutParams();
                lp.height = (int)getResources().getDimension(R.dimen.reader_controls_view_height);
                this.controlsView.setLayoutParams(lp);
            }
            
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
        
        // The bookmark button's top margin depends on fullscreen, so its layout is rebuilt and
        // requested again.
        this.updateBookmarkLayoutParams(fullscreen);
        
        if (buttonBookmark != null) {
            buttonBookmark.invalidate();
            buttonBookmark.requestLayout();
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // The fullscreen flags are applied again whenever the window regains focus while the
        // header bar is hidden.
        if (hasFocus) {
            if (mReaderHeaderbar.getVisibility() != View.VISIBLE) {
                getWindow().getDecorView().setSystemUiVisibility(this.fullscreenFlags);
            }
        }
    }
    
    /**
     * Returns whether the header was visible before the call; showHeaderBar below works the same
     * way in reverse.
     */
    public boolean hideHeaderBar() {
        if (mReaderHeaderbar.getVisibility() == View.VISIBLE) {
            mReaderHeaderbar.setVisibility(View.GONE);
            
            return true;
        }

        return false;
    }
    
    public boolean showHeaderBar() {
        if (mReaderHeaderbar.getVisibility() != View.VISIBLE) {
            mReaderHeaderbar.setVisibility(View.VISIBLE);
            mReaderHeaderbar.bringToFront();
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Hides the header only when the main bar, not the extra panel bar, is showing, so an open
     * panel keeps its header.
     */
    public boolean hideHeaderBarForReader() {
        if ((mReaderHeaderbar.getVisibility() == View.VISIBLE && (readerMainHeaderBarContainer.getVisibility() == View.VISIBLE))) {
            mReaderHeaderbar.setVisibility(View.GONE);
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Closes the phone search panel through toggleBookReaderSearchSet and reports whether it was
     * open.
     */
    public boolean hidePhoneSearchField() {
        if (layoutSearchPhone.getVisibility() == View.VISIBLE) {
            this.toggleBookReaderSearchSet();
            
            return true;
        }
        
        return false;
    }

    public String getBookLocalStorageID() {
        return this.bookLocalStorageID;
    }
    
    public int getBookCopyID() {
        return this.bookCopyID;
    }
    
    public int getBookNumber() {
        return this.bookNumber;
    }
    
    public String getBookTitle() {
        return this.title;
    }
    
    public String getBookAuthor() {
        return this.author;
    }

    /**
     * The setters store new String copies; a null argument throws NullPointerException.
     */
    public void setBookLocalStorageID(String bookLocalStorageID) {
        this.bookLocalStorageID = new String(bookLocalStorageID);
    }
    
    public void setBookCopyID(int bookCopyID) {
        this.bookCopyID = bookCopyID;
    }
    
    public void setBookNumber(int bookNumber) {
        this.bookNumber = bookNumber;
    }

    public void setBookTitle(String title) {
        this.title = new String(title);
    }
    
    public void setBookAuthor(String author) {
        this.author = new String(author);
    }

    protected void showMediaControls() {
        this.audioPlayControlBtn.setVisibility(View.VISIBLE);
    }
    
    protected void hideMediaControls() {
        this.audioPlayControlBtn.setVisibility(View.GONE);
    }
    
    /**
     * true shows the play drawable and text, false shows pause.
     */
    protected void changePlayAndPauseButton(boolean changeToPlay){
        final int drawableInt = changeToPlay? R.drawable.play_naration_button : R.drawable.pause_naration_button;
        this.audioPlayControlBtn.setBackground(this.getResources().getDrawable(drawableInt));
        final int textInt = changeToPlay? R.string.play_narration_text : R.string.pause_narration_text;
        this.audioPlayControlBtn.setText(this.getString(textInt));
    }
    
    public void showHeaderBarAfterReaderInit() {
        this.showHeaderBar();
    }
    
    public void showReaderGuideIfNeeded() {
    }
    
    /**
     * Skipped while finishing; the field is cleared after dismissing so a second call does
     * nothing.
     */
    public void dismissWaitDialog() {
        if (this.isFinishing()) {
            return;
        }

        if (this.waitDialog != null) {
            this.waitDialog.dismiss();
            this.waitDialog = null;
        }
    }
    
    /**
     * The new dialog replaces the field, so dismissWaitDialog only reaches the latest one.
     */
    public void showWaitDialog(boolean isModal, int waitDialogAction) {
        if (this.isFinishing()) {
            return;
        }
        
        this.waitDialog = ValnotraUtils.getWaitDialog(this, isModal, waitDialogAction);
        this.waitDialog.show();
    }
    
    /**
     * Reading position cached locally
     */
    protected BookCachedReadingPosition cachedReadingPosition = null;
    
    /**
     * Reading position from server
     */
    protected BookshelfEntityReadingPosition serverReadingPosition;
    
    /**
     * Set by updateReadingPosition before sending and cleared by the response listener for this
     * book.
     */
    private boolean updateBookReadingPositionInProgress = false;
    
    /**
     * Subclasses move the reader to the chosen position; handleLatestReadingPosition calls at most
     * one of them.
     */
    protected abstract void applyCachedReadingPosition();
    protected abstract void applyServerReadingPosition();
    
    protected void handleLatestReadingPosition() {
        // With both positions present the cached one decides whether the server's position
        // overrides it.
        if (this.cachedReadingPosition != null && this.serverReadingPosition != null) {
            if (this.cachedReadingPosition.isOverriddenByBookReadingPosition(this.serverReadingPosition)) {
                this.applyServerReadingPosition();
            } 
            else {
                this.applyCachedReadingPosition();
            }
        } 
        else {
            // With only one present that one is applied; with neither, nothing is applied.
            if (this.serverReadingPosition != null) {
                this.applyServerReadingPosition();
            } 
            else {
                if (this.cachedReadingPosition != null) {
                    this.applyCachedReadingPosition();
                }
            }
        }
    }
    
    /**
     * Read from dimension resources in onCreate.
     */
    private int selectionHandlerPinRadius1, selectionHandlerPinRadius2, selectionHandlerPinRadius3;
    
    /**
     * Draws a selection handle: a vertical stroke and three filled circles stacked at the top pin,
     * each drawn over the previous one.
     */
    public void drawSelectionHandler(Canvas canvas, int x, int y, int handlerHeight) {
        // PDF readers shift the handle down by half its height before drawing.
        if (this instanceof PdfReaderActivity_) {
            y = (int) (y + handlerHeight * 0.5);
        }
        
        Paint paint = new Paint();

        paint.setStrokeWidth(ValnotraUtils.dipToPixels(this, 3.0f));
        // Trace with handlerHeight 40 and y 200: pinOffset 28, so the line runs from 172 to 228
        // and the circles centre at 172; for a PDF y becomes 220 and the line runs 192 to 248.
        float pinOffset = handlerHeight * 0.7f;
        float pinY = y - pinOffset;
        canvas.drawLine(x, pinY, x, y + pinOffset, paint);
        
        // The stroke above uses the Paint's default colour; the circles then use light grey, white
        // and the accent colour.
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, pinY, this.selectionHandlerPinRadius1, paint);
        
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, pinY, this.selectionHandlerPinRadius2, paint);

        paint.setColor(0xFF00ACE6);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, pinY, this.selectionHandlerPinRadius3, paint);
    }
    
    /**
     * The unmarked page state shows the plain bookmark drawable at half opacity;
     * setSelectedBookmark uses the bookmarked drawable at full opacity. Both do nothing when
     * bookmarks are disabled.
     */
    public void setNormalBookmark() {
        if (this.buttonBookmark == null) {
            return;
        }
        
        this.buttonBookmark.setBackgroundResource(R.drawable.reader_bookmark);
        this.buttonBookmark.setAlpha(0.5f);
    }
    
    public void setSelectedBookmark() {
        if (this.buttonBookmark == null) {
            return;
        }
        
        this.buttonBookmark.setBackgroundResource(R.drawable.reader_bookmarked);
        this.buttonBookmark.setAlpha(1.0f);
    }
    
    private void updateBookmarkLayoutParams(boolean isFullscreen) {
        if (buttonBookmark == null) {
            return;
        }
        
        // The button is 30 by 60 scaled units, pinned to the top-right corner.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            this.getPS(30), 
            this.getPS(60)
        );
        
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        // The value held in bottomMargin is passed as the top margin below: 0 in fullscreen,
        // otherwise the nav button height minus 15 scaled units, which keeps it below the header
        // bar.
        int bottomMargin = isFullscreen ? 0 : ((int)getResources().getDimension(R.dimen.nav_button_height) - this.getPS(15));
        
        // Right margin by device and orientation: tablet 30 portrait or 40 landscape, phone 15 or
        // 20, all in scaled units.
        int rightMargin = ValnotraUtils.isTablet(this) ? (isPortrait() ? this.getPS(30) : this.getPS(40)) : (isPortrait() ? this.getPS(15) : this.getPS(20));

        lp.setMargins(0, bottomMargin, rightMargin, 0);
        
        buttonBookmark.setLayoutParams(lp);
    }
    
    /**
     * System UI flags for fullscreen; set in onCreate on API 19 and later and used by
     * toggleFullscreen and onWindowFocusChanged.
     */
    private int fullscreenFlags = 0;
}
