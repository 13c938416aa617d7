/*
 * Pairs a request to store a book's reading position with a response. The position is given as a
 * chapter index, a page position within the book and a percentage, the last two as doubles. The
 * response only reports success and echoes the book number. Neither class carries a sender, so
 * these fields cannot tell posters apart.
 */
package com.valnotra.android.reader.bus.events.requests.reader;

public class UpdateBookReadingPositionEvent {
	
	public static class Request {
		
		public final int bookNumber;
		
		public final int chapterIndex;
		public final double pagePositionInBook;
		public final double percentage;
		
		
		public Request(int bookNumber, int chapterIndex, double pagePositionInBook, double percentage) {
			this.bookNumber = bookNumber;
			this.chapterIndex = chapterIndex;
			this.pagePositionInBook = pagePositionInBook;
			this.percentage = percentage;
		}
		
	}
	
	// -----------------------------------------------------------------------------------
	
	public static class Response {
		
		public final boolean success;
		public final int bookNumber;
		
		
		public Response(boolean success, int bookNumber) {
			this.success = success;
			this.bookNumber = bookNumber;
		}
		
	}
	
}
