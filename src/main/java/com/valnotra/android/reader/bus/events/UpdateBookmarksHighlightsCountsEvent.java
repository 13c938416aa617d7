/*
 * Marker event with no fields; its type alone is the signal.
 */
package com.valnotra.android.reader.bus.events;

public class UpdateBookmarksHighlightsCountsEvent {
	
	public UpdateBookmarksHighlightsCountsEvent() {
	}

}
