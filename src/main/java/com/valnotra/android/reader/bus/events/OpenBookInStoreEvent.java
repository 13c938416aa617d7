/*
 * Event wrapping one library book entity, read through getItem; the field has no setter, so it
 * keeps the value given to the constructor.
 */
package com.valnotra.android.reader.bus.events;

import com.valnotra.android.reader.model.response.library.LibraryBookEntity;

public class OpenBookInStoreEvent {
	
	private LibraryBookEntity item = null;
	
	public OpenBookInStoreEvent(LibraryBookEntity item) {
		this.item = item;
	}

	public LibraryBookEntity getItem() {
		return item;
	}
}
