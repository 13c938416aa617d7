/*
 * Single-book update request tracked through BaseRequestEvent. It holds the bookshelf entity by
 * reference, and no Response subclass is declared here.
 */
package com.valnotra.android.reader.bus.events.requests.bookshelf;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

public class UpdateBookRequestEvent extends BaseRequestEvent {
	public static class Request extends BaseRequestEvent.Request {
		public final BookshelfEntity book;

		public Request(final Class<?> sender,
				BookshelfEntity book) {
			super(sender);
			this.book = book;
		}
	}

	public UpdateBookRequestEvent(final OnResendRequestListener listener) {
		super(listener);
	}
}
