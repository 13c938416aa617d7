/*
 * Event holding one integer id, fixed at construction and read through getId.
 */
package com.valnotra.android.reader.bus.events;

public class AddLikeToMainActivity {
	
	private int id;
	
	public AddLikeToMainActivity(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
	
}
