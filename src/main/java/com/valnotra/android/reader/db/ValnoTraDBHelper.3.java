package com.valnotra.android.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.book.epub.SkySetting;
import com.valnotra.android.reader.db.structure.BookCachedReadingPosition;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Every public method below holds the static syncObject, so database access from all instances is
 * serialized.
 */
public class ValnoTraDBHelper extends SQLiteOpenHelper {
	private static final String bookTitle = "book_title";
	private static final Object syncObject;

    private void createCommonBookTable(SQLiteDatabase db) {
        // common_book_is_visible defaults to 1, so rows inserted without it are listed by
        // getAllBooks.
        db.execSQL("CREATE TABLE common_books (_id INTEGER PRIMARY KEY autoincrement, common_book_local_storage_id TEXT, common_book_number INTEGER DEFAULT 0, common_book_copy_id INTEGER DEFAULT 0, common_book_description TEXT, common_book_title TEXT, common_book_image_url TEXT, common_book_org_slug TEXT, common_book_book_id INTEGER DEFAULT 0, common_book_store_id INTEGER, common_book_read_time TEXT, common_book_expires_at TEXT, common_book_loaned INTEGER, common_book_can_borrow INTEGER, common_book_format TEXT, common_book_status INTEGER DEFAULT 0, common_book_upload_status INTEGER DEFAULT 0, common_book_chapter_index INTEGER DEFAULT 0, common_book_read_point REAL DEFAULT 0, common_book_read_point_percentage REAL DEFAULT 0, common_book_last_read TEXT, common_book_encrypted INTEGER DEFAULT 0, common_book_file_size INTEGER DEFAULT 0, common_book_file_name TEXT, common_book_original_file_name TEXT, common_book_is_imported INTEGER DEFAULT 0, common_book_is_visible INTEGER DEFAULT 1, common_book_can_be_sent_to_kindle INTEGER DEFAULT 0,"
        		+ "common_book_requested_for_download INTEGER DEFAULT 0, common_book_epub_type INTEGER DEFAULT 0, common_book_full_version_store_id INTEGER DEFAULT 0, common_book_enhancement_type TEXT, common_book_last_read_at_date_time TEXT, updated_at TIMESTAMP);");
    }

