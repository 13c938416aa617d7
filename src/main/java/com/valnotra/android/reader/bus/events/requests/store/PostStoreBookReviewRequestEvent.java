/*
 * Posts a rating and review text for a store book using the BaseRequestEvent pattern. Request
 * holds the LibraryBookEntity, an int rating and text passed through ValnotraUtils.getStringClone.
 * Response reports success, returns the BookReviewEntity and a message stored as given, and
 * forwards senderClass and ts to the base. The outer event forwards an OnResendRequestListener.
 */
package com.valnotra.android.reader.bus.events.requests.store;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.BookReviewEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class PostStoreBookReviewRequestEvent extends BaseRequestEvent {
	
	public static class Request extends BaseRequestEvent.Request {
		
		public final LibraryBookEntity book;
		/**
		 * No range is checked here, so any int the caller passes, including zero or a negative
		 * value, is stored.
		 */
		public final int rating;
		public final String text;
		
		
		public Request(Class<?> senderClass, LibraryBookEntity book, int rating, String text) {
			super(senderClass);
			
			this.book = book;
			this.rating = rating;
			this.text = ValnotraUtils.getStringClone(text);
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
			this.message = message;
		}
		
	}
	
	public PostStoreBookReviewRequestEvent(OnResendRequestListener listener) {
		super(listener);
	}
	
}
