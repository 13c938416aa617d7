/*
 * Event carrying one integer index in a public final field, set once.
 */
package com.valnotra.android.reader.bus.events;

public class StorePaidFilterUpdateEvent {
	
	public final int paidFilterItemIndex;
	
	public StorePaidFilterUpdateEvent(int paidFilterItemIndex) {
		this.paidFilterItemIndex = paidFilterItemIndex;
	}

}
