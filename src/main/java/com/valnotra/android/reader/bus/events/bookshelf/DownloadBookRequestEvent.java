/*
 * Bus event that wraps, in a nested Request, the bookshelf entity a download is asked for, held by
 * reference.
 */
package com.valnotra.android.reader.bus.events.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

public class DownloadBookRequestEvent {

    public static class Request {
        public final BookshelfEntity book;

        public Request(BookshelfEntity book) {
            this.book = book;
        }
    }

}
