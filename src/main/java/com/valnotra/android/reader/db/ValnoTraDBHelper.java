package com.valnotra.android.reader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.valnotra.android.reader.activities.ValnoTraApplication_;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.DBHelperInitializedEvent;
import java.io.File;

/**
 * Opens the per-user SQLite database, names its tables and columns, and keeps one shared helper
 * instance that init can replace.
 */
public class ValnoTraDBHelper extends SQLiteOpenHelper {

	private static final String TAG = ValnoTraDBHelper.class.getSimpleName();

	/**
	 * Passed to SQLiteOpenHelper as the schema version. Raising it makes existing files go through
	 * onUpgrade on their next open; lowering it below a file's stored version makes the default
	 * onDowngrade throw.
	 */
	static final int dbVersion = 35;
	static final String dbName = "db";
	private static final String bookTable = "books";
	private static final String bookmarkTable = "Bookmark";
	private static final String highlightsTable = "Highlight";
	private static final String pagingTable = "Paging";
	public static final String commentariesTable = "commentaries";

	// ////////////////////////////////////////////////////////////////////////
	public static final String commonBookTable = "common_books";
	public static final String commonBookColID = "_id";
	public static final String commonBookCanBeSentToKindle = "common_book_can_be_sent_to_kindle";
	public static final String commonBookBookID = "common_book_book_id";
	public static final String commonBookNumber = "common_book_number";
	public static final String commonBookOriginalFileName = "common_book_original_file_name";
	public static final String commonBookCopyID = "common_book_copy_id";
	public static final String commonBookStoreID = "common_book_store_id";
	public static final String commonBookLocalStorageID = "common_book_local_storage_id";
	public static final String commonBookFullVersionBookStoreID = "common_book_full_version_store_id";
	public static final String commonBookOrganisationSlug = "common_book_org_slug";
	public static final String commonBookTitle = "common_book_title";
	public static final String commonBookFormat = "common_book_format";
	public static final String commonBookDownloadStatus = "common_book_status";
	public static final String commonBookImageUrl = "common_book_image_url";
	public static final String commonBookDescription = "common_book_description";
	public static final String commonBookEpubType = "common_book_epub_type";
	public static final String commonBookExpires = "common_book_expires_at";
	public static final String commonBookEnhancementType = "common_book_enhancement_type";
	
	public static final String commonBookLastReadAt = "common_book_last_read_at_date_time";
	public static final String commonBookReadPosition = "common_book_read_point";
	public static final String commonBookReadTime = "common_book_read_time";
	public static final String commonBookCanBorrow = "common_book_can_borrow";
	public static final String commonBookLoaned = "common_book_loaned";
	public static final String commonBookChapterIndex = "common_book_chapter_index";
	public static final String commonBookRequestedForDownload = "common_book_requested_for_download";
	public static final String commonBookFileName = "common_book_file_name";
	public static final String commonBookFileSize = "common_book_file_size";
	public static final String commonBookEncrypted = "common_book_encrypted";
	public static final String commonBookReadPositionPercentage = "common_book_read_point_percentage";
	public static final String commonBookIsVisible = "common_book_is_visible";
	public static final String commonBookIsImported = "common_book_is_imported";
	public static final String commonBookUploadStatus = "common_book_upload_status";
	public static final String commonBookReadPositionUpdatedAt = "common_book_last_read";
	// ///////////////////////////////////////////////////////////////////////////////////

	private static final String bookColID = "_id";
	private static final String bookCopyID = "book_copy_id";
	private static final String bookStoreID = "book_store_id";
	private static final String bookLocalStorageID = "book_local_storage_id";
	private static final String bookTitle = "book_title";
	private static final String bookFormat = "book_format";
	private static final String bookDownload = "book_download";
	private static final String bookImage = "book_image_url";
	private static final String bookDescription = "book_description";
	private static final String bookExpries = "book_expires_at";
	private static final String bookLastread = "book_last_read";
	private static final String bookReadTime = "book_read_time";
	private static final String bookCanBorrow = "book_can_borrow";
	private static final String bookLoaned = "book_loaned";
	private static final String bookNumber = "book_number";

