/*
 * Empty marker event: its class alone is the message, with no data.
 */
package com.valnotra.android.reader.bus.events;

public class CancelSearchEvent {

	public CancelSearchEvent() {
	}
}
