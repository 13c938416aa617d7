/*
 * Empty event class: its type is the whole message, nothing else.
 */
package com.valnotra.android.reader.bus.events;

public class LibraryBookDetailsCancelButtonClicked {

	public LibraryBookDetailsCancelButtonClicked() {
	}
}
