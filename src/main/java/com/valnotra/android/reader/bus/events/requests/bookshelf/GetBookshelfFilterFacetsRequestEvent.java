/*
 * Request for the bookshelf facets of one filter type. The response carries filterType back
 * alongside the facets, a success flag and a message stored via getStringClone.
 */
package com.valnotra.android.reader.bus.events.requests.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class GetBookshelfFilterFacetsRequestEvent {

	public static class Request {
		public final int filterType;

		public Request(int filterType) {
			this.filterType = filterType;
		}
	}

	public static class Response {
		public final boolean success;
		public final BookshelfFacetsEntity facets;
		/**
		 * Carried in the response as well as the request, so a response can be tied to the filter
		 * type asked for.
		 */
		public final int filterType;
		public final String message;

		public Response(boolean success, final BookshelfFacetsEntity facets,
				int filterType, final String message) {
			this.success = success;
			this.facets = facets;
			this.filterType = filterType;
			this.message = ValnotraUtils.getStringClone(message);
		}
	}
}
