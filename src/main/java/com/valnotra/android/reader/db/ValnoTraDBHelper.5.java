package com.valnotra.android.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.db.structure.AuthorTable;
import com.valnotra.android.reader.db.structure.CategoryTable;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;
import com.valnotra.android.reader.model.response.profile.ProfileFacebookDataResponseEntity;
import com.valnotra.android.reader.model.response.profile.ProfileTwitterDataResponseEntity;
import com.valnotra.android.reader.model.response.reader.Bookmark;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.skytree.epub.PageInformation;
import java.util.ArrayList;
import java.util.Locale;

/**
 * SQLite access for the bookshelf, per-book metadata and bookmarks. Read methods swallow
 * exceptions and return whatever was collected so far, so a failure looks like fewer or no rows.
 */
public class ValnoTraDBHelper extends SQLiteOpenHelper {

	/**
	 * Every method here locks this one shared object, so queries never overlap. Java monitors are
	 * reentrant, so insertBulkBookmarks can call the other bookmark methods while holding it.
	 */
	private static final Object syncObject;

	/**
	 * BOOK SHELF QUERIES
	 *
	 */

	public ArrayList<BookshelfEntity> getAllEncryptedBooks() {
		ArrayList<BookshelfEntity> mBooks;
		synchronized (syncObject) {
			SQLiteDatabase db = getReadableDatabase();
			mBooks = new ArrayList<BookshelfEntity>();
			Cursor cursor = null;
			try {
				// Since only common_book_is_imported=0 rows pass the filter, the first sort key
				// has no effect and common_book_copy_id decides the order. Chapter weights are
				// left null here.
				String sql = "select * from common_books where common_book_status=1 AND common_book_encrypted=1 AND common_book_is_imported=0 AND common_book_is_visible=1 order by common_book_is_imported desc, common_book_copy_id desc";
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					mBooks.add(BookshelfEntity.fromCursor(cursor, null));
				}
			} catch (Exception ex) {
				ex.getMessage();
			} finally {

				// Closing is guarded because the cursor is still null if the query threw before
				// assignment.
				try {
					cursor.close();
				} catch (Exception ex) {

				}
			}
		}
		return mBooks;
	}

	public ArrayList<BookshelfEntity> getOnDeviceLastReadBooks(int mLimit) {
		ArrayList<BookshelfEntity> mBooks = new ArrayList<BookshelfEntity>();

		synchronized (syncObject) {
			SQLiteDatabase db = getReadableDatabase();

			Cursor cursor = null;

			try {
				// SQLite treats a negative LIMIT as no limit, and a limit of 0 returns no rows.
				String sql = "select * from common_books where (common_book_status=1 OR common_book_requested_for_download=1) AND common_book_is_visible=1 order by common_book_last_read_at_date_time desc limit " + String.valueOf(mLimit);
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {

					BookshelfEntity mBookShelfEntity = BookshelfEntity.fromCursor(cursor, getChapterWeightsForBook(cursor.getInt(cursor.getColumnIndex("common_book_number"))));
					mBooks.add(mBookShelfEntity);
				}
			} catch (Exception ex) {
				String message = ex.getMessage();
			} finally {

				try {
					cursor.close();
				} catch (Exception ex) {

				}
			}
		}
		return mBooks;
	}

	public ArrayList<BookshelfEntity> getAllOnDeviceBooks() {
		ArrayList<BookshelfEntity> mBooks = new ArrayList<BookshelfEntity>();
		synchronized (syncObject) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = null;
			try {
				String sql = "select * from common_books where (common_book_status=1 OR common_book_requested_for_download=1) AND common_book_is_visible=1 ";
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {

					BookshelfEntity mBookShelfEntity = BookshelfEntity.fromCursor(cursor, getChapterWeightsForBook(cursor.getInt(cursor.getColumnIndex("common_book_number"))));
					// newest first
					mBooks.add(0, mBookShelfEntity);
				}
			} catch (Exception ex) {
				String message = ex.getMessage();
			} finally {

				try {
					cursor.close();
				} catch (Exception ex) {

				}
			}
		}

		return mBooks;
	}

	/**
	 * TAGS QUERY FOR A BOOK
	 *
	 */
	public String[] getAllTagsForBook(int bookID) {
		synchronized (syncObject) {
			// Ids of zero or below return an empty array without querying. If the query throws,
			// the result can be null instead.
			if (bookID <= 0) {
				return new String[0];
			}
			SQLiteDatabase db = getReadableDatabase();
			String[] for_books = null;
			Cursor c = null;
			try {
				c = db.query("tags",
						null,
						"tag_book_id = " + String.valueOf(bookID),
						null,
						null,
						null,
						null);
				for_books = new String[c.getCount()];
				int loop = 0;
				while (c.moveToNext()) {
					for_books[loop] = c.getString(c.getColumnIndex("tag_name"));
					loop = loop + 1;
				}
			} catch (Exception e) {
				e.getMessage();
			} finally {
				try {
					c.close();
				} catch (Exception ex) {
				}
			}
			return for_books;
		}
	}

	/**
	 * AUTHORS QUERY FOR A BOOK
	 *
	 */
	public ArrayList<AuthorTable> getAllAuthorsForBook(int bookId) {
		synchronized (syncObject) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = null;
			ArrayList<AuthorTable> for_books = new ArrayList<AuthorTable>();
			try {
				c = db.query("authors",
						null,
						"author_book_id = " + String.valueOf(bookId),
						null,
						null,
						null,
						null);
				while (c.moveToNext()) {
					AuthorTable temp = new AuthorTable();
					temp.authorColID = c.getInt(c.getColumnIndex("_id"));
					temp.authorID = c.getInt(c.getColumnIndex("author_id"));
					temp.authorName = c.getString(c.getColumnIndex("author_name"));
					temp.authorBornOn = c.getString(c.getColumnIndex("author_born_on"));
					temp.authorDiedOn = c.getString(c.getColumnIndex("author_died_on"));
					temp.authorBookID = c.getInt(c.getColumnIndex("author_book_id"));
					for_books.add(temp);
				}
			} catch (Exception e) {
				e.getMessage();
			} finally {
				try {
					c.close();
				} catch (Exception ex) {
				}
			}
			return for_books;
		}
	}

	/**
	 * CATEGORIES QUERY FOR A BOOK
	 *
	 */
	public ArrayList<CategoryTable> getAllCategoriesForBook(int bookId) {
		synchronized (syncObject) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = null;
			ArrayList<CategoryTable> for_books = new ArrayList<CategoryTable>();
			try {
				c = db.query("categories",
						null,
						"category_book_id = " + String.valueOf(bookId),
						null,
						null,
						null,
						null);
				while (c.moveToNext()) {
					CategoryTable temp = new CategoryTable();
					temp.categoryColID = c.getInt(c.getColumnIndex("_id"));
					temp.categoryID = c.getInt(c.getColumnIndex("category_id"));
					temp.categoryName = c.getString(c.getColumnIndex("category_name"));
					temp.categoryTerm = c.getString(c.getColumnIndex("category_term"));
					temp.categoryDCSubjects = c.getString(c.getColumnIndex("category_dc_subjects"));
					temp.categoryLCCSubjects = c.getString(c.getColumnIndex("category_lcc_subjects"));
					temp.categoryBookID = c.getInt(c.getColumnIndex("category_book_id"));
					for_books.add(temp);
				}
			} catch (Exception e) {
				e.getMessage();
			} finally {
				try {
					c.close();
				} catch (Exception ex) {
				}
			}
			return for_books;
		}
	}

	/**
	 * USERS QUERY FOR A BOOK
	 *
	 */
	public ProfileDataResponseEntity getUserProfileForBook(int bookId) {
		synchronized (syncObject) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = null;
			ProfileDataResponseEntity for_books = null;
			try {
				c = db.query("users",
						null,
						"user_book_id = " + String.valueOf(bookId),
						null,
						null,
						null,
						null);
				// Only the last matching row survives. With no rows the result is null.
				while (c.moveToNext()) {
					for_books = new ProfileDataResponseEntity(c.getString(c.getColumnIndex("user_id")),
							c.getString(c.getColumnIndex("user_full_name")),
							c.getString(c.getColumnIndex("user_avatar")),
							c.getString(c.getColumnIndex("user_bio")),
							c.getString(c.getColumnIndex("user_email")),
							null,
							c.getInt(c.getColumnIndex("user_followers")),
							c.getInt(c.getColumnIndex("user_books_owned_count")),
							c.getInt(c.getColumnIndex("user_following")),
							c.getInt(c.getColumnIndex("user_totalReadingTime")),
							c.getInt(c.getColumnIndex("user_last_week_reading_time")),
							c.getInt(c.getColumnIndex("user_bookmarks_count")),
							c.getInt(c.getColumnIndex("user_comments_count")),
							c.getInt(c.getColumnIndex("user_activities_count")),
							c.getInt(c.getColumnIndex("user_book_borrowed_count")),
							c.getInt(c.getColumnIndex("user_book_lent_count")),
							new ProfileFacebookDataResponseEntity(c.getString(c.getColumnIndex("user_facebook_username"))),
							new ProfileTwitterDataResponseEntity(c.getString(c.getColumnIndex("user_twitter_username")))
					);
				}
			} catch (Exception e) {
				e.getMessage();
			} finally {
				try {
					c.close();
				} catch (Exception ex) {
				}
			}
			return for_books;
		}
	}

	/**
	 * BOOKMARK QUERIES
	 *
	 */
	public int insertBookmark(PageInformation p) {
		synchronized (syncObject) {
			SQLiteDatabase database = getReadableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("BookCode", p.bookCode);
				values.put("ChapterIndex", p.chapterIndex);
				values.put("PagePositionInChapter", p.pagePositionInChapter);
				values.put("PagePositionInBook", p.pagePositionInBook);
				// A missing timestamp is replaced with the current date string, because
				// fetchAllBookmarksForBook orders by CreatedDate.
				values.put("CreatedDate", p.datetime == null ? ValnotraUtils.getDateString() : p.datetime);
				values.put("PageIndex", p.pageIndex);
				values.put("PageIndexInBook", p.pageIndexInBook);
				values.put("NumberOfPagesInChapter", p.numberOfPagesInChapter);
				values.put("NumberOfPagesInBook", p.numberOfPagesInBook);
				values.put("Description", p.chapterTitle);
				// New rows must start undeleted, or the bookmark lookups would never find them.
				values.put("bookmark_deleted", 0);
				// The new row id is returned, truncated to int. SQLiteDatabase.insert gives -1 on
				// failure, and so does the catch below.
				long row = database.insert("Bookmark", null, values);
				return (int) row;
			} catch (Exception e) {
				e.getMessage();
			}
			return -1;
		}
	}

	public void insertBulkBookmarks(int bookCode, Constants.BOOK_TYPE_GENERIC type, Bookmark[] bookmark) {
		synchronized (syncObject) {
			SQLiteDatabase database = getReadableDatabase();

			try {
				ArrayList<PageInformation> locallyStoredBookmarks = fetchAllBookmarksForBook(bookCode);
				int size = locallyStoredBookmarks.size();
				// drop local bookmarks that are no longer in the cached data
				for (int i = locallyStoredBookmarks.size() - 1; i >= 0; i--) {
					PageInformation localBookmark = locallyStoredBookmarks.get(i);
					// Stale local bookmarks are deleted before any server bookmark is inserted. If
					// an exception occurs partway through, the deletions already made stay in
					// place.
					boolean isBookSynced = isBookmarkInCachedData(bookCode, localBookmark.code);
					if (isBookSynced == false) {
						deleteBookmarkByCode(localBookmark.code);
						locallyStoredBookmarks.remove(i);
					}
				}

				size = locallyStoredBookmarks.size();

				// Each server bookmark is compared only against the surviving local list, which is
				// not refreshed after inserts. Duplicates within the incoming array are therefore
				// each inserted, and types other than PDF and EPUB_REFLOWABLE never match, so they
				// are always inserted.
				for (Bookmark bookmarkFromServer : bookmark) {
					boolean bookMarkExists = false;
					for (PageInformation localPageInfo : locallyStoredBookmarks) {
						if (Constants.BOOK_TYPE_GENERIC.PDF == type) {
							if (bookmarkFromServer.matchesToPDFPageInformation(localPageInfo)) {
								bookMarkExists = true;
								break;
							}
						} else if (Constants.BOOK_TYPE_GENERIC.EPUB_REFLOWABLE == type) {
							if (bookmarkFromServer.matchesToEpubReflowablePageInformation(localPageInfo)) {
								bookMarkExists = true;
								break;
							}
						}
					}
					if (bookMarkExists == false) {
						PageInformation newFromServer = bookmarkFromServer.toPagingInformation();
						newFromServer.bookCode = bookCode;
						// Server page indexes are stored one lower than they arrive, so 5 becomes
						// 4, while 0 stays 0 rather than going negative.
						if (newFromServer.pageIndex > 0) {
							newFromServer.pageIndex = newFromServer.pageIndex - 1;
						}
						insertBookmark(newFromServer);
					}
				}

			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	/**
	 * This is a soft delete: the row stays, but every bookmark query here filters on
	 * bookmark_deleted=0, so it disappears from lookups. deleteBookmarkByCode removes the row
	 * outright.
	 */
	public void markBookmarkAsDeletedByCode(int code) {
		synchronized (syncObject) {
			SQLiteDatabase database = getReadableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("bookmark_deleted", 1);
				String whereClause = String.format(Locale.US, "Code = %d", code);
				database.update("Bookmark", values, whereClause, null);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	public void deleteBookmarkByCode(int code) {
		synchronized (syncObject) {
			SQLiteDatabase database = getReadableDatabase();

			try {
				String sql = String.format(Locale.US, "DELETE FROM Bookmark where Code = %d",
						code);
				database.execSQL(sql);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	public int getBookmarkCode(PageInformation p) {
		synchronized (syncObject) {
			SQLiteDatabase database = getReadableDatabase();
			Cursor cursor = null;
			try {
				double halfWeightBion = 0.5;
				// tolerance of half a page within the chapter
				double halfOfPagePositionarheonparagraph = 0;
				if (p.numberOfPagesInChapter > 0) {
					// Tolerance is half of one page as a fraction of the chapter, computed in
					// float. With 10 pages it is (1/10)/2 = 0.05, so a stored position of 0.42
					// matches 0.46 but not 0.48. With no page count the tolerance is 0.5, half the
					// chapter.
					halfOfPagePositionarheonparagraph = ((float) 1 / p.numberOfPagesInChapter) / 2;
				} else {
					halfOfPagePositionarheonparagraph = halfWeightBion;
				}
				String sql = String.format(Locale.US, "SELECT Code from Bookmark where bookmark_deleted=0 and BookCode=%d and ChapterIndex=%d and ABS(PagePositionInChapter - " + p.pagePositionInChapter + ")< " +
								halfOfPagePositionarheonparagraph,
						p.bookCode,
						p.chapterIndex
				);
				cursor = database.rawQuery(sql, null);
				// Only the first row within the tolerance is used. -1 means no live bookmark is
				// near this position.
				if (cursor.moveToNext()) {
					return cursor.getInt(cursor.getColumnIndex("Code"));
				}
			} catch (Exception e) {
				e.getMessage();
			} finally {
				try {
					cursor.close();
				} catch (Exception ex) {
				}
			}
			return -1;
		}
	}

	public int getBookmarkCodePDF(PageInformation p) {
		synchronized (syncObject) {
			SQLiteDatabase database = getReadableDatabase();
			Cursor cursor = null;
			try {
				// PDF bookmarks match on exact page index, and the first matching row wins.
				String sql = String.format(Locale.US, "SELECT * from Bookmark where BookCode = %d AND PageIndex=%d AND bookmark_deleted=0",
						p.bookCode, p.pageIndex);
				cursor = database.rawQuery(sql, null);
				if (cursor.moveToNext()) {
					return cursor.getInt(cursor.getColumnIndex("Code"));
				}
			} catch (Exception e) {
				e.getMessage();
			} finally {
				try {
					cursor.close();
				} catch (Exception ex) {
				}
			}
			return -1;
		}
	}

	public ArrayList<PageInformation> fetchAllBookmarksForBook(int bookCode) {
		synchronized (syncObject) {
			SQLiteDatabase database = getReadableDatabase();
			ArrayList<PageInformation> bookmarks = new ArrayList<PageInformation>();
			Cursor cursor = null;
			try {
				// CreatedDate is compared as stored, so the order is only chronological if the
				// date strings sort that way.
				String sql = String.format(Locale.US, "SELECT * from Bookmark where BookCode=%d AND bookmark_deleted=0 ORDER BY CreatedDate",
						bookCode);

				cursor = database.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					PageInformation p = new PageInformation();
					p.bookCode = cursor.getInt(cursor.getColumnIndex("BookCode"));
					// Code is the row key that insertBulkBookmarks passes to deleteBookmarkByCode.
					p.code = cursor.getInt(cursor.getColumnIndex("Code"));
					p.chapterIndex = cursor.getInt(cursor.getColumnIndex("ChapterIndex"));
					p.pagePositionInChapter = cursor.getDouble(cursor.getColumnIndex("PagePositionInChapter"));
					p.pagePositionInBook = cursor.getDouble(cursor.getColumnIndex("PagePositionInBook"));
					p.datetime = cursor.getString(cursor.getColumnIndex("CreatedDate"));
					p.pageIndex = cursor.getInt(cursor.getColumnIndex("PageIndex"));
					p.pageIndexInBook = cursor.getInt(cursor.getColumnIndex("PageIndexInBook"));
					p.numberOfPagesInChapter = cursor.getInt(cursor.getColumnIndex("NumberOfPagesInChapter"));
					p.numberOfPagesInBook = cursor.getInt(cursor.getColumnIndex("NumberOfPagesInBook"));
					p.chapterTitle = ValnotraUtils.getStringClone(cursor.getString(cursor.getColumnIndex("Description")));
					bookmarks.add(p);
				}
				bookmarks.size();
			} catch (Exception e) {
				e.getMessage();
			} finally {
				try {
					cursor.close();
				} catch (Exception ex) {
				}
			}
			return bookmarks;
		}
	}

}
