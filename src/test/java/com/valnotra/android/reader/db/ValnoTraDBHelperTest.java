/*
 * Exercises the per-user ValnoTraDBHelper that a restored session opens. It covers book rows keyed
 * by server copy id, number or local id, and reading positions. It also covers the offline queue
 * of pending server calls and the per-book read time, epub and PDF highlights with soft deletion,
 * the seeded reader settings, and virtual bookshelves with their sync and book links. The @Before
 * method restores a signed-in session before each test and the @After method clears it, so each
 * test starts from that user's database.
 */
package com.valnotra.android.reader.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valnotra.android.reader.Constants.MethodMode;
import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.book.epub.SkySetting;
import com.valnotra.android.reader.book.main.CustomHighlight;
import com.valnotra.android.reader.book.main.CustomHighlights;
import com.valnotra.android.reader.db.structure.CachedDataTable;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.service.Preferences_;

import app.keystore.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database rules the jobs rest on, through the helper that the restored session opens. */
@RunWith(RobolectricTestRunner.class)
public class ValnoTraDBHelperTest {

    /**
     * Taken from the singleton after the session is restored; tests call nothing else to reach the
     * database.
     */
    private ValnoTraDBHelper db;

    /** A signed-in user's session is restored, as at the app's start, which opens their database. */
    @Before
    public void openTheUsersDatabase() {
        // Stores a user id and access token, then restores the session from them, which is what
        // makes getInstance return this user's helper.
        Application app = RuntimeEnvironment.getApplication();
        ((Preferences_) Preferences.getInstance(app)).rebind(app);
        new ValnotraPrefs_(app).edit().currentUserId().put("1001").valnotraAccessToken().put("token-1001").apply();
        SessionManager.restoreSession(app);
        db = ValnoTraDBHelper.getInstance();
        // The database name ends with the user id, so each signed-in user gets a separate
        // database.
        assertTrue(db.getDatabaseName().endsWith("1001"));
    }

    @After
    public void signOut() {
        // Clears the session so the next test restores its own and gets its own helper.
        SessionManager.clearSession(RuntimeEnvironment.getApplication());
    }

    /** A book of the user's list as the server sends it (single quotes for readability). */
    private static BookshelfEntity serverBook(String json) throws Exception {
        // Every single quote becomes a double quote, so values written this way cannot contain an
        // apostrophe.
        return new ObjectMapper().readValue(json.replace('\'', '"'), BookshelfEntity.class);
    }

    // --- books ---

    @Test
    public void aServerBookIsFoundByNumberMarkedDownloadedAndListedOnDevice() throws Exception {
        // Here id is the copy id (7), number the book number (42) and book_id the book id (420);
        // the assertions below read each back under its getter.
        BookshelfEntity book = serverBook("{'id':7,'number':42,'book_id':420,'title':'Analytical Notes',"
                + "'format':'epub','chapter_weights':[3,5]}");
        db.addBook(book);

        BookshelfEntity found = db.getBookByNumber(42);
        assertEquals(7, found.getBookCopyID());
        assertEquals(420, found.getBookID());
        assertEquals("Analytical Notes", found.getBookTitle());
        assertArrayEquals(new int[] {3, 5}, found.getChapterWeights());
        assertFalse(found.isDownloaded());
        // A book that is only added is not downloaded, so the on-device list stays empty until its
        // status is set.
        assertTrue(db.getAllOnDeviceBooks().isEmpty());

        db.setBookDownloadStatus(book, true);

        List<BookshelfEntity> onDevice = db.getAllOnDeviceBooks();
        assertEquals(1, onDevice.size());
        assertEquals(42, onDevice.get(0).getBookNumber());
        assertTrue(onDevice.get(0).isDownloaded());

        // The next sync writes the same book again: its row is updated, not doubled.
        db.addBook(serverBook("{'id':7,'number':42,'book_id':420,'title':'Analytical Notes, 2nd ed.','format':'epub'}"));
        List<BookshelfEntity> all = db.getAllBooks();
        assertEquals(1, all.size());
        assertEquals("Analytical Notes, 2nd ed.", all.get(0).getBookTitle());
    }

