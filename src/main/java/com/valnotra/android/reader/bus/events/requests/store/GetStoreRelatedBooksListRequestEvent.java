/*
 * Fetches books related to a given store book using the BaseRequestEvent pattern. Request names
 * the LibraryBookEntity, and Response returns a LibraryBookEntity array, a success flag and a
 * message passed through ValnotraUtils.getStringClone. senderClass and ts go to the base, and the
 * outer event forwards an OnResendRequestListener.
 */
package com.valnotra.android.reader.bus.events.requests.store;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class GetStoreRelatedBooksListRequestEvent extends BaseRequestEvent {
	
	public static class Request extends BaseRequestEvent.Request {
		
		public final LibraryBookEntity book;
		
		
		public Request(Class<?> senderClass, LibraryBookEntity book) {
			super(senderClass);
			
			this.book = book;
		}
		
	}
	
	// -----------------------------------------------------------------------------------
	
	public static class Response extends BaseRequestEvent.Response {
		
		public final LibraryBookEntity[] relatedBooks;
		public final boolean success;
		public final String message;
		
		
		public Response(Class<?> senderClass, LibraryBookEntity[] relatedBooks, boolean success, String message, long ts) {
			super(senderClass, ts);
			
			// The array reference is stored directly, so changes the producer makes to it later
			// are visible to receivers.
			this.relatedBooks = relatedBooks;
			this.success = success;
			this.message = ValnotraUtils.getStringClone(message);
		}
		
	}
	
	public GetStoreRelatedBooksListRequestEvent(OnResendRequestListener listener) {
		super(listener);
	}
	
}
