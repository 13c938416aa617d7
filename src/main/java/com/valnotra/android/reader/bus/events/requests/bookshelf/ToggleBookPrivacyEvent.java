/*
 * Request to set one book's visibility to public or not. The response carries bookNumber and
 * isPublic back with a success flag and a message stored via getStringClone.
 */
package com.valnotra.android.reader.bus.events.requests.bookshelf;

import com.valnotra.android.reader.utils.ValnotraUtils;

public class ToggleBookPrivacyEvent {
	public static class Request {
		public final int bookNumber;
		public final boolean isPublic;

		public Request(int bookNumber, boolean isPublic) {
			this.bookNumber = bookNumber;
			this.isPublic = isPublic;
		}
	}

	public static class Response {
		public final boolean success;
		public final int bookNumber;
		/**
		 * Carries the visibility the response reports for the book, next to its success flag.
		 */
		public final boolean isPublic;
		public final String message;

		public Response(final boolean success, int bookNumber, boolean isPublic, final String message) {
			this.success = success;
			this.bookNumber = bookNumber;
			this.isPublic = isPublic;
			this.message = ValnotraUtils.getStringClone(message);
		}
	}
}