    private void createCachedDataTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cached_data (_id INTEGER PRIMARY KEY autoincrement, cached_data_mode INTEGER, cached_data_booknumber INTEGER, cached_data_item_colid INTEGER,cached_data_readtime INTEGER );");
    }

    private void createChapterWeightsTable(SQLiteDatabase db) {
        // Rows are tied to a book through BookCode; getAllBooks passes common_book_number as that
        // key.
        db.execSQL("CREATE TABLE ChapterWeightsTable (Code INTEGER PRIMARY KEY autoincrement, BookCode INTEGER, ChapterIndex INTEGER, ChapterWeight INTEGER);");
    }

    private void createBookshelvesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookshelves (_id INTEGER PRIMARY KEY autoincrement, remote_id INTEGER, name TEXT, updated_at TIMESTAMP, deleted_at TIMESTAMP)");
    }

    private void createBookshelfBooksTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookshelf_books (_id INTEGER PRIMARY KEY autoincrement, bookshelf_id INTEGER, book_id INTEGER)");
    }

	public SkySetting loadSetting() {
		synchronized (syncObject) {
			SQLiteDatabase db = this.getReadableDatabase();
			SkySetting setting = new SkySetting();
			Cursor c = null;
			try {
				c = db.rawQuery("SELECT * FROM settings", null);
				// Only the first row of settings is read. Returning inside the try still runs the
				// finally block, which closes the cursor.
				if (c.moveToFirst()) {
					setting.fontName = c.getString(c
							.getColumnIndex("setting_font_name"));
					setting.fontSize = c.getInt(c
							.getColumnIndex("setting_font_size"));
					setting.flowMode = c.getInt(c
							.getColumnIndex("setting_flow_mode"));
					setting.doublePaged = c.getInt(c
							.getColumnIndex("setting_double_paged"));
					setting.turnPageAutomatically = c.getInt(c
							.getColumnIndex("setting_turn_pages"));
					setting.globalPagination = c.getInt(c
							.getColumnIndex("setting_global_pagination"));
					setting.pageAnimation = c.getInt(c
							.getColumnIndex("page_animation"));
					setting.lineSpacing = c.getInt(c
							.getColumnIndex("line_spacing"));
					setting.horizontalMargin = c.getInt(c
							.getColumnIndex("horizontal_margin"));
					setting.verticalMargin = c.getInt(c
							.getColumnIndex("vertical_margin"));
					setting.textAlign = c.getInt(c.getColumnIndex("text_align"));
					setting.volumeKeys = c.getInt(c
							.getColumnIndex("volume_keys"));
					setting.viewMode = c.getInt(c.getColumnIndex("view_mode"));
					// Nullable columns leave the SkySetting default in place when empty.
					if (!c.isNull(c.getColumnIndex("setting_theme"))) {
						setting.theme = c.getInt(c
								.getColumnIndex("setting_theme"));
					}
					if (!c.isNull(c.getColumnIndex("text_color"))) {
						setting.textColor = c.getInt(c
								.getColumnIndex("text_color"));
					}
					if (!c.isNull(c.getColumnIndex("background_color"))) {
						setting.backgroundColor = c.getInt(c
								.getColumnIndex("background_color"));
					}
					return setting;
				}
			} catch (Exception e) {
				e.getMessage();
			} finally {
				if (c != null) {
					c.close();
				}
			}
			// no stored settings or reading them failed: use defaults
			setting.fontName = "PTF55F!!!/fonts/PTF55F.ttf";
			setting.fontSize = 20;
			setting.theme = 0;
			setting.flowMode = 0;
			setting.doublePaged = 0;
			setting.turnPageAutomatically = 0;
			setting.globalPagination = 0;
			setting.pageAnimation = 1;
			setting.lineSpacing = 150;
			setting.horizontalMargin = 3;
			setting.verticalMargin = 2;
			return setting;
		}
	}

	public void updateSetting(SkySetting newSetting) {
		synchronized (syncObject) {
			SQLiteDatabase db = this.getReadableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("setting_font_name", newSetting.fontName);
				values.put("setting_font_size", newSetting.fontSize);
				values.put("setting_theme", newSetting.theme);
				values.put("setting_flow_mode", newSetting.flowMode);
				values.put("setting_double_paged", newSetting.doublePaged);
				values.put("setting_turn_pages",
						newSetting.turnPageAutomatically);
				values.put("setting_global_pagination",
						newSetting.globalPagination);
				values.put("page_animation", newSetting.pageAnimation);
				values.put("line_spacing", newSetting.lineSpacing);
				values.put("horizontal_margin", newSetting.horizontalMargin);
				values.put("vertical_margin", newSetting.verticalMargin);
				values.put("text_align", newSetting.textAlign);
				values.put("volume_keys", newSetting.volumeKeys);
				values.put("view_mode", newSetting.viewMode);
				values.put("text_color", newSetting.textColor);
				values.put("background_color", newSetting.backgroundColor);

				// A null where clause updates every row. With no row present, nothing is written,
				// because update never inserts.
				db.update("settings", values, null, null);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	public ArrayList<BookshelfEntity> getAllBooks() {
		synchronized (syncObject) {
			SQLiteDatabase db = this.getReadableDatabase();
			// Only visible books are returned, imported ones first, then by copy id, highest
			// first.
			final String query = "select * from common_books where "
					+ "common_book_is_visible"
					+ "=1 order by common_book_is_imported desc, "
					+ "common_book_copy_id" + " desc";
			Cursor c = db.rawQuery(query, null);
			final ArrayList<BookshelfEntity> bookList = new ArrayList<BookshelfEntity>();

			try {

				while (c.moveToNext()) {
					// This runs while holding syncObject. A nested call that locks it again on the
					// same thread re-enters the monitor instead of blocking.
					BookshelfEntity entity = BookshelfEntity
							.fromCursor(
									c,
									getChapterWeightsForBook(c.getInt(c
											.getColumnIndex("common_book_number"))));
					bookList.add(entity);
				}

			} catch (Exception e) {
				// A failure mid-loop returns the books read so far.
				e.getMessage();
			} finally {
				try {
					c.close();
				} catch (Exception e) {

				}
			}

			return bookList;
		}
	}

	public void addBook(final BookshelfEntity entity) {
		synchronized (syncObject) {
			try {
				SQLiteDatabase db = this.getWritableDatabase();
				boolean isExisting = bookExists(entity);
				ContentValues values = new ContentValues();
				String coverUrl = "";
				BookCachedReadingPosition newPosition = null;
				BookCachedReadingPosition oldPosition = null;
				boolean overriddenByServer = true;
				// The file name is "bf", the book id zero-padded to eight digits, then ".enc";
				// book id 42 gives bf00000042.enc. Locale.US keeps the digits ASCII.
				if (!entity.isDownloaded()) {
					// an encrypted file already on disk marks the book as downloaded
					String folder = ValnotraUtils.getBookFolder(
							ValnoTraApplication.getAppContext(), null);
					String after = String.format(Locale.US, "%08d",
							entity.getBookID());
					folder += File.separator + "bf" + after + ".enc";
					File file = new File(folder);
					boolean fileExists = file.exists();
					if(fileExists)
						entity.setDownloaded(true);
				}
				if (isExisting) {
					newPosition = new BookCachedReadingPosition(
							entity.getBookReadingPositionChapterIndex(),
							entity.getBookReadingPosition(),
							entity.getReadingPositionUpdatedAt(), 
							entity.getBookReadingPositionPercentage());
					oldPosition = getBookPosition(
							entity.getBookLocalStorageUUID(),
							entity.getBookCopyID(), entity.getBookNumber());

					coverUrl = ValnotraUtils.getStringClone(entity
							.getBookCoverImage());
					if (entity.isUploaded() && coverUrl.length() > 0) {
						BookshelfEntity existingEntity = this.getBook(
								entity.getBookCopyID(), entity.getBookNumber());
						overriddenByServer = true;
						if (existingEntity != null) {
							// The server copy wins when the stored updated_at is null or not later
							// than the incoming one. Only then is updated_at rewritten and the
							// bookshelf links replaced further down.
							overriddenByServer = existingEntity.getUpdatedAt() == null
									|| existingEntity.getUpdatedAt()
											.compareTo(entity.getUpdatedAt()) <= 0;

							if (overriddenByServer) {
								values.put("updated_at",
										entity.getUpdatedAt());
							}

						}
					}
				} else {
					overriddenByServer = true;
					values.put("updated_at",
							entity.getUpdatedAt());
				}

				values.put("common_book_local_storage_id",
						entity.getBookLocalStorageUUID());
				values.put("common_book_copy_id", entity.getBookCopyID());
				values.put("common_book_number", entity.getBookNumber());

				values.put("common_book_description", entity.getBookSummary());

				values.put("common_book_store_id", entity.getStoreID());
				values.put("common_book_expires_at", entity.getExpiresAt());
				values.put("common_book_loaned", entity.isLoaned() ? 1 : 0);
				values.put("common_book_can_borrow", entity.isCanBorrow() ? 1 : 0);
				values.put("common_book_format", entity.getBookFormat());
				values.put("common_book_status", entity.isDownloaded() ? 1 : 0);
				values.put("common_book_upload_status",
						entity.isUploaded() ? 1 : 0);

				if (isExisting) {
					// The stored reading position is replaced only when the incoming one overrides
					// it, and never for a shared account.
					if (oldPosition
							.isOverriddenByBookCachedReadingPosition(newPosition)
							&& !Preferences.getInstance()
									.isSharedAccount()) {
						values.put(
								"common_book_chapter_index",
								entity.getBookReadingPositionChapterIndex());
						values.put("common_book_read_point",
								entity.getBookReadingPosition());
						values.put(
								"common_book_read_point_percentage",
								entity.getBookReadingPositionPercentage());
						values.put("common_book_last_read",
								entity.getReadingPositionUpdatedAt());
					}

					if (entity.isUploaded() && coverUrl.length() > 0) {
						values.put("common_book_image_url", coverUrl);
					}

					// A null title keeps the stored one. This local variable hides the static
					// field of the same name.
					String bookTitle = entity.getBookTitle();
					if (bookTitle != null) {
						values.put("common_book_title", bookTitle);
					}

				} else {
					values.put("common_book_title", entity.getBookTitle());
					values.put("common_book_image_url",
							entity.getBookCoverImage());

					if (!Preferences.getInstance().isSharedAccount()) {
						values.put("common_book_chapter_index", entity.getBookReadingPositionChapterIndex());
						values.put("common_book_read_point", entity.getBookReadingPosition());
						values.put("common_book_read_point_percentage", entity.getBookReadingPositionPercentage());
						values.put("common_book_last_read", entity.getReadingPositionUpdatedAt());
					}
				}

				values.put("common_book_encrypted", entity.isEncrypted() ? 1 : 0);
				values.put("common_book_file_size", entity.getBookFileSize());
				values.put("common_book_file_name", entity.getBookFileName());
				values.put("common_book_original_file_name",
						entity.getBookOriginalFileName());

				// This only ever sets the flag, so an update never clears an imported mark.
				if (entity.isImported()) {
					values.put("common_book_is_imported", 1);
				}
				
				values.put("common_book_is_visible", entity.isVisible() ? 1 : 0);
				values.put("common_book_can_be_sent_to_kindle", entity.isCanBeSentToKindle() ? 1 : 0);
				values.put("common_book_requested_for_download", entity.isRequestedForDownload()? 1 : 0);
				values.put("common_book_org_slug", entity.getOrganisationSlug());
				values.put("common_book_book_id", entity.getBookID());
				values.put("common_book_full_version_store_id", entity.getFullVersionBookID());
				values.put("common_book_enhancement_type", ValnotraUtils.getStringClone(entity.getRawEnhancementType()));
				// Shared accounts never store read time or last-read time.
				if (!Preferences.getInstance().isSharedAccount()) {
					values.put("common_book_read_time",
							entity.getReadTime());
					values.put(
							"common_book_last_read_at_date_time",
							ValnotraUtils.getStringClone(entity
									.getLastReadAt()));
				}
				if (isExisting) {
					// Matches on book number plus copy id, or on the local storage id when one is
					// set, so one call can update more than one row. The numbers are concatenated
					// into the SQL, while the storage id is bound as an argument.
					String condition = "("
							+ "common_book_number" + "="
							+ String.valueOf(entity.getBookNumber()) + " AND "
							+ "common_book_copy_id" + "="
							+ String.valueOf(entity.getBookCopyID()) + ")";
					String[] conditionArgs = null;
					if (entity.getBookLocalStorageUUID().length() > 0) {
						condition = condition
								+ " OR "
								+ "common_book_local_storage_id"
								+ "=?";
						conditionArgs = new String[] { entity.getBookLocalStorageUUID() };
					}
					db.update("common_books", values, condition, conditionArgs);
				} else {

					db.insert("common_books", null, values);
				}
				
				// Chapter weights are written on both the insert and the update path.
				insertChapterWeightsForBook(entity.getBookNumber(), entity.getChapterWeights());
				
				// Stays true when the book is new, not uploaded, has no cover URL, or has no
				// stored row to compare, so those cases always replace bookshelf links.
				if(overriddenByServer) {
					replaceBookBookshelves(entity);
				}
				

				// Tags, authors, categories and owner are written only for newly inserted books
				// with a positive book number, so a re-sync of an existing book never adds
				// duplicate rows to those tables.
				if (isExisting || entity.getBookNumber() <= 0) {
					return;
				}
				// Clears the book columns so they are not inserted into the tags table. Inside
				// each loop, reusing the same keys overwrites the previous item's values.
				values.clear();
				// Saving tags
				String[] bookTags = entity.getBookTags();
				if (bookTags != null) {
					for (String tag : bookTags) {
						values.put("tag_name", tag);
						values.put("tag_book_id", entity.getBookNumber());
						db.insert("tags", null, values);
					}
				}

				values.clear();
				// Saving authors
				BookshelfResponseEntity.Author[] bookAuthors = entity.getBookAuthors();
				if (bookAuthors != null) {
					for (BookshelfResponseEntity.Author author : bookAuthors) {
						values.put("author_id", author.getId());
						values.put("author_name", author.getName());
						values.put("author_born_on", author.getBorn_on());
						values.put("author_died_on", author.getDied_on());
						values.put("author_book_id", entity.getBookNumber());
						db.insert("authors", null, values);
						author.getId();
						author.getName();
					}
				}

				values.clear();
				// Saving categories
				BookshelfResponseEntity.Category[] bookCategories = entity.getBookCategories();
				if (bookCategories != null) {
					for (BookshelfResponseEntity.Category category : bookCategories) {
						values.put("category_id", category.getId());
						values.put("category_name", category.getName());
						values.put("category_term", category.getTerm());
						values.put("category_dc_subjects",
								category.getDc_subjects());
						values.put("category_lcc_subjects",
								category.getLcc_subjects());
						values.put("category_book_id", entity.getBookNumber());
						db.insert("categories", null, values);
						category.getId();
						category.getName();
					}
				}

				values.clear();
				// Saving users
				ProfileDataResponseEntity bookOwner = entity.getBookOwner();
				if (bookOwner != null) {
					values.put("user_id", bookOwner.getId());
					values.put("user_full_name", bookOwner.getFullName());
					values.put("user_avatar", bookOwner.getAvatar());
					values.put("user_bio", bookOwner.getBio());
					values.put("user_email", bookOwner.getEmail());
					values.put("user_followers", bookOwner.getFollowersCount());
					values.put("user_books_owned_count",
							bookOwner.getBooksOwnedCount());
					values.put("user_totalReadingTime",
							bookOwner.getTotalReadingTime());
					values.put("user_last_week_reading_time",
							bookOwner.getLastWeekReadingTime());
					values.put("user_bookmarks_count",
							bookOwner.getBookmarksCount());
					values.put("user_comments_count",
							bookOwner.getCommentsCount());
					values.put("user_activities_count",
							bookOwner.getActivitiesCount());
					values.put("user_book_borrowed_count",
							bookOwner.getBooksBorrowedCount());
					values.put("user_book_lent_count",
							bookOwner.getBooksLentCount());
					values.put("user_book_id", entity.getBookNumber());
					// If getFacebookData() or getTwitterData() returns null, this throws. The
					// catch below then swallows it and no users row is written.
					values.put("user_facebook_username", bookOwner.getFacebookData().getName());
					values.put("user_twitter_username", bookOwner.getTwitterData().getName());
					db.insert("users", null, values);
					bookOwner.getId();
					bookOwner.getFullName();
				}

			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	/**
	 * Stamps every row with this copy id with the current UTC time. A later stored updated_at
	 * makes addBook treat an incoming entity with an older updated_at as not overriding, so its
	 * bookshelf links are kept.
	 */
	public void touchBook(BookshelfEntity entity) {
		synchronized (syncObject) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("updated_at", currentUTCTimestamp());
			db.update("common_books", values, "common_book_copy_id"
					+ "=?", new String[] { String.valueOf(entity.getBookCopyID()) });
		}
	}


}