	/**
	 * Same table and column names as commonBookTable and commonBookCopyID. Renaming one without
	 * the other makes the two sets of constants refer to different things.
	 */
	private static final String BOOKS_TABLE = "common_books";
	private static final String BOOKS_REMOTE_ID = "common_book_copy_id";
	public static final String BOOKS_UPDATED_AT = "updated_at";
	/**
	 * A column definition fragment, "updated_at TIMESTAMP", for splicing into DDL, not a column
	 * name to query by.
	 */
	private static final String BOOKS_UPDATED_AT_COLUMN = BOOKS_UPDATED_AT + " TIMESTAMP";

	// ///////////////// SHELVES TABLES //////////////////

	private static final String BOOKSHELVES_TABLE = "bookshelves";
	private static final String BOOKSHELF_BOOKS_TABLE = "bookshelf_books";

	private static final String BOOKSHELVES_ID = "_id";
	private static final String BOOKSHELVES_REMOTE_ID = "remote_id";
	private static final String BOOKSHELVES_NAME = "name";
	/**
	 * Same column name, "updated_at", as BOOKS_UPDATED_AT on the books table.
	 */
	private static final String BOOKSHELVES_UPDATED_AT = "updated_at";
	private static final String BOOKSHELVES_DELETED_AT = "deleted_at";

	private static final String BOOKSHELF_BOOKS_BOOKSHELF_ID = "bookshelf_id";
	private static final String BOOKSHELF_BOOKS_BOOK_ID = "book_id";
	private static final String BOOKSHELF_BOOKS_ID = "_id";

	// ///////////////////////////////////////////////////
	private static final String bookReadPosition = "book_read_position";

	private static final String extraBookTable = "extraBook";
	private static final String extraBookColID = "_id";
	private static final String extraBookCopyID = "extra_book_copy_id";
	private static final String extraBookDownloadStatus = "extra_book_status";
	private static final String extraBookFormat = "extra_book_format";
	private static final String extraBooknumber = "extra_book_number";
	private static final String extraBookReadPosition = "extra_book_read_point";
	private static final String extraBookLastread = "extra_book_last_read";
	private static final String extraBookLocalStorageID = "extra_book_local_storage_id";
	private static final String extraBookUploadStatus = "extra_book_upload_status";
	private static final String extraBookFileName = "extra_book_file_name";
	private static final String extraBookOriginalFileName = "extra_book_original_file_name";
	private static final String extraBookFileSize = "extra_book_file_size";
	private static final String extraBookEncrypted = "extra_book_encrypted";

	private static final String offlineTable = "offline";

	private static final String tagsTable = "tags";
	private static final String tagColID = "_id";
	private static final String tagName = "tag_name";
	private static final String tagBookID = "tag_book_id";

	private static final String authorsTable = "authors";
	private static final String authorColID = "_id";
	private static final String authorID = "author_id";
	private static final String authorName = "author_name";
	private static final String authorBornOn = "author_born_on";
	private static final String authorDiedOn = "author_died_on";
	private static final String authorBookID = "author_book_id";

	private static final String categoriesTable = "categories";
	private static final String categoryColID = "_id";
	private static final String categoryID = "category_id";
	private static final String categoryName = "category_name";
	private static final String categoryTerm = "category_term";
	private static final String categoryDCSubjects = "category_dc_subjects";
	private static final String categoryLCCSubjects = "category_lcc_subjects";
	private static final String categoryBookID = "category_book_id";

	private static final String userTable = "users";
	private static final String userID = "user_id";
	private static final String userColID = "_id";
	private static final String userName = "user_name";
	private static final String userFullName = "user_full_name";
	private static final String userAvatar = "user_avatar";
	private static final String userBIO = "user_bio";
	private static final String userEmail = "user_email";
	private static final String userBookID = "user_book_id";
	private static final String userFollowers = "user_followers";
	private static final String userFollowing = "user_following";
	private static final String userTotalReadingTime = "user_totalReadingTime";
	private static final String userLastWeekReadingTime = "user_last_week_reading_time";
	private static final String userBooksOwnedCount = "user_books_owned_count";
	private static final String userBookmarksCount = "user_bookmarks_count";
	private static final String userCommentsCount = "user_comments_count";
	private static final String userActivitiesCount = "user_activities_count";
	private static final String userBookBorrowedCount = "user_book_borrowed_count";
	private static final String userBookLentCount = "user_book_lent_count";
	private static final String userFacebookUsername = "user_facebook_username";
	private static final String userTwitterUsername = "user_twitter_username";

