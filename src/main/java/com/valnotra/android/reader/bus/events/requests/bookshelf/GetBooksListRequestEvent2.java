/*
 * Book-list page request that selects books by an ids string instead of query and facets, with no
 * timestamp. The response carries the page number back with a success flag, entities and message.
 */
package com.valnotra.android.reader.bus.events.requests.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class GetBooksListRequestEvent2 {
	public static class Request {

		/**
		 * Not final, unlike the paging fields, so the sender can be reassigned after construction.
		 */
		public Object sender;
		public final int page;
		public final int booksPerPage;
		public final String ids;

		public Request(final Object sender, int page, int booksPerPage,
				final String ids) {
			this.sender = sender;
			this.page = page;
			this.booksPerPage = booksPerPage;
			// Only ids goes through getStringClone; the response message is stored as passed.
			this.ids = ValnotraUtils.getStringClone(ids);
		}
	}

	public static class Response {
		public Object sender;
		public final boolean success;
		public final int page;
		public final BookshelfEntity[] entities;
		public final String message;

		public Response(final Object sender, final boolean success, final int page,
				final BookshelfEntity[] entities, final String message) {
			this.sender = sender;
			this.success = success;
			this.page = page;
			this.entities = entities;
			this.message = message;
		}
	}
}
