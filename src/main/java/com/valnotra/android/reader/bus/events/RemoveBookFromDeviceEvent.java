/*
 * Event carrying one bookshelf entity in a public final field, the same shape as the delete event.
 */
package com.valnotra.android.reader.bus.events;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

public class RemoveBookFromDeviceEvent {
	
	public final BookshelfEntity bookEntity;

	public RemoveBookFromDeviceEvent(BookshelfEntity bookEntity) {
		this.bookEntity = bookEntity;
	}
}
