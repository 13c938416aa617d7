// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The default content provider: reads entries from the book file as a plain zip. It decrypts
 * nothing, so its key listener is only kept.
 */
public class SkyProvider implements ContentProvider {
    private KeyListener keyListener;
    private Book book;

    public SkyProvider() {
    }

    public void setKeyListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    @Override
    public InputStream getInputStream(String bookPath, String contentPath) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(bookPath);
            ZipEntry entry = zip.getEntry(contentPath);
            if (entry == null) return null;
            InputStream in = zip.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new ByteArrayInputStream(out.toByteArray());
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (zip != null) zip.close();
            } catch (Exception ignored) {
            }
        }
    }
}
