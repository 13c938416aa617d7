/*
 * Holds one bookshelf row: its type (LAST_READ or REGULAR, as BookshelfRowAdapter uses it), its
 * title and its books. The list passed in is kept as the same object, so later changes to it show
 * up in the row.
 */
package com.valnotra.android.reader.adapters.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

import java.util.List;

public class BookshelfRowItemsList {
    private String rowTitle;
    private List<BookshelfEntity> books;
    private int rowType;

    public BookshelfRowItemsList(int type, String title, List<BookshelfEntity> list) {
        this.rowType = type;
        this.rowTitle = title;
        this.books = list;
    }

    public String getTitle() {
        return rowTitle;
    }

    public int getType() {
        return rowType;
    }

    public List<BookshelfEntity> getRowBooks() {
        return books;
    }
}
