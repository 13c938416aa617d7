/*
 * Bulk book update request tracked through BaseRequestEvent that wraps one request entity.
 */
package com.valnotra.android.reader.bus.events.requests.bookshelf;

import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.model.request.bookshelf.BulkUpdateBooksRequestEntity;

public class BulkUpdateBooksRequestEvent extends BaseRequestEvent {
	public static class Request extends BaseRequestEvent.Request {
		public final BulkUpdateBooksRequestEntity requestEntity;

		public Request(final Class<?> sender,
				BulkUpdateBooksRequestEntity requestEntity) {
			super(sender);
			// The entity is kept by reference as given, and no Response subclass is declared here.
			this.requestEntity = requestEntity;
		}
	}

	public BulkUpdateBooksRequestEvent(final OnResendRequestListener listener) {
		super(listener);
	}
}
