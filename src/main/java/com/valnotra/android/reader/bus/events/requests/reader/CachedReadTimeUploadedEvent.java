/*
 * Immutable two-field event that pairs a book number with a long time value. Unlike the request
 * classes beside it, it has no sender, no success flag and no Request/Response split.
 */
package com.valnotra.android.reader.bus.events.requests.reader;

public class CachedReadTimeUploadedEvent {

	public final int bookNumber;
	public final long time;

	// -------------------------------------------------------------------------------------------

	public CachedReadTimeUploadedEvent(int bookNumber, long time) {
		this.bookNumber = bookNumber;
		this.time = time;
	}

}

// ===============================================================================================
