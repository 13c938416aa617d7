/*
 * Fetches every store category using the BaseRequestEvent request/response pattern. The outer
 * event is built with an OnResendRequestListener that is handed to BaseRequestEvent. Request adds
 * nothing beyond the sender class. Response adds a BookCategoryEntity array, a success flag and a
 * message passed through ValnotraUtils.getStringClone, and it forwards senderClass and ts to its
 * base.
 */
package com.valnotra.android.reader.bus.events.requests.store;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.BookCategoryEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class GetAllStoreCategoriesRequestEvent extends BaseRequestEvent {
	
	public static class Request extends BaseRequestEvent.Request {
		
		/**
		 * Takes no parameters beyond the sender class, because nothing narrows which categories
		 * are wanted.
		 */
		public Request(Class<?> senderClass) {
			super(senderClass);
		}
		
	}
	
	// -----------------------------------------------------------------------------------
	
	public static class Response extends BaseRequestEvent.Response {
		
		public final BookCategoryEntity[] categories;
		public final boolean success;
		public final String message;
		
		
		public Response(Class<?> senderClass, boolean success, BookCategoryEntity[] categories, String message, long ts) {
			super(senderClass, ts);
			
			this.categories = categories;
			this.success = success;
			this.message = ValnotraUtils.getStringClone(message);
		}
		
	}
	
	public GetAllStoreCategoriesRequestEvent(OnResendRequestListener listener) {
		super(listener);
	}
	
}