	private static final String settingTable = "settings";
	private static final String settingFontName = "setting_font_name";
	private static final String settingFontSize = "setting_font_size";
	private static final String settingTheme = "setting_theme";
	private static final String settingBrightness = "setting_brightness";
	private static final String settingFlowMode = "setting_flow_mode";
	private static final String settingDoublePaged = "setting_double_paged";

	private static final String settingTurnPages = "setting_turn_pages";
	private static final String settingGlobalPagination = "setting_global_pagination";
	private static final String settingPageAnimation = "page_animation";
	private static final String settingLineSpacing = "line_spacing";
	private static final String settingHorizontalMargin = "horizontal_margin";
	private static final String settingVerticalMargin = "vertical_margin";
	private static final String settingTextAlign = "text_align";
	private static final String settingVolumeKeys = "volume_keys";
	private static final String settingTextColor = "text_color";
	private static final String settingBackgroundColor = "background_color";

	// default values of settings columns
	private static final int settingLineSpacingDefault = 150;
	/**
	 * These defaults are used both as column DEFAULTs in the settings table and as values in the
	 * seeded row in onCreate, so changing one here changes both together.
	 */
	private static final int settingHorizontalMarginDefault = 3;
	private static final int settingVerticalMarginDefault = 2;
	private static final String settingViewMode = "view_mode";

	// ////////////////////////////////////////////////////////////////////////
	private static final String cachedDataTable = "cached_data";
	private static final String cachedDataColID = "_id";
	private static final String cachedDataItemColID = "cached_data_item_colid";
	private static final String cachedDataBookNumber = "cached_data_booknumber";
	private static final String cachedDataMode = "cached_data_mode";
	private static final String cachedDataReadTime = "cached_data_readtime";
	// ////////////////////////////////////////////////////////////////////////
	private static final String bookmarkColID = "Code";
	private static final String bookmarkBookCode = "BookCode";
	private static final String bookmarkChapterIndex = "ChapterIndex";
	private static final String bookmarkPageIndex = "PageIndex";
	private static final String bookmarkPageIndexInBook = "PageIndexInBook";
	private static final String bookmarkNumberOfPagesInChapter = "NumberOfPagesInChapter";
	private static final String bookmarkNumberOfPagesInBook = "NumberOfPagesInBook";
	private static final String bookmarkPagePositionInChapter = "PagePositionInChapter";
	private static final String bookmarkPagePositionInBook = "PagePositionInBook";
	private static final String bookmarkDescription = "Description";
	private static final String bookmarkCreatedDate = "CreatedDate";
	private static final String bookmarkDeleted = "bookmark_deleted";

	private static final String chapterWeightsTable = "ChapterWeightsTable";
	private static final String chapterWeightsColID = "Code";
	private static final String chapterWeightsBookCode = "BookCode";
	private static final String chapterWeightsChapterIndex = "ChapterIndex";
	private static final String chapterWeightsChapterWeight = "ChapterWeight";

	private static final String highlightsColID = "Code";
	private static final String highlightsBookCode = "BookCode";
	private static final String highlightsChapterIndex = "ChapterIndex";
	private static final String highlightsStartIndex = "StartIndex";
	private static final String highlightsStartOffset = "StartOffset";
	private static final String highlightsEndIndex = "EndIndex";
	private static final String highlightsEndOffset = "EndOffset";
	private static final String highlightsColor = "Color";
	private static final String highlightsText = "Text";
	private static final String highlightsNote = "Note";
	private static final String highlightsIsNote = "IsNote";
	private static final String highlightsCreatedDate = "CreatedDate";
	private static final String highlightsStyle = "Style";
	private static final String highlightsPageIndex = "PageIndex";
	private static final String highlightsPosLeft = "PosLeft";
	private static final String highlightsPosRight = "PosRight";
	private static final String highlightsPosTop = "PosTop";
	private static final String highlightsPosBottom = "PosBottom";
	private static final String highlightsDstLeft = "DstLeft";
	private static final String highlightsDstRight = "DstRight";
	private static final String highlightsDstTop = "DstTop";
	private static final String highlightsDstBottom = "DstBottom";
	private static final String highlightsFromRadaeePDF = "FromRadaeePDF";
	private static final String highlightsPagePosition = "PagePosition";
	private static final String highlightsDeleted = "highlight_deleted";
	private static final String highlightsQuoteUrl = "highlight_quote_url";

