/*
 * Bookshelf sync request with no parameters beyond the sender, tracked through BaseRequestEvent.
 * The response returns the virtual bookshelves and carries sentTS back so handleResponse can match
 * it.
 */
package com.valnotra.android.reader.bus.events.requests;

import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;

import java.util.List;

public class SyncBookshelvesRequestEvent extends BaseRequestEvent {

	public static class Request extends BaseRequestEvent.Request {
		public Request(final Class<?> sender) {
			super(sender);
		}
	}

	public static class Response extends BaseRequestEvent.Response {
		/**
		 * Not final, so holders of the response can reassign the list.
		 */
		public List<VirtualBookshelfEntity> bookshelves;

		public Response(final Class<?> sender,
				List<VirtualBookshelfEntity> bookshelves, long sentTS) {
			super(sender, sentTS);
			this.bookshelves = bookshelves;
		}
	}
	
	public SyncBookshelvesRequestEvent(final OnResendRequestListener listener) {
		super(listener);
	}
}
