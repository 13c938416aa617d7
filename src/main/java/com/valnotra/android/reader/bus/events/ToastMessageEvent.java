/*
 * Immutable bus event carrying one message string, stored exactly as given.
 */
package com.valnotra.android.reader.bus.events;

public class ToastMessageEvent {

	public final String message;

	public ToastMessageEvent(String message) {
		this.message = message;
	}
}
