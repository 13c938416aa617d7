/*
 * Marker event without data; its class alone carries the meaning.
 */
package com.valnotra.android.reader.bus.events;

public class ShowLibraryCategoriesMenuEvent {
	
	public ShowLibraryCategoriesMenuEvent() { }

}
