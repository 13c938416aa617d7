package com.valnotra.android.reader.bus.events;

/**
 * Notifies that current read frame must be closed.
 *
 */
public class CloseCurrentReadFrame {
	/**
	 * No fields; the event type alone carries the meaning.
	 */
	public CloseCurrentReadFrame() {
	}
 
}
