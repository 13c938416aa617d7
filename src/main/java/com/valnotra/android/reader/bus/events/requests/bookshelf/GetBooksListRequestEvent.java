/*
 * Request and response for one page of bookshelf books, filtered by query, facet tags, categories
 * and a virtual bookshelf, with a sort order and page size. Unlike the BaseRequestEvent
 * subclasses, the caller supplies ts itself, and checkTimeStamp compares against it. The response
 * has its own ts, along with page, server date, entities and message. The tag and category lists
 * and the bookshelf are kept by reference, and only sort goes through getStringClone.
 */
package com.valnotra.android.reader.bus.events.requests.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

import java.util.ArrayList;

// the sender and ts (timestamp) fields let a receiver check that a response
// belongs to the request it sent and is the current one

public class GetBooksListRequestEvent {
	public static class Request {

		public final String query;
		public final ArrayList<BookshelfFacetsEntity.FacetTag> tags;
		public final ArrayList<BookshelfFacetsEntity.FacetCategory> categories;
		public final VirtualBookshelfEntity virtualBookshelf;
		/**
		 * The one non-final Request field, so sender can be reassigned after construction.
		 */
		public Object sender;
		public final int page;
		public final int booksPerPage;
		public final String sort;
		public final long ts;

		public Request(final Object sender, final String query,
				final ArrayList<BookshelfFacetsEntity.FacetTag> tags, final ArrayList<BookshelfFacetsEntity.FacetCategory> categories,
				VirtualBookshelfEntity virtualBookshelf, int page, int booksPerPage, final String sort, long ts) {
			this.query = query;
			this.tags = tags;
			this.categories = categories;
			this.virtualBookshelf = virtualBookshelf;
			this.sender = sender;
			this.page = page;
			this.booksPerPage = booksPerPage;
			this.sort = ValnotraUtils.getStringClone(sort);
			this.ts = ts;
		}

		/**
		 * Exact equality with no ordering; e.g. with ts 5 this returns true for 5 and false for
		 * both 4 and 6.
		 */
		public boolean checkTimeStamp(long timeStampToCompare) {
			return (ts == timeStampToCompare);
		}
	}

	public static class Response {
		public Object sender;
		public final boolean success;
		public final int page;
		public final BookshelfEntity[] entities;
		/**
		 * Kept as the raw string passed in; nothing here parses it.
		 */
		public final String serverDate;
		public final String message;
		public final long ts;

		public Response(final Object sender, final boolean success, final int page,
				final BookshelfEntity[] entities, final String serverDate,
				final String message, long ts) {
			this.sender = sender;
			this.success = success;
			this.page = page;
			this.entities = entities;
			this.serverDate = serverDate;
			this.message = message;
			this.ts = ts;
		}
	}
}
