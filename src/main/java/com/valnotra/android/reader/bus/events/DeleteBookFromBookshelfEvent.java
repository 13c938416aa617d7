/*
 * Event carrying one bookshelf entity in a public final field, stored by reference without
 * copying.
 */
package com.valnotra.android.reader.bus.events;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

public class DeleteBookFromBookshelfEvent {
	
	public final BookshelfEntity bookEntity;

	public DeleteBookFromBookshelfEvent(BookshelfEntity bookEntity) {
		this.bookEntity = bookEntity;
	}
}
