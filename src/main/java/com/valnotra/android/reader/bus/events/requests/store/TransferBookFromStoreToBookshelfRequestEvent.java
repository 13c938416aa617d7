/*
 * Moves a store book onto the bookshelf as a plain request/response pair, with no
 * BaseRequestEvent, sender or timestamp. Request names the LibraryBookEntity and whether a sample
 * is wanted. Response reports success, a separate flag for a sample already on the bookshelf, the
 * book and a message, and it echoes sample.
 */
package com.valnotra.android.reader.bus.events.requests.store;

import com.valnotra.android.reader.model.response.library.LibraryBookEntity;

public class TransferBookFromStoreToBookshelfRequestEvent {
	
	public static class Request {
		
		public final LibraryBookEntity bookItem;
		/**
		 * If true then waiting for sample book in response
		 */
		public final boolean sample;
		
		
		public Request(LibraryBookEntity bookItem, boolean sample) {
			this.bookItem = bookItem;
			this.sample = sample;
		}
		
	}
	
	public static class Response {
		
		public final boolean success;
		/**
		 * Reported separately from success, so a receiver can handle the case where the sample is
		 * already on the bookshelf apart from other failures.
		 */
		public final boolean sampleIsAlreadyOnBookshelf;
		public final LibraryBookEntity bookItem;
		public final String message;
		public final boolean sample;
		
		
		public Response(boolean success, boolean sampleIsAlreadyOnBookshelf, LibraryBookEntity bookItem, String message, boolean sample) {
			this.success = success;
			this.sampleIsAlreadyOnBookshelf = sampleIsAlreadyOnBookshelf;
			this.bookItem = bookItem;
			this.message = message;
			this.sample = sample;
		}
		
	}
	
}
