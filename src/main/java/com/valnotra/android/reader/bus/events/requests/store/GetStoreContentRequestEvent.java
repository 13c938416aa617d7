/*
 * Queries one page of store books by a text query, category, language filter, paid filter and
 * ordering scheme, using the BaseRequestEvent pattern. Request passes each of its five strings
 * through ValnotraUtils.getStringClone and stores a page counter and page size. Response returns a
 * LibraryBookEntity array, a success flag and a message, and echoes the page counter so a receiver
 * can place the array among the pages it already has.
 */
package com.valnotra.android.reader.bus.events.requests.store;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class GetStoreContentRequestEvent extends BaseRequestEvent {
	
	public static class Request extends BaseRequestEvent.Request {
		
		public final String stringQuery;
		public final String choosenCategory;
		public final String languageFilterCode;
		public final String paidFilterCode;
		public final int pageCounter;
		public final int booksPerPage;
		public final String orderingScheme;
		
		
		/**
		 * The first four strings are adjacent, as are pageCounter and booksPerPage, so misordered
		 * arguments still compile. orderingScheme comes last, after the two ints.
		 */
		public Request(Class<?> senderClass, String stringQuery, String choosenCategory, String languageFilterCode, String paidFilterCode, int pageCounter,
				int booksPerPage, String orderingScheme) {
			super(senderClass);
			
			this.stringQuery = ValnotraUtils.getStringClone(stringQuery);
			this.choosenCategory = ValnotraUtils.getStringClone(choosenCategory);
			this.languageFilterCode = ValnotraUtils.getStringClone(languageFilterCode);
			this.paidFilterCode = ValnotraUtils.getStringClone(paidFilterCode);
			this.pageCounter = pageCounter;
			this.booksPerPage = booksPerPage;
			this.orderingScheme = ValnotraUtils.getStringClone(orderingScheme);
		}
		
	}
	
	// -----------------------------------------------------------------------------------
	
	public static class Response extends BaseRequestEvent.Response {
		
		public final LibraryBookEntity[] storeBooks;
		public final boolean success;
		/**
		 * Set from the constructor argument and independent of storeBooks' length. A response for
		 * page 2 with an empty array still reports 2 here.
		 */
		public final int pageCounter;
		public final String message;
		
		
		public Response(Class<?> senderClass, LibraryBookEntity[] storeBooks, boolean success, int pageCounter, String message, long ts) {
			super(senderClass, ts);
			
			this.storeBooks = storeBooks;
			this.success = success;
			this.pageCounter = pageCounter;
			this.message = ValnotraUtils.getStringClone(message);
		}
		
	}
	
	public GetStoreContentRequestEvent(OnResendRequestListener listener) {
		super(listener);
	}
	
}
