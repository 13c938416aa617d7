package com.valnotra.android.reader.bus.events;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

/**
 * Events for book uploading requests and responses.
 *
 */
public class UploadBookRequestEvent {
	
	/**
	 * Request to upload a book
	 *
	 */
	public static class Request {
		
		/**
		 * All fields are public and final, set once by a constructor.
		 */
		public final Class<?> sender;
		public final String UUID;
		public final String filePath;
		public final String originalFilePath;
		public final String userID;
		public final String coverImageFilePath;
		public final String bookTitle;
		
		/**
		 * Notifies to start upload process of book from its location
		 * @param sender - class that sent the request
		 * @param UUID - identifier of the book
		 * @param filePath - path of book file for uploading
		 * @param coverImageFilePath - cover path for uploading
		 */
		public Request(Class<?> sender, String UUID, String filePath, String originalFilePath,
				String userID, String coverImageFilePath, String bookTitle) {
			// sender keeps the same Class reference; only the String fields go through
			// getStringClone.
			this.sender = sender;
			this.UUID = ValnotraUtils.getStringClone(UUID);
			this.filePath = ValnotraUtils.getStringClone(filePath);
			this.originalFilePath = ValnotraUtils.getStringClone(originalFilePath);
			this.userID = ValnotraUtils.getStringClone(userID);
			this.coverImageFilePath = ValnotraUtils.getStringClone(coverImageFilePath);
			this.bookTitle = ValnotraUtils.getStringClone(bookTitle);
		}
		
		/**
		 * Notifies to start upload process of book from its location
		 * @param request - other instance which values will be copied
		 */
		public Request(Request request) {
			// request must not be null: reading its fields throws NullPointerException. sender is
			// shared, and each string goes through getStringClone as in the main constructor.
			this.sender = request.sender;
			this.UUID = ValnotraUtils.getStringClone(request.UUID);
			this.filePath = ValnotraUtils.getStringClone(request.filePath);
			this.originalFilePath = ValnotraUtils.getStringClone(request.originalFilePath);
			this.userID = ValnotraUtils.getStringClone(request.userID);
			this.coverImageFilePath = ValnotraUtils.getStringClone(request.coverImageFilePath);
			this.bookTitle = ValnotraUtils.getStringClone(request.bookTitle);
		}
	}
	
	/**
	 * Notifies that uploading process has been finished
	 *
	 */
	public static class Response {
		
		public final Class<?> sender;
		public final BookshelfEntity entity;
		public final String UUID;
		public final String filePath;
		
		/**
		 * Notifies that uploading process has been finished.
		 * @param sender - who has sent response, to identify request
		 * @param entity - entity which actually has been uploaded
		 * @param UUID - identifier for connecting new created book
		 * @param filePath - path of uploaded book
		 */
		public Response(Class<?> sender, BookshelfEntity entity, String UUID, String filePath) {
			// Unlike Request, only UUID goes through getStringClone. entity and filePath are
			// stored exactly as passed, so the caller's references are kept.
			this.sender = sender;
			this.entity = entity;
			this.filePath = filePath;
			this.UUID = ValnotraUtils.getStringClone(UUID);
		}
	}
}
