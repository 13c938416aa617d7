/*
 * Keeps the reader's local SQLite store, with one database file per myId. The store holds the book
 * list in common_books, plus tag, author, category and owner rows for each book, the reader
 * settings, bookmarks, highlights, per-chapter paging layouts, chapter weights, cached_data rows
 * and virtual bookshelves with their book links. init creates or replaces the shared instance,
 * hands it to the registered listener and posts an event on the bus. onCreate builds the newest
 * schema, while onUpgrade walks an older file forward one version at a time. Almost every read and
 * write holds the static syncObject monitor, so composite operations such as addBook,
 * insertBulkHighlights and replaceBookBookshelves call other locked methods without deadlock. Most
 * methods catch their own failures and hand back null, -1, false, a partial or empty result, or
 * skip the write, so callers must check results.
 */
package com.valnotra.android.reader.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.SparseArray;
import app.keystore.SyncPrefsProvider;
import com.crashlytics.android.Crashlytics;
import com.skytree.epub.Highlight;
import com.skytree.epub.Highlights;
import com.skytree.epub.PageInformation;
import com.skytree.epub.PagingInformation;
import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.activities.ValnoTraApplication_;
import com.valnotra.android.reader.book.epub.SkySetting;
import com.valnotra.android.reader.book.main.CustomHighlight;
import com.valnotra.android.reader.book.main.CustomHighlights;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.DBHelperInitializedEvent;
import com.valnotra.android.reader.db.structure.AuthorTable;
import com.valnotra.android.reader.db.structure.BookCachedReadingPosition;
import com.valnotra.android.reader.db.structure.CachedDataTable;
import com.valnotra.android.reader.db.structure.CategoryTable;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;
import com.valnotra.android.reader.model.response.profile.ProfileFacebookDataResponseEntity;
import com.valnotra.android.reader.model.response.profile.ProfileTwitterDataResponseEntity;
import com.valnotra.android.reader.model.response.reader.BookHighlight;
import com.valnotra.android.reader.model.response.reader.Bookmark;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraUtils;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The platform does not open the file when the helper is built. SQLiteOpenHelper opens or creates
 * it on the first getReadableDatabase or getWritableDatabase call and runs onCreate or onUpgrade
 * at that moment, inside the lock of whichever method touched the database first.
 */
public class ValnoTraDBHelper extends SQLiteOpenHelper {

	private static final String TAG = ValnoTraDBHelper.class.getSimpleName();

	/**
	 * Schema version handed to SQLiteOpenHelper. Raising it makes the platform call onUpgrade with
	 * the old value, so each increase needs a newVersionValue branch there and the same change in
	 * onCreate or the create helpers. Otherwise a fresh install and an upgraded file end up with
	 * different columns. The highest branch is 34, so the step to 35 runs no SQL.
	 */
	static final int dbVersion = 35;
	/**
	 * Prefix of the database file name. The constructor appends myId, so myId "7" opens a file
	 * named db7, and each distinct id keeps its own books, bookmarks, highlights and settings.
	 */
	static final String dbName = "db";
	private static final String bookTable = "books";
	private static final String bookmarkTable = "Bookmark";
	private static final String highlightsTable = "Highlight";
	private static final String pagingTable = "Paging";
	/**
	 * This table is only dropped, by the version 10 upgrade step. onCreate builds no table of this
	 * name.
	 */
	public static final String commentariesTable = "commentaries";

	// ////////////////////////////////////////////////////////////////////////
	public static final String commonBookTable = "common_books";
	/**
	 * Column-name constants for common_books. The SQL in this class spells the same names as
	 * string literals, in createCommonBookTable, addBook and the queries. Renaming a constant here
	 * therefore changes neither the column nor any statement in this class.
	 */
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
	/**
	 * common_book_last_read holds the time tied to the stored read position, and getBookPosition
	 * hands it to BookCachedReadingPosition. updateBookPosition writes the same server-clock
	 * string into it and into common_book_last_read_at_date_time, while addBook fills the two
	 * columns from two different entity getters.
	 */
	public static final String commonBookReadPositionUpdatedAt = "common_book_last_read";
	// ///////////////////////////////////////////////////////////////////////////////////

	private static final String bookColID = "_id";
	/**
	 * Column names of the books table used before version 6. The version 6 upgrade step copies
	 * each of these columns into its common_books counterpart and then drops the books table.
	 */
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
	 * A second set of names for common_books and its copy-id column. updated_at is the column
	 * added in version 34, and addBook compares it with the server's value to decide whether
	 * server data replaces local shelf links.
	 */
	private static final String BOOKS_TABLE = "common_books";
	private static final String BOOKS_REMOTE_ID = "common_book_copy_id";
	public static final String BOOKS_UPDATED_AT = "updated_at";
	private static final String BOOKS_UPDATED_AT_COLUMN = BOOKS_UPDATED_AT + " TIMESTAMP";

	// ///////////////// SHELVES TABLES //////////////////

	private static final String BOOKSHELVES_TABLE = "bookshelves";
	/**
	 * bookshelf_books is a link table in which each row ties one bookshelf _id to one book_id.
	 * replaceBookBookshelves fills book_id with the book's copy id, not its book number, and
	 * fetchBookshelvesByBook expects the same.
	 */
	private static final String BOOKSHELF_BOOKS_TABLE = "bookshelf_books";

	private static final String BOOKSHELVES_ID = "_id";
	/**
	 * remote_id stays NULL for shelves created only on the device. syncBookshelves never deletes
	 * those rows, and replaceBookBookshelves cannot map them to a server shelf because it indexes
	 * shelves by remote id.
	 */
	private static final String BOOKSHELVES_REMOTE_ID = "remote_id";
	private static final String BOOKSHELVES_NAME = "name";
	private static final String BOOKSHELVES_UPDATED_AT = "updated_at";
	/**
	 * deleted_at is set by softDeleteBookshelf while the row stays in place. deleteBookshelf is
	 * the call that removes the row itself.
	 */
	private static final String BOOKSHELVES_DELETED_AT = "deleted_at";

	private static final String BOOKSHELF_BOOKS_BOOKSHELF_ID = "bookshelf_id";
	private static final String BOOKSHELF_BOOKS_BOOK_ID = "book_id";
	private static final String BOOKSHELF_BOOKS_ID = "_id";

	// ///////////////////////////////////////////////////
	private static final String bookReadPosition = "book_read_position";

	/**
	 * Names of the extraBook table that existed before version 6. During that step its rows are
	 * merged into common_books by copy id and number, and the table is then dropped.
	 */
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

	/**
	 * The offline table is dropped by upgrade step 12 and is never created by onCreate.
	 */
	private static final String offlineTable = "offline";

	/**
	 * tags, authors, categories and users rows point at a book through its book number. addBook
	 * writes them only when it inserts a new book with a positive number, and removeBook deletes
	 * the tag, author and category rows for that number.
	 */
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

	/**
	 * The settings table holds a single row. onCreate inserts it, updateSetting rewrites every row
	 * without a WHERE clause, and loadSetting reads only the first row it gets.
	 */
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
	 * These defaults feed both the column DEFAULT clauses and the seed row that onCreate inserts.
	 * loadSetting's fallback and upgrade steps 27 and 28 write 150, 3 and 2 as literals, so a
	 * change here has to be copied to those places by hand.
	 */
	private static final int settingHorizontalMarginDefault = 3;
	private static final int settingVerticalMarginDefault = 2;
	private static final String settingViewMode = "view_mode";

	// ////////////////////////////////////////////////////////////////////////
	private static final String cachedDataTable = "cached_data";
	/**
	 * Each cached_data row records one item for a book. cached_data_mode holds a MethodMode code
	 * and cached_data_item_colid the Code of the bookmark or highlight concerned.
	 * cached_data_readtime carries the value for read-time rows, which use item id -1.
	 */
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

	/**
	 * StartIndex, StartOffset, EndIndex and EndOffset locate an epub highlight within chapter
	 * text. PageIndex and the Pos* box locate a PDF one. getEpubHighlightCode and
	 * getPdfHighlightCode each match on their own set of columns.
	 */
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
	/**
	 * highlight_deleted and bookmark_deleted mark rows the user removed while keeping the rows.
	 * The listing and lookup queries filter on the value 0, but fetchBookmarkByCode and
	 * fetchHighlightByCode return a row whether or not it is marked deleted.
	 */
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

	/**
	 * Shared instance set by init. getInstance reads it without taking the lock and returns null
	 * until init has run once.
	 */
	private static ValnoTraDBHelper instance = null;
	private static OnDBInstanceChange listener = null;

	/**
	 * Single static monitor guarding init and the database methods. Because it is static, it stays
	 * the same lock after init replaces the instance, so old and new helpers never run statements
	 * side by side through these methods.
	 */
	private static final Object syncObject = new Object();

	/**
	 * Returns whatever init last stored, which is null before the first init call.
	 */
	public static ValnoTraDBHelper getInstance() {
		return instance;
	}

	/**
	 * Stores one listener, and a later call replaces it. Only instances created by init after this
	 * call are reported to it.
	 */
	public static void setOnDBInstanceChangeListener(OnDBInstanceChange listener) {
		synchronized (syncObject) {
			ValnoTraDBHelper.listener = listener;
		}
	}

	/**
	 * Without reset, an existing instance is returned as is, even when myId differs from the one
	 * it was built with. With reset, or on the first call, a helper for myId is built and stored
	 * in the application. It is then passed to the listener and announced with
	 * DBHelperInitializedEvent, all while syncObject is held, so no locked method runs during the
	 * swap.
	 */
	public static ValnoTraDBHelper init(Context context, String myId, boolean reset, int version) {
		synchronized (syncObject) {
			if (instance != null) {
				if (!reset)
					return instance;
				else {
					try {
						// Closing the old helper releases its connection before the new one opens
						// a file of its own. Any exception from close is ignored, so the swap
						// still happens.
						instance.close();
					} catch (Exception e) {
					}
				}
			}
			instance = new ValnoTraDBHelper(context, myId);
			// The application receives the new helper before the listener and the bus post run.
			ValnoTraApplication_.setDBHelperInstance(instance);
			if (null != listener) {
				// An exception thrown by the listener is swallowed, so the event is still posted
				// and the new instance still returned.
				try {
					listener.onDBInstanceChange(instance);
				} catch (Exception e) {

				}
			}

			// Posted for every new instance, both the first one and each reset.
			BusProvider.getInstance().post(new DBHelperInitializedEvent());

			return instance;

		}

	}

	/**
	 * The super call only records the file name dbName + myId and the version. The file itself is
	 * opened or created later, on first database access.
	 */
	public ValnoTraDBHelper(Context context, String myId) {
		super(context, dbName + myId, null, dbVersion);
		File dbFile = context.getDatabasePath(dbName + myId);
		// the file size is read but not used
		dbFile.length();
	}

	/**
	 * Builds the full schema at the current version in one pass, then seeds the single settings
	 * row. The tables are common_books, the two shelf tables, tags, authors, categories, users,
	 * settings, cached_data, Highlight, Paging, Bookmark and ChapterWeightsTable. The create
	 * helpers it calls are the same ones the upgrade steps use, which keeps fresh and upgraded
	 * files alike for those tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		createCommonBookTable(database);
		createBookshelvesTable(database);
		createBookshelfBooksTable(database);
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
		// Every column has a default matching the seed row below, except text_color and
		// background_color. Those two stay NULL until updateSetting writes them, and while they
		// are NULL loadSetting leaves the matching SkySetting fields untouched.
		database.execSQL("CREATE TABLE " + settingTable + " (" + settingFontName + " TEXT, " + settingFontSize + " INTEGER, " + settingTheme + " INTEGER, " + settingBrightness
						+ " INTEGER, " + settingFlowMode + " INTEGER, " + settingDoublePaged + " INTEGER DEFAULT 0, " + settingTurnPages + " INTEGER DEFAULT 0, "
						+ settingGlobalPagination + " INTEGER DEFAULT 0, " + settingPageAnimation + " INTEGER DEFAULT 1, " + settingLineSpacing 
						+ " INTEGER DEFAULT " + settingLineSpacingDefault + ", " + settingHorizontalMargin 
						+ " INTEGER DEFAULT " + settingHorizontalMarginDefault + ", " + settingVerticalMargin 
						+ " INTEGER DEFAULT " + settingVerticalMarginDefault + ", " + settingTextAlign + " INTEGER DEFAULT 0, " + settingVolumeKeys 
						+ " INTEGER DEFAULT 0, " + settingTextColor + " INTEGER, " + settingBackgroundColor + " INTEGER, " + settingViewMode + " INTEGER DEFAULT 0" + ");");

		createCachedDataTable(database);

		// IF NOT EXISTS lets this statement run on a file that already has the table. The Dst*
		// columns, the PDF flag, PagePosition, highlight_deleted and highlight_quote_url are the
		// ones that upgrade steps 7, 9, 13 and 22 add to older files.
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

		// Code is the autoincrement key that insertBookmark hands back to callers.
		// bookmark_deleted defaults to 0, so new rows are visible to the lookup queries.
		database.execSQL("CREATE TABLE IF NOT EXISTS " + bookmarkTable + " (" + bookmarkBookCode + " INTEGER NOT NULL, " + bookmarkColID
				+ " INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT NOT NULL, " + bookmarkChapterIndex + " INTEGER, " + bookmarkPagePositionInChapter + " REAL, "
				+ bookmarkPagePositionInBook + " REAL, " + bookmarkDescription + " TEXT, " + bookmarkCreatedDate + " TEXT, " + bookmarkPageIndex + " INTEGER, " + bookmarkPageIndexInBook
				+ " INTEGER, " + bookmarkNumberOfPagesInBook + " INTEGER, " + bookmarkNumberOfPagesInChapter + " INTEGER, " + bookmarkDeleted + " INTEGER DEFAULT 0" + ");");

		// Seeds the one settings row. Without it, updateSetting would match no row and loadSetting
		// would always fall back to its hard-coded values.
		database.execSQL(
				"INSERT INTO " + settingTable + " (" + settingFontName + "," + settingFontSize + "," + settingTheme + "," + settingFlowMode + "," + settingDoublePaged + ","
						+ settingTurnPages + "," + settingGlobalPagination + "," + settingPageAnimation + "," + settingLineSpacing + "," + settingHorizontalMargin + ","
						+ settingVerticalMargin + "," + settingTextAlign + "," + settingVolumeKeys + "," + settingViewMode + ")" + "  VALUES ('PTF55F!!!/fonts/PTF55F.ttf', 20, 0, 0, 0, 0, 0, 1, "
						+ settingLineSpacingDefault + ", " + settingHorizontalMarginDefault + ", " + settingVerticalMarginDefault + ", 0, 0, 0);");
		createChapterWeightsTable(database);
	}

	/**
	 * Callback that receives each helper init creates. It runs on the thread that called init,
	 * while syncObject is held, so calling locked methods of the helper from it does not block.
	 */
	public interface OnDBInstanceChange {
		public void onDBInstanceChange(ValnoTraDBHelper db);
	}

