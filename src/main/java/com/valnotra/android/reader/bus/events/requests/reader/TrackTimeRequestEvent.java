/*
 * Pairs a request to record a time value for a book with its response. Neither side carries a
 * sender. Instead, both sides carry the cachedData flag, so a response shows whether it answers an
 * upload of offline cached data. The response also carries the book number, the time and a success
 * flag.
 */
package com.valnotra.android.reader.bus.events.requests.reader;

public class TrackTimeRequestEvent {
	
	public static class Request {
		
		/**
		 * True is used for uploading offline cached data
		 */
		public final boolean cachedData;
		public final int bookNumber;
		public final long time;
		
		
		public Request(boolean cachedData, int bookNumber, long time) {
			this.cachedData = cachedData;
			this.bookNumber = bookNumber;
			this.time = time;
		}
		
	}
	
	// -----------------------------------------------------------------------------------
	
	public static class Response {
		
		/**
		 * Copied from the request, so receivers can handle cached uploads separately from live
		 * ones.
		 */
		public final boolean cachedData;
		public final int bookNumber;
		public final boolean success;
		public final long time;
		
		
		public Response(boolean cachedData, int bookNumber, boolean success, long time) {
			this.cachedData = cachedData;
			this.bookNumber = bookNumber;
			this.success = success;
			this.time = time;
		}
		
	}
	
}
