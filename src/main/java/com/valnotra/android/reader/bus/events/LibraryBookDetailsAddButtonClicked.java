/*
 * Data-free marker event; only its class distinguishes it from other events.
 */
package com.valnotra.android.reader.bus.events;

public class LibraryBookDetailsAddButtonClicked {

	public LibraryBookDetailsAddButtonClicked() {
	}
}