	/**
	 * Runs one step per version, from oldVersion + 1 up to newVersion; going from 20 to 24 runs
	 * the branches for 21, 22, 23 and 24, in that order. Every exception is caught per step, so
	 * the method returns normally and SQLiteOpenHelper then records newVersion. A step that failed
	 * is therefore not retried on the next open.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// each version step runs on its own; a failed step is reported and the next one still runs
		for (int i = oldVersion; i < newVersion; i++) {
			// The try covers a whole step, so when one statement fails, the remaining statements
			// of that same step are skipped.
			try {
				// i is the version being left, so newVersionValue names the version this pass
				// reaches.
				final int newVersionValue = i + 1;

				if (newVersionValue == 2) {
					// Steps 2 to 5 alter books and extraBook, which exist only in files older than
					// version 6, and a newer file never reaches these branches.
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

				// Step 6 creates common_books with its newest column set, copies the books rows
				// into it, merges extraBook values onto matching rows, then drops books, extraBook
				// and bookmarks. A file that went through this step already has the columns that
				// steps 14 to 34 add to common_books. Those ALTER statements then fail with a
				// duplicate-column error, which the per-step catch logs before the loop moves on.
				if (newVersionValue == 6) {
					try {
						createCommonBookTable(db);

						// move every row of the old books table into common_books
						Cursor booksCursor = null;
						try {
							booksCursor = db.rawQuery("SELECT * FROM books", null);
							while (booksCursor.moveToNext()) {
								ContentValues values = new ContentValues();
								// Each column is copied by name because the names differ between
								// tables; for example, book_read_position becomes
								// common_book_read_point and book_download becomes
								// common_book_status.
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
								// Rows from the old table get fixed values: uploaded 1, encrypted
								// 1, file size 0, empty file names, not imported and visible. A
								// matching extraBook row overwrites upload status, last read,
								// encryption, size and both file names in the pass below.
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
							// Rethrown to the step's outer catch after the finally block closes
							// the cursor. Rows already inserted into common_books stay in place.
							throw e;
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
							while (extraCursor.moveToNext()) {
								// The common_books cursor is rewound for each extraBook row, so
								// the merge is a nested scan costing extraBook rows times
								// common_books rows. An empty common_books skips every extra row.
								if (!commonCursor.moveToPosition(0)) {
									continue;
								}
								do {
									int commonCopyId = commonCursor.getInt(commonCursor.getColumnIndex("common_book_copy_id"));
									int extraCopyId = extraCursor.getInt(extraCursor.getColumnIndex("extra_book_copy_id"));
									int commonNumber = commonCursor.getInt(commonCursor.getColumnIndex("common_book_number"));
									boolean sameBook;
									try {
										// extra_book_number is stored as text and parsed here, so
										// "12" matches common number 12. A null or non-numeric
										// value makes parseInt throw, which counts as no match.
										int extraNumber = Integer.parseInt(extraCursor.getString(extraCursor.getColumnIndex("extra_book_number")));
										sameBook = commonCopyId == extraCopyId && commonNumber == extraNumber;
									} catch (Exception e) {
										sameBook = false;
									}
									if (sameBook) {
										// The UPDATE matches on copy id and number together, so
										// every common row with that pair takes the extra values.
										// The file size is read as a double and truncated to int,
										// so 1234.9 is stored as 1234.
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
										// Stops at the first matching common row and moves on to
										// the next extraBook row.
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

						// A failed books copy skips these drops; extraBook copy errors are caught
						// inside their pass, so the drops run once that pass has returned.
						db.execSQL("DROP TABLE books;");
						db.execSQL("DROP TABLE extraBook;");
					} catch (Exception e) {
						e.getMessage();
					}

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
					db.execSQL("DROP TABLE IF EXISTS commentaries; ");
				}

				if (newVersionValue == 11) {
					db.execSQL("ALTER TABLE settings ADD COLUMN setting_turn_pages INTEGER DEFAULT 0;");
				}

				if (newVersionValue == 12) {
					// Dropping and recreating cached_data discards every row it held, so items
					// recorded in it before this step are gone afterwards.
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
					// Raises every stored font size by 20, so a saved 12 becomes 32. Fresh
					// installs never run this step and start from the seed value.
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
					// Maps each of four old font values to its new value. Any other stored font
					// name is left unchanged.
					db.execSQL("UPDATE settings SET setting_font_name = 'PTF55F!!!/fonts/PTF55F.ttf' WHERE setting_font_name = 'MyriadPro-Regular!!!/fonts/MyriadPro-Regular.otf'");
					db.execSQL("UPDATE settings SET setting_font_name = 'PTF75F!!!/fonts/PTF75F.ttf' WHERE setting_font_name = 'MyriadPro-Semibold!!!/fonts/MyriadPro-Semibold.otf'");
					db.execSQL("UPDATE settings SET setting_font_name = 'PTF56F!!!/fonts/PTF56F.ttf' WHERE setting_font_name = 'MyriadPro-It!!!/fonts/MyriadPro-It.otf'");
					db.execSQL("UPDATE settings SET setting_font_name = 'PTF76F!!!/fonts/PTF76F.ttf' WHERE setting_font_name = 'MyriadPro-SemiboldIt!!!/fonts/MyriadPro-SemiboldIt.otf'");
				}

				if (newVersionValue == 26) {
					db.execSQL("ALTER TABLE settings ADD COLUMN page_animation INTEGER DEFAULT 1");
				}

				if (newVersionValue == 27) {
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
					db.execSQL("ALTER TABLE settings ADD COLUMN text_color INTEGER");
					db.execSQL("ALTER TABLE settings ADD COLUMN background_color INTEGER");
				}

				if (newVersionValue == 32) {
					db.execSQL("ALTER TABLE settings ADD COLUMN view_mode INTEGER DEFAULT 0");
				}

				if (newVersionValue == 33) {
					// Creates the two shelf tables for files older than version 33. onCreate makes
					// the same two tables for fresh installs.
					createBookshelvesTable(db);
					createBookshelfBooksTable(db);
				}

				if (newVersionValue == 34) {
					// Adds the column that addBook compares with the server's updated time.
					// Existing rows get NULL here, and addBook treats a NULL as a reason to let
					// the server data win.
					db.execSQL("ALTER TABLE common_books ADD COLUMN updated_at TIMESTAMP");
				}
			} catch (Throwable e) {
				// The failure is logged to Crashlytics after the wait_dialog_code key is set to 0.
				// A failure of the logging call itself is swallowed too, so the loop always goes
				// on to the next version.
				e.getMessage();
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
     * Creates common_books with every column the app writes, including those that later upgrade
     * steps add to older files. Both onCreate and upgrade step 6 use it. The defaults make a new
     * row visible, and mark it not downloaded, not uploaded and not imported.
     */
    private void createCommonBookTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE common_books (_id INTEGER PRIMARY KEY autoincrement, common_book_local_storage_id TEXT, common_book_number INTEGER DEFAULT 0, common_book_copy_id INTEGER DEFAULT 0, common_book_description TEXT, common_book_title TEXT, common_book_image_url TEXT, common_book_org_slug TEXT, common_book_book_id INTEGER DEFAULT 0, common_book_store_id INTEGER, common_book_read_time TEXT, common_book_expires_at TEXT, common_book_loaned INTEGER, common_book_can_borrow INTEGER, common_book_format TEXT, common_book_status INTEGER DEFAULT 0, common_book_upload_status INTEGER DEFAULT 0, common_book_chapter_index INTEGER DEFAULT 0, common_book_read_point REAL DEFAULT 0, common_book_read_point_percentage REAL DEFAULT 0, common_book_last_read TEXT, common_book_encrypted INTEGER DEFAULT 0, common_book_file_size INTEGER DEFAULT 0, common_book_file_name TEXT, common_book_original_file_name TEXT, common_book_is_imported INTEGER DEFAULT 0, common_book_is_visible INTEGER DEFAULT 1, common_book_can_be_sent_to_kindle INTEGER DEFAULT 0,"
        		+ "common_book_requested_for_download INTEGER DEFAULT 0, common_book_epub_type INTEGER DEFAULT 0, common_book_full_version_store_id INTEGER DEFAULT 0, common_book_enhancement_type TEXT, common_book_last_read_at_date_time TEXT, updated_at TIMESTAMP);");
    }

    /**
     * No IF NOT EXISTS here: the helper is called only where the table is absent, from onCreate
     * and right after the DROP in step 12.
     */
    private void createCachedDataTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cached_data (_id INTEGER PRIMARY KEY autoincrement, cached_data_mode INTEGER, cached_data_booknumber INTEGER, cached_data_item_colid INTEGER,cached_data_readtime INTEGER );");
    }

    /**
     * Called from onCreate and from upgrade step 24. Each row holds one chapter's weight for one
     * book number.
     */
    private void createChapterWeightsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ChapterWeightsTable (Code INTEGER PRIMARY KEY autoincrement, BookCode INTEGER, ChapterIndex INTEGER, ChapterWeight INTEGER);");
    }

    /**
     * Used by onCreate and upgrade step 33. remote_id, updated_at and deleted_at start as NULL
     * unless the insert supplies them.
     */
    private void createBookshelvesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookshelves (_id INTEGER PRIMARY KEY autoincrement, remote_id INTEGER, name TEXT, updated_at TIMESTAMP, deleted_at TIMESTAMP)");
    }

    /**
     * Link table filled and pruned by replaceBookBookshelves. It has no uniqueness constraint, so
     * duplicate links are avoided only by that method's own check.
     */
    private void createBookshelfBooksTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookshelf_books (_id INTEGER PRIMARY KEY autoincrement, bookshelf_id INTEGER, book_id INTEGER)");
    }

	/**
	 * Reads the first settings row into a new SkySetting. theme, text_color and background_color
	 * are copied only when they are not NULL, and otherwise the SkySetting's own values remain.
	 * Once a row is read the method returns from inside the try, and finally closes the cursor.
	 * With no row, or on any error, it falls through to the hard-coded values below.
	 */
	public SkySetting loadSetting() {
		synchronized (syncObject) {
			SQLiteDatabase db = this.getReadableDatabase();
			SkySetting setting = new SkySetting();
			Cursor c = null;
			try {
				c = db.rawQuery("SELECT * FROM settings", null);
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
					// A NULL check is needed because getInt on a NULL column would turn it into a
					// number and overwrite the SkySetting value.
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
			// These literals repeat the DEFAULT clauses and the seed row. textAlign, volumeKeys,
			// viewMode, textColor and backgroundColor are not assigned on this path.
			setting.lineSpacing = 150;
			setting.horizontalMargin = 3;
			setting.verticalMargin = 2;
			return setting;
		}
	}

	/**
	 * Writes every field of newSetting, including textColor and backgroundColor, to all settings
	 * rows. The single row comes from onCreate, so a table with no row stores nothing.
	 * getReadableDatabase normally returns a writable database, which is why the update goes
	 * through it.
	 */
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

				// A null WHERE clause updates every row of the table; failures are swallowed and
				// the earlier values stay.
				db.update("settings", values, null, null);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	/**
	 * Returns the visible books with imported ones first and, within each group, higher copy ids
	 * first, for example imported copy 9, then imported copy 4, then regular copy 12. Each row
	 * also loads its chapter weights by book number, a nested locked query that works because the
	 * monitor is reentrant. A failure midway returns the books read so far.
	 */
	public ArrayList<BookshelfEntity> getAllBooks() {
		synchronized (syncObject) {
			SQLiteDatabase db = this.getReadableDatabase();
			final String query = "select * from common_books where "
					+ "common_book_is_visible"
					+ "=1 order by common_book_is_imported desc, "
					+ "common_book_copy_id" + " desc";
			// The query runs outside the try, so an error opening the cursor reaches the caller
			// rather than giving an empty list.
			Cursor c = db.rawQuery(query, null);
			final ArrayList<BookshelfEntity> bookList = new ArrayList<BookshelfEntity>();

			try {

				while (c.moveToNext()) {
					BookshelfEntity entity = BookshelfEntity
							.fromCursor(
									c,
									getChapterWeightsForBook(c.getInt(c
											.getColumnIndex("common_book_number"))));
					bookList.add(entity);
				}

			} catch (Exception e) {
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

	/**
	 * Inserts a new common_books row or updates the existing one that bookExists finds. It then
	 * replaces chapter weights, refreshes shelf links when server data wins, and for new books
	 * with a positive number adds tag, author, category and owner rows. Any exception ends the
	 * method silently, so a failure before the write leaves the table unchanged, while a failure
	 * after it leaves a partial update.
	 */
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
				// A book not yet marked downloaded counts as downloaded when its encrypted file is
				// already on disk. For book id 42 the file is bf00000042.enc in the book folder,
				// with the id zero-padded to eight digits.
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
				// For an existing book, the incoming reading position is compared further down
				// with the stored one, and the cover is replaced only from uploaded entities that
				// carry a non-empty URL.
				if (isExisting) {
					newPosition = new BookCachedReadingPosition(
							entity.getBookReadingPositionChapterIndex(),
							entity.getBookReadingPosition(),
							entity.getReadingPositionUpdatedAt(), 
							entity.getBookReadingPositionPercentage());
					// The stored position is read before the row is rewritten, so the comparison
					// below uses the values that were on disk.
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
							// Server data wins when the stored updated_at is NULL or not later
							// than the incoming one. The values are compared as strings, which
							// follows time order only while both use the same fixed-width format;
							// a stored 10:00 against an incoming 11:00 compares below zero, so the
							// server wins.
							overriddenByServer = existingEntity.getUpdatedAt() == null
									|| existingEntity.getUpdatedAt()
											.compareTo(entity.getUpdatedAt()) <= 0;

							// When the stored row is newer, updated_at is left as it is and
							// overriddenByServer becomes false, which later skips
							// replaceBookBookshelves.
							if (overriddenByServer) {
								values.put("updated_at",
										entity.getUpdatedAt());
							}

						}
					}
				} else {
					// A new row always takes the entity's updated_at and counts as server data for
					// shelf linking.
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

				// The stored reading position is replaced only when BookCachedReadingPosition
				// reports that the incoming one overrides it, and never for a shared account, so a
				// stale server value does not move local progress.
				if (isExisting) {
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

					// For an existing row, the cover is replaced only under the same uploaded and
					// non-empty test as above, and the title only when it is not null. A new row
					// takes both as given.
					if (entity.isUploaded() && coverUrl.length() > 0) {
						values.put("common_book_image_url", coverUrl);
					}

					String bookTitle = entity.getBookTitle();
					if (bookTitle != null) {
						values.put("common_book_title", bookTitle);
					}

				} else {
					values.put("common_book_title", entity.getBookTitle());
					values.put("common_book_image_url",
							entity.getBookCoverImage());

					// A shared account stores no reading position from the server, so the new row
					// keeps the column defaults: 0 for chapter and both read points, and NULL for
					// last read.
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

				// The imported flag is only ever set here, never cleared, so re-adding a book that
				// is not imported keeps an earlier 1.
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
				// Read time and last-read-at are likewise skipped for shared accounts, so local
				// values survive a server refresh.
				if (!Preferences.getInstance().isSharedAccount()) {
					values.put("common_book_read_time",
							entity.getReadTime());
					values.put(
							"common_book_last_read_at_date_time",
							ValnotraUtils.getStringClone(entity
									.getLastReadAt()));
				}
				if (isExisting) {
					// The row is matched on (number AND copy id) OR local storage id. Number 7,
					// copy 3 and local id "u1" update every row with 7 and 3 and every row whose
					// local id is "u1". bookExists matches books without a server id by local id
					// alone, but this update always includes the number and copy pair.
					String condition = "("
							+ "common_book_number" + "="
							+ String.valueOf(entity.getBookNumber()) + " AND "
							+ "common_book_copy_id" + "="
							+ String.valueOf(entity.getBookCopyID()) + ")";
					String[] conditionArgs = null;
					// An empty local id is left out of the clause, so it cannot match every row
					// whose local id is also empty.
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
				
				// Chapter weights are replaced for the book number on both insert and update, and
				// a null array just clears them.
				insertChapterWeightsForBook(entity.getBookNumber(), entity.getChapterWeights());
				
				if(overriddenByServer) {
					replaceBookBookshelves(entity);
				}
				

				// Tags, authors, categories and the owner are written once, on first insert, and
				// only for a positive book number since they are keyed by it. Later updates never
				// refresh them.
				if (isExisting || entity.getBookNumber() <= 0) {
					return;
				}
				// One ContentValues is reused for every table, so it is cleared between tables.
				// Inside each loop every key is overwritten for each item, so no value leaks from
				// one row to the next.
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
	 * Stamps updated_at with the current UTC time on every row sharing the entity's copy id. A
	 * later addBook then keeps local shelf links when the server's updated_at is older than this
	 * stamp. Unlike most methods here, errors are not caught and reach the caller.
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

	/**
	 * Looks the book up by number first, then updates by that row's number and copy id, or by its
	 * non-empty local id. When no row has the number, getBookByNumber returns null, the
	 * dereference throws, and the catch leaves everything unchanged.
	 */
	public void updateEpubBookType(int bookNumber, Constants.EPUB_BOOK_TYPE type) {
		synchronized (syncObject) {
			try {
				BookshelfResponseEntity book = getBookByNumber(bookNumber);
				SQLiteDatabase database = this.getReadableDatabase();
				ContentValues values = new ContentValues();
				values.put("common_book_epub_type", type.code);
				String whereClause = "(common_book_number=" + String.valueOf(book.getBookNumber()) +
						" AND common_book_copy_id=" + String.valueOf(book.getBookCopyID()) + ")";
				String[] whereArgs = null;
				// A non-empty local id widens the match so rows known only by local id are updated
				// too.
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

	/**
	 * Books with a server id match on (number AND copy id) OR a non-empty local id, and others
	 * match on local id alone. Returns true when at least one row matches, and false when none
	 * does or the query fails.
	 */
	public boolean bookExists(BookshelfEntity book) {
		synchronized (syncObject) {
			Cursor cursor = null;
			boolean bookExists = false;
			try {
				SQLiteDatabase database = this.getReadableDatabase();
				// Select All Query
				String selectQuery;
				String[] selectionArgs = null;
				// hasBookIDFromServer decides whether number and copy id can identify the row.
				// Without them, only the local storage id is used.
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
				// Only the count is needed, so no row is read and the cursor is closed in finally.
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

	/**
	 * Uses the same matching as updateEpubBookType. Rows flagged as requested count as on-device
	 * in getOnDeviceLastReadBooks and getAllOnDeviceBooks even before their file is present.
	 */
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

	/**
	 * Matches only by number and copy id, so a book known only by its local id is not updated.
	 * Failures are also logged to Crashlytics with wait_dialog_code set to 0.
	 */
	public void setBookDownloadStatus(BookshelfEntity book, boolean downloadedSuccessfully) {
		synchronized (syncObject) {
			try {
				SQLiteDatabase database = this.getReadableDatabase();
				ContentValues values = new ContentValues();
				values.put("common_book_status", downloadedSuccessfully ? 1 : 0);

				String whereClause = "(common_book_number=" + String.valueOf(book.getBookNumber()) +
						" AND common_book_copy_id=" + String.valueOf(book.getBookCopyID()) + ")";

				// No local-id alternative is added here, unlike setBookRequestedForDownload.
				database.update("common_books", values, whereClause, null);
			} catch (Exception e) {
				e.getMessage();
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
		// Matches number and copy id together and returns the first matching row with its chapter
		// weights. Returns null when nothing matches or the query fails.
		synchronized (syncObject) {
			Cursor cursor = null;
			BookshelfEntity book = null;
			try {
				SQLiteDatabase database = this.getReadableDatabase();
				// Select All Query
				String selectQuery = "SELECT * FROM common_books where common_book_number=" + String.valueOf(bookNumber)
						+ " AND common_book_copy_id=" + String.valueOf(bookCopyID);
				cursor = database.rawQuery(selectQuery, null);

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

	/**
	 * Returns the first row with that local id. Chapter weights are not loaded, so the entity gets
	 * null for them.
	 */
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

	/**
	 * Matches by number alone, so when several rows share a number the first row SQLite returns is
	 * used. updateEpubBookType relies on this lookup.
	 */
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
			// try-with-resources closes the cursor. Unlike the neighbouring lookups, a query
			// failure here is not caught and reaches the caller; null is returned only when no row
			// has the id.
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
		// Returns rows with upload status 0, newest _id first, and visibleOnly adds the visibility
		// filter. Each entity is copied through BookshelfEntity's copy constructor. The list is
		// created after the query, so a failing query returns null, while a failure during reading
		// returns the rows read so far.
		synchronized (syncObject) {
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

	/**
	 * A file counts as already imported when some row has both the same size in bytes and the same
	 * original file name. For a given path, 524288 matches only a row storing 524288 for that
	 * path, and a difference in either value counts as new.
	 */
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

	/**
	 * Writes the chapter, the pixel position, the percentage and the server clock's current time.
	 * The time goes into both last-read columns, so getBookPosition and the last-read ordering see
	 * the same value.
	 */
	public void updateBookPosition(Context context, String bookLocalStorageID, int bookCopyID, int bookNumber, int chapterIndex, double readPointInPixels, double readPointAsPercentage) {
		synchronized (syncObject) {
			SQLiteDatabase database = this.getReadableDatabase();
			try {
				ContentValues values = new ContentValues();
				// The time comes from the server clock rather than the device clock, so positions
				// stamped here compare correctly with the server's timestamps in addBook.
				String lastReadAtDateTime = SyncPrefsProvider.getServerClock(context).getServerTimeString();
				values.put("common_book_chapter_index", chapterIndex);
				values.put("common_book_read_point", readPointInPixels);
				values.put("common_book_read_point_percentage", readPointAsPercentage);
				values.put("common_book_last_read", lastReadAtDateTime);
				values.put("common_book_last_read_at_date_time", lastReadAtDateTime);

				String whereClause = "";
				String[] whereArgs = null;
				// Server identifiers are used only when both are positive. If either is zero or
				// negative, only the local id is matched, and nothing is updated when it is empty.
				if (bookNumber > 0 && bookCopyID > 0) {
					whereClause = "(common_book_number=" + String.valueOf(bookNumber) + " AND common_book_copy_id=" + String.valueOf(bookCopyID) + ")";
					if (bookLocalStorageID.length() > 0) {
						whereClause += " OR common_book_local_storage_id=?";
						whereArgs = new String[]{ bookLocalStorageID };
					}
				}
				else {
					// no server identifiers, match by local storage id only
					if (bookLocalStorageID.length() == 0) {
						return;
					}
					whereClause = "common_book_local_storage_id=?";
					whereArgs = new String[]{ bookLocalStorageID };
				}
				database.update("common_books", values, whereClause, whereArgs);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	/**
	 * Finds the row by the same rules as updateBookPosition and returns the first row's chapter,
	 * read point, last-read time and percentage. Returns null when the ids cannot identify a row,
	 * nothing matches, or the query fails.
	 */
	public BookCachedReadingPosition getBookPosition(String bookLocalStorageID, int bookCopyID, int bookNumber) {
		synchronized (syncObject) {
			Cursor cursor = null;
			BookCachedReadingPosition bookReadingPosition = null;
			SQLiteDatabase readableDatabase = this.getReadableDatabase();
			try {
				String query = "";
				String[] selectionArgs = null;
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
					if (bookLocalStorageID.length() == 0) {
						return null;
					}
					query = "SELECT * FROM common_books where common_book_local_storage_id=?";
					selectionArgs = new String[]{ bookLocalStorageID };
				}
				cursor = readableDatabase.rawQuery(query, selectionArgs);


				// Only the first matching row is used; with the OR clause, a local-id match and a
				// number and copy match may be different rows.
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
		// Deletes the book row using bookExists' rules. For a positive book number it then deletes
		// every tag, author, category, bookmark, paging, highlight and chapter-weight row keyed by
		// that number. users rows and bookshelf_books links are not touched here.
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

				// The related tables are keyed by book number, so without a positive number there
				// is nothing to match and the method stops after the main delete.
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
		// Replaces the stored read time rather than adding to it. The parameter is matched against
		// common_book_number, and errors reach the caller.
		synchronized (syncObject) {
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("common_book_read_time", timeSpentReadingInMillisecs);
			database.update("common_books", values, "common_book_number = ?", new String[]{ String.valueOf(bookID) });
		}
	}

	/**
	 * BOOK SHELF QUERIES
	 *
	 */

	public ArrayList<BookshelfEntity> getAllEncryptedBooks() {
		// Returns visible books that are downloaded, encrypted and not imported, highest copy id
		// first. The filter fixes the imported flag to 0, so that sort key never reorders rows. No
		// chapter weights are attached.
		ArrayList<BookshelfEntity> mBooks;
		synchronized (syncObject) {
			SQLiteDatabase db = getReadableDatabase();
			mBooks = new ArrayList<BookshelfEntity>();
			Cursor cursor = null;
			try {
				// status=1 stands for downloaded, as set by setBookDownloadStatus and by addBook
				// when the encrypted file exists.
				String sql = "select * from common_books where common_book_status=1 AND common_book_encrypted=1 AND common_book_is_imported=0 AND common_book_is_visible=1 order by common_book_is_imported desc, common_book_copy_id desc";
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					mBooks.add(BookshelfEntity.fromCursor(cursor, null));
				}
			} catch (Exception ex) {
				ex.getMessage();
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
	 * Returns visible books that are downloaded or requested for download, most recent
	 * last-read-at first, capped at mLimit rows. The times sort as text, and rows with a NULL time
	 * come last in descending order.
	 */
	public ArrayList<BookshelfEntity> getOnDeviceLastReadBooks(int mLimit) {
		ArrayList<BookshelfEntity> mBooks = new ArrayList<BookshelfEntity>();

		synchronized (syncObject) {
			SQLiteDatabase db = getReadableDatabase();

			Cursor cursor = null;

			try {
				// The limit is joined into the SQL as a number, so a negative mLimit leaves SQLite
				// with no upper bound.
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

	/**
	 * Uses the same filter as getOnDeviceLastReadBooks, but with no ORDER BY and no limit.
	 * Inserting each entity at index 0 reverses the order in which rows arrive, so the last row
	 * SQLite returns comes first.
	 */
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
		// Non-positive ids return an empty array without a query. Otherwise the array is sized
		// from the row count; a failure while reading returns it partly filled with nulls, and a
		// failing query returns null.
		synchronized (syncObject) {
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
				// The array length comes from getCount, so every row has a slot and the loop never
				// writes past the end.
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
		// Returns author rows for the book number in table order. Returns an empty list when
		// nothing matches or the query fails.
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
		// Returns category rows for the book number. Returns an empty list when nothing matches or
		// the query fails.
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
		// Builds a profile from the users rows of the book. Returns null when the book has no
		// owner row or the query fails.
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
				// With several rows for one book, each pass replaces the previous object, so the
				// last row read wins.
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
		// Inserts one bookmark and returns its new Code. SQLiteDatabase.insert reports a failed
		// insert as -1, and a thrown exception also ends in -1.
		synchronized (syncObject) {
			SQLiteDatabase database = getReadableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("BookCode", p.bookCode);
				values.put("ChapterIndex", p.chapterIndex);
				values.put("PagePositionInChapter", p.pagePositionInChapter);
				values.put("PagePositionInBook", p.pagePositionInBook);
				// A PageInformation without a datetime is stamped with
				// ValnotraUtils.getDateString, so CreatedDate is never NULL for rows written here.
				values.put("CreatedDate", p.datetime == null ? ValnotraUtils.getDateString() : p.datetime);
				values.put("PageIndex", p.pageIndex);
				values.put("PageIndexInBook", p.pageIndexInBook);
				values.put("NumberOfPagesInChapter", p.numberOfPagesInChapter);
				values.put("NumberOfPagesInBook", p.numberOfPagesInBook);
				values.put("Description", p.chapterTitle);
				values.put("bookmark_deleted", 0);
				long row = database.insert("Bookmark", null, values);
				// The long row id is narrowed to int, which is what getBookmarkCode and the toggle
				// methods work with.
				return (int) row;
			} catch (Exception e) {
				e.getMessage();
			}
			return -1;
		}
	}

	/**
	 * Merges server bookmarks into the local ones for bookCode. Local bookmarks without a
	 * BOOKMARK_INSERT cached_data row are deleted outright, and those with one are kept. Each
	 * server bookmark that matches no remaining local one, by the PDF or reflowable rule for type,
	 * is then inserted. For other types nothing matches, so every server bookmark is inserted.
	 */
	public void insertBulkBookmarks(int bookCode, Constants.BOOK_TYPE_GENERIC type, Bookmark[] bookmark) {
		synchronized (syncObject) {
			SQLiteDatabase database = getReadableDatabase();

			try {
				// The local list is read once before any change, then trimmed in memory alongside
				// the deletes, so the matching below compares against the rows that remain.
				ArrayList<PageInformation> locallyStoredBookmarks = fetchAllBookmarksForBook(bookCode);
				int size = locallyStoredBookmarks.size();
				// drop local bookmarks that are no longer in the cached data
				for (int i = locallyStoredBookmarks.size() - 1; i >= 0; i--) {
					PageInformation localBookmark = locallyStoredBookmarks.get(i);
					boolean isBookSynced = isBookmarkInCachedData(bookCode, localBookmark.code);
					if (isBookSynced == false) {
						deleteBookmarkByCode(localBookmark.code);
						locallyStoredBookmarks.remove(i);
					}
				}

				size = locallyStoredBookmarks.size();

				// The inner loop breaks at the first match, so one local bookmark can match
				// several server ones, and none of those is inserted.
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
						// The server's page index is lowered by one before storing when it is
						// above zero: 5 is stored as 4, while 0 stays 0.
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
	 * Soft delete: the row stays with bookmark_deleted set to 1. It is hidden from the lookup and
	 * listing queries but still returned by fetchBookmarkByCode.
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

	/**
	 * Removes the row outright. insertBulkBookmarks uses this, while the toggles only mark rows as
	 * deleted.
	 */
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

	/**
	 * Finds a live bookmark in the same book and chapter whose PagePositionInChapter lies within
	 * half a page of p's. With 10 pages the window is (1/10)/2 = 0.05, so 0.30 matches stored
	 * values strictly between 0.25 and 0.35. With no positive page count the window is 0.5.
	 * Returns the first Code found, or -1.
	 */
	public int getBookmarkCode(PageInformation p) {
		synchronized (syncObject) {
			SQLiteDatabase database = getReadableDatabase();
			Cursor cursor = null;
			try {
				double halfWeightBion = 0.5;
				// tolerance of half a page within the chapter
				double halfOfPagePositionarheonparagraph = 0;
				// Guarding against zero pages avoids a division that would give an infinite
				// window.
				if (p.numberOfPagesInChapter > 0) {
					halfOfPagePositionarheonparagraph = ((float) 1 / p.numberOfPagesInChapter) / 2;
				} else {
					halfOfPagePositionarheonparagraph = halfWeightBion;
				}
				// The position and the window are joined with string concatenation, whose Double
				// output always uses a dot. Locale.US keeps the %d values in ASCII digits.
				String sql = String.format(Locale.US, "SELECT Code from Bookmark where bookmark_deleted=0 and BookCode=%d and ChapterIndex=%d and ABS(PagePositionInChapter - " + p.pagePositionInChapter + ")< " +
								halfOfPagePositionarheonparagraph,
						p.bookCode,
						p.chapterIndex
				);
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

	/**
	 * For PDFs a bookmark is identified by its exact PageIndex. Returns the first live match's
	 * Code, or -1.
	 */
	public int getBookmarkCodePDF(PageInformation p) {
		synchronized (syncObject) {
			SQLiteDatabase database = getReadableDatabase();
			Cursor cursor = null;
			try {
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

	/**
	 * Returns the live bookmarks of a book ordered by CreatedDate as text. A failure returns the
	 * entries read so far.
	 */
	public ArrayList<PageInformation> fetchAllBookmarksForBook(int bookCode) {
		synchronized (syncObject) {
			SQLiteDatabase database = getReadableDatabase();
			ArrayList<PageInformation> bookmarks = new ArrayList<PageInformation>();
			Cursor cursor = null;
			try {
				// CreatedDate is TEXT, so this order is chronological only while every stored date
				// uses the same fixed-width format.
				String sql = String.format(Locale.US, "SELECT * from Bookmark where BookCode=%d AND bookmark_deleted=0 ORDER BY CreatedDate",
						bookCode);

				cursor = database.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					PageInformation p = new PageInformation();
					p.bookCode = cursor.getInt(cursor.getColumnIndex("BookCode"));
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

    /**
     * Returns the live bookmarks of a book sorted for display, or an empty list when the query
     * fails.
     */
    public ArrayList<PageInformation> fetchAllBookmarksSortedForBook(int bookCode, Constants.BOOK_TYPE_GENERIC bookType) {

        ArrayList<PageInformation> result = null;
        synchronized (syncObject) {
            SQLiteDatabase db = getReadableDatabase();

            result = new ArrayList<PageInformation>();

            String query_bookmarks = "";
            Cursor cursor = null;

            try {
                // PDF and fixed-layout books sort by PageIndex alone.
                if ((Constants.BOOK_TYPE_GENERIC.PDF == bookType) || (Constants.BOOK_TYPE_GENERIC.EPUB_FIXED == bookType)) {
                    query_bookmarks = String.format(Locale.US,
                            "SELECT * from Bookmark where BookCode=%d AND bookmark_deleted=0 ORDER BY PageIndex",
                            bookCode);
                } else if (Constants.BOOK_TYPE_GENERIC.EPUB_REFLOWABLE == bookType) {
                    // Reflowable books sort by ChapterIndex + PagePositionInChapter. Chapter 2 at
                    // 0.40 gives 2.40 and sorts before chapter 3 at 0.10, which gives 3.10. The
                    // sum keeps chapter order only while each position stays below 1.
                    query_bookmarks = String.format(Locale.US,
                            "SELECT * from Bookmark where BookCode=%d AND bookmark_deleted=0 ORDER BY (%s + %s)",
                            bookCode,
                            "ChapterIndex",
                            "PagePositionInChapter");
                }

                cursor = db.rawQuery(query_bookmarks, null);

                while (cursor.moveToNext()) {
                    PageInformation pageInfo = new PageInformation();

                    pageInfo.bookCode = cursor.getInt(cursor.getColumnIndex("BookCode"));
                    pageInfo.code = cursor.getInt(cursor.getColumnIndex("Code"));
                    pageInfo.chapterIndex = cursor.getInt(cursor.getColumnIndex("ChapterIndex"));
                    pageInfo.pagePositionInChapter = cursor.getDouble(cursor.getColumnIndex("PagePositionInChapter"));
                    pageInfo.pagePositionInBook = cursor.getDouble(cursor.getColumnIndex("PagePositionInBook"));
                    pageInfo.datetime = cursor.getString(cursor.getColumnIndex("CreatedDate"));

                    pageInfo.pageIndex = cursor.getInt(cursor.getColumnIndex("PageIndex"));
                    pageInfo.pageIndexInBook = cursor.getInt(cursor.getColumnIndex("PageIndexInBook"));

                    pageInfo.numberOfPagesInChapter = cursor.getInt(cursor.getColumnIndex("NumberOfPagesInChapter"));
                    pageInfo.numberOfPagesInBook = cursor.getInt(cursor.getColumnIndex("NumberOfPagesInBook"));

                    pageInfo.chapterTitle = ValnotraUtils.getStringClone(cursor.getString(cursor.getColumnIndex("Description")));

                    result.add(pageInfo);
                }

                result.size();
            } catch (Exception ex) {
                ex.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }

    /**
     * Returns the row with that Code whether or not it is marked deleted. Returns null when there
     * is no such row or the query fails.
     */
    public PageInformation fetchBookmarkByCode(int bookmarkCode) {

        PageInformation result = null;
        synchronized (syncObject) {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = null;

            try {
                String query_bookmarks = String.format(Locale.US,
                        "SELECT * from Bookmark where Code=%d",
                        bookmarkCode);

                cursor = db.rawQuery(query_bookmarks, null);

                if (cursor.moveToFirst()) {
                    result = new PageInformation();

                    result.bookCode = cursor.getInt(cursor.getColumnIndex("BookCode"));
                    result.code = cursor.getInt(cursor.getColumnIndex("Code"));
                    result.chapterIndex = cursor.getInt(cursor.getColumnIndex("ChapterIndex"));
                    result.pagePositionInChapter = cursor.getDouble(cursor.getColumnIndex("PagePositionInChapter"));
                    result.pagePositionInBook = cursor.getDouble(cursor.getColumnIndex("PagePositionInBook"));
                    result.datetime = cursor.getString(cursor.getColumnIndex("CreatedDate"));

                    result.pageIndex = cursor.getInt(cursor.getColumnIndex("PageIndex"));
                    result.pageIndexInBook = cursor.getInt(cursor.getColumnIndex("PageIndexInBook"));

                    result.numberOfPagesInChapter = cursor.getInt(cursor.getColumnIndex("NumberOfPagesInChapter"));
                    result.numberOfPagesInBook = cursor.getInt(cursor.getColumnIndex("NumberOfPagesInBook"));

                    result.chapterTitle = ValnotraUtils.getStringClone(cursor.getString(cursor.getColumnIndex("Description")));
                }
            } catch (Exception ex) {
                ex.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }

    /**
     * Adds a bookmark when none lies within getBookmarkCode's window, and otherwise marks the one
     * found as deleted. Returns the new Code or the Code just removed, and -1 only when the insert
     * failed. The lookup and the change are two separate locked calls rather than one.
     */
    public int toggleBookmark(PageInformation pageInfo) {
        int pageBookmarkCode = getBookmarkCode(pageInfo);
        if (pageBookmarkCode == -1)
            pageBookmarkCode = insertBookmark(pageInfo);
        else
            markBookmarkAsDeletedByCode(pageBookmarkCode);

        return pageBookmarkCode;
    }

    /**
     * Same toggle for PDFs, keyed on the exact page index instead of a position window.
     */
    public int toggleBookmarkPDF(PageInformation pageInfo) {
        int pageBookmarkCode = getBookmarkCodePDF(pageInfo);
        if (pageBookmarkCode == -1)
            pageBookmarkCode = insertBookmark(pageInfo);
        else
            markBookmarkAsDeletedByCode(pageBookmarkCode);

        return pageBookmarkCode;
    }

    /**
     * Uses the same half-page window as toggleBookmark, so it reports true exactly when a toggle
     * would remove a bookmark.
     */
    public boolean isBookmarked(PageInformation pageInfo) {
        return getBookmarkCode(pageInfo) != -1;
    }

    public boolean isBookmarkedPDF(PageInformation pageInfo) {
        return getBookmarkCodePDF(pageInfo) != -1;
    }

    /**
     * Returns the live highlights of one chapter as a Highlights collection. Only the
     * text-position fields, color, text, note, style and PagePosition are filled; the PDF box
     * columns are not read. Returns an empty collection on error.
     */
    public Highlights fetchHighlightsForChapter(int bookCode, int chapterIndex) {

        Highlights result = null;

        synchronized (syncObject) {
            SQLiteDatabase db = getReadableDatabase();

            result = new Highlights();

            Cursor cursor = null;

            try {
                String query_highlights =
                        String.format(
                                Locale.US,
                                "SELECT * FROM Highlight where BookCode=%d and ChapterIndex=%d and highlight_deleted=0 ORDER BY ChapterIndex",
                                bookCode,
                                chapterIndex);

                cursor = db.rawQuery(query_highlights, null);

                while (cursor.moveToNext()) {
                    Highlight highlight = new Highlight();

                    // bookCode and chapterIndex come from the arguments, which equal the row
                    // values because the WHERE clause filters on them.
                    highlight.bookCode = bookCode;
                    highlight.code = cursor.getInt(cursor.getColumnIndex("Code"));
                    highlight.chapterIndex = chapterIndex;
                    highlight.startIndex = cursor.getInt(cursor.getColumnIndex("StartIndex"));
                    highlight.startOffset = cursor.getInt(cursor.getColumnIndex("StartOffset"));
                    highlight.endIndex = cursor.getInt(cursor.getColumnIndex("EndIndex"));
                    highlight.endOffset = cursor.getInt(cursor.getColumnIndex("EndOffset"));
                    highlight.color = cursor.getInt(cursor.getColumnIndex("Color"));
                    highlight.text = cursor.getString(cursor.getColumnIndex("Text"));
                    highlight.note = cursor.getString(cursor.getColumnIndex("Note"));
                    highlight.isNote = cursor.getInt(cursor.getColumnIndex("IsNote")) != 0;
                    highlight.datetime = cursor.getString(cursor.getColumnIndex("CreatedDate"));
                    highlight.style = cursor.getInt(cursor.getColumnIndex("Style"));
                    highlight.pagePositionInBook = cursor.getFloat(cursor.getColumnIndex("PagePosition"));

                    result.addHighlight(highlight);
                }

                result.getSize();
            } catch (Exception ex) {
                ex.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }

    // Fetch only highlights which are visible.
    public ArrayList<Highlight> fetchVisibleHighlights(int bookCode, int chapterIndex, int start, int end) {
        ArrayList<Highlight> result = null;

        synchronized (syncObject) {
            SQLiteDatabase db = getReadableDatabase();

            result = new ArrayList<Highlight>();

            Cursor cursor = null;
            // The overlap test is StartOffset at most end and EndOffset at least start. A
            // highlight that only touches the range, ending exactly at start, is still included.
            String query = "SELECT * FROM Highlight WHERE BookCode = ? AND ChapterIndex = ? AND highlight_deleted = 0 AND StartOffset <= ? AND EndOffset >= ? ORDER BY StartOffset";
            cursor = db.rawQuery(query, new String[]{String.valueOf(bookCode), String.valueOf(chapterIndex), String.valueOf(end), String.valueOf(start)});

            while (cursor.moveToNext()) {
                Highlight highlight = new Highlight();
                highlight.bookCode = bookCode;
                highlight.code = cursor.getInt(cursor.getColumnIndex("Code"));
                highlight.chapterIndex = chapterIndex;
                highlight.startIndex = cursor.getInt(cursor.getColumnIndex("StartIndex"));
                highlight.startOffset = cursor.getInt(cursor.getColumnIndex("StartOffset"));
                highlight.endIndex = cursor.getInt(cursor.getColumnIndex("EndIndex"));
                highlight.endOffset = cursor.getInt(cursor.getColumnIndex("EndOffset"));
                highlight.color = cursor.getInt(cursor.getColumnIndex("Color"));

                highlight.text = cursor.getString(cursor.getColumnIndex("Text"));

                highlight.note = cursor.getString(cursor.getColumnIndex("Note"));
                highlight.isNote = cursor.getInt(cursor.getColumnIndex("IsNote")) != 0;
                highlight.datetime = cursor.getString(cursor.getColumnIndex("CreatedDate"));

                highlight.style = cursor.getInt(cursor.getColumnIndex("Style"));
                highlight.pagePositionInBook = cursor.getFloat(cursor.getColumnIndex("PagePosition"));

                //Only send the part which is visible.
                if (highlight.startOffset < start) {
                    highlight.startOffset = start;
                }
                if (highlight.endOffset > end) {
                    highlight.endOffset = end;
                }

                result.add(highlight);
            }

            cursor.close();
        }
        return result;
    }

    /**
     * Returns the highlight with that Code, deleted or not, with colID and code both set from the
     * Code column. Returns null when there is no such row.
     */
    public CustomHighlight fetchHighlightByCode(int highlightCode) {

        CustomHighlight result = null;

        synchronized (syncObject) {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = null;

            try {
                String query_highlights =
                        String.format(
                                Locale.US,
                                "SELECT * FROM Highlight where Code=%d",
                                highlightCode);

                cursor = db.rawQuery(query_highlights, null);

                // Code is the primary key, so at most one row comes back, and the break makes that
                // explicit.
                while (cursor.moveToNext()) {
                    CustomHighlight highlight = new CustomHighlight();

                    highlight.colID = cursor.getInt(cursor.getColumnIndex("Code"));
                    highlight.bookCode = cursor.getInt(cursor.getColumnIndex("BookCode"));
                    highlight.code = cursor.getInt(cursor.getColumnIndex("Code"));
                    highlight.chapterIndex = cursor.getInt(cursor.getColumnIndex("ChapterIndex"));
                    highlight.startIndex = cursor.getInt(cursor.getColumnIndex("StartIndex"));
                    highlight.startOffset = cursor.getInt(cursor.getColumnIndex("StartOffset"));
                    highlight.endIndex = cursor.getInt(cursor.getColumnIndex("EndIndex"));
                    highlight.endOffset = cursor.getInt(cursor.getColumnIndex("EndOffset"));
                    highlight.color = cursor.getInt(cursor.getColumnIndex("Color"));
                    highlight.text = cursor.getString(cursor.getColumnIndex("Text"));
                    highlight.note = cursor.getString(cursor.getColumnIndex("Note"));
                    highlight.isNote = cursor.getInt(cursor.getColumnIndex("IsNote")) != 0;
                    highlight.datetime = cursor.getString(cursor.getColumnIndex("CreatedDate"));
                    highlight.style = cursor.getInt(cursor.getColumnIndex("Style"));
                    highlight.pageIndex = cursor.getInt(cursor.getColumnIndex("PageIndex"));
                    highlight.posLeft = cursor.getFloat(cursor.getColumnIndex("PosLeft"));
                    highlight.posRight = cursor.getFloat(cursor.getColumnIndex("PosRight"));
                    highlight.posTop = cursor.getFloat(cursor.getColumnIndex("PosTop"));
                    highlight.posBottom = cursor.getFloat(cursor.getColumnIndex("PosBottom"));
                    highlight.dstLeft = cursor.getFloat(cursor.getColumnIndex("DstLeft"));
                    highlight.dstRight = cursor.getFloat(cursor.getColumnIndex("DstRight"));
                    highlight.dstTop = cursor.getFloat(cursor.getColumnIndex("DstTop"));
                    highlight.dstBottom = cursor.getFloat(cursor.getColumnIndex("DstBottom"));
                    highlight.fromRadaeePDF = cursor.getInt(cursor.getColumnIndex("FromRadaeePDF")) == 1;
                    highlight.pagePositionInBook = cursor.getFloat(cursor.getColumnIndex("PagePosition"));

                    result = highlight;

                    break;
                }
            } catch (Exception ex) {
                ex.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }

    /**
     * A true flag returns live highlights whose PDF flag column is 1, ordered by PageIndex. A
     * false flag returns the other live highlights ordered by PagePosition. Every stored field,
     * including the quote URL, is copied into CustomHighlight. Returns an empty collection on
     * error.
     */
    public CustomHighlights fetchAllHighlightsForBook(int bookCode, boolean fromRadaeePDF) {

        CustomHighlights result = null;

        synchronized (syncObject) {
            SQLiteDatabase db = getReadableDatabase();

            result = new CustomHighlights();

            Cursor cursor = null;

            try {
                // PDF highlights sort by page number, and the others by their float position in
                // the book.
                String query_highlights = fromRadaeePDF ?
                        String.format(
                                Locale.US,
                                "SELECT * FROM Highlight where FromRadaeePDF=1 AND BookCode=%d and highlight_deleted=0 ORDER BY PageIndex",
                                bookCode) :
                        String.format(
                                Locale.US,
                                "SELECT * FROM Highlight where FromRadaeePDF=0 AND BookCode=%d and highlight_deleted=0 ORDER BY PagePosition",
                                bookCode);

                cursor = db.rawQuery(query_highlights, null);

                while (cursor.moveToNext()) {
                    CustomHighlight highlight = new CustomHighlight();

                    highlight.colID = cursor.getInt(cursor.getColumnIndex("Code"));
                    highlight.bookCode = bookCode;
                    highlight.code = cursor.getInt(cursor.getColumnIndex("Code"));
                    highlight.chapterIndex = cursor.getInt(cursor.getColumnIndex("ChapterIndex"));
                    highlight.startIndex = cursor.getInt(cursor.getColumnIndex("StartIndex"));
                    highlight.startOffset = cursor.getInt(cursor.getColumnIndex("StartOffset"));
                    highlight.endIndex = cursor.getInt(cursor.getColumnIndex("EndIndex"));
                    highlight.endOffset = cursor.getInt(cursor.getColumnIndex("EndOffset"));
                    highlight.color = cursor.getInt(cursor.getColumnIndex("Color"));
                    highlight.text = cursor.getString(cursor.getColumnIndex("Text"));
                    highlight.note = cursor.getString(cursor.getColumnIndex("Note"));
                    highlight.isNote = cursor.getInt(cursor.getColumnIndex("IsNote")) != 0;
                    highlight.datetime = cursor.getString(cursor.getColumnIndex("CreatedDate"));
                    highlight.style = cursor.getInt(cursor.getColumnIndex("Style"));
                    highlight.pageIndex = cursor.getInt(cursor.getColumnIndex("PageIndex"));
                    highlight.posLeft = cursor.getFloat(cursor.getColumnIndex("PosLeft"));
                    highlight.posRight = cursor.getFloat(cursor.getColumnIndex("PosRight"));
                    highlight.posTop = cursor.getFloat(cursor.getColumnIndex("PosTop"));
                    highlight.posBottom = cursor.getFloat(cursor.getColumnIndex("PosBottom"));
                    highlight.dstLeft = cursor.getFloat(cursor.getColumnIndex("DstLeft"));
                    highlight.dstRight = cursor.getFloat(cursor.getColumnIndex("DstRight"));
                    highlight.dstTop = cursor.getFloat(cursor.getColumnIndex("DstTop"));
                    highlight.dstBottom = cursor.getFloat(cursor.getColumnIndex("DstBottom"));
                    highlight.fromRadaeePDF = cursor.getInt(cursor.getColumnIndex("FromRadaeePDF")) == 1;
                    highlight.pagePositionInBook = cursor.getFloat(cursor.getColumnIndex("PagePosition"));
                    highlight.quoteUrl = cursor.getString(cursor.getColumnIndex("highlight_quote_url"));

                    result.add(highlight);
                }

                result.size();
            } catch (Exception ex) {
                ex.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }

	/*
	 * Every method locks on the shared syncObject. This allows insertBulkHighlights and
	 * insertPagingInformation to call other locked methods while already holding the lock, because
	 * Java monitors are reentrant.
	 */
    // region BOOK HIGHLIGHTS

    /**
     * Returns the highlight code for the pdf highlight with the given information
     */
    public int getPdfHighlightCode(final CustomHighlight highlight) {
        // Matches book and page exactly, and PosTop and PosBottom within 0.001, so a highlight at
        // 0.25 matches a stored 0.2505. PosLeft and PosRight are not compared, and deleted rows
        // count too. Returns the first Code, or -1.
        int result = -1;

        synchronized (syncObject) {
            final SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = null;

            try {
                // Locale.US keeps %f output as a dot-decimal number, which SQLite needs in order
                // to parse it as a number.
                cursor = database.rawQuery("SELECT Code FROM Highlight WHERE "
                        + String.format(Locale.US, "%s=%d and %s=%d and ABS(%s-%f)<=0.001 and ABS(%s-%f)<=0.001",
                        "BookCode", highlight.bookCode, "PageIndex", highlight.pageIndex,
                        "PosTop", highlight.posTop, "PosBottom", highlight.posBottom), null);

                if (cursor.moveToFirst()) {
                    result = cursor.getInt(cursor.getColumnIndex("Code"));
                }
            } catch (final Exception e) {
                e.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {

                }
            }
        }

        return result;
    }

    /**
     * Returns the highlight code for the epub highlight with the given information
     */
    public int getEpubHighlightCode(final CustomHighlight highlight) {
        // Exact match on book, chapter, start index, end index, start offset and end offset.
        // Deleted rows count too. Returns the first Code, or -1.
        int result = -1;

        synchronized (syncObject) {
            final SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = null;

            try {
                cursor = database.rawQuery("SELECT Code FROM Highlight WHERE "
                                + String.format(Locale.US, "%s=%d and %s=%d and %s=%d and %s=%d and %s=%d and %s=%d",
                        "BookCode", highlight.bookCode, "ChapterIndex", highlight.chapterIndex, "StartIndex", highlight.startIndex, "EndIndex",
                        highlight.endIndex, "StartOffset", highlight.startOffset, "EndOffset", highlight.endOffset),
                        null);

                if (cursor.moveToFirst()) {
                    result = cursor.getInt(cursor.getColumnIndex("Code"));
                }
            } catch (final Exception e) {
                e.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {

                }
            }
        }

        return result;
    }

    /**
     * Marks the database entry for the highlight with the given code as deleted
     */
    public void markHighlightAsDeletedByCode(final int highlightCode) {
        // Soft delete: the listing queries hide the row, while fetchHighlightByCode and the code
        // lookups still see it.
        synchronized (syncObject) {
            final SQLiteDatabase database = getReadableDatabase();

            try {
                final ContentValues cv = new ContentValues();
                cv.put("highlight_deleted", 1);
                database.update("Highlight",
                        cv, String.format(Locale.US, "%s=%d", "Code", highlightCode), null);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Deletes the given highlight from the database
     */
    public void deleteHighlightByCode(final int highlightCode) {
        // Removes the row outright. insertBulkHighlights uses this for local highlights that have
        // no comment row in cached_data.
        synchronized (syncObject) {
            final SQLiteDatabase database = getReadableDatabase();

            try {
                database.execSQL(String.format(Locale.US, "DELETE FROM %s where %s=%d", "Highlight", "Code", highlightCode));
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Inserts a new highlight to the database
     */
    public int insertHighlight(final CustomHighlight highlight) {
        // Inserts every field that fetchAllHighlightsForBook reads back and returns the new Code.
        // Returns -1 when the insert fails or throws.
        synchronized (syncObject) {
            final SQLiteDatabase database = getReadableDatabase();

            try {
                final ContentValues cv = new ContentValues();
                cv.put("BookCode", highlight.bookCode);
                cv.put("ChapterIndex", highlight.chapterIndex);
                cv.put("StartIndex", highlight.startIndex);
                cv.put("StartOffset", highlight.startOffset);
                cv.put("EndIndex", highlight.endIndex);
                cv.put("EndOffset", highlight.endOffset);
                cv.put("Color", highlight.color);
                cv.put("Text", highlight.text);
                cv.put("Note", highlight.note);
                cv.put("IsNote", highlight.isNote ? 1 : 0);
                cv.put("CreatedDate", highlight.datetime);
                cv.put("Style", highlight.style);
                cv.put("PageIndex", highlight.pageIndex);
                cv.put("PosLeft", highlight.posLeft);
                cv.put("PosRight", highlight.posRight);
                cv.put("PosTop", highlight.posTop);
                cv.put("PosBottom", highlight.posBottom);
                cv.put("DstLeft", highlight.dstLeft);
                cv.put("DstRight", highlight.dstRight);
                cv.put("DstTop", highlight.dstTop);
                cv.put("DstBottom", highlight.dstBottom);
                // ContentValues stores the boolean as 1 or 0 in SQLite, which the readers compare
                // with 1.
                cv.put("FromRadaeePDF", highlight.fromRadaeePDF);
                cv.put("PagePosition", highlight.pagePositionInBook);
                cv.put("highlight_deleted", 0);
                cv.put("highlight_quote_url", highlight.quoteUrl);

                long id = database.insert("Highlight", null, cv);

                return (int) id;
            } catch (final Exception e) {
                e.getMessage();
            }
        }

        return -1;
    }

    /**
     * Updates the given highlight to the database
     */
    public int updateHighlight(final CustomHighlight highlight) {
        // Rewrites only text, note and quote URL on the rows that match by position: for PDFs, the
        // box within 0.001 on all four sides, otherwise the exact epub range. Returns the first
        // matching Code, or -1 when nothing matches. Every matching row is updated, not only the
        // one returned.
        synchronized (syncObject) {
            final SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = null;

            try {
                final ContentValues cv = new ContentValues();
                cv.put("Text", highlight.text);
                cv.put("Note", highlight.note);
                cv.put("highlight_quote_url", highlight.quoteUrl);

                String where;

                // The PDF match compares all four sides, stricter than getPdfHighlightCode, which
                // checks only top and bottom.
                if (highlight.fromRadaeePDF) {
                    where = String.format(Locale.US, "%s=%d and %s=%d and ABS(%s-%f)<=0.001 and ABS(%s-%f)<=0.001 and ABS(%s-%f)<=0.001 and ABS(%s-%f)<=0.001",
                            "BookCode", highlight.bookCode, "PageIndex", highlight.pageIndex, "PosLeft",
                            highlight.posLeft, "PosTop", highlight.posTop, "PosRight", highlight.posRight,
                            "PosBottom", highlight.posBottom);
                } else {
                    where = String.format(Locale.US, "%s=%d and %s=%d and %s=%d and %s=%d and %s=%d and %s=%d",
                            "BookCode", highlight.bookCode, "ChapterIndex", highlight.chapterIndex, "StartIndex",
                            highlight.startIndex, "EndIndex", highlight.endIndex, "StartOffset", highlight.startOffset,
                            "EndOffset", highlight.endOffset);
                }
                database.update("Highlight", cv, where, null);

                // The same WHERE text is reused so the lookup finds exactly the rows just updated.
                cursor = database.rawQuery("SELECT Code FROM Highlight WHERE " + where, null);

                if (cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndex("Code"));
                }
            } catch (final Exception e) {
                e.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {

                }
            }
        }

        return -1;
    }

    /**
     * Inserts given list of highlights to the database
     * And deletes the database entries for the highlights that no longer exists
     */
    public void insertBulkHighlights(final Activity context, final int bookCode, final Constants.BOOK_TYPE_GENERIC bookType, final BookHighlight[] highlights) {
        // Merges server highlights into the stored ones for a book. Local rows of the same kind
        // with no COMMENT_INSERT or COMMENT_UPDATE row in cached_data are deleted first. Each
        // server highlight that matches a remaining local one is then written through
        // updateHighlight, and the rest are inserted. Only the PDF and reflowable types compare,
        // so for fixed-layout books every server highlight is inserted.
        synchronized (syncObject) {
            getReadableDatabase();

            try {
                // The PDF flag picks which half of the table is merged, so PDF and epub highlights
                // of one book never affect each other here.
                final CustomHighlights localHighlights = fetchAllHighlightsForBook(bookCode, (Constants.BOOK_TYPE_GENERIC.PDF == bookType));

                // Iterating from the end lets remove(i) leave the indexes still to be visited
                // unchanged.
                for (int i = localHighlights.size() - 1; i >= 0; --i) {
                    final CustomHighlight highlight = localHighlights.get(i);

                    if (!isHighlightInCachedData(bookCode, highlight.colID)) {
                        deleteHighlightByCode(highlight.colID);
                        localHighlights.remove(i);
                    }
                }

                // Matching runs against the trimmed list, so only highlights that survived the
                // cached_data check can absorb a server entry.
                for (final BookHighlight h : highlights) {
                    boolean found = false;

                    for (final CustomHighlight ch : localHighlights) {
                        if (Constants.BOOK_TYPE_GENERIC.PDF == bookType && ch.matchesToPDFBookHighlight(h)) {
                            found = true;
                            break;
                        }
                        if (Constants.BOOK_TYPE_GENERIC.EPUB_REFLOWABLE == bookType && ch.matchesToEpubBookHighlight(h)) {
                            found = true;
                            break;
                        }
                    }

                    // The entry gets bookCode and the PDF flag before the found check, since
                    // updateHighlight uses both in its WHERE clause and insertHighlight stores
                    // them.
                    final CustomHighlight newEntry = h.toCustomHighlight();
                    newEntry.fromRadaeePDF = Constants.BOOK_TYPE_GENERIC.PDF == bookType;
                    newEntry.bookCode = bookCode;

                    if (found) {
                        updateHighlight(newEntry);
                    } else {
                        // New reflowable and fixed-layout highlights each get a fixed color that
                        // replaces the server's. PDF highlights keep the color toCustomHighlight
                        // gave them, and updated rows keep their stored color.
                        if (Constants.BOOK_TYPE_GENERIC.EPUB_REFLOWABLE == bookType) {
                            newEntry.color = 0xffeee68e;
                        } else if (Constants.BOOK_TYPE_GENERIC.EPUB_FIXED == bookType) {
                            newEntry.color = 0xffffff00;
                        }

                        insertHighlight(newEntry);
                    }
                }
            } catch (final Exception e) {
                e.getMessage();
            }
        }
    }
    // endregion BOOK HIGHLIGHTS

    // region PAGING INFORMATION

    /**
     * Removes the given paging information from the database
     */
    public void deletePagingInformation(final PagingInformation pagingInformation) {
        // Deletes rows matching the layout. Book, chapter, font, size, spacing, both gap ratios
        // and both flags must be equal, and width and height may differ by up to 5, so width 1080
        // also removes rows stored as 1075 to 1085. The %f values carry six decimals and are
        // compared exactly with the stored REAL.
        synchronized (syncObject) {
            final SQLiteDatabase database = getReadableDatabase();

            try {
                // The font name is the only text value and is placed inside quotes, so apostrophes
                // in it are doubled before formatting.
                final String query = "DELETE FROM %s WHERE %s=%d AND %s=%d AND %s='%s' AND %s=%d AND %s=%d AND ABS(%s-%d)<=%d AND ABS(%s-%d)<=%d AND %s=%f AND %s=%f AND %s=%d AND %s=%d";
                database.execSQL(String.format(Locale.US, query,
                        "Paging",
                        "BookCode", pagingInformation.bookCode,
                        "ChapterIndex", pagingInformation.chapterIndex,
                        // quotes are doubled so the font name stays inside the SQL string literal
                        "FontName", String.valueOf(pagingInformation.fontName).replace("'", "''"),
                        "FontSize", pagingInformation.fontSize,
                        "LineSpacing", pagingInformation.lineSpacing,
                        "Width", pagingInformation.width, 5,
                        "Height", pagingInformation.height, 5,
                        "HorizontalGapRatio", pagingInformation.horizontalGapRatio,
                        "VerticalGapRatio", pagingInformation.verticalGapRatio,
                        "IsPortrait", pagingInformation.isPortrait ? 1 : 0,
                        "IsDoublePagedForLandscape", pagingInformation.isDoublePagedForLandscape ? 1 : 0));
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * If there is a previous paging information for this chapter deletes it and adds the new one to the database
     */
    public void insertPagingInformation(final PagingInformation pagingInformation) {
        // Replaces the stored row for the same chapter and layout. It fetches one match, deletes
        // rows using that match's values, then inserts the new page count. Because the delete
        // takes the found row's width and height, it reaches rows within 5 of that row rather than
        // of the new one.
        synchronized (syncObject) {
            final PagingInformation pI;

            // fetchPagingInformation and deletePagingInformation lock the same monitor again,
            // which the reentrant lock allows, so the lookup, delete and insert run without
            // another thread in between.
            if ((pI = fetchPagingInformation(pagingInformation)) != null) {
                deletePagingInformation(pI);
            }

            final SQLiteDatabase database = getReadableDatabase();

            try {
                final ContentValues cv = new ContentValues();
                cv.put("BookCode", pagingInformation.bookCode);
                cv.put("ChapterIndex", pagingInformation.chapterIndex);
                cv.put("NumberOfPagesInChapter", pagingInformation.numberOfPagesInChapter);
                cv.put("FontName", pagingInformation.fontName);
                cv.put("FontSize", pagingInformation.fontSize);
                cv.put("LineSpacing", pagingInformation.lineSpacing);
                cv.put("Width", pagingInformation.width);
                cv.put("Height", pagingInformation.height);
                cv.put("VerticalGapRatio", pagingInformation.verticalGapRatio);
                cv.put("HorizontalGapRatio", pagingInformation.horizontalGapRatio);
                cv.put("IsPortrait", pagingInformation.isPortrait ? 1 : 0);
                cv.put("IsDoublePagedForLandscape", pagingInformation.isDoublePagedForLandscape ? 1 : 0);

                database.insert("Paging", null, cv);
            } catch (final Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Fetches the paging information of the given chapter
     */
    public PagingInformation fetchPagingInformation(final PagingInformation pagingInformation) {
        // Returns the first row matching the layout with the same tolerances as
        // deletePagingInformation. Returns null when nothing matches or the query fails.
        synchronized (syncObject) {
            final SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = null;
            PagingInformation pI;

            try {
                final String query = "SELECT * FROM %s WHERE %s=%d AND %s=%d AND %s='%s' AND %s=%d AND %s=%d AND ABS(%s-%d)<=%d AND ABS(%s-%d)<=%d AND %s=%f AND %s=%f AND %s=%d AND %s=%d";
                cursor = database.rawQuery(String.format(Locale.US, query,
                        "Paging",
                        "BookCode", pagingInformation.bookCode,
                        "ChapterIndex", pagingInformation.chapterIndex,
                        // quotes are doubled so the font name stays inside the SQL string literal
                        "FontName", String.valueOf(pagingInformation.fontName).replace("'", "''"),
                        "FontSize", pagingInformation.fontSize,
                        "LineSpacing", pagingInformation.lineSpacing,
                        "Width", pagingInformation.width, 5,
                        "Height", pagingInformation.height, 5,
                        "HorizontalGapRatio", pagingInformation.horizontalGapRatio,
                        "VerticalGapRatio", pagingInformation.verticalGapRatio,
                        "IsPortrait", pagingInformation.isPortrait ? 1 : 0,
                        "IsDoublePagedForLandscape", pagingInformation.isDoublePagedForLandscape ? 1 : 0), null);

                // The early return in the else branch still runs finally, so the cursor is closed
                // on the empty path as well.
                if (cursor.moveToFirst()) {
                    pI = new PagingInformation();
                    pI.bookCode = cursor.getInt(cursor.getColumnIndex("BookCode"));
                    pI.code = cursor.getInt(cursor.getColumnIndex("Code"));
                    pI.chapterIndex = cursor.getInt(cursor.getColumnIndex("ChapterIndex"));
                    pI.numberOfPagesInChapter = cursor.getInt(cursor.getColumnIndex("NumberOfPagesInChapter"));
                    pI.fontName = cursor.getString(cursor.getColumnIndex("FontName"));
                    pI.fontSize = cursor.getInt(cursor.getColumnIndex("FontSize"));
                    pI.lineSpacing = cursor.getInt(cursor.getColumnIndex("LineSpacing"));
                    pI.width = cursor.getInt(cursor.getColumnIndex("Width"));
                    pI.height = cursor.getInt(cursor.getColumnIndex("Height"));
                    pI.verticalGapRatio = cursor.getDouble(cursor.getColumnIndex("VerticalGapRatio"));
                    pI.horizontalGapRatio = cursor.getDouble(cursor.getColumnIndex("HorizontalGapRatio"));
                    pI.isPortrait = cursor.getInt(cursor.getColumnIndex("IsPortrait")) != 0;
                    pI.isDoublePagedForLandscape = cursor.getInt(cursor.getColumnIndex("IsDoublePagedForLandscape")) != 0;
                } else
                    return null;
            } catch (final Exception e) {
                e.getMessage();
                pI = null;
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {

                }
            }

            return pI;
        }
    }
    // endregion

	/*
	 * SQLite helper holding per-book paging layouts, cached reading data awaiting sync, chapter
	 * weights, and virtual bookshelves with their book links.
	 */
    // PAGING
    public ArrayList<PagingInformation> fetchPagingInformations(
            PagingInformation aPagingInformation) {
        // Returns every stored chapter of one layout, ordered by chapter. Width and height may
        // differ by up to 2 here rather than 5, gap ratios are not compared, and the font name is
        // bound as an argument. Any failure returns null.
        try {
            ArrayList<PagingInformation> anInformations = new ArrayList<PagingInformation>();

            String aQuery = String
                    .format(Locale.US,
                            "SELECT * FROM Paging WHERE BookCode=%d AND  FontName=? AND FontSize=%d AND LineSpacing=%d AND ABS(Width-%d)<=2 AND ABS(Height-%d)<=2 AND IsPortrait=%d AND IsDoublePagedForLandscape=%d Order By ChapterIndex",
                            aPagingInformation.bookCode,
                            aPagingInformation.fontSize,
                            aPagingInformation.lineSpacing,
                            aPagingInformation.width,
                            aPagingInformation.height,
                            aPagingInformation.isPortrait ? 1 : 0,
                            aPagingInformation.isDoublePagedForLandscape ? 1 : 0);
            Cursor aCursor = this.getReadableDatabase().rawQuery(aQuery,
                    new String[] { String.valueOf(aPagingInformation.fontName) });
            while (aCursor.moveToNext()) {
                PagingInformation anInformation = new PagingInformation();

                // Columns are read by position 0 to 12, which follows the Paging column order in
                // onCreate: BookCode, Code, ChapterIndex, NumberOfPagesInChapter, FontName and so
                // on. Reordering that CREATE statement would break these reads.
                anInformation.bookCode = aCursor.getInt(0);
                anInformation.code = aCursor.getInt(1);
                anInformation.chapterIndex = aCursor.getInt(2);
                anInformation.numberOfPagesInChapter = aCursor.getInt(3);

                anInformation.fontName = aCursor.getString(4);
                anInformation.fontSize = aCursor.getInt(5);
                anInformation.lineSpacing = aCursor.getInt(6);
                anInformation.width = aCursor.getInt(7);
                anInformation.height = aCursor.getInt(8);
                anInformation.verticalGapRatio = aCursor.getDouble(9);
                anInformation.horizontalGapRatio = aCursor.getDouble(10);
                anInformation.isPortrait = aCursor.getInt(11) != 0;
                anInformation.isDoublePagedForLandscape = aCursor.getInt(12) != 0;
                anInformations.add(anInformation);
            }
            aCursor.close();
            return anInformations;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Returns the book's chapter 0 rows, one for each stored layout, read by position as in the
     * method above. Errors reach the caller.
     */
    public ArrayList<PagingInformation> fetchPagingInformations(int aBookCode) {
        ArrayList<PagingInformation> anInformations = new ArrayList<PagingInformation>();

        String aQuery = String.format(Locale.US,
                "SELECT * FROM Paging WHERE BookCode=%d AND ChapterIndex=0",
                aBookCode);
        Cursor aCursor = this.getReadableDatabase().rawQuery(aQuery, null);
        while (aCursor.moveToNext()) {
            PagingInformation anInformation = new PagingInformation();

            anInformation.bookCode = aCursor.getInt(0);
            anInformation.code = aCursor.getInt(1);
            anInformation.chapterIndex = aCursor.getInt(2);
            anInformation.numberOfPagesInChapter = aCursor.getInt(3);

            anInformation.fontName = aCursor.getString(4);
            anInformation.fontSize = aCursor.getInt(5);
            anInformation.lineSpacing = aCursor.getInt(6);
            anInformation.width = aCursor.getInt(7);
            anInformation.height = aCursor.getInt(8);
            anInformation.verticalGapRatio = aCursor.getDouble(9);
            anInformation.horizontalGapRatio = aCursor.getDouble(10);
            anInformation.isPortrait = aCursor.getInt(11) != 0;
            anInformation.isDoublePagedForLandscape = aCursor.getInt(12) != 0;
            anInformations.add(anInformation);
        }
        aCursor.close();
        return anInformations;
    }

    // Returns the first stored layout of the book whose number of chapters matches
    public ArrayList<PagingInformation> fetchPagingInformationsForScan(
            int aBookCode, int aLastChapterIndex) {
        // The count of chapter rows must equal aLastChapterIndex exactly; 12 stored chapters match
        // 12 and nothing else. The first layout that fits is returned whole, and null means no
        // stored layout covers that many chapters.
        ArrayList<PagingInformation> anInformations = this
                .fetchPagingInformations(aBookCode);
        for (int i = 0; i < anInformations.size(); ++i) {
            ArrayList<PagingInformation> anInformations2 = this
                    .fetchPagingInformations(anInformations.get(i));
            if (anInformations2.size() == aLastChapterIndex) {
                return anInformations2;
            }
        }
        return null;
    }

    // READ DATA / Bookmark sync

    public void insertCachedData(CachedDataTable cachedDataTable) {
        // 데이터 저장
        synchronized (syncObject) {
            // For read-time rows, the book's earlier read-time row is deleted first, so at most
            // one exists per book, and a readTime of 0 or less leaves none. Every other mode is
            // appended, so the same item can be recorded more than once.
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            ContentValues aContentValues = null;
            try {
                if (Constants.MethodMode.READTIME_INSERT == cachedDataTable.mode) { // READING
                                                                                    // TIME
                                                                                    // 데이터
                    aContentValues = new ContentValues();
                    // The delete is keyed by book number and the read-time mode code, so other
                    // kinds of rows for the same book stay.
                    aSQLiteDatabase.delete(
                            "cached_data",
                            String.format(
                                    Locale.US,
                                    "cached_data_booknumber=%d AND cached_data_mode=%d",
                                    cachedDataTable.bookNumber,
                                    Constants.MethodMode.READTIME_INSERT.code),
                            null);
                    if (cachedDataTable.readTime <= 0) // 뭔가 잘못됬을때는 리드타임데이터 삭제
                        return;
                }

                aContentValues = new ContentValues();
                aContentValues.put(
                        "cached_data_mode",
                        cachedDataTable.mode.code);
                aContentValues.put("cached_data_booknumber",
                        cachedDataTable.bookNumber);
                aContentValues.put("cached_data_item_colid",
                        cachedDataTable.itemColID);
                aContentValues.put("cached_data_readtime",
                        cachedDataTable.readTime);
                aSQLiteDatabase.insert("cached_data", null,
                        aContentValues);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Removes one row by its _id, taken from the object that getAllCachedData returned.
     */
    public void deleteCachedData(CachedDataTable cachedDataTable) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            try {
                aSQLiteDatabase.delete("cached_data",
                        String.format(Locale.US, "_id=%d",
                                cachedDataTable.colID), null);
            } catch (Exception e) {
                e.getMessage();
            }
        }

    }

    /**
     * Returns every row in table order, with the mode mapped back through MethodMode.fromCode.
     * Returns the rows read so far if reading fails.
     */
    public List<CachedDataTable> getAllCachedData() {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            Cursor aCursor = null;
            List<CachedDataTable> listCachedDataTable = new ArrayList<CachedDataTable>();
            try {
                aCursor = aSQLiteDatabase.query(
                        "cached_data", null, null, null,
                        null, null, null);

                while (aCursor.moveToNext()) {
                    CachedDataTable cachedDataTable = new CachedDataTable();
                    cachedDataTable.colID = aCursor.getInt(aCursor.getColumnIndex("_id"));
                    cachedDataTable.mode = Constants.MethodMode.fromCode(aCursor.getInt(aCursor.getColumnIndex("cached_data_mode")));
                    cachedDataTable.bookNumber = aCursor.getInt(aCursor.getColumnIndex("cached_data_booknumber"));
                    cachedDataTable.itemColID = aCursor.getInt(aCursor.getColumnIndex("cached_data_item_colid"));
                    cachedDataTable.readTime = aCursor.getInt(aCursor.getColumnIndex("cached_data_readtime"));

                    listCachedDataTable.add(cachedDataTable);
                }

                int aSize = listCachedDataTable.size();
                aSize = 0;
            } catch (Exception e) {
                e.getMessage();
            } finally {
                try {
                    aCursor.close();
                } catch (Exception ee) {
                }
            }
            return listCachedDataTable;
        }
    }

    /**
     * Returns the book's read-time value, or 0 when it has none. Only the first row is read, which
     * is enough because insertCachedData keeps at most one such row.
     */
    public int getCachedReadTime(int aBookNumber) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            int rtn = 0;
            Cursor aCursor = aSQLiteDatabase
                    .query("cached_data",
                            null,
                            "cached_data_booknumber = ? AND cached_data_mode = ?",
                            new String[] {
                                    String.valueOf(aBookNumber),
                                    String.valueOf(Constants.MethodMode.READTIME_INSERT.code) },
                            null, null, null);
            if (aCursor.moveToFirst())
                rtn = aCursor.getInt(aCursor.getColumnIndex("cached_data_readtime"));
            aCursor.close();
            return rtn;
        }
    }

    /**
     * Wraps the value as a READTIME_INSERT row with item id -1, replacing the book's previous one.
     * A value of 0 or less only clears it.
     */
    public void updateCachedReadTime(int aBookNumber, int aReadTime) {
        CachedDataTable cachedDataTable = new CachedDataTable(
                Constants.MethodMode.READTIME_INSERT, aBookNumber,
                -1, aReadTime);
        this.insertCachedData(cachedDataTable);
    }

    /**
     * True when a COMMENT_INSERT or COMMENT_UPDATE row exists for that book and highlight Code.
     * insertBulkHighlights keeps only local highlights for which this holds, and returns false on
     * error.
     */
    public boolean isHighlightInCachedData(int aBookNumber, int anItemColId) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            Cursor aCursor = null;
            try {
                aCursor = aSQLiteDatabase.query(
                        "cached_data",
                        null,
                        String.format(
                                Locale.US,
                                "%s=%d AND %s=%d AND (%s=%d OR %s=%d)",
                                "cached_data_booknumber",
                                aBookNumber,
                                "cached_data_item_colid",
                                anItemColId,
                                "cached_data_mode",
                                Constants.MethodMode.COMMENT_INSERT.code,
                                "cached_data_mode",
                                Constants.MethodMode.COMMENT_UPDATE.code), null, null,
                        null, null);
                return aCursor.moveToNext();
            } catch (Exception e) {
                e.getMessage();
            } finally {
                try {
                    aCursor.close();
                } catch (Exception ee) {
                }
            }
            return false;
        }
    }

    /**
     * True when a BOOKMARK_INSERT row exists for that book and bookmark Code. insertBulkBookmarks
     * deletes local bookmarks for which this is false.
     */
    public boolean isBookmarkInCachedData(int aBookNumber, int aColID) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            Cursor aCursor = null;
            try {
                aCursor = aSQLiteDatabase.query(
                        "cached_data", null, String.format(
                                Locale.US,
                                "%s=%d AND %s=%d AND %s=%d",
                                "cached_data_booknumber",
                                aBookNumber,
                                "cached_data_item_colid",
                                aColID,
                                "cached_data_mode",
                                Constants.MethodMode.BOOKMARK_INSERT.code), null,
                        null, null, null);
                return aCursor.moveToNext();
            } catch (Exception e) {
                e.getMessage();
            } finally {
                try {
                    aCursor.close();
                } catch (Exception ee) {
                }
            }
            return false;
        }
    }

    /**
     * Replaces the weights of a book. It deletes the old rows, then inserts one row per array slot
     * with the slot as ChapterIndex, so {3, 5} gives chapter 0 weight 3 and chapter 1 weight 5.
     */
    public void insertChapterWeightsForBook(int aBookId, int[] chapterWeights) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            ContentValues aContentValues = null;

            try {
                // The delete runs before the null check, so a null array clears the weights and
                // stores nothing new.
                aSQLiteDatabase.delete("ChapterWeightsTable",
                        "BookCode = "
                                + String.valueOf(aBookId), null);

                if(chapterWeights!=null) {
                    for (int i = 0; i < chapterWeights.length; i++) {
                        int weight = chapterWeights[i];
                        aContentValues = new ContentValues();
                        aContentValues.put(
                                "BookCode",
                                aBookId);
                        aContentValues.put(
                                "ChapterIndex", i);
                        aContentValues.put(
                                "ChapterWeight",
                                weight);
                        aSQLiteDatabase.insert(
                                "ChapterWeightsTable", null,
                                aContentValues);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Returns the weights in chapter order, or null when the book has none or the query fails.
     */
    public int[] getChapterWeightsForBook(int aBookId) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            Cursor aCursor = null;
            int[] result = null;
            try {
                String query = "select * from ChapterWeightsTable where BookCode=" + aBookId
                        + " order by ChapterIndex";
                aCursor = aSQLiteDatabase.rawQuery(query, null);
                // The array is sized from getCount, and rows fill it in ChapterIndex order, so
                // slot i holds chapter i as long as the stored indexes run without gaps from 0.
                if (aCursor.getCount() > 0) {
                    result = new int[aCursor.getCount()];
                    int i = 0;
                    while (aCursor.moveToNext()) {
                        result[i++] = aCursor
                                .getInt(aCursor
                                        .getColumnIndex("ChapterWeight"));
                    }
                }

            } catch (Exception e) {
                e.getMessage();
            } finally {
                try {
                    aCursor.close();
                } catch (Exception ee) {
                }
            }
            return result;
        }
    }

    /**
     * Returns every shelf, soft-deleted ones included, sorted by name, then remote id, then _id.
     */
    public List<VirtualBookshelfEntity> fetchBookshelves() {
        return fetchBookshelves(null);
    }

    /**
     * A non-null list limits the result to those _id values, and an empty list gives no rows. The
     * shelf's remote id is left unset when the column is NULL.
     */
    private List<VirtualBookshelfEntity> fetchBookshelves(List<Integer> idList) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            List<VirtualBookshelfEntity> entities = new ArrayList<VirtualBookshelfEntity>();

            String selection = null;
            if (idList != null) {
                // The ids are joined straight into the SQL, which works because they are Integers.
                selection = "_id IN (" + TextUtils.join(", ", idList) + ")";
            }

            Cursor cursor = aSQLiteDatabase.query("bookshelves", new String[] {
                    "_id",
                    "remote_id",
                    "name",
                    "updated_at",
                    "deleted_at"
                    }, selection, null, null, null, "name, remote_id, _id");

            try {
                while (cursor.moveToNext()) {
                    VirtualBookshelfEntity shelf = new VirtualBookshelfEntity();

                    shelf.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    shelf.setName(cursor.getString(cursor.getColumnIndex("name")));
                    shelf.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
                    shelf.setDeletedAt(cursor.getString(cursor.getColumnIndex("deleted_at")));

                    int remoteIdIndex = cursor.getColumnIndex("remote_id");
                    if(!cursor.isNull(remoteIdIndex)) {
                        Integer remoteId = cursor.getInt(remoteIdIndex);
                        shelf.setRemoteId(remoteId);
                    }
                    entities.add(shelf);
                }
            } finally {
                cursor.close();
            }
            return entities;
        }
    }

    /**
     * Brings local shelves in line with the server list. A shelf found by remote id is renamed and
     * restamped only when its stored updated_at sorts before the server's, and an unknown remote
     * id is created locally. Every shelf with a remote id not in the list is then deleted, while
     * local-only shelves stay.
     */
    public void syncBookshelves(List<VirtualBookshelfEntity> remoteShelvesList) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getWritableDatabase();

            // Add or update records
            List<Integer> remoteShelfIds = new ArrayList<>();

            for (VirtualBookshelfEntity remoteShelf : remoteShelvesList) {
                remoteShelfIds.add(remoteShelf.getRemoteId());
                Cursor cursor = aSQLiteDatabase
                        .query("bookshelves", new String[]{"updated_at"},
                               "remote_id=?",
                               new String[]{remoteShelf.getRemoteId().toString()},
                               null, null, null);
                String updatedAt = null;
                try {
                    if (cursor.moveToNext()) {
                        updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
                    }
                } finally {
                    cursor.close();
                }
                if (updatedAt != null) {
                    // Compared as text, which follows time order while both sides share one
                    // fixed-width format. An equal or later local stamp leaves the row untouched.
                    if (updatedAt.compareTo(remoteShelf.getUpdatedAt()) < 0) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("name", remoteShelf.getName());
                        contentValues.put("updated_at", remoteShelf.getUpdatedAt());

                        aSQLiteDatabase.update(
                                "bookshelves",
                                contentValues,
                                "remote_id=?",
                                new String[]{remoteShelf.getRemoteId().toString()});
                    }
                } else {
                    // createBookshelf takes syncObject again, which the reentrant monitor allows,
                    // and stores the new local _id in the entity.
                    createBookshelf(remoteShelf);
                }
            }

            // Delete non-existent entities
            String selection = "remote_id IS NOT NULL" +
                    " AND remote_id NOT IN (" + TextUtils.join(", ", remoteShelfIds) + ")";
            // With an empty server list the NOT IN list is empty, which SQLite accepts as matching
            // every value, so every shelf that has a remote id is removed. bookshelf_books links
            // to removed shelves are not deleted here.
            aSQLiteDatabase
                    .delete("bookshelves", selection, null);
        }
    }

    /**
     * Inserts the shelf and stores the new row id in the entity, which is -1 if the insert fails.
     * A shelf without updated_at is stamped with the current UTC time.
     */
    public void createBookshelf(VirtualBookshelfEntity shelf) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", shelf.getName());
            // Filling updated_at here means syncBookshelves always has a value to compare with.
            contentValues.put("updated_at", shelf.getUpdatedAt()!=null?shelf.getUpdatedAt():currentUTCTimestamp());
            if (shelf.getRemoteId() != null) {
                contentValues.put("remote_id", shelf.getRemoteId());
            }
            long id = aSQLiteDatabase.insert("bookshelves", null, contentValues);
            shelf.setId((int) id);
        }
    }

    /**
     * Updates by local _id. A shelf without a remote id keeps whatever remote id is stored, and
     * one without updated_at is stamped with the current time.
     */
    public void updateBookshelf(VirtualBookshelfEntity shelf) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", shelf.getName());
            contentValues.put("updated_at", shelf.getUpdatedAt()!=null?shelf.getUpdatedAt():currentUTCTimestamp());
            if (shelf.getRemoteId() != null) {
                contentValues.put("remote_id", shelf.getRemoteId());
            }
            aSQLiteDatabase.update(
                    "bookshelves",
                    contentValues,
                    "_id=?",
                    new String[] { shelf.getId().toString() });
        }
    }

    /**
     * Only sets deleted_at to now. The row and its links stay, and fetchBookshelves still returns
     * it.
     */
    public void softDeleteBookshelf(VirtualBookshelfEntity shelf) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("deleted_at", currentUTCTimestamp());
            aSQLiteDatabase.update(
                    "bookshelves",
                    contentValues,
                    "_id=?",
                    new String[] { shelf.getId().toString() });
        }
    }

    /**
     * Removes the row by _id. bookshelf_books links pointing at it are not removed here.
     */
    public void deleteBookshelf(VirtualBookshelfEntity shelf) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getWritableDatabase();
            aSQLiteDatabase
                    .delete(
                            "bookshelves",
                            "_id=?",
                            new String[] { shelf.getId().toString() });
        }
    }

    /**
     * Makes a book's shelf links match the shelves on the entity, keyed by its copy id. Existing
     * links are kept, absent ones are inserted, and every other link of the book is removed at the
     * end. When nothing is left over, the IN list is empty and the final delete matches no row.
     */
    public void replaceBookBookshelves(BookshelfEntity book) {
        int bookCode = book.getBookCopyID();
        // Links use the copy id as book_id, so books without a positive copy id are skipped before
        // the lock is taken.
        if (bookCode <= 0) { return; }

        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getWritableDatabase();
            VirtualBookshelfEntity[] newShelves = book.getVirtualBookshelves();

            List<Integer> oldShelfIds = new ArrayList<>();
            SparseArray<VirtualBookshelfEntity> existingShelves = new SparseArray<>();

            Cursor cursor = aSQLiteDatabase.query(
                    "bookshelf_books",
                    new String[]{"bookshelf_id"},
                    "book_id=?",
                    new String[]{String.valueOf(bookCode)},
                    null, null, null);
            try {
                while (cursor.moveToNext()) {
                    oldShelfIds.add(cursor.getInt(cursor.getColumnIndex("bookshelf_id")));
                }
            } finally {
                cursor.close();
            }

            // Builds a map from remote id to local shelf, so each incoming shelf can find its
            // local row and _id.
            for (VirtualBookshelfEntity shelf : fetchBookshelves()) {
                // Shelves created locally have no remote id yet
                if (shelf.getRemoteId() != null) {
                    existingShelves.put(shelf.getRemoteId(), shelf);
                }
            }

            for (VirtualBookshelfEntity newShelf: newShelves) {
                // An unknown server shelf is inserted first so it has a local _id for the link. A
                // known one is replaced by the local entity so its _id is used.
                VirtualBookshelfEntity existingShelf = existingShelves.get(newShelf.getRemoteId());
                if (existingShelf == null) {
                    createBookshelf(newShelf);
                } else {
                    newShelf = existingShelf;
                }

                int newShelfId = newShelf.getId();
                // The cast selects List.remove(Object), which removes the value; remove(int) would
                // remove by position. A true result means the link already existed, and taking it
                // off the list keeps it from the final delete.
                boolean bookInExistingShelf = oldShelfIds.remove((Integer)newShelfId);
                if (!bookInExistingShelf) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("book_id", bookCode);
                    contentValues.put("bookshelf_id", newShelfId);

                    aSQLiteDatabase
                            .insert("bookshelf_books", null, contentValues);
                }
            }

            // Left over from oldShelfIds list
            aSQLiteDatabase
                    .delete(
                            "bookshelf_books",
                            "book_id=? AND bookshelf_id IN (" + TextUtils.join(", ", oldShelfIds) + ")",
                            new String[]{String.valueOf(bookCode)});
        }
    }

    /**
     * bookId is matched against bookshelf_books.book_id, which replaceBookBookshelves fills with
     * the copy id. Returns those shelves in fetchBookshelves order, or an empty list when the book
     * has no links.
     */
    public List<VirtualBookshelfEntity> fetchBookshelvesByBook(int bookId) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            List<VirtualBookshelfEntity> shelves;
            List<Integer> shelfIds = new ArrayList<>();

            Cursor cursor = aSQLiteDatabase.query(
                    "bookshelf_books", new String[]{"bookshelf_id"},
                    "book_id=?", new String[]{String.valueOf(bookId)}, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    shelfIds.add(cursor.getInt(cursor.getColumnIndex("bookshelf_id")));
                }
            } finally {
                cursor.close();
            }

            shelves = fetchBookshelves(shelfIds);
            return shelves;
        }
    }


    /**
     * Formats the current time in UTC with the fixed-width pattern yyyy-MM-dd'T'HH:mm:ss'Z', so
     * two stamps made here compare correctly as strings. A new SimpleDateFormat is built on each
     * call, so no formatter instance is shared between threads.
     */
    public String currentUTCTimestamp() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(tz);
        String nowAsISO = df.format(new Date());
        return nowAsISO;
    }

}
