/*
 * Event holding a book number, a download status code, a format string and an encryption flag, all
 * set once in the constructor and only read back through getters.
 */
package com.valnotra.android.reader.bus.events;

public class BookDownloadStatusChangedEvent {
	
	private int bookNumber = 0;
	private int downloadStatus = 0;
	private String bookFormat = null;
	private boolean isEncrypted = false;
	
	/**
	 * The download status comes before the book number here, the reverse of the field order.
	 */
	public BookDownloadStatusChangedEvent(int downloadStatus, int bookNumber, 
			String bookFormat, boolean isEncrypted) {
		this.bookNumber = bookNumber;
		this.downloadStatus = downloadStatus;
		this.bookFormat = bookFormat;
		this.isEncrypted = isEncrypted;
	}
	
	public int getBookNumber() {
		return bookNumber;
	}
	
	public int getDownloadStatus() {
		return downloadStatus;
	}

	public String getBookFormat() {
		return bookFormat;
	}

	public boolean isEncrypted() {
		return isEncrypted;
	}
}