    @Test
    public void anImportedBookIsFoundByItsLocalIdAndWaitsForUpload() {
        // Built as BookUploadHandler builds a book the user imports: no server number or copy id.
        BookshelfEntity imported = new BookshelfEntity(new BookshelfResponseEntity("uuid-1", 0, 0, "",
                "My Notes", "", 0, "", "", false, false, "pdf", true, false, false, 2048,
                "/books/bfuuid-1.pdf", "/sdcard/My Notes.pdf", true, true));
        // This book has no server number or copy id, so it can only be found again by its local
        // uuid.
        db.addBook(imported);

        BookshelfEntity found = db.getBookByLocalStorageID("uuid-1");
        assertEquals("My Notes", found.getBookTitle());
        assertEquals("/books/bfuuid-1.pdf", found.getBookFileName());
        assertTrue(found.isImported());
        // An unknown local id yields null, not an empty entity.
        assertNull(db.getBookByLocalStorageID("uuid-2"));

        // The imported book is the one row returned as waiting for upload.
        List<BookshelfEntity> toUpload = db.getBooksToBeUploaded(true);
        assertEquals(1, toUpload.size());
        assertEquals("uuid-1", toUpload.get(0).getBookLocalStorageUUID());
    }

    @Test
    public void aFileOpenedFromAnotherAppKeepsNoPositionAndLeavesTheServerBooksAlone() throws Exception {
        db.addBook(serverBook("{'id':7,'number':42,'book_id':420,'title':'Analytical Notes','format':'epub'}"));
        Application app = RuntimeEnvironment.getApplication();
        // Stores chapter 3, position 120.0 and 0.25 for the book keyed by empty local id, copy id
        // 7 and number 42.
        db.updateBookPosition(app, "", 7, 42, 3, 120.0, 0.25);

        // A file opened from another app has no local id, no copy id and no number.
        db.updateBookPosition(app, "", 0, -1, 0, 10.0, 0.9);

        assertEquals(3, db.getBookPosition("", 7, 42).chapterIndex);
        assertEquals(120.0, db.getBookPosition("", 7, 42).position, 0.001);
        assertNull(db.getBookPosition("", 0, -1));
    }

    // --- offline queue (cached_data) ---

    @Test
    public void theOfflineQueueKeepsEachModeAndGivesTheRowsBack() {
        for (MethodMode mode : MethodMode.values()) {
            // One row per mode; itemColID is 100 plus the mode's code, so each row's id tells its
            // mode apart, and only READTIME_INSERT carries a read time (30).
            db.insertCachedData(new CachedDataTable(mode, 42, 100 + mode.code, mode == MethodMode.READTIME_INSERT ? 30 : 0));
        }

        List<CachedDataTable> rows = db.getAllCachedData();
        Map<MethodMode, CachedDataTable> byMode = new EnumMap<>(MethodMode.class);
        for (CachedDataTable row : rows) {
            byMode.put(row.mode, row);
            assertEquals(42, row.bookNumber);
            assertEquals(100 + row.mode.code, row.itemColID);
        }
        assertEquals(MethodMode.values().length, rows.size());
        // The map keyed by mode is as large as the enum, so no row was merged with another or
        // lost.
        assertEquals(MethodMode.values().length, byMode.size());
        assertEquals(30, byMode.get(MethodMode.READTIME_INSERT).readTime);
        // Pending insert and update rows count as a queued highlight, but a pending delete row
        // does not.
        assertTrue(db.isHighlightInCachedData(42, 100 + MethodMode.COMMENT_INSERT.code));
        assertTrue(db.isHighlightInCachedData(42, 100 + MethodMode.COMMENT_UPDATE.code));
        assertFalse(db.isHighlightInCachedData(42, 100 + MethodMode.COMMENT_DELETE.code));
        assertTrue(db.isBookmarkInCachedData(42, 100 + MethodMode.BOOKMARK_INSERT.code));

        // A row sent to the server leaves the queue.
        db.deleteCachedData(byMode.get(MethodMode.COMMENT_INSERT));
        // Deleting one row removes exactly that row: one mode fewer remains queued.
        assertEquals(MethodMode.values().length - 1, db.getAllCachedData().size());
        assertFalse(db.isHighlightInCachedData(42, 100 + MethodMode.COMMENT_INSERT.code));
    }

