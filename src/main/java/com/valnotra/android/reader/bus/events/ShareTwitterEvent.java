package com.valnotra.android.reader.bus.events;

public class ShareTwitterEvent {

	/**
	 * A null message only connects the account; nothing is published.
	 */
	private final String message;
	private final String bookImageURL;

	public ShareTwitterEvent(String message, String bookImageURL) {
		this.message = message;
		this.bookImageURL = bookImageURL;
	}

	public String getMessage() {
		return message;
	}

	public String getBookImageURL() {
		return bookImageURL;
	}
}
