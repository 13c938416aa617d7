/*
 * Event carrying one integer filter item index in a public final field.
 */
package com.valnotra.android.reader.bus.events;

public class StoreLanguageFilterUpdateEvent {
	
	public final int languageFilterItemIndex;
	
	public StoreLanguageFilterUpdateEvent( int languageFilterItemIndex) {
		this.languageFilterItemIndex = languageFilterItemIndex;
	}

}
