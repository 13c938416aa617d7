/*
 * Event carrying one library book entity in a public final field, stored without copying.
 */
package com.valnotra.android.reader.bus.events;

import com.valnotra.android.reader.model.response.library.LibraryBookEntity;

public class UpdateStoreBooksListEvent {
	
	public final LibraryBookEntity bookItem;
	
	public UpdateStoreBooksListEvent (LibraryBookEntity bookItem) {
		this.bookItem = bookItem;
	}

}
