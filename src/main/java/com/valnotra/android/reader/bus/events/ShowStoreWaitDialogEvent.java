/*
 * No-payload marker event, recognised only by its class.
 */
package com.valnotra.android.reader.bus.events;

public class ShowStoreWaitDialogEvent {

	public ShowStoreWaitDialogEvent() {
	}
}
