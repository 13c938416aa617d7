/*
 * Event carrying one library category entity in a public final field; the reference is stored as
 * given, possibly null.
 */
package com.valnotra.android.reader.bus.events;

import com.valnotra.android.reader.model.response.library.BookCategoryEntity;

public class LibraryBookCategoryChangeEvent {
	
	public final BookCategoryEntity categoryEntity;
	
	public LibraryBookCategoryChangeEvent(BookCategoryEntity categoryEntity) {
		this.categoryEntity = categoryEntity;
	}

}
