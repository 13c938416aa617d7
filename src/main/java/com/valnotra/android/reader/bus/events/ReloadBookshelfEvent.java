/*
 * Event with an optional book number: the no-argument constructor leaves it at -1.
 */
package com.valnotra.android.reader.bus.events;

public class ReloadBookshelfEvent {
	
	int bookNumber = -1;

	public ReloadBookshelfEvent() { }

	public ReloadBookshelfEvent(int bookNumber) {
		this.bookNumber = bookNumber;
	}

	public int getBookNumber() {
		return bookNumber;
	}
}
