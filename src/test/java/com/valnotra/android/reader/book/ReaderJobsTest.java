/*
 * Drives the reflowable EPUB reader under Robolectric through bookmarks, highlights with notes and
 * sharing, search and contents, fullscreen video, settings, reading position, reading time and
 * links. Before each test, openBook signs in, starts the service, writes the EPUB into user "1"'s
 * book folder and adds its entry to the database, and only then opens the reader. close tears the
 * reader, service and session down after each test. The app's work runs on worker threads and on
 * real-clock timers. For that reason settle, queued and await combine real sleeps with idling the
 * main looper, and passTapGuard waits out the panels' one-second guard before guarded taps.
 */
package com.valnotra.android.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.skytree.epub.PageInformation;
import com.skytree.epub.ReflowableControl;
import com.skytree.epub.VideoListener;
import com.squareup.otto.Subscribe;
import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.StubServerRule;
import com.valnotra.android.reader.activities.EpubReflowableLayoutReaderActivity_;
import com.valnotra.android.reader.book.epub.SkySetting;
import com.valnotra.android.reader.book.main.CustomHighlight;
import com.valnotra.android.reader.book.main.CustomHighlights;
import com.valnotra.android.reader.book.main.Global;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.requests.reader.CreateHighlightRequestEvent;
import com.valnotra.android.reader.bus.events.requests.reader.TrackTimeRequestEvent;
import com.valnotra.android.reader.bus.events.requests.reader.UpdateBookReadingPositionEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.db.structure.CachedDataTable;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.service.ValnoTraService_;
import com.valnotra.android.reader.utils.ValnotraUtils;

