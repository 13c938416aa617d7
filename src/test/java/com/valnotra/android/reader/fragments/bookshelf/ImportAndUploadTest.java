/*
 * Drives the add-book flow end to end: a small file is written to the download folder, the
 * header's add-book button opens a dialog whose nested "addbooktoshelf" fragment lists files, and
 * a tap on the matching row imports it. Each upload result posted on the bus is collected into the
 * uploads list, so tests wait on its size and then check both the posted entity and the database
 * row found by the response's UUID. The offline test clears the shadowed active network before the
 * pick and restores it before posting StartBooksUploadEvent, so one UUID shows up in two
 * responses, first without an entity and then with one.
 */
package com.valnotra.android.reader.fragments.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.requests.StartBooksUploadEvent;
import com.valnotra.android.reader.bus.events.UploadBookRequestEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.dialogs.BookshelfAddBookDialog_;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Importing a local file into the bookshelf and uploading it (MyRestClient). */
@RunWith(RobolectricTestRunner.class)
public class ImportAndUploadTest extends BookshelfScreenTest {

    /**
     * Filled by the subscriber that listenForUploads registers; tests index it only after await
     * has seen the expected count, so get(0) and get(1) exist when they are read.
     */
    private final List<UploadBookRequestEvent.Response> uploads = new ArrayList<>();

    /**
     * Must run before the file is picked: a response posted before the subscriber is registered is
     * not collected, and the awaits on uploads.size() would then never be met.
     */
    private void listenForUploads() {
        subscribe(new Object() {
            @Subscribe
            public void onUpload(UploadBookRequestEvent.Response response) {
                uploads.add(response);
            }
        });
    }

    /**
     * A small book file in the download folder, where the add-book screen starts.
     * Constants.downloadDirectory is fixed when the class loads, in the storage of whichever test
     * ran first in this sandbox, so the file goes there rather than into this test's storage.
     */
    private static File downloadedBook() throws Exception {
        File folder = new File(Constants.downloadDirectory);
        // The result of mkdirs is ignored because it is false when the folder already exists; if
        // the folder really is missing, the write below fails on its own.
        folder.mkdirs();
        File file = new File(folder, "harbour.mobi");
        // Try-with-resources closes the stream before the file is returned, so its bytes are on
        // disk when the dialog lists the folder; an earlier harbour.mobi is overwritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("BOOKMOBI harbour lights".getBytes(StandardCharsets.US_ASCII));
        }
        return file;
    }

    /** The header's add-book button, then a tap on the file in the list that its dialog shows. */
    private static boolean shows(View view, String text) {
        // Depth-first search of the view tree: a TextView matches only on its exact text, a
        // ViewGroup matches if any child does, and any other view gives false. For example, a row
        // whose inner label reads "harbour.mobi" matches, but one reading "harbour.mobi (2)" does
        // not.
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The add-book dialog is a child of the bookshelf fragment and keeps the file list in its own
     * child fragment tagged "addbooktoshelf"; the result is null until the dialog is attached, and
     * the first dialog found decides it.
     */
    private Fragment addBookScreen() {
        for (Fragment f : bookshelf().getChildFragmentManager().getFragments()) {
            if (f instanceof BookshelfAddBookDialog_) {
                return f.getChildFragmentManager().findFragmentByTag("addbooktoshelf");
            }
        }
        return null;
    }

    private void pickFile(String name) throws Exception {
        home.findViewById(R.id.bookshelf_add_book_button).performClick();
        // Both checks are needed: the inner fragment can be found before its view exists, and the
        // findViewById below needs that view.
        await(() -> addBookScreen() != null && addBookScreen().getView() != null);
        ListView files = addBookScreen().getView().findViewById(R.id.files_listview);
        // Each row is built straight from the adapter with no recycled view, so the search does
        // not depend on which rows the ListView has laid out; performItemClick then gets the
        // position as both position and id, with no row view.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (shows(files.getAdapter().getView(i, null, files), name)) {
                files.performItemClick(null, i, i);
                return;
            }
        }
        // Reached when no row's text equals the name exactly.
        throw new AssertionError("no " + name + " in the list");
    }

    @Test
    public void aPickedFileIsImportedAndUploadedToTheServer() throws Exception {
        listenForUploads();
        downloadedBook();
        openHome();

        pickFile("harbour.mobi");
        // A single pick gives one response; its entity holds the server's copy, whose id is
        // checked to be positive.
        await(() -> uploads.size() == 1);
        BookshelfEntity uploaded = uploads.get(0).entity;
        assertNotNull(uploaded);
        assertTrue(uploaded.getBookCopyID() > 0);
        // The imported row now carries the server's copy and is marked uploaded.
        BookshelfEntity row = ValnoTraDBHelper.getInstance().getBookByLocalStorageID(uploads.get(0).UUID);
        assertEquals(uploaded.getBookCopyID(), row.getBookCopyID());
        assertTrue(row.isUploaded());
    }

    @Test
    public void aFileImportedOfflineIsUploadedWhenTheUploadsRestart() throws Exception {
        listenForUploads();
        downloadedBook();
        openHome();
        // The live network info is kept here so that the same object can be put back after the
        // offline pick.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        // With no active network the import still posts a response, but with a null entity, and
        // the row stays marked not uploaded.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pickFile("harbour.mobi");
        await(() -> uploads.size() == 1);
        assertNull(uploads.get(0).entity);
        BookshelfEntity pending = ValnoTraDBHelper.getInstance().getBookByLocalStorageID(uploads.get(0).UUID);
        assertFalse(pending.isUploaded());

        // Back online, the upload timer's event sends the books still waiting.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
        // The network is restored first so this retry can reach the server; the event is posted
        // directly rather than waiting for a timer to post it.
        BusProvider.getInstance().post(new StartBooksUploadEvent());
        await(() -> uploads.size() == 2);
        // Equal UUIDs show that the pending row itself was sent, not a second import of the file.
        assertEquals(uploads.get(0).UUID, uploads.get(1).UUID);
        assertNotNull(uploads.get(1).entity);
        assertTrue(ValnoTraDBHelper.getInstance().getBookByLocalStorageID(uploads.get(0).UUID).isUploaded());
    }
}
