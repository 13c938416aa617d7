/*
 * Pairs a request for a book's stored reading position with its response. Request carries the
 * sender, the book number and a long ts. Response returns success, a
 * BookshelfEntityReadingPosition and a message, and echoes ts and bookNumber so a receiver can
 * tell which request it answers. Unlike the highlight responses, message is stored exactly as
 * given.
 */
package com.valnotra.android.reader.bus.events.requests.reader;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntityReadingPosition;

public class GetBookReadingPositionRequest {
	
	public static class Request {
		
		public final Object sender;
		public final int bookNumber;
		public final long ts;
		
		
		public Request(Object sender, int bookNumber, long ts) {
			this.sender = sender;
			this.bookNumber = bookNumber;
			this.ts = ts;
		}
		
	}
	
	public static class Response {
		
		public final Object sender;
		public final boolean success;
		public final BookshelfEntityReadingPosition readingPosition;
		public final String message;
		public final long ts;
		public final int bookNumber;
		
		
		public Response(Object sender, boolean success, BookshelfEntityReadingPosition readingPosition, String message, long ts, int bookNumber) {
			this.sender = sender;
			this.success = success;
			this.readingPosition = readingPosition;
			this.message = message;
			this.ts = ts;
			this.bookNumber = bookNumber;
		}
		
	}
	
}
