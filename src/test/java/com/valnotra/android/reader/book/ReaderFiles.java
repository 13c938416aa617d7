/*
 * Builds the fixtures the reader tests run on. signIn stores a session, marks external storage as
 * mounted and initialises the database helper. pdf and epub write small books to a given path and
 * create missing parent folders, and book makes a downloaded bookshelf entry. Each writer returns
 * the File it was given, so callers can use it at once as a book's file name. signIn has to run
 * before anything asks ValnoTraDBHelper for its instance.
 */
package com.valnotra.android.reader.book;

import android.app.Application;
import android.os.Environment;

import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.network.SignedInServiceTest;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Small books written by the tests, and the signed-in state the readers run in. */
final class ReaderFiles {

    /**
     * A one-page PDF with a catalog, a page tree of Count 1 and one 200 by 200 page; pdf writes it
     * byte for byte as US-ASCII.
     */
    static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj 2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj "
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";

    /** The seeded user of stubs/server, signed in, with the device's storage mounted. */
    static void signIn(Application app) {
        SignedInServiceTest.storeSession(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Initialises the helper for user "1", which is also the user id ReaderJobsTest uses for
        // its book folder; getInstance is only called after this.
        ValnoTraDBHelper.init(app, "1", true, -1);
    }

    static File pdf(File file) throws Exception {
        // mkdirs creates the folder on first use; its result is ignored because it also returns
        // false when the folder already exists.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(PDF.getBytes("US-ASCII"));
        out.close();
        return file;
    }

    /** An EPUB 3 with two chapters and a table of contents; layout "pre-paginated" makes it fixed. */
    static File epub(File file, String layout) throws Exception {
        file.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // The mimetype entry is written first, where the EPUB container format places it, ahead of
        // container.xml.
        put(zip, "mimetype", "application/epub+zip");
        // container.xml names OEBPS/content.opf as the package document, so every later entry path
        // is under OEBPS.
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        // The rendition:layout meta is added only when layout is non-null; with null the metadata
        // holds just the title.
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Small Book</dc:title>"
                + (layout == null ? "" : "<meta property=\"rendition:layout\">" + layout + "</meta>") + "</metadata>"
                + "<manifest><item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        // The nav document lists the two chapters in spine order as Harbour and Lighthouse.
        put(zip, "OEBPS/nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><body><nav epub:type=\"toc\"><ol>"
                + "<li><a href=\"c1.xhtml\">Harbour</a></li><li><a href=\"c2.xhtml\">Lighthouse</a></li></ol></nav></body></html>");
        put(zip, "OEBPS/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>The boats came home at dusk.</p></body></html>");
        // The second chapter alone holds the word "keeper" and an outside link, which the search
        // and link tests depend on.
        put(zip, "OEBPS/c2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>The keeper lit the lamp. See <a href=\"http://example.com/sea\">the sea</a>.</p></body></html>");
        zip.close();
        return file;
    }

    /**
     * Each entry is written as UTF-8 text and closed before the next starts, since ZipOutputStream
     * keeps one entry open at a time.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    /** A bookshelf book as the server lists it (number, copy id, book id, format), marked downloaded. */
    static BookshelfEntity book(int number, int bookId, String format, boolean encrypted) {
        // The first argument is 5000 plus number, so number 101 gives 5101; number and bookId take
        // their own positions and format sits among the fixed values.
        BookshelfEntity book = new BookshelfEntity(5000 + number, number, "", "Book " + number, null, null, null, null, null, null,
                bookId, 0, "0", false, null, false, 100, format, false, 0, null, null, null, null, null);
        book.setIsEncrypted(encrypted);
        // Every entry comes back marked downloaded, and encrypted sets the encryption flag;
        // ReaderJobsTest passes false for its uploaded EPUB.
        book.setDownloaded(true);
        return book;
    }
}
