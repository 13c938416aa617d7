/*
 * Writes a small PDF to the cache directory, posts a CopyLocalBookEvent for it, and waits for the
 * upload's response. The test then checks the book the server returned, its database record, the
 * copy kept on disk and the server's list of books. Two subscribers collect the upload responses
 * and this test's list responses, and await polls those lists until the expected item arrives. The
 * list request is posted only after the upload has answered, so the new book is already on the
 * server when the list is asked for.
 */
package com.valnotra.android.reader.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.CopyLocalBookEvent;
import com.valnotra.android.reader.bus.events.UploadBookRequestEvent;
import com.valnotra.android.reader.bus.events.requests.bookshelf.GetBooksListRequestEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Importing a local file as AddBookToShelfFragmentPhone does: BookUploadHandler copies it, records it and uploads
 * it through MyRestClient; the server answers with the new book, which is stored with its file.
 */
@RunWith(RobolectricTestRunner.class)
public class BookUploadTest extends SignedInServiceTest {

    @Test
    public void anImportedFileIsUploadedAndStoredAsTheServersNewBook() throws Exception {
        // Filled from the bus; the test reads only the first response.
        final List<UploadBookRequestEvent.Response> uploads = new ArrayList<>();
        final List<GetBooksListRequestEvent.Response> lists = new ArrayList<>();
        subscribe(new Object() {
            @Subscribe
            public void onUpload(UploadBookRequestEvent.Response response) {
                uploads.add(response);
            }

            @Subscribe
            public void onBooks(GetBooksListRequestEvent.Response response) {
                // Compared by identity with the test object, which is passed as the sender in the
                // list request below.
                if (response.sender == BookUploadTest.this) {
                    lists.add(response);
                }
            }
        });
        File picked = new File(app.getCacheDir(), "Field Notes.pdf");
        // Known bytes, compared later with the stored copy.
        byte[] content = "%PDF-1.4 field notes".getBytes(StandardCharsets.US_ASCII);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(content);
        }

        ValnotraUtils.initSettings(app);
        BusProvider.getInstance().post(new CopyLocalBookEvent(picked.getPath()));
        await(() -> !uploads.isEmpty());

        UploadBookRequestEvent.Response response = uploads.get(0);
        BookshelfEntity book = response.entity;
        assertNotNull(book);
        // The server's entity must name the format and carry a positive book number.
        assertEquals("pdf", book.getBookFormat());
        assertTrue(book.getBookNumber() > 0);

        // Stored as uploaded and downloaded, its file under the new book's id.
        BookshelfEntity stored = ValnoTraDBHelper.getInstance().getBookByLocalStorageID(response.UUID);
        assertTrue(stored.isUploaded());
        assertTrue(stored.isDownloaded());
        assertEquals(book.getBookNumber(), stored.getBookNumber());
        // %08d pads the id with zeros to eight digits; for example, id 42 becomes "00000042", the
        // name under which the copy is expected.
        File kept = new File(ValnotraUtils.getBookLocalDestinationPath(app, "1",
                String.format(Locale.US, "%08d", book.getBookID()), "pdf"));
        assertTrue(kept.getPath(), kept.exists());
        // Both sides are decoded as US-ASCII, so the stored file must match the written bytes one
        // for one.
        assertEquals(new String(content, StandardCharsets.US_ASCII), new String(Files.readAllBytes(kept.toPath()), StandardCharsets.US_ASCII));

        // The server lists it among the user's books, after the two seeded ones.
        BusProvider.getInstance().post(new GetBooksListRequestEvent.Request(this, "", null, null, null, 1, 20, null, 1L));
        await(() -> !lists.isEmpty());
        // The two seeded books plus the upload make three, and the new book comes third.
        assertEquals(3, lists.get(0).entities.length);
        assertEquals(book.getBookNumber(), lists.get(0).entities[2].getBookNumber());
    }
}
