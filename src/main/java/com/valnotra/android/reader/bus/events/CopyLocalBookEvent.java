/*
 * Event holding one file path; constructing it with null throws NullPointerException.
 */
package com.valnotra.android.reader.bus.events;

public class CopyLocalBookEvent {
	
	public final String filePath;
	
	public CopyLocalBookEvent(String filePath) {
		this.filePath = new String(filePath);
	}
}
