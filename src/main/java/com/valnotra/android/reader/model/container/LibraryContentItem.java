/*
 * Holds one entry of library content, either a single list or a fixed-size page of books, as
 * recorded in contentType. The unused field is always null. The books factory copies a window of
 * the source list into a page exactly limit entries long and fills the rest with placeholder
 * entities.
 */
package com.valnotra.android.reader.model.container;

import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.model.response.library.LibraryListEntity;

import java.util.ArrayList;

public class LibraryContentItem {
    /**
     * Tells which of list and books is set: LIST means only list is set and BOOK means only books
     * is set.
     */
    public static enum CONTENT_TYPE {
        LIST,
        BOOK
    }

    public final CONTENT_TYPE contentType;

    public final LibraryListEntity list;
    public final ArrayList<LibraryBookEntity> books;

    public static LibraryContentItem newListItem(LibraryListEntity libraryListEntity) {
        return new LibraryContentItem(libraryListEntity);
    }

    /**
     * Here start indexes into books and limit is the page size; the returned page always has limit
     * entries.
     */
    public static LibraryContentItem newBooksItem(ArrayList<LibraryBookEntity> books, int start, int limit) {
        return new LibraryContentItem(books, start, limit);
    }

    private LibraryContentItem(LibraryListEntity libraryListEntity) {
        this.contentType = CONTENT_TYPE.LIST;
        this.list = libraryListEntity;
        this.books = null;
    }

    /**
     * The page size is always limit, whatever the source holds. With 10 books, start 8 and limit
     * 5, count becomes 2, so books 8 and 9 are followed by three placeholders. With start 12,
     * count would be -2 and is clamped to 0, giving five placeholders.
     */
    private LibraryContentItem(ArrayList<LibraryBookEntity> books, int start, int limit) {
        this.contentType = CONTENT_TYPE.BOOK;
        this.list = null;
        this.books = new ArrayList<>(limit);
        int count = limit;
        if (start + limit > books.size()) {
            count = books.size() - start;
            if (count < 0) {
                count = 0;
            }
        }

        // Pad the page with placeholder entries up to the requested limit
        for (int i = 0; i < limit; i++) {
            if (i < count) {
                this.books.add(books.get(start + i));
            } else {
                // Placeholders are built with the true flag, which keeps them apart from real
                // entries copied from the source.
                this.books.add(new LibraryBookEntity(true));
            }
        }
    }
}
