/*
 * Empty event type; receivers act on its class, not on any payload.
 */
package com.valnotra.android.reader.bus.events;

public class ShowStoreCategoriesMenuEvent {

	public ShowStoreCategoriesMenuEvent() {
	}
}
