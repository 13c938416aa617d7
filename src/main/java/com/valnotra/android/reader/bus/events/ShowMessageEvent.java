/*
 * Immutable bus event whose only payload is the message string passed in.
 */
package com.valnotra.android.reader.bus.events;

public class ShowMessageEvent {

	public final String message;

	public ShowMessageEvent(String message) {
		this.message = message;
	}
}
