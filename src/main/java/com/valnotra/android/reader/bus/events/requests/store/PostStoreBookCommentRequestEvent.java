/*
 * Posts a new comment on a store book using the BaseRequestEvent pattern. Request holds the
 * LibraryBookEntity and the comment text. Response reports success, returns the BookCommentEntity
 * and a message, and forwards senderClass and ts to the base. The outer event forwards an
 * OnResendRequestListener.
 */
package com.valnotra.android.reader.bus.events.requests.store;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.BookCommentEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class PostStoreBookCommentRequestEvent extends BaseRequestEvent {
	
	public static class Request extends BaseRequestEvent.Request {
		
		public final LibraryBookEntity book;
		public final String text;
		
		
		public Request(Class<?> senderClass, LibraryBookEntity book, String text) {
			super(senderClass);
			
			this.book = book;
			// Only the text goes through getStringClone; book keeps the same reference the caller
			// passed.
			this.text = ValnotraUtils.getStringClone(text);
		}
		
	}
	
	// -----------------------------------------------------------------------------------
	
	public static class Response extends BaseRequestEvent.Response {
		
		public final boolean success;
		public final BookCommentEntity comment;
		public final String message;
		
		
		public Response(Class<?> senderClass, boolean success, BookCommentEntity comment, String message, long ts) {
			super(senderClass, ts);
			
			this.success = success;
			this.comment = comment;
			// Unlike the request's text, message is stored without getStringClone.
			this.message = message;
		}
		
	}
	
	public PostStoreBookCommentRequestEvent(OnResendRequestListener listener) {
		super(listener);
	}
	
}
