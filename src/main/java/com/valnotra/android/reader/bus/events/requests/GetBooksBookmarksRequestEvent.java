/*
 * Bookmarks request for one book number, tracked through BaseRequestEvent. The response returns an
 * array of bookshelf response entities and carries sentTS back so handleResponse can match it.
 */
package com.valnotra.android.reader.bus.events.requests;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;

public class GetBooksBookmarksRequestEvent extends BaseRequestEvent {

	public static class Request extends BaseRequestEvent.Request {
		public final int bookNumber;

		public Request(final Class<?> sender, int bookNumber) {
			super(sender);
			this.bookNumber = bookNumber;
		}
	}

	public static class Response extends BaseRequestEvent.Response {
		/**
		 * Not final, so holders of the response can replace the array.
		 */
		public BookshelfResponseEntity[] entities;

		public Response(final Class<?> sender, BookshelfResponseEntity[] entities,
				long sentTS) {
			super(sender, sentTS);
			this.entities = entities;
		}
	}
	public GetBooksBookmarksRequestEvent(final OnResendRequestListener listener) {
		super(listener);
	}
}
