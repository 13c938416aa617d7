/*
 * Event carrying one library book entity through a public final field set at construction.
 */
package com.valnotra.android.reader.bus.events;

import com.valnotra.android.reader.model.response.library.LibraryBookEntity;

public class LibraryBookClickedEvent {
	
	public final LibraryBookEntity book;
	
	public LibraryBookClickedEvent(LibraryBookEntity book) {
		this.book = book;
	}

}