	// ////////////////////////////////////////////////////////////////////////
	private static final String pagingColID = "Code";
	private static final String pagingBookCode = "BookCode";
	private static final String pagingChapterIndex = "ChapterIndex";
	private static final String pagingNumberOfPagesInChapter = "NumberOfPagesInChapter";
	private static final String pagingFontName = "FontName";
	private static final String pagingFontSize = "FontSize";
	private static final String pagingLineSpacing = "LineSpacing";
	private static final String pagingWidth = "Width";
	private static final String pagingHeight = "Height";
	private static final String pagingVerticalGapRatio = "VerticalGapRatio";
	private static final String pagingHorizontalGapRatio = "HorizontalGapRatio";
	private static final String pagingIsPortrait = "IsPortrait";
	private static final String pagingIsDoublePagedForLandscape = "IsDoublePagedForLandscape";

	private static ValnoTraDBHelper instance = null;
	private static OnDBInstanceChange listener = null;

	private static final Object syncObject = new Object();

	/**
	 * Returns null until init has run at least once; after a reset it returns the replacement.
	 */
	public static ValnoTraDBHelper getInstance() {
		return instance;
	}

	/**
	 * Guarded by syncObject so a listener change cannot interleave with an init in progress. Only
	 * one listener is kept, and a new one replaces the previous.
	 */
	public static void setOnDBInstanceChangeListener(OnDBInstanceChange listener) {
		synchronized (syncObject) {
			ValnoTraDBHelper.listener = listener;
		}
	}

	/**
	 * Returns the shared helper, creating it on first use. When a helper already exists and reset
	 * is false, the existing one is returned unchanged, so a different myId does not switch
	 * databases; pass reset true to open another user's file. The whole body runs under
	 * syncObject, so two concurrent calls cannot both build a helper.
	 */
	public static ValnoTraDBHelper init(Context context, String myId, boolean reset, int version) {
		synchronized (syncObject) {
			if (instance != null) {
				if (!reset)
					return instance;
				else {
					// A failure while closing the old helper is ignored, so the replacement is
					// still created and announced.
					try {
						instance.close();
					} catch (Exception e) {
					}
				}
			}
			instance = new ValnoTraDBHelper(context, myId);
			// The application receives the new helper before the listener and the bus event fire,
			// so code reacting to either already finds it there.
			ValnoTraApplication_.setDBHelperInstance(instance);
			if (null != listener) {
				// A throwing listener is swallowed here so the DBHelperInitializedEvent below is
				// always posted. The listener runs while syncObject is held; calling
				// setOnDBInstanceChangeListener from it on the same thread does not block, because
				// Java monitors are reentrant.
				try {
					listener.onDBInstanceChange(instance);
				} catch (Exception e) {

				}
			}

			BusProvider.getInstance().post(new DBHelperInitializedEvent());

			return instance;

		}

	}

	public ValnoTraDBHelper(Context context, String myId) {
		// Each user gets a separate file: myId "42" opens "db42". SQLiteOpenHelper does not open
		// the file here; it opens it, and runs onCreate or the version check, only on the first
		// getReadableDatabase or getWritableDatabase call.
		super(context, dbName + myId, null, dbVersion);
		File dbFile = context.getDatabasePath(dbName + myId);
		// the file size is read but not used
		dbFile.length();
	}

