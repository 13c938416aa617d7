package com.valnotra.android.reader.bus.events.requests;

/**
 * Has no fields, so any instance means the same thing.
 */
public class BookUploadHandlerReadyEvent {
	// does not require parameters
}
