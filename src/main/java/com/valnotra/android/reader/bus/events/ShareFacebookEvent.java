package com.valnotra.android.reader.bus.events;

public class ShareFacebookEvent {

	/**
	 * A null message only connects the account; nothing is published.
	 */
	private final String message;
	private final String bookImageURL;

	public ShareFacebookEvent(String message, String bookImageURL) {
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
