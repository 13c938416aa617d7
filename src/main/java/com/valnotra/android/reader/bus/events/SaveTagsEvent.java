/*
 * Event holding one tags string; the constructor value, even null, replaces the empty default.
 */
package com.valnotra.android.reader.bus.events;

public class SaveTagsEvent {
	
	private String tags = "";
	
	public SaveTagsEvent(String tags) {
		this.tags = tags;
	}

	public String getTags() {
		return tags;
	}
}
