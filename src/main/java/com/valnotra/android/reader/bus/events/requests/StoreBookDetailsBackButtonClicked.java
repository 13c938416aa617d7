package com.valnotra.android.reader.bus.events.requests;

/**
 * Has no fields, so any instance is equivalent.
 */
public class StoreBookDetailsBackButtonClicked {
	// class to indicate StoreBookDetails activity Back button clicked
}
