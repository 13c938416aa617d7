/*
 * Marker event with no fields; subscribers react to its type alone.
 */
package com.valnotra.android.reader.bus.events;

public class CloseDialogEvent {

	public CloseDialogEvent() {
	}

}
