/*
 * Fetches the reviews of one store book using the BaseRequestEvent pattern. Request names the
 * LibraryBookEntity, and Response returns a BookReviewEntity array, a success flag and a message
 * passed through ValnotraUtils.getStringClone. senderClass and ts go to the base, and the outer
 * event forwards an OnResendRequestListener.
 */
package com.valnotra.android.reader.bus.events.requests.store;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.BookReviewEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class GetStoreBookReviewsRequestEvent extends BaseRequestEvent {
	
	public static class Request extends BaseRequestEvent.Request {
		
		public final LibraryBookEntity book;
		
		
		public Request(Class<?> senderClass, LibraryBookEntity book) {
			super(senderClass);
			
			this.book = book;
		}
		
	}
	
	// -----------------------------------------------------------------------------------
	
	public static class Response extends BaseRequestEvent.Response {
		
		public final BookReviewEntity[] reviews;
		public final boolean success;
		public final String message;
		
		
		/**
		 * The order here is reviews, then success, matching the comments response but not the
		 * my-review response, which takes success first.
		 */
		public Response(Class<?> senderClass, BookReviewEntity[] reviews, boolean success, String message, long ts) {
			super(senderClass, ts);
			
			this.reviews = reviews;
			this.success = success;
			this.message = ValnotraUtils.getStringClone(message);
		}
		
	}
	
	public GetStoreBookReviewsRequestEvent(OnResendRequestListener listener) {
		super(listener);
	}
	
}
