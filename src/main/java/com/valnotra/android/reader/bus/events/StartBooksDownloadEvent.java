package com.valnotra.android.reader.bus.events;

/**
 * Notifies to start books download
 *
 */
public class StartBooksDownloadEvent {
	
	public static final int CHECK_IMMEDIATELY = 1; //check is performed immediately
	public static final int CHECK_DELAYED = 2;  //check is performed after interval
	
	/**
	 * Constructor always overwrites this default; any int is accepted, not only these constants.
	 */
	public int check = StartBooksDownloadEvent.CHECK_DELAYED;
	
	public StartBooksDownloadEvent(int check) {
		this.check = check;
	}

}
