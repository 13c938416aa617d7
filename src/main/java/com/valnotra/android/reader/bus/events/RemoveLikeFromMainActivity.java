/*
 * Holds a single integer id, given once to the constructor and exposed by getId.
 */
package com.valnotra.android.reader.bus.events;

public class RemoveLikeFromMainActivity {
	private int id;
	
	public RemoveLikeFromMainActivity(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
	
}
