/*
 * Parameterless request paired with a response that reports whether the book keys check has
 * completed.
 */
package com.valnotra.android.reader.bus.events.requests;

public class BookKeysCheckStatusRequestEvent {

	public static class Request {
	}

	public static class Response {
		public final boolean isCompleted;

		public Response(boolean isCompleted) {
			this.isCompleted = isCompleted;
		}
	}

}
