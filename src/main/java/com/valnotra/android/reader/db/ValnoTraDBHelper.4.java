package com.valnotra.android.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.db.structure.BookCachedReadingPosition;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.crashlytics.android.Crashlytics;
import java.util.ArrayList;

import app.keystore.SyncPrefsProvider;

@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class ValnoTraDBHelper extends SQLiteOpenHelper {
	/**
	 * One static lock shared by every instance, so all reads and writes through any helper run one
	 * at a time.
	 */
	private static final Object syncObject;

	/**
	 * Looks the row up by number first to get its copy id and local id. If no row has that number,
	 * the lookup returns null and the update is skipped inside the catch.
	 */
	public void updateEpubBookType(int bookNumber, Constants.EPUB_BOOK_TYPE type) {
		synchronized (syncObject) {
			try {
				BookshelfResponseEntity book = getBookByNumber(bookNumber);
				SQLiteDatabase database = this.getReadableDatabase();
				ContentValues values = new ContentValues();
				values.put("common_book_epub_type", type.value);
				String whereClause = "(common_book_number=" + String.valueOf(book.getBookNumber()) +
						" AND common_book_copy_id=" + String.valueOf(book.getBookCopyID()) + ")";
				String[] whereArgs = null;
				// The local-id alternative is added only for a non-empty id; otherwise every row
				// with an empty local id would match too.
				if (book.getBookLocalStorageUUID().length() > 0) {
					whereClause += " OR common_book_local_storage_id=?";
					whereArgs = new String[]{ book.getBookLocalStorageUUID() };
				}
				database.update("common_books", values, whereClause, whereArgs);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	public boolean bookExists(BookshelfEntity book) {
		synchronized (syncObject) {
			Cursor cursor = null;
			boolean bookExists = false;
			try {
				SQLiteDatabase database = this.getReadableDatabase();
				// Select All Query
				String selectQuery;
				String[] selectionArgs = null;
				// A book with a server id matches on number and copy id, or its local id. A book
				// without one is found by local id alone.
				if (book.hasBookIDFromServer()) {
					selectQuery = "SELECT * FROM common_books where (common_book_number=" + String.valueOf(book.getBookNumber()) +
							" AND common_book_copy_id=" + String.valueOf(book.getBookCopyID()) + ")";
					if (book.getBookLocalStorageUUID().length() > 0) {
						selectQuery += " OR common_book_local_storage_id=?";
						selectionArgs = new String[]{ book.getBookLocalStorageUUID() };
					}
				}
				else {
					selectQuery = "SELECT * FROM common_books where common_book_local_storage_id=?";
					selectionArgs = new String[]{ book.getBookLocalStorageUUID() };
				}
				cursor = database.rawQuery(selectQuery, selectionArgs);
				final int numberOfBooks = cursor.getCount();

				bookExists = (numberOfBooks != 0);
			} catch (Exception e) {
				e.getMessage();
				bookExists = false;
			} finally {
				try {
					cursor.close();
				} catch (Exception ignore) {}
			}
			return bookExists;
		}
	}

	public void setBookRequestedForDownload(BookshelfEntity book, boolean requested) {
		synchronized (syncObject) {
			try {
				SQLiteDatabase database = this.getReadableDatabase();
				ContentValues values = new ContentValues();
				values.put("common_book_requested_for_download", requested ? 1 : 0);
				String whereClause = "(common_book_number=" + String.valueOf(book.getBookNumber()) +
						" AND common_book_copy_id=" + String.valueOf(book.getBookCopyID()) + ")";
				String[] whereArgs = null;
				if (book.getBookLocalStorageUUID().length() > 0) {
					whereClause += " OR common_book_local_storage_id=?";
					whereArgs = new String[]{ book.getBookLocalStorageUUID() };
				}
				database.update("common_books", values, whereClause, whereArgs);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	public void setBookDownloadStatus(BookshelfEntity book, boolean downloadedSuccessfully) {
		synchronized (syncObject) {
			try {
				SQLiteDatabase database = this.getReadableDatabase();
				ContentValues values = new ContentValues();
				values.put("common_book_status", downloadedSuccessfully ? 1 : 0);

				String whereClause = "(common_book_number=" + String.valueOf(book.getBookNumber()) +
						" AND common_book_copy_id=" + String.valueOf(book.getBookCopyID()) + ")";

				// Unlike the other updates, this matches only on number and copy id, so a row
				// known only by its local id is left unchanged.
				database.update("common_books", values, whereClause, null);
			} catch (Exception e) {
				e.getMessage();
				// A failure here is also reported to Crashlytics. The inner catch keeps a
				// reporting error from escaping the method.
				try {
					Crashlytics.setInt("wait_dialog_code", 0);
					Crashlytics.logException(e);
					e.getMessage();
				} catch (Throwable e1) {
					e1.getMessage();
				}
			}
		}
	}

	/**
	 * Getting BookshelfEntity
	 */
	public BookshelfEntity getBook(int bookCopyID, int bookNumber) {
		synchronized (syncObject) {
			Cursor cursor = null;
			BookshelfEntity book = null;
			try {
				SQLiteDatabase database = this.getReadableDatabase();
				// Select All Query
				String selectQuery = "SELECT * FROM common_books where common_book_number=" + String.valueOf(bookNumber)
						+ " AND common_book_copy_id=" + String.valueOf(bookCopyID);
				cursor = database.rawQuery(selectQuery, null);

				// Only the first matching row is read. Chapter weights are loaded by the number
				// stored in that row.
				if (cursor.moveToNext()) {
					book = BookshelfEntity.fromCursor(cursor, getChapterWeightsForBook(cursor.getInt(cursor.getColumnIndex("common_book_number"))));
				}
			} catch (Exception e) {
				e.getMessage();
			} finally {
				try {
					cursor.close();
				} catch (Exception ignore) {}
			}
			return book;
		}
	}

	public BookshelfEntity getBookByLocalStorageID(String bookLocalStorageID) {
		synchronized (syncObject) {
			Cursor cursor = null;
			BookshelfEntity book = null;
			try {
				SQLiteDatabase database = this.getReadableDatabase();
				// Select All Query
				String selectQuery = "SELECT * FROM common_books where common_book_local_storage_id=?";
				cursor = database.rawQuery(selectQuery, new String[]{ bookLocalStorageID });

				if (cursor.moveToNext()) {
					// Rows found by local id are built without chapter weights.
					book = BookshelfEntity.fromCursor(cursor, null);
				}
			} catch (Exception e) {
				e.getMessage();
			} finally {
				try {
					cursor.close();
				} catch (Exception ignore) {}
			}
			return book;
		}
	}

	public BookshelfEntity getBookByNumber(int bookNumber) {
		synchronized (syncObject) {
			Cursor cursor = null;
			BookshelfEntity book = null;
			try {
				SQLiteDatabase database = this.getReadableDatabase();
				// Select All Query
				String selectQuery = "SELECT * FROM common_books where common_book_number=" + String.valueOf(bookNumber);
				cursor = database.rawQuery(selectQuery, null);

				if (cursor.moveToNext()) {
					book = BookshelfEntity.fromCursor(cursor, getChapterWeightsForBook(cursor.getInt(cursor.getColumnIndex("common_book_number"))));
				}
			} catch (Exception e) {
				e.getMessage();
			} finally {
				try {
					cursor.close();
				} catch (Exception ignore) {
				}
			}
			return book;
		}
	}

	public BookshelfEntity getBookByBookId(int bookID) {
		synchronized (syncObject) {
			// Matches on common_book_book_id, not common_book_number. This is the only lookup
			// without a catch, so database errors reach the caller.
			try (Cursor cursor = getReadableDatabase().query("common_books", new String[]{ "*" }, "common_book_book_id=?", new String[]{ String.valueOf(bookID) }, null, null, null)) {
				if (cursor.moveToFirst()) {
					return BookshelfEntity.fromCursor(cursor, getChapterWeightsForBook(cursor.getInt(cursor.getColumnIndex("common_book_number"))));
				}
			}

			return null;
		}
	}

	/**
	 * Getting books that have not been uploaded yet
	 */
	public ArrayList<BookshelfEntity> getBooksToBeUploaded(boolean visibleOnly) {
		synchronized (syncObject) {
			// Stays null if the query throws, so callers get null rather than an empty list on
			// failure.
			ArrayList<BookshelfEntity> bookList = null;
			Cursor cursor = null;
			SQLiteDatabase database = this.getReadableDatabase();
			// Select All Query
			String selectQuery = "SELECT * FROM common_books where common_book_upload_status=0"
					+ (visibleOnly ? " and common_book_is_visible=1" : "") + " ORDER BY _id DESC";
			try {
				cursor = database.rawQuery(selectQuery, null);

				// looping through all rows and adding to list
				bookList = new ArrayList<BookshelfEntity>();
				while (cursor.moveToNext()) {
					BookshelfEntity book = BookshelfEntity.fromCursor(cursor, null);
					bookList.add(new BookshelfEntity(book));
				}
			} catch (Exception e) {
				e.getMessage();
			} finally {
				try {
					cursor.close();
				} catch (Exception ignore) {}
			}

			// return book list
			return bookList;
		}
	}

	public boolean isBookImported(long fileSizeInBytes, String bookFilePath) {
		synchronized (syncObject) {
			SQLiteDatabase database = this.getReadableDatabase();
			// Select All Query
			String selectQuery = "SELECT * FROM common_books where common_book_file_size=" +
					String.valueOf(fileSizeInBytes) + " AND common_book_original_file_name=?";
			Cursor cursor = null;
			boolean bookIsImported = false;
			try {
				cursor = database.rawQuery(selectQuery, new String[]{ bookFilePath });

				if (cursor.getCount() <= 0) {
					bookIsImported = false;
				}
				else {
					bookIsImported = true;
				}
			} catch (Exception e) {
				e.getMessage();
			} finally {
				try {
					cursor.close();
				} catch (Exception ignore) {}
			}

			return bookIsImported;
		}
	}

	public void updateBookPosition(Context context, String bookLocalStorageID, int bookCopyID, int bookNumber, int chapterIndex, double readPointInPixels, double readPointAsPercentage) {
		synchronized (syncObject) {
			SQLiteDatabase database = this.getReadableDatabase();
			try {
				ContentValues values = new ContentValues();
				// The same timestamp goes into both last-read columns so they always agree after
				// this update.
				String lastReadAtDateTime = SyncPrefsProvider.forContext(context).currentTimestamp();
				values.put("common_book_chapter_index", chapterIndex);
				values.put("common_book_read_point", readPointInPixels);
				values.put("common_book_read_point_percentage", readPointAsPercentage);
				values.put("common_book_last_read", lastReadAtDateTime);
				values.put("common_book_last_read_at_date_time", lastReadAtDateTime);

				String whereClause = "";
				String[] whereArgs = null;
				// Server identifiers are used only when both are positive. If either is zero or
				// negative, only the local id is matched, even when it is empty.
				if (bookNumber > 0 && bookCopyID > 0) {
					whereClause = "(common_book_number=" + String.valueOf(bookNumber) + " AND common_book_copy_id=" + String.valueOf(bookCopyID) + ")";
					if (bookLocalStorageID.length() > 0) {
						whereClause += " OR common_book_local_storage_id=?";
						whereArgs = new String[]{ bookLocalStorageID };
					}
				}
				else {
					// no server identifiers, match by local storage id only
					whereClause = "common_book_local_storage_id=?";
					whereArgs = new String[]{ bookLocalStorageID };
				}
				database.update("common_books", values, whereClause, whereArgs);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	public BookCachedReadingPosition getBookPosition(String bookLocalStorageID, int bookCopyID, int bookNumber) {
		synchronized (syncObject) {
			Cursor cursor = null;
			BookCachedReadingPosition bookReadingPosition = null;
			SQLiteDatabase readableDatabase = this.getReadableDatabase();
			try {
				String query = "";
				String[] selectionArgs = null;
				// Uses the same matching rules as updateBookPosition so a position is read back
				// from the row it was written to.
				if (bookNumber > 0 && bookCopyID > 0) {
					query = "SELECT * FROM common_books where (common_book_number=" + String.valueOf(bookNumber) +
							" AND common_book_copy_id=" + String.valueOf(bookCopyID) + ")";

					if (bookLocalStorageID.length() > 0) {
						query += " OR common_book_local_storage_id=?";
						selectionArgs = new String[]{ bookLocalStorageID };
					}
				}
				else {
					// no server identifiers, match by local storage id only
					query = "SELECT * FROM common_books where common_book_local_storage_id=?";
					selectionArgs = new String[]{ bookLocalStorageID };
				}
				cursor = readableDatabase.rawQuery(query, selectionArgs);


				// If several rows match, only the first row's position is returned.
				if (cursor.moveToNext()) {
					bookReadingPosition = new BookCachedReadingPosition(cursor.getInt(cursor.getColumnIndex("common_book_chapter_index")),
							cursor.getDouble(cursor.getColumnIndex("common_book_read_point")), cursor.getString(cursor.getColumnIndex("common_book_last_read")),
							cursor.getDouble(cursor.getColumnIndex("common_book_read_point_percentage")));
				}
			} catch (Exception e) {
				e.getMessage();
				bookReadingPosition = null;
			} finally {
				try {
					cursor.close();
				} catch (Exception ignore) {}
			}
			return bookReadingPosition;
		}
	}

	// Deleting single book
	public void removeBook(BookshelfEntity book) {
		synchronized (syncObject) {
			SQLiteDatabase database = this.getReadableDatabase();
			try {
				String whereClause = "";
				String[] whereArgs = null;
				if (book.hasBookIDFromServer()) {
					whereClause = "(common_book_number=" + String.valueOf(book.getBookNumber()) +
							" AND common_book_copy_id=" + String.valueOf(book.getBookCopyID()) + ")";

					if (book.getBookLocalStorageUUID().length() > 0) {
						whereClause += " OR common_book_local_storage_id=?";
						whereArgs = new String[]{ book.getBookLocalStorageUUID() };
					}
				}
				else {
					whereClause = "common_book_local_storage_id=?";
					whereArgs = new String[]{ book.getBookLocalStorageUUID() };
				}
				database.delete("common_books", whereClause, whereArgs);

				// The related tables below are keyed by book number alone, so they are cleared
				// only for a positive number. A book without one loses just its common_books row.
				if (book.getBookNumber() <= 0) {
					return;
				}

				//delete tags
				database.delete("tags", "tag_book_id = " + String.valueOf(book.getBookNumber()), null);

				//delete authors
				database.delete("authors", "author_book_id = " + String.valueOf(book.getBookNumber()), null);

				//delete categories
				database.delete("categories", "category_book_id = " + String.valueOf(book.getBookNumber()), null);

				//delete bookmarks
				database.delete("Bookmark", "BookCode = " + String.valueOf(book.getBookNumber()), null);

				//delete paging cache
				database.delete("Paging", "BookCode = " + String.valueOf(book.getBookNumber()), null);

				//delete book highlights
				database.delete("Highlight", "BookCode = " + String.valueOf(book.getBookNumber()), null);

				//delete chapter weights
				database.delete("ChapterWeightsTable", "BookCode = " + String.valueOf(book.getBookNumber()), null);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	// Updating single book
	public void updateBookReadTime(int bookID, int timeSpentReadingInMillisecs) {
		synchronized (syncObject) {
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("common_book_read_time", timeSpentReadingInMillisecs);
			// The bookID argument is matched against common_book_number. Errors are not caught
			// here and reach the caller.
			database.update("common_books", values, "common_book_number = ?", new String[]{ String.valueOf(bookID) });
		}
	}
}
