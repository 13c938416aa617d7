/*
 * Fetches the current user's own review of a store book using the BaseRequestEvent pattern.
 * Request identifies the book by an int bookId rather than a LibraryBookEntity. Response returns
 * success, one BookReviewEntity and a message, and forwards senderClass and ts to the base. The
 * outer constructor forwards an OnResendRequestListener.
 */
package com.valnotra.android.reader.bus.events.requests.store;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.BookReviewEntity;

public class GetStoreBookMyReviewRequestEvent extends BaseRequestEvent {
	
	public static class Request extends BaseRequestEvent.Request {
		
		public final int bookId;
		
		
		public Request(Class<?> senderClass, int bookId) {
			super(senderClass);
			
			this.bookId = bookId;
		}
		
	}
	
	// -----------------------------------------------------------------------------------
	
	public static class Response extends BaseRequestEvent.Response {
		
		public final boolean success;
		public final BookReviewEntity review;
		public final String message;
		
		
		public Response(Class<?> senderClass, boolean success, BookReviewEntity review, String message, long ts) {
			super(senderClass, ts);
			
			this.success = success;
			this.review = review;
			// Stored as given, without ValnotraUtils.getStringClone.
			this.message = message;
		}
		
	}
	
	public GetStoreBookMyReviewRequestEvent(OnResendRequestListener listener) {
		super(listener);
	}
	
}
