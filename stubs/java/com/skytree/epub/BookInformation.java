// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

import java.io.File;
import java.io.FileOutputStream;

/** A book's metadata, read by makeInformation from the file that the setters name. */
public class BookInformation {
    public String title = "";
    public boolean isFixedLayout;
    /** 8 when the book asks for two-page spreads, else 4 (the values FixedControl takes). */
    public int spread = 4;
    /** 0 any, 1 portrait, 2 landscape. */
    public int orientation;

    private final Book book = new Book();
    private String fileName;
    private String baseDirectory;
    private ContentProvider contentProvider;
    private String coverPath;

    public BookInformation() {
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setBaseDirectory(String baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    public void setContentProvider(ContentProvider contentProvider) {
        this.contentProvider = contentProvider;
    }

    /** Where makeInformation writes the book's cover image, when it has one. */
    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public Book getBook() {
        return book;
    }

    public void makeInformation() {
        String path = fileName;
        if (baseDirectory != null && fileName != null && !fileName.startsWith("/"))
            path = baseDirectory + "/" + fileName;
        if (!book.load(contentProvider, path)) return;
        title = book.title;
        isFixedLayout = book.isFixedLayout;
        spread = ("both".equals(book.spread) || "landscape".equals(book.spread)) ? 8 : 4;
        orientation = "portrait".equals(book.orientation) ? 1 : "landscape".equals(book.orientation) ? 2 : 0;
        if (coverPath != null && book.coverPath != null) {
            byte[] cover = book.readBytes(book.coverPath);
            if (cover == null) return;
            FileOutputStream out = null;
            try {
                File file = new File(coverPath);
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
                out.write(cover);
            } catch (Exception ignored) {
            } finally {
                try {
                    if (out != null) out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