	/**
	 * SQLiteOpenHelper calls this only for a file with no schema yet, inside a transaction. An
	 * exception here rolls back every table and the seeded row, leaves the version unset, and the
	 * next open tries again.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		createCommonBookTable(database);
		createBookshelvesTable(database);
		createBookshelfBooksTable(database);
		// The *_book_id columns in tags, authors, categories and users are plain INTEGERs with no
		// foreign key, so SQLite neither checks nor cascades these links.
		database.execSQL("CREATE TABLE " + tagsTable + " (" + tagColID + " INTEGER PRIMARY KEY autoincrement, " + tagName + " TEXT, " + tagBookID + " INTEGER);");
		database.execSQL("CREATE TABLE " + authorsTable + " (" + authorColID + " INTEGER PRIMARY KEY autoincrement, " + authorID + " INTEGER, " + authorName + " TEXT, "
				+ authorBornOn + " TEXT, " + authorDiedOn + " TEXT, " + authorBookID + " INTEGER);");
		database.execSQL("CREATE TABLE " + categoriesTable + " (" + categoryColID + " INTEGER PRIMARY KEY autoincrement, " + categoryID + " INTEGER, " + categoryName
				+ " TEXT, " + categoryTerm + " TEXT, " + categoryDCSubjects + " TEXT, " + categoryLCCSubjects + " TEXT, " + categoryBookID + " INTEGER);");
		database.execSQL(
				"CREATE TABLE " + userTable + " (" + userColID + " INTEGER PRIMARY KEY autoincrement, " + userID + " TEXT, " + userName + " TEXT, " + userFullName + " TEXT, "
						+ userAvatar + " TEXT, " + userBIO + " TEXT, " + userEmail + " TEXT, " + userFollowers + " INTEGER, " + userBooksOwnedCount + " INTEGER, "
						+ userFollowing + " INTEGER, " + userTotalReadingTime + " INTEGER, "
						+ userLastWeekReadingTime + " INTEGER, " + userBookmarksCount + " INTEGER, "
						+ userCommentsCount + " INTEGER, " + userActivitiesCount + " INTEGER, "
						+ userBookBorrowedCount + " INTEGER, " + userBookLentCount + " INTEGER, "
						+ userBookID + " INTEGER, " + userFacebookUsername + " TEXT, " + userTwitterUsername + " TEXT" + ");");
		// The settings table has no key and is seeded below with exactly one row. brightness,
		// text_color and background_color have no default and are not in the seed insert, so they
		// start as NULL in that row.
		database.execSQL("CREATE TABLE " + settingTable + " (" + settingFontName + " TEXT, " + settingFontSize + " INTEGER, " + settingTheme + " INTEGER, " + settingBrightness
						+ " INTEGER, " + settingFlowMode + " INTEGER, " + settingDoublePaged + " INTEGER DEFAULT 0, " + settingTurnPages + " INTEGER DEFAULT 0, "
						+ settingGlobalPagination + " INTEGER DEFAULT 0, " + settingPageAnimation + " INTEGER DEFAULT 1, " + settingLineSpacing 
						+ " INTEGER DEFAULT " + settingLineSpacingDefault + ", " + settingHorizontalMargin 
						+ " INTEGER DEFAULT " + settingHorizontalMarginDefault + ", " + settingVerticalMargin 
						+ " INTEGER DEFAULT " + settingVerticalMarginDefault + ", " + settingTextAlign + " INTEGER DEFAULT 0, " + settingVolumeKeys 
						+ " INTEGER DEFAULT 0, " + settingTextColor + " INTEGER, " + settingBackgroundColor + " INTEGER, " + settingViewMode + " INTEGER DEFAULT 0" + ");");

		createCachedDataTable(database);

		// AUTOINCREMENT keeps SQLite from reusing a Code value after its row is deleted. The
		// deleted flag starts at 0 for every new row that does not set it.
		database.execSQL("CREATE TABLE IF NOT EXISTS " + highlightsTable + " (" + highlightsBookCode + " INTEGER NOT NULL, " + highlightsColID
				+ " INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT NOT NULL, " + highlightsChapterIndex + " INTEGER, " + highlightsStartIndex + " INTEGER, " + highlightsStartOffset
				+ " INTEGER, " + highlightsEndIndex + " INTEGER, " + highlightsEndOffset + " INTEGER, " + highlightsColor + " INTEGER, " + highlightsText + " TEXT, "
				+ highlightsNote + " TEXT, " + highlightsIsNote + " INTEGER DEFAULT 0, " + highlightsCreatedDate + " TEXT, " + highlightsStyle + " INTEGER, "
				+ highlightsPageIndex + " INTEGER\tDEFAULT 0, " + highlightsPosLeft + " REAL\tDEFAULT 0.0, " + highlightsPosRight + " REAL\tDEFAULT\t0.0, " + highlightsPosTop
				+ " REAL\tDEFAULT\t0.0, " + highlightsPosBottom + " REAL\tDEFAULT\t0.0, " + highlightsDstLeft + " REAL\tDEFAULT 0.0, " + highlightsDstRight + " REAL\tDEFAULT\t0.0, "
				+ highlightsDstTop + " REAL\tDEFAULT\t0.0, " + highlightsDstBottom + " REAL\tDEFAULT\t0.0, " + highlightsFromRadaeePDF + " INTEGER\tDEFAULT 0, " + highlightsPagePosition + " REAL\tDEFAULT\t0.0,  " + highlightsDeleted + " INTEGER DEFAULT 0, " + highlightsQuoteUrl + " TEXT" + ");");

		database.execSQL(
				"CREATE TABLE IF NOT EXISTS " + pagingTable + " (" + pagingBookCode + " INTEGER NOT NULL, " + pagingColID + " INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT NOT NULL, "
						+ pagingChapterIndex + " INTEGER, " + pagingNumberOfPagesInChapter + " INTEGER, " + pagingFontName + " TEXT, " + pagingFontSize + " INTEGER, "
						+ pagingLineSpacing + " INTEGER, " + pagingWidth + " INTEGER, " + pagingHeight + " INTEGER, " + pagingVerticalGapRatio + " REAL, "
						+ pagingHorizontalGapRatio + " REAL, " + pagingIsPortrait + " INTEGER, " + pagingIsDoublePagedForLandscape + " INTEGER " + ");");

		// Like highlights, each bookmark row points at its book through BookCode, which must be
		// non-null; positions are stored as REAL and page counts as INTEGER.
		database.execSQL("CREATE TABLE IF NOT EXISTS " + bookmarkTable + " (" + bookmarkBookCode + " INTEGER NOT NULL, " + bookmarkColID
				+ " INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT NOT NULL, " + bookmarkChapterIndex + " INTEGER, " + bookmarkPagePositionInChapter + " REAL, "
				+ bookmarkPagePositionInBook + " REAL, " + bookmarkDescription + " TEXT, " + bookmarkCreatedDate + " TEXT, " + bookmarkPageIndex + " INTEGER, " + bookmarkPageIndexInBook
				+ " INTEGER, " + bookmarkNumberOfPagesInBook + " INTEGER, " + bookmarkNumberOfPagesInChapter + " INTEGER, " + bookmarkDeleted + " INTEGER DEFAULT 0" + ");");

		// The column list and the VALUES list are positional, 14 names against 14 values, so
		// adding a seeded column means adding to both at the same position.
		database.execSQL(
				"INSERT INTO " + settingTable + " (" + settingFontName + "," + settingFontSize + "," + settingTheme + "," + settingFlowMode + "," + settingDoublePaged + ","
						+ settingTurnPages + "," + settingGlobalPagination + "," + settingPageAnimation + "," + settingLineSpacing + "," + settingHorizontalMargin + ","
						+ settingVerticalMargin + "," + settingTextAlign + "," + settingVolumeKeys + "," + settingViewMode + ")" + "  VALUES ('PTF55F!!!/fonts/PTF55F.ttf', 20, 0, 0, 0, 0, 0, 1, "
						+ settingLineSpacingDefault + ", " + settingHorizontalMarginDefault + ", " + settingVerticalMarginDefault + ", 0, 0, 0);");
		createChapterWeightsTable(database);
	}

	/**
	 * Called from init each time a new helper becomes the shared instance, while syncObject is
	 * held.
	 */
	public interface OnDBInstanceChange {
		public void onDBInstanceChange(ValnoTraDBHelper db);
	}

}
