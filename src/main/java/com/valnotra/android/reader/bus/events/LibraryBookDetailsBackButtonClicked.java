/*
 * Marker event with no fields; receivers match on its type alone.
 */
package com.valnotra.android.reader.bus.events;

public class LibraryBookDetailsBackButtonClicked {

	public LibraryBookDetailsBackButtonClicked() {
	}
}
