package com.valnotra.android.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.crashlytics.android.Crashlytics;

public class ValnoTraDBHelper extends SQLiteOpenHelper {

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// each version step runs on its own; a failed step is reported and the next one still runs
		for (int i = oldVersion; i < newVersion; i++) {
			// Each step's ALTERs fail with a duplicate column if run twice, so a step must only
			// run when moving past its own version.
			try {
				// The step being applied: oldVersion 5 and newVersion 8 give steps 6, 7 and 8,
				// each matching exactly one block below.
				final int newVersionValue = i + 1;

				if (newVersionValue == 2) {
					db.execSQL("ALTER TABLE extraBook ADD COLUMN extra_book_encrypted INTEGER DEFAULT 0;");
					db.execSQL("ALTER TABLE extraBook ADD COLUMN extra_book_file_size REAL DEFAULT 0;");
					db.execSQL("ALTER TABLE extraBook ADD COLUMN extra_book_file_name TEXT;");
				}

				if (newVersionValue == 3) {
					db.execSQL("ALTER TABLE books ADD COLUMN book_copy_id INTEGER DEFAULT 0;");
					db.execSQL("ALTER TABLE extraBook ADD COLUMN extra_book_copy_id INTEGER DEFAULT 0;");
					db.execSQL("ALTER TABLE extraBook ADD COLUMN extra_book_local_storage_id TEXT;");
					db.execSQL("ALTER TABLE extraBook ADD COLUMN extra_book_upload_status INTEGER DEFAULT 0;");
				}

				if (newVersionValue == 4) {
					db.execSQL("ALTER TABLE extraBook ADD COLUMN extra_book_original_file_name TEXT;");
				}

				if (newVersionValue == 5) {
					db.execSQL("ALTER TABLE books ADD COLUMN book_local_storage_id TEXT;");
				}

				// Step 6 merges books and extraBook into common_books. The table must exist before
				// the inserts, and both sources are read before they are dropped.
				if (newVersionValue == 6) {
					try {
						createCommonBookTable(db);

						// move every row of the old books table into common_books
						Cursor booksCursor = null;
						try {
							booksCursor = db.rawQuery("SELECT * FROM books", null);
							while (booksCursor.moveToNext()) {
								ContentValues values = new ContentValues();
								values.put("common_book_local_storage_id",
										booksCursor.getString(booksCursor.getColumnIndex("book_local_storage_id")));
								values.put("common_book_copy_id",
										Integer.valueOf(booksCursor.getInt(booksCursor.getColumnIndex("book_copy_id"))));
								values.put("common_book_number",
										Integer.valueOf(booksCursor.getInt(booksCursor.getColumnIndex("book_number"))));
								values.put("common_book_description",
										booksCursor.getString(booksCursor.getColumnIndex("book_description")));
								values.put("common_book_title",
										booksCursor.getString(booksCursor.getColumnIndex("book_title")));
								values.put("common_book_image_url",
										booksCursor.getString(booksCursor.getColumnIndex("book_image_url")));
								values.put("common_book_store_id",
										Integer.valueOf(booksCursor.getInt(booksCursor.getColumnIndex("book_store_id"))));
								values.put("common_book_read_time",
										booksCursor.getString(booksCursor.getColumnIndex("book_read_time")));
								values.put("common_book_expires_at",
										booksCursor.getString(booksCursor.getColumnIndex("book_expires_at")));
								values.put("common_book_loaned",
										Integer.valueOf(booksCursor.getInt(booksCursor.getColumnIndex("book_loaned"))));
								values.put("common_book_can_borrow",
										Integer.valueOf(booksCursor.getInt(booksCursor.getColumnIndex("book_can_borrow"))));
								values.put("common_book_read_point",
										booksCursor.getString(booksCursor.getColumnIndex("book_read_position")));
								values.put("common_book_last_read",
										booksCursor.getString(booksCursor.getColumnIndex("book_last_read")));
								values.put("common_book_format",
										booksCursor.getString(booksCursor.getColumnIndex("book_format")));
								values.put("common_book_status",
										Integer.valueOf(booksCursor.getInt(booksCursor.getColumnIndex("book_download"))));
								// books has no columns for these fields, so fixed values are
								// written; the extraBook pass below overwrites them for rows it
								// matches.
								values.put("common_book_upload_status", Integer.valueOf(1));
								values.put("common_book_encrypted", Integer.valueOf(1));
								values.put("common_book_file_size", Integer.valueOf(0));
								values.put("common_book_file_name", "");
								values.put("common_book_original_file_name", "");
								values.put("common_book_is_imported", Integer.valueOf(0));
								values.put("common_book_is_visible", Integer.valueOf(1));
								db.insert("common_books", null, values);
							}
							booksCursor.getCount();
						} catch (Exception e) {
							e.getMessage();
						} finally {
							try {
								if (booksCursor != null) {
									booksCursor.close();
								}
							} catch (Exception ignored) {
							}
						}

						// copy the extra book data onto the matching common book row
						Cursor commonCursor = null;
						Cursor extraCursor = null;
						try {
							commonCursor = db.rawQuery("SELECT * FROM common_books", null);
							extraCursor = db.rawQuery("SELECT * FROM extraBook", null);
							// For each extraBook row, common_books is scanned from its first row
							// and the first match stops the scan. An empty common_books skips
							// every extraBook row.
							while (extraCursor.moveToNext()) {
								if (!commonCursor.moveToPosition(0)) {
									continue;
								}
								do {
									int commonCopyId = commonCursor.getInt(commonCursor.getColumnIndex("common_book_copy_id"));
									int extraCopyId = extraCursor.getInt(extraCursor.getColumnIndex("extra_book_copy_id"));
									int commonNumber = commonCursor.getInt(commonCursor.getColumnIndex("common_book_number"));
									boolean sameBook;
									try {
										// extra_book_number is read as text; a value that does not
										// parse as an int counts as no match.
										int extraNumber = Integer.parseInt(extraCursor.getString(extraCursor.getColumnIndex("extra_book_number")));
										// A row matches only when both the copy id and the book
										// number are equal.
										sameBook = commonCopyId == extraCopyId && commonNumber == extraNumber;
									} catch (Exception e) {
										sameBook = false;
									}
									if (sameBook) {
										// The WHERE clause updates every common_books row with
										// this copy id and number, not only the row under the
										// cursor.
										db.execSQL("UPDATE common_books SET common_book_upload_status=?"
												+ ", common_book_last_read=?"
												+ ", common_book_encrypted=?"
												+ ", common_book_file_size=?"
												+ ", common_book_file_name=?"
												+ ", common_book_original_file_name=?"
												+ "  WHERE common_book_copy_id=?"
												+ " AND common_book_number=?;",
												new Object[] {
														Integer.valueOf(extraCursor.getInt(extraCursor.getColumnIndex("extra_book_upload_status"))),
														extraCursor.getString(extraCursor.getColumnIndex("extra_book_last_read")),
														Integer.valueOf(extraCursor.getInt(extraCursor.getColumnIndex("extra_book_encrypted"))),
														Integer.valueOf((int) extraCursor.getDouble(extraCursor.getColumnIndex("extra_book_file_size"))),
														extraCursor.getString(extraCursor.getColumnIndex("extra_book_file_name")),
														extraCursor.getString(extraCursor.getColumnIndex("extra_book_original_file_name")),
														Integer.valueOf(commonCopyId),
														Integer.valueOf(commonNumber)
												});
										BookshelfEntity.fromCursor(commonCursor, null);
										break;
									}
								} while (commonCursor.moveToNext());
							}
							commonCursor.getCount();
							extraCursor.getCount();
						} catch (Exception e) {
							e.getMessage();
						} finally {
							try {
								if (extraCursor != null) {
									extraCursor.close();
								}
							} catch (Exception ignored) {
							}
							try {
								if (commonCursor != null) {
									commonCursor.close();
								}
							} catch (Exception ignored) {
							}
						}

						// Copy errors are caught inside each pass, so these drops run once both
						// passes have returned.
						db.execSQL("DROP TABLE books;");
						db.execSQL("DROP TABLE extraBook;");
					} catch (Exception e) {
						e.getMessage();
					}

					// Runs in its own try so bookmarks is dropped even when the merge above threw.
					try {
						db.execSQL("DROP TABLE bookmarks;");
					} catch (Exception e) {
						e.getMessage();
					}
				}

				if (newVersionValue == 7) {
					db.execSQL("ALTER TABLE Highlight ADD COLUMN DstLeft REAL DEFAULT 0.0;");

					db.execSQL("ALTER TABLE Highlight ADD COLUMN DstRight REAL DEFAULT 0.0;");

					db.execSQL("ALTER TABLE Highlight ADD COLUMN DstTop REAL DEFAULT 0.0;");

					db.execSQL("ALTER TABLE Highlight ADD COLUMN DstBottom REAL DEFAULT 0.0;");

					db.execSQL("ALTER TABLE Highlight ADD COLUMN FromRadaeePDF INTEGER\tDEFAULT 0;");

				}

				if (newVersionValue == 8) {
					db.execSQL("ALTER TABLE settings ADD COLUMN setting_double_paged INTEGER DEFAULT 0;");
				}

				if (newVersionValue == 9) {
					db.execSQL("ALTER TABLE Highlight ADD COLUMN PagePosition REAL DEFAULT 0.0;");
				}

				if (newVersionValue == 10) {
					// IF EXISTS keeps this step from throwing when the table was never created.
					db.execSQL("DROP TABLE IF EXISTS commentaries; ");
				}

				if (newVersionValue == 11) {
					db.execSQL("ALTER TABLE settings ADD COLUMN setting_turn_pages INTEGER DEFAULT 0;");
				}

				if (newVersionValue == 12) {
					// Both tables are dropped first so createCachedDataTable below starts from an
					// empty table.
					db.execSQL("DROP TABLE IF EXISTS offline; ");
					db.execSQL("DROP TABLE IF EXISTS cached_data; ");
					createCachedDataTable(db);
				}

				if (newVersionValue == 13) {
					//add columns delete
					db.execSQL("ALTER TABLE Highlight ADD COLUMN highlight_deleted INTEGER DEFAULT 0;");
					db.execSQL("ALTER TABLE Bookmark ADD COLUMN bookmark_deleted INTEGER DEFAULT 0;");
				}

				if (newVersionValue == 14) {
					db.execSQL("ALTER TABLE common_books ADD COLUMN common_book_can_be_sent_to_kindle INTEGER DEFAULT 0;");
				}

				if (newVersionValue == 15) {
					db.execSQL("ALTER TABLE common_books ADD COLUMN common_book_requested_for_download INTEGER DEFAULT 0;");
				}

				if (newVersionValue == 16) {
					db.execSQL("ALTER TABLE users ADD COLUMN user_facebook_username TEXT;");
					db.execSQL("ALTER TABLE users ADD COLUMN user_twitter_username TEXT;");
				}

				if (newVersionValue == 17) {
					db.execSQL("ALTER TABLE common_books ADD COLUMN common_book_epub_type INTEGER DEFAULT 0;");
				}

				if (newVersionValue == 18) {
					db.execSQL("ALTER TABLE common_books ADD COLUMN common_book_org_slug TEXT;");
					db.execSQL("ALTER TABLE common_books ADD COLUMN common_book_book_id INTEGER DEFAULT 0;");
				}

				if (newVersionValue == 19) {
					db.execSQL("ALTER TABLE common_books ADD COLUMN common_book_full_version_store_id INTEGER DEFAULT 0;");
				}

				if (newVersionValue == 20) {
					db.execSQL("ALTER TABLE common_books ADD COLUMN common_book_enhancement_type TEXT;");
				}

				if (newVersionValue == 21) {
					// Adds 20 to every stored size, so 12 becomes 32; a second run would add
					// another 20.
					db.execSQL("UPDATE settings SET setting_font_size = setting_font_size + 20;");
				}

				if (newVersionValue == 22) {
					db.execSQL("ALTER TABLE Highlight ADD COLUMN highlight_quote_url TEXT;");
				}

				if (newVersionValue == 23) {
					db.execSQL("ALTER TABLE common_books ADD COLUMN common_book_last_read_at_date_time TEXT;");
				}

				if (newVersionValue == 24) {
					createChapterWeightsTable(db);
					db.execSQL("ALTER TABLE settings ADD COLUMN setting_global_pagination INTEGER DEFAULT 0;");
					db.execSQL("ALTER TABLE common_books ADD COLUMN common_book_read_point_percentage REAL DEFAULT 0.0;");
					db.execSQL("ALTER TABLE common_books ADD COLUMN common_book_chapter_index INTEGER DEFAULT 0;");
				}

				if (newVersionValue == 25) {
					// Only rows holding exactly the old value change; any other font name is left
					// as is.
					db.execSQL("UPDATE settings SET setting_font_name = 'PTF55F!!!/fonts/PTF55F.ttf' WHERE setting_font_name = 'MyriadPro-Regular!!!/fonts/MyriadPro-Regular.otf'");
					db.execSQL("UPDATE settings SET setting_font_name = 'PTF75F!!!/fonts/PTF75F.ttf' WHERE setting_font_name = 'MyriadPro-Semibold!!!/fonts/MyriadPro-Semibold.otf'");
					db.execSQL("UPDATE settings SET setting_font_name = 'PTF56F!!!/fonts/PTF56F.ttf' WHERE setting_font_name = 'MyriadPro-It!!!/fonts/MyriadPro-It.otf'");
					db.execSQL("UPDATE settings SET setting_font_name = 'PTF76F!!!/fonts/PTF76F.ttf' WHERE setting_font_name = 'MyriadPro-SemiboldIt!!!/fonts/MyriadPro-SemiboldIt.otf'");
				}

				if (newVersionValue == 26) {
					// Existing rows get 1 here, unlike the other settings columns that default to
					// 0.
					db.execSQL("ALTER TABLE settings ADD COLUMN page_animation INTEGER DEFAULT 1");
				}

				if (newVersionValue == 27) {
					// Existing rows get 150; new rows get it too unless an insert sets the column.
					db.execSQL("ALTER TABLE settings ADD COLUMN line_spacing INTEGER DEFAULT 150");
				}

				if (newVersionValue == 28) {
					db.execSQL("ALTER TABLE settings ADD COLUMN horizontal_margin INTEGER DEFAULT 3");
					db.execSQL("ALTER TABLE settings ADD COLUMN vertical_margin INTEGER DEFAULT 2");
				}

				if (newVersionValue == 29) {
					db.execSQL("ALTER TABLE settings ADD COLUMN text_align INTEGER DEFAULT 0");
				}

				if (newVersionValue == 30) {
					db.execSQL("ALTER TABLE settings ADD COLUMN volume_keys INTEGER DEFAULT 0");
				}

				if (newVersionValue == 31) {
					// No DEFAULT, so existing rows read NULL for both colors until written.
					db.execSQL("ALTER TABLE settings ADD COLUMN text_color INTEGER");
					db.execSQL("ALTER TABLE settings ADD COLUMN background_color INTEGER");
				}

				if (newVersionValue == 32) {
					db.execSQL("ALTER TABLE settings ADD COLUMN view_mode INTEGER DEFAULT 0");
				}

				if (newVersionValue == 33) {
					createBookshelvesTable(db);
					createBookshelfBooksTable(db);
				}

				if (newVersionValue == 34) {
					// No DEFAULT, so existing rows read NULL for updated_at.
					db.execSQL("ALTER TABLE common_books ADD COLUMN updated_at TIMESTAMP");
				}
			} catch (Throwable e) {
				e.getMessage();
				try {
					// The key is set before logException so it goes with this report; a failure in
					// reporting is itself swallowed.
					Crashlytics.setInt("wait_dialog_code", 0);
					Crashlytics.logException(e);
					e.getMessage();
				} catch (Throwable e1) {
					e1.getMessage();
				}
			}
		}
	}
}