    @Test
    public void readTimeIsKeptOncePerBookAndClearedByZero() {
        // A second value for book 42 replaces the first (30 then 45) rather than adding a row, so
        // two books leave two rows.
        db.updateCachedReadTime(42, 30);
        db.updateCachedReadTime(42, 45);
        db.updateCachedReadTime(43, 10);
        assertEquals(45, db.getCachedReadTime(42));
        assertEquals(2, db.getAllCachedData().size());

        // Writing zero removes book 42's row, its read time reads back as 0, and book 43's row is
        // untouched.
        db.updateCachedReadTime(42, 0);
        assertEquals(0, db.getCachedReadTime(42));
        assertEquals(10, db.getCachedReadTime(43));
        assertEquals(1, db.getAllCachedData().size());
    }

    // --- highlights ---

    @Test
    public void anEpubHighlightIsInsertedUpdatedAndMarkedDeleted() {
        CustomHighlight h = new CustomHighlight();
        h.bookCode = 42;
        h.chapterIndex = 2;
        h.startIndex = 10;
        h.startOffset = 1;
        h.endIndex = 12;
        h.endOffset = 4;
        h.text = "engine";
        // The insert returns the new row's code, which is positive and becomes the highlight's
        // colID.
        int code = db.insertHighlight(h);
        assertTrue(code > 0);

        h.note = "weaves patterns";
        // Updating an existing highlight returns the same code rather than inserting a new row.
        assertEquals(code, db.updateHighlight(h));
        // With false, the call lists only epub highlights; the PDF test shows true lists only PDF
        // ones.
        CustomHighlights live = db.fetchAllHighlightsForBook(42, false);
        assertEquals(1, live.size());
        assertEquals(code, live.get(0).colID);
        assertEquals("weaves patterns", live.get(0).note);
        // The highlight's stored location is enough to look its code up again.
        assertEquals(code, db.getEpubHighlightCode(h));

        // Marking a highlight deleted hides it from the book's list but keeps the row, so fetching
        // by code still returns it.
        db.markHighlightAsDeletedByCode(code);
        assertTrue(db.fetchAllHighlightsForBook(42, false).isEmpty());
        // The row stays, so the sync can still send its deletion.
        assertEquals("weaves patterns", db.fetchHighlightByCode(code).note);
    }

    @Test
    public void aPdfHighlightIsMatchedByPageAndPositionAndKeptApartFromEpubOnes() {
        CustomHighlight h = new CustomHighlight();
        h.bookCode = 42;
        h.fromRadaeePDF = true;
        h.pageIndex = 3;
        h.posLeft = 0.1f;
        h.posTop = 0.2f;
        h.posRight = 0.7f;
        h.posBottom = 0.25f;
        // A PDF highlight is placed by page index and a rectangle instead of chapter and text
        // offsets.
        int code = db.insertHighlight(h);

        // The page and rectangle find the same code that the insert returned.
        assertEquals(code, db.getPdfHighlightCode(h));
        h.note = "see p. 4";
        assertEquals(code, db.updateHighlight(h));

        CustomHighlights pdf = db.fetchAllHighlightsForBook(42, true);
        assertEquals(1, pdf.size());
        assertTrue(pdf.get(0).fromRadaeePDF);
        assertEquals("see p. 4", pdf.get(0).note);
        // The PDF highlight does not appear in the epub list.
        assertTrue(db.fetchAllHighlightsForBook(42, false).isEmpty());
    }

    // --- reader settings ---

    @Test
    public void theSeededSettingsRowIsReadAndUpdated() {
        // The database starts with a settings row holding font size 20, line spacing 150, theme 0
        // and no text colour.
        SkySetting setting = db.loadSetting();
        assertEquals(20, setting.fontSize);
        assertEquals(150, setting.lineSpacing);
        assertEquals(Integer.valueOf(0), setting.theme);
        assertNull(setting.textColor);

        setting.fontSize = 24;
        // textColor is a boxed Integer, so null means unset and a colour such as 0xff202020
        // survives the round trip.
        setting.textColor = 0xff202020;
        db.updateSetting(setting);

        SkySetting reloaded = db.loadSetting();
        assertEquals(24, reloaded.fontSize);
        assertEquals(Integer.valueOf(0xff202020), reloaded.textColor);
    }

    // --- virtual bookshelves ---

