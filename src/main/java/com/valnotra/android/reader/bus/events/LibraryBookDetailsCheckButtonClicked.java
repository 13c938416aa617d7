/*
 * Fieldless marker event identified solely by its class on the bus.
 */
package com.valnotra.android.reader.bus.events;

public class LibraryBookDetailsCheckButtonClicked {

	public LibraryBookDetailsCheckButtonClicked() {
	}
}