import app.keystore.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The reader's jobs on a bookshelf book: an uploaded EPUB kept as its own file (book id 0), number
 * 101 of the stub server's seeded user, in the reader that PreReaderActivity starts for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    /**
     * Used for the entity, for the database lookups of bookmarks, highlights, queue rows and
     * position, and for the stub server's read-time count.
     */
    private static final int NUMBER = 101;

    /**
     * The stub server runs for each test; the read-time test reads the server's totals back
     * through readTime.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private Application app;
    /**
     * Taken right after signIn, which is what initialises the helper.
     */
    private ValnoTraDBHelper db;
    private ServiceController<ValnoTraService_> service;
    private ActivityController<EpubReflowableLayoutReaderActivity_> controller;
    private EpubReflowableLayoutReaderActivity_ reader;
    /**
     * Kept so a reopen passes the same entity and the position test can look up its storage id and
     * copy id.
     */
    private BookshelfEntity book;

    @Before
    public void openBook() throws Exception {
        // Robolectric gives each test a fresh application, so the session, storage state and
        // database are set up again every time.
        app = RuntimeEnvironment.getApplication();
        ReaderFiles.signIn(app);
        db = ValnoTraDBHelper.getInstance();
        // The service hosts the network handler that sends the reader's requests.
        service = Robolectric.buildService(ValnoTraService_.class).create();
        // The EPUB is written with a null layout, so its metadata holds no layout entry, and the
        // entity then carries the file's path as its book file name.
        File file = ReaderFiles.epub(new File(ValnotraUtils.getBookFolder(app, "1"), "uploaded-book.epub"), null);
        book = ReaderFiles.book(NUMBER, 0, "epub", false);
        book.setBookFileName(file.getPath());
        db.addBook(book);
        reader = open();
    }

    @After
    public void close() {
        // controller is null only if openBook failed before open; tests that reopen the reader
        // leave controller pointing at the latest one, which is the one shut down here.
        if (controller != null) controller.pause().stop().destroy();
        service.destroy();
        // Undoes the session that signIn stored.
        SessionManager.clearSession(app);
    }

    /** The intent PreReaderActivity.openEpub gives a reflowable bookshelf book. */
    private EpubReflowableLayoutReaderActivity_ open() {
        Intent intent = new Intent(app, EpubReflowableLayoutReaderActivity_.class);
        // The book type travels as the enum's string form next to the entity itself.
        intent.putExtra("booktype", Constants.BOOK_TYPE.EPUB_REFLOWABLE_FROM_BOOKSHELF.toString());
        intent.putExtra("book", book);
        // setup runs create, start, postCreate, resume and visible, so the reader's views exist
        // before settle lets its loading finish.
        controller = Robolectric.buildActivity(EpubReflowableLayoutReaderActivity_.class, intent).setup();
        settle();
        return controller.get();
    }

    /** Lets the app's background tasks finish. */
    private static void settle() {
        // Ten rounds of a 30 ms real sleep followed by an idle give worker threads real time and
        // then run what they posted to the main looper. The final idle moves the scheduler on 1100
        // ms, so delayed main-thread tasks of up to about a second also run.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    /**
     * The reader's one-second guard on its panels (AsynchronousOperationDelayTimer) reads
     * System.currentTimeMillis, which Robolectric's clock does not move in app classes, so real
     * time has to pass before the next guarded tap.
     */
    private static void passTapGuard() throws InterruptedException {
        Thread.sleep(1000);
    }

    /** Waits (bounded) until the offline queue holds a row of this mode. */
    private CachedDataTable queued(Constants.MethodMode mode) throws Exception {
        // Polls at most 100 times, 100 ms apart, about ten seconds in all, and returns null on
        // time-out so the caller's assertion fails instead of the test hanging.
        for (int i = 0; i < 100; i++) {
            for (CachedDataTable row : db.getAllCachedData()) {
                // A row must match both mode and book number; the first match in the list order
                // getAllCachedData returns is the one used.
                if (row.mode == mode && row.bookNumber == NUMBER) return row;
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return null;
    }

    private static void hold(View view) {
        // Both events share t as their down time, and the up event's time is read again after the
        // looper has moved on.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 240, 0));
        // Moving the looper on 1.5 seconds between down and up passes the long-press timeout, so
        // the view sees a long press at (160, 240) rather than a tap.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 160, 240, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The bookmark ribbon the reader adds over the page (it has no id). */
    private static Button ribbon(View view) {
        // Only a plain Button with no id matches, so subclasses and buttons with ids are skipped;
        // the search is depth first and returns the first match, or null if none.
        if (view.getClass() == Button.class && view.getId() == View.NO_ID) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = ribbon(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private Fragment fragment(String tag) {
        // Settles first so a fragment committed after the last click is attached before the
        // lookup; an unknown tag gives null.
        settle();
        return reader.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void bookmarksAreAddedListedJumpedToAndDeleted() throws Exception {
        // The ribbon marks the first page; the server copy goes through the main client, which
        // stops at its hidden path, so the insert waits in the offline queue.
        ribbon(reader.getWindow().getDecorView()).performClick();
        settle();
        // The bookmark is stored on the device at once, and exactly one exists, on chapter 0,
        // because the reader opened at the start of the book.
        List<PageInformation> marks = db.fetchAllBookmarksForBook(NUMBER);
        assertEquals(1, marks.size());
        assertEquals(0, marks.get(0).chapterIndex);
        // The queued insert row is kept so its item id can be compared with the delete row at the
        // end.
        CachedDataTable insert = queued(Constants.MethodMode.BOOKMARK_INSERT);
        assertNotNull(insert);

        reader.rv.gotoNextPage();
        // The next page here lands in chapter 1, away from the bookmark, so the jump back can be
        // seen.
        assertEquals(1, reader.rv.getChapterIndex());
        ListView rows = bookmarkList();
        assertEquals(1, rows.getCount());
        // Tapping the only row has to bring the reader back to chapter 0.
        shadowOf(rows).performItemClick(0);
        settle();
        assertEquals(0, reader.rv.getChapterIndex());

        rows = bookmarkList();
        // The long press is sent straight to the listener, and populateItems rebuilds the rows
        // afterwards so the row's delete button can be found.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        settle();
        assertTrue(db.fetchAllBookmarksForBook(NUMBER).isEmpty());
        // The queued delete carries the same item id as the insert, so both refer to the one
        // bookmark.
        assertEquals(insert.itemColID, queued(Constants.MethodMode.BOOKMARK_DELETE).itemColID);
    }

    /** The right panel's bookmark list, opened from the header bar. */
    private ListView bookmarkList() throws InterruptedException {
        // The guard is waited out first, because a tap within its second would not open the panel.
        passTapGuard();
        reader.findViewById(R.id.navBookmark).performClick();
        // Each fragment is found by tag after a settle: the right panel first, then the bookmark
        // list its entry opens.
        fragment("rightfragment").getView().findViewById(R.id.layoutBookmark).performClick();
        ListView rows = (ListView) fragment("bookmarkslist").getView().findViewById(R.id.listview);
        // populateItems turns the adapter's items into child views, so getChildAt and
        // performItemClick work without a layout pass.
        shadowOf(rows).populateItems();
        return rows;
    }

    /** Selects the page's text (a long press), or hits the highlight already on it. */
    private void holdPage() throws InterruptedException {
        // A hit on a highlight is under the same guard.
        passTapGuard();
        hold(reader.rv);
        settle();
    }

    /** Waits (bounded) for the reader's background work to show its result. */
    private static void await(Callable<Boolean> done) throws Exception {
        // At most 100 polls of 100 ms; unlike queued it ends without a signal on time-out and
        // leaves the next assertion to fail.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private Callable<Boolean> note(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // stored() runs a database query on each call; note("") waits until a highlight
                // whose note is that empty text has been stored.
                return stored() != null && text.equals(stored().note);
            }
        };
    }

    private CustomHighlight stored() {
        CustomHighlights all = db.fetchAllHighlightsForBook(NUMBER, false);
        // Only the first highlight is looked at; each test here keeps at most one on the book.
        return all.isEmpty() ? null : all.get(0);
    }

    /** Highlights the first page's text and opens the note sheet on it. */
    private Fragment highlightAndOpenNote() throws Exception {
        holdPage();
        reader.getHighlightMenuBtn().performClick();
        settle();
        // The first press selects text and the highlight button stores it; after the wait, the
        // second press hits that highlight, whose menu holds the comment button.
        await(note(""));
        holdPage();
        reader.getCommentMenuBtn().performClick();
        return fragment("addcommentfragment");
    }

    @Test
    public void highlightsAreCreatedAnnotatedSharedAndDeleted() throws Exception {
        holdPage();
        // A long press over plain text shows the first menu box, which holds the highlight button.
        assertTrue(reader.isMenuBox1Visible());
        reader.getHighlightMenuBtn().performClick();
        settle();
        await(note(""));
        CustomHighlight highlight = stored();
        assertEquals("The boats came home at dusk.", highlight.text);
        // The new highlight's colID is the item id of the queued COMMENT_INSERT row, so highlights
        // go to the offline queue as comments.
        assertEquals(highlight.colID, queued(Constants.MethodMode.COMMENT_INSERT).itemColID);

        // Until the server has given the quote its address there is nothing to share.
        holdPage();
        // Pressing on the existing highlight shows the second menu box instead, with share,
        // comment and remove.
        assertTrue(reader.isMenuBox2Visible());
        reader.getShareMenuBtn().performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("This highlight hasn't been synchronized yet.", ShadowToast.getTextOfLatestToast());
        highlight.quoteUrl = "http://127.0.0.1/quotes/1";
        // Posting a successful create response by hand gives the highlight a quote address, as a
        // finished sync would; the second share attempt must then go through.
        BusProvider.getInstance().post(new CreateHighlightRequestEvent.Response(reader, highlight.colID, NUMBER, true, highlight, null));
        holdPage();
        reader.getShareMenuBtn().performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(reader).peekNextStartedActivity() != null;
            }
        });
        // The share leaves as a chooser whose wrapped intent carries the quote address as its
        // text.
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1/quotes/1", share.getStringExtra(Intent.EXTRA_TEXT));

        holdPage();
        reader.getCommentMenuBtn().performClick();
        Fragment note = fragment("addcommentfragment");
        ((TextView) note.getView().findViewById(R.id.editComment)).setText("Lamps and keepers");
        note.getView().findViewById(R.id.btnSave).performClick();
        settle();
        // The note is saved in the background, so the test waits for the stored note before
        // asserting, and an update row must also be queued.
        await(note("Lamps and keepers"));
        assertEquals("Lamps and keepers", stored().note);
        assertNotNull(queued(Constants.MethodMode.COMMENT_UPDATE));

        holdPage();
        // Remove deletes the stored highlight and queues a COMMENT_DELETE row with the same colID.
        reader.getRemoveMenuBtn().performClick();
        settle();
        assertNull(stored());
        assertEquals(highlight.colID, queued(Constants.MethodMode.COMMENT_DELETE).itemColID);
    }

    @Test
    public void aNoteIsSharedToFacebookOrTwitter() throws Exception {
        // The Facebook SDK's sign-in screen, which its AAR's manifest declares.
        ActivityInfo facebook = new ActivityInfo();
        // Registering the SDK's login activity lets its intent resolve, so the shadow records it
        // as a started activity.
        facebook.name = "com.facebook.FacebookActivity";
        facebook.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(facebook);

        Fragment note = highlightAndOpenNote();
        ((TextView) note.getView().findViewById(R.id.editComment)).setText("Worth sharing");
        // The click goes to the inner connect_view of each share button, the view that takes the
        // click.
        note.getView().findViewById(R.id.facebook_share_button).findViewById(R.id.connect_view).performClick();
        settle();
        // Nobody is signed in to Facebook: it asks for the publish permission first; the note is saved.
        Intent login = shadowOf(reader).getNextStartedActivity();
        // With no one signed in, the first activity started is the SDK's login screen, and the
        // note is stored regardless.
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        await(note("Worth sharing"));
        assertEquals("Worth sharing", stored().note);

        // The Twitter stand-in signs nobody in, so nothing is posted; the note is still saved.
        holdPage();
        // The same highlight is opened again so the second share button works on a fresh note
        // sheet.
        reader.getCommentMenuBtn().performClick();
        note = fragment("addcommentfragment");
        ((TextView) note.getView().findViewById(R.id.editComment)).setText("Tweet this");
        note.getView().findViewById(R.id.twitter_share_button).findViewById(R.id.connect_view).performClick();
        settle();
        // The second button starts no activity at all, yet its note is still saved.
        assertNull(shadowOf(reader).getNextStartedActivity());
        await(note("Tweet this"));
        assertEquals("Tweet this", stored().note);
    }

    @Test
    public void theBookIsSearchedAndItsContentsOpened() throws Exception {
        reader.findViewById(R.id.navSearch).performClick();
        EditText field = (EditText) reader.findViewById(R.id.phone_search_field);
        field.setText("keeper");
        // The search is started through the keyboard's search action rather than a button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) fragment("search_result").getView().findViewById(R.id.xlistview);
        shadowOf(results).populateItems();
        // The list counts a header row before the one result.
        assertTrue(((TextView) results.getChildAt(1).findViewById(R.id.tvSearch)).getText().toString().contains("keeper"));
        // Row 0 is the header, so row 1 is the only result; "keeper" is only in the second
        // chapter, so the reader lands on chapter 1.
        shadowOf(results).performItemClick(1);
        settle();
        assertEquals(1, reader.rv.getChapterIndex());

        // The search results were shown under the same guard.
        passTapGuard();
        // The contents panel is another guarded tap, hence the wait just before it.
        reader.findViewById(R.id.navContent).performClick();
        ListView contents = (ListView) fragment("contenttable").getView().findViewById(R.id.listview);
        shadowOf(contents).populateItems();
        // There is one row per nav entry, with Harbour first, and tapping it returns the reader to
        // chapter 0.
        assertEquals(2, contents.getCount());
        assertEquals("Harbour", ((TextView) contents.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
        shadowOf(contents).performItemClick(0);
        settle();
        assertEquals(0, reader.rv.getChapterIndex());
    }

    @Test
    public void backClosesAFullscreenVideoAndThenTheReader() throws Exception {
        // The engine plays a video fullscreen through the listener the reader gave it.
        Field listener = ReflowableControl.class.getDeclaredField("videoListener");
        // The engine keeps its video listener in a private field, so the field is read by
        // reflection and called as the engine would call it for a fullscreen video.
        listener.setAccessible(true);
        View video = new View(reader);
        ((VideoListener) listener.get(reader.rv)).onVideoEntersFullScreen(video);
        // Having a parent shows that the reader attached the video view to its layout.
        assertNotNull(video.getParent());

        // The first back press only removes the video and leaves the reader open; the second one
        // finishes it.
        reader.onBackPressed();
        assertNull(video.getParent());
        assertFalse(reader.isFinishing());
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void readerSettingsAreSavedAndAppliedOnReopen() throws Exception {
        reader.findViewById(R.id.navSetting).performClick();
        View sheet = fragment("setting").getView();
        sheet.findViewById(R.id.reader_settings_font_picker).performClick();
        // The font dialog's third item, index 2, is chosen, and bold is set on top of it; the
        // saved font name is checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        sheet.findViewById(R.id.reader_settings_font_style_bold).performClick();
        // The saved size and the slider position are read before the bigger button, so each can be
        // checked as exactly one step up after reopening.
        int size = db.loadSetting().fontSize;
        int bar = ((SeekBar) sheet.findViewById(R.id.reader_settings_font_size)).getProgress();
        sheet.findViewById(R.id.reader_settings_font_size_bigger).performClick();
        sheet.findViewById(R.id.reader_settings_color_scheme_sepia).performClick();
        Spinner spacing = (Spinner) sheet.findViewById(R.id.reader_settings_line_spacing);
        // Index 2 is chosen in both spinners: line spacing saves as 150 and shows as "1.5" on
        // reopen, and the margin saves as the number its selected item reads.
        spacing.setSelection(2);
        Spinner margin = (Spinner) sheet.findViewById(R.id.reader_settings_horizontal_margin);
        margin.setSelection(2);
        sheet.findViewById(R.id.reader_settings_page_animation_curl).performClick();
        sheet.findViewById(R.id.reader_settings_pagination_global).performClick();
        sheet.findViewById(R.id.reader_settings_apply).performClick();
        settle();

        SkySetting saved = db.loadSetting();
        assertTrue(saved.fontName, saved.fontName.contains("Bookerly-Bold"));
        assertEquals(size + 1, saved.fontSize);
        // Sepia is saved as theme 1, the curl animation as pageAnimation 2 and global pagination
        // as 1.
        assertEquals(Integer.valueOf(1), saved.theme);
        assertEquals(150, saved.lineSpacing);
        assertEquals(Integer.parseInt((String) margin.getSelectedItem()), saved.horizontalMargin);
        assertEquals(2, saved.pageAnimation);
        assertEquals(1, saved.globalPagination);

        controller.pause().stop().destroy();
        // Clearing the static Global.setting means a value kept in memory cannot carry the
        // settings over, so the reopen has to rely on what was saved.
        Global.setting = null;
        reader = open();
        assertTrue(reader.rv.isGlobalPagination());
        reader.findViewById(R.id.navSetting).performClick();
        sheet = fragment("setting").getView();
        // After reopening, the slider stands one step above its old position, the spacing spinner
        // shows "1.5" and curl is still checked.
        assertEquals(bar + 1, ((SeekBar) sheet.findViewById(R.id.reader_settings_font_size)).getProgress());
        assertEquals("1.5", ((Spinner) sheet.findViewById(R.id.reader_settings_line_spacing)).getSelectedItem());
        assertTrue(((CompoundButton) sheet.findViewById(R.id.reader_settings_page_animation_curl)).isChecked());
    }

    @Test
    public void theReadingPositionIsKeptLocallyAndSent() throws Exception {
        final List<Object> sent = new ArrayList<>();
        // An anonymous Otto subscriber records the position request and then its response in the
        // order they reach the shared bus.
        Object listener = new Object() {
            @Subscribe
            public void onRequest(UpdateBookReadingPositionEvent.Request request) {
                sent.add(request);
            }

            @Subscribe
            public void onResponse(UpdateBookReadingPositionEvent.Response response) {
                sent.add(response);
            }
        };
        BusProvider.getInstance().register(listener);
        try {
            reader.rv.gotoNextPage();
            // Waits for both events, at most 100 rounds of 100 ms; unregistering in finally keeps
            // the subscriber off the shared bus even if the wait throws.
            for (int i = 0; i < 100 && sent.size() < 2; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            BusProvider.getInstance().unregister(listener);
        }
        // The first event must be the request, for this book's chapter 1, and the second the
        // response, which must report failure.
        UpdateBookReadingPositionEvent.Request request = (UpdateBookReadingPositionEvent.Request) sent.get(0);
        assertEquals(NUMBER, request.bookNumber);
        assertEquals(1, request.chapterIndex);
        // The main client's path is hidden: the update fails through its error path.
        assertFalse(((UpdateBookReadingPositionEvent.Response) sent.get(1)).success);

        // Leaving the reader keeps the position on the device, and the book reopens there.
        controller.pause().stop().destroy();
        // Destroying the reader stores position 0.5 under the book's storage id, copy id and
        // number, and the reopened reader comes back to chapter 1.
        assertEquals(0.5, db.getBookPosition(book.getBookLocalStorageUUID(), book.getBookCopyID(), NUMBER).position, 0.001);
        reader = open();
        assertEquals(1, reader.rv.getChapterIndex());
    }

    @Test
    public void readingTimeGoesToTheServerOrWaitsInTheOfflineQueue() throws Exception {
        // The reader's minute tick posts the seconds read.
        BusProvider.getInstance().post(new TrackTimeRequestEvent.Request(false, NUMBER, 75));
        // The post goes in for 75 seconds of this book, and the send runs on another thread, so
        // the loop waits only on real time for the server's total to reach 75. After one idle, no
        // read time is left cached for the book.
        for (int i = 0; i < 100 && server.readTime(NUMBER) != 75; i++) {
            Thread.sleep(100);
        }
        assertEquals(75, server.readTime(NUMBER));
        ShadowLooper.idleMainLooper();
        assertEquals(0, db.getCachedReadTime(NUMBER));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next 60 seconds wait as a READTIME_INSERT row, and the
        // server's total stays at 75.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BusProvider.getInstance().post(new TrackTimeRequestEvent.Request(false, NUMBER, 60));
        assertEquals(60, queued(Constants.MethodMode.READTIME_INSERT).readTime);
        assertEquals(75, server.readTime(NUMBER));
    }

    @Test
    public void aLinkInTheBookOpensInTheBrowserAndReadAloudIsNotOffered() throws Exception {
        reader.rv.gotoNextPage();
        settle();
        WebView page = null;
        // The last WebView among the engine view's children is taken as the page; if none were
        // found, the shadowOf call below would fail.
        for (int i = 0; i < reader.rv.getChildCount(); i++) {
            if (reader.rv.getChildAt(i) instanceof WebView) page = (WebView) reader.rv.getChildAt(i);
        }
        // The chapter's web view hands on a link that the reader taps.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.com/sea");
        // The link has to leave as an ACTION_VIEW intent for the same address, the way the browser
        // opens it, rather than loading inside the chapter's web view.
        Intent browser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/sea", browser.getDataString());

        // The engine stand-in has no media overlay or speech, so the play control stays hidden.
        assertEquals(View.GONE, reader.findViewById(R.id.audio_play_control_btn).getVisibility());
    }
}
