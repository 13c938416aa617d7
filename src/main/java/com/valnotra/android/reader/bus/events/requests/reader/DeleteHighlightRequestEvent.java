/*
 * Pairs a request to delete a highlight with its response. Request holds the sender, the book
 * number, a PDF flag and the CustomHighlight. Its toString logs the highlight's colID, note and
 * text rather than the whole object. Response carries no highlight; it holds the sender, colID,
 * book number, success flag and a message passed through ValnotraUtils.getStringClone.
 */
package com.valnotra.android.reader.bus.events.requests.reader;

import com.valnotra.android.reader.book.main.CustomHighlight;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class DeleteHighlightRequestEvent {
	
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
			sb.append("DeleteHighlightRequestEvent: ");
			sb.append("bookNumber: ").append(bookNumber);
			sb.append(", col ID: ").append(highlight.colID);
			sb.append(", isPDF: ").append(isPDF);
			sb.append(", note: ").append(highlight.note);
			sb.append(", text: ").append(highlight.text);
			
			return new String(sb);
		}
		
	}
	
	public static class Response {
		
		public final Object sender;
		public final int colID;
		public final int bookNumber;
		public final boolean success;
		public final String message;
		
		
		/**
		 * colID and bookNumber are adjacent int parameters, so swapping them still compiles.
		 */
		public Response(Object sender, int colID, int bookNumber, boolean success, String message) {
			this.sender = sender;
			this.colID = colID;
			this.success = success;
			this.message = ValnotraUtils.getStringClone(message);
			this.bookNumber = bookNumber;
		}
		
	}
	
}
