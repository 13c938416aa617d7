/*
 * Plain request and response for one book's details by book number, outside BaseRequestEvent, so
 * neither side has a sender or timestamp to match on.
 */
package com.valnotra.android.reader.bus.events.requests.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class GetBookInfoRequestEvent {
	public static class Request {
		public final int bookNumber;

		public Request(int bookNumber) {
			this.bookNumber = bookNumber;
		}
	}

	public static class Response {
		public final boolean success;
		public final BookshelfEntity book;
		public final String message;

		public Response(final boolean success, final BookshelfEntity book, final String message) {
			this.success = success;
			this.book = book;
			// Message is stored as returned by getStringClone, while the book entity is kept by
			// reference.
			this.message = ValnotraUtils.getStringClone(message);
		}
	}
}