    @Test
    public void aLocalShelfGetsItsServerIdThenIsMarkedDeletedThenRemoved() {
        // A shelf made on the device has no remote id and no updated time; createBookshelf assigns
        // its local id and sets the time.
        VirtualBookshelfEntity local = new VirtualBookshelfEntity(null, "Maths", null);
        db.createBookshelf(local);
        VirtualBookshelfEntity stored = db.fetchBookshelves().get(0);
        assertEquals(local.getId(), stored.getId());
        assertNull(stored.getRemoteId());
        assertNotNull(stored.getUpdatedAt());

        // As the sync does once the server has created it: the server's copy over the local row.
        VirtualBookshelfEntity created = new VirtualBookshelfEntity(900, "Maths", "2026-01-01T00:00:00Z");
        // The server's copy takes the local id, so updateBookshelf writes over the local row
        // instead of adding one.
        created.setId(local.getId());
        db.updateBookshelf(created);
        assertEquals(Integer.valueOf(900), db.fetchBookshelves().get(0).getRemoteId());

        // A soft delete only sets deletedAt; the row is still listed.
        db.softDeleteBookshelf(created);
        assertNotNull(db.fetchBookshelves().get(0).getDeletedAt());

        // A hard delete removes the row itself.
        db.deleteBookshelf(created);
        assertTrue(db.fetchBookshelves().isEmpty());
    }

    @Test
    public void syncingShelvesTakesNewerServerCopiesAndDropsShelvesTheServerLost() {
        // Shelves 900 and 902 date from January locally, 901 from March, and the last shelf has
        // never been sent.
        db.createBookshelf(new VirtualBookshelfEntity(900, "Old name", "2026-01-01T00:00:00Z"));
        db.createBookshelf(new VirtualBookshelfEntity(901, "Renamed here", "2026-03-01T00:00:00Z"));
        db.createBookshelf(new VirtualBookshelfEntity(902, "Deleted elsewhere", "2026-01-01T00:00:00Z"));
        db.createBookshelf(new VirtualBookshelfEntity(null, "Not sent yet", null));

        // 900 is newer on the server (February against January) and is renamed, 901 is older there
        // (February against March) and keeps its local name, 902 is missing from the server and is
        // removed, 903 is new and is added, and the unsent shelf is kept.
        db.syncBookshelves(Arrays.asList(
                new VirtualBookshelfEntity(900, "New name", "2026-02-01T00:00:00Z"),
                new VirtualBookshelfEntity(901, "Older on server", "2026-02-01T00:00:00Z"),
                new VirtualBookshelfEntity(903, "Made elsewhere", "2026-02-01T00:00:00Z")));

        List<String> names = new ArrayList<>();
        for (VirtualBookshelfEntity shelf : db.fetchBookshelves()) {
            names.add(shelf.getName());
        }
        // The shelves come back ordered by name.
        assertEquals(Arrays.asList("Made elsewhere", "New name", "Not sent yet", "Renamed here"), names);
    }

    @Test
    public void aBooksShelvesAreStoredWithItAndReplaced() throws Exception {
        // The shelves sent inside a book are stored with it and linked to it.
        db.addBook(serverBook("{'id':7,'number':42,'title':'A','bookshelves':["
                + "{'id':900,'name':'Maths','updated_at':'2026-01-01T00:00:00Z'},"
                + "{'id':901,'name':'History','updated_at':'2026-01-01T00:00:00Z'}]}"));

        // The links are keyed by the copy id (7), not by the number (42); History comes first, in
        // name order.
        List<VirtualBookshelfEntity> shelves = db.fetchBookshelvesByBook(7);
        assertEquals(2, shelves.size());
        assertEquals("History", shelves.get(0).getName());
        assertEquals(Integer.valueOf(900), shelves.get(1).getRemoteId());

        // The book leaves one shelf; the shelf itself stays.
        BookshelfEntity book = db.getBookByNumber(42);
        book.setVirtualBookshelves(new VirtualBookshelfEntity[] {shelves.get(1)});
        // Replacing the book's shelves rewrites only its links: one shelf stays linked, and both
        // shelves remain in the table.
        db.replaceBookBookshelves(book);

        List<VirtualBookshelfEntity> after = db.fetchBookshelvesByBook(7);
        assertEquals(1, after.size());
        assertEquals("Maths", after.get(0).getName());
        assertEquals(2, db.fetchBookshelves().size());
    }
}
