/*
 * Requests a store book, either as a sample or in full, using the BaseRequestEvent pattern.
 * Request carries the LibraryBookEntity and the sample flag. Response reports the outcome through
 * the Result enum, adds a message and echoes sample, so a receiver knows which kind of request was
 * answered. senderClass and ts go to the base.
 */
package com.valnotra.android.reader.bus.events.requests.store;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;

public class GetStoreBookRequestEvent extends BaseRequestEvent {
	
	/**
	 * Response has no success boolean, so its outcome comes only from this enum. None of the three
	 * constants names plain success.
	 */
	public enum Result {
		ERROR,
		PAYMENT_METHOD_REQUIRED,
		CONFIRMATION_REQUIRED
	}
	
	public static class Request extends BaseRequestEvent.Request {
		
		public final LibraryBookEntity bookItem;
		public final boolean sample;
		
		
		public Request(Class<?> senderClass, LibraryBookEntity bookItem, boolean sample) {
			super(senderClass);
			
			this.bookItem = bookItem;
			this.sample = sample;
		}
		
	}
	
	// -----------------------------------------------------------------------------------
	
	public static class Response extends BaseRequestEvent.Response {
		
		public final Result result;
		public final String message;
		public final boolean sample;
		
		
		public Response(Class<?> senderClass, Result result, String message, boolean sample, long ts) {
			super(senderClass, ts);
			
			this.result = result;
			this.message = message;
			// Copied from the request's sample flag; the response holds no book reference to tell
			// the two requests apart.
			this.sample = sample;
		}
		
	}
	
	public GetStoreBookRequestEvent(OnResendRequestListener listener) {
		super(listener);
	}
	
}
