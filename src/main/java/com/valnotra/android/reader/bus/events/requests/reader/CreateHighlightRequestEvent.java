/*
 * Pairs a request to create a highlight in a book with its response. Request holds the sender, the
 * book number, a PDF flag and the CustomHighlight, and its toString builds a one-line log text
 * from them. Response echoes the sender and book number and adds colID, a success flag, the
 * highlight and a message.
 */
package com.valnotra.android.reader.bus.events.requests.reader;

import com.valnotra.android.reader.book.main.CustomHighlight;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class CreateHighlightRequestEvent {
	
	public static class Request {
		
		public final Object sender;
		public final int bookNumber;
		public final boolean isPDF;
		public final CustomHighlight highlight;
		
		
		public Request(Object sender, int bookNumber, boolean isPDF, CustomHighlight highlight) {
			this.sender = sender;
			this.bookNumber = bookNumber;
			this.isPDF = isPDF;
			this.highlight = highlight;
		}
		
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("CreateHighlightRequestEvent: ");
			sb.append("bookNumber: ").append(bookNumber);
			sb.append(", col ID: ").append(highlight.colID);
			sb.append(", isPDF: ").append(isPDF);
			sb.append(", highlight: ").append(highlight);
			
			// new String(sb) copies the builder's current characters, which gives the same text as
			// sb.toString().
			return new String(sb);
		}
		
	}
	
	public static class Response {
		
		public final Object sender;
		public final int colID;
		public final int bookNumber;
		public final boolean success;
		public final CustomHighlight highlight;
		public final String message;
		
		
		/**
		 * colID comes before bookNumber and both are int, so swapped arguments still compile. Only
		 * message passes through ValnotraUtils.getStringClone.
		 */
		public Response(Object sender, int colID, int bookNumber, boolean success, CustomHighlight highlight, String message) {
			this.sender = sender;
			this.colID = colID;
			this.success = success;
			this.message = ValnotraUtils.getStringClone(message);
			this.highlight = highlight;
			this.bookNumber = bookNumber;
		}
		
	}
	
}
