/*
 * Fetches the comments on one store book using the BaseRequestEvent pattern. Request names the
 * LibraryBookEntity, and Response returns a BookCommentEntity array with a success flag and a
 * message passed through ValnotraUtils.getStringClone. Both constructors hand senderClass to the
 * base, and the response also forwards ts. The outer event's constructor forwards an
 * OnResendRequestListener.
 */
package com.valnotra.android.reader.bus.events.requests.store;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.BookCommentEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class GetStoreBookCommentsRequestEvent extends BaseRequestEvent {
	
	public static class Request extends BaseRequestEvent.Request {
		
		public final LibraryBookEntity book;
		
		
		public Request(Class<?> senderClass, LibraryBookEntity book) {
			super(senderClass);
			
			this.book = book;
		}
		
	}
	
	// -----------------------------------------------------------------------------------
	
	public static class Response extends BaseRequestEvent.Response {
		
		public final BookCommentEntity[] comments;
		public final boolean success;
		public final String message;
		
		
		/**
		 * The parameter order is comments, then success; the categories response takes success
		 * first, so take care when copying calls between them.
		 */
		public Response(Class<?> senderClass, BookCommentEntity[] comments, boolean success, String message, long ts) {
			super(senderClass, ts);
			
			this.comments = comments;
			this.success = success;
			this.message = ValnotraUtils.getStringClone(message);
		}
		
	}
	
	public GetStoreBookCommentsRequestEvent(OnResendRequestListener listener) {
		super(listener);
	}
	
}
