/*
 * Routes an incoming book to the right reader activity and finishes when that reader returns. An
 * ACTION_VIEW intent is treated as an outside file. PDF and EPUB files are copied from a file
 * path, or streamed from a content URI, into the shared local book folder and launched as local
 * books. Any other MIME type goes to the upload flow, which waits on bus events when the DB helper
 * or upload handler is not ready yet. Any other intent must carry a serialized bookshelf entity,
 * which is opened as an EPUB or PDF from the user's book folder. The bookType field set while
 * routing decides which reader opens and, in onActivityResult, where the user goes next.
 */
package com.valnotra.android.reader.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.BuildConfig;
import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.book.epub.SkySetting;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.ActivityPauseEvent;
import com.valnotra.android.reader.bus.events.DBHelperInitializedEvent;
import com.valnotra.android.reader.bus.events.UploadBookRequestEvent;
import com.valnotra.android.reader.bus.events.requests.BookUploadHandlerReadyEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.fragments.core.BookshelfFragment;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntityReadingPosition;
import com.valnotra.android.reader.network.BookUploadHandler;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$14;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraFileUtils;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.crashlytics.android.Crashlytics;
import com.skytree.epub.BookInformation;

import org.androidannotations.annotations.sharedpreferences.Pref;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

public class PreReaderActivity extends Activity
{
	private static final String TAG = PreReaderActivity.class.getSimpleName();

	/**
	 * Runs the one-second delayed posts of upload requests; it is created with the activity, so
	 * its runnables run on the main looper.
	 */
	protected Handler mHandler = new Handler();

	/**
	 * Taken from the singleton in onCreate and possibly still null there, in which case the
	 * DB-initialized listener assigns it before uploadBookFromStorage uses it.
	 */
	protected ValnoTraDBHelper dbHelper;

	/*
	 * used when import book from files (if the system is importing or updating data).
	 */
	private String mBookToOpenFilePath = null;
	/**
	 * Upload request built while BookUploadHandler was not ready; the handler-ready listener posts
	 * a copy of it after a second and then clears it, so it is sent at most once.
	 */
	private UploadBookRequestEvent.Request mDelayedRequest = null;

	/**
	 * Guards init so the listeners are registered and the intent is handled only once, although
	 * both onCreate and onResume call init.
	 */
	private boolean initialized = false;
	/**
	 * Set when the VIEW URI has the content scheme; the PDF and EPUB branches then read the data
	 * through the content resolver instead of copying from a file path.
	 */
	private boolean emailAttachment = false;
	/**
	 * Kept from onCreate; onResume calls init only when this is null.
	 */
	private Bundle savedInstanceState = null;
	private String userID;

	/**
	 * Held as fields so onDestroy can unregister the same instances that init registered.
	 */
	private Object onUploadBookResponseListener;
	private Object onUploadBookHandlerReadyListener;
	private Object onDBHelperInitializedListener;
	/**
	 * Set by each routing branch and read by the upload response listener (which reacts only to
	 * OTHER), the launch methods and isLocalBook; for bookshelf EPUBs it stays null until openEpub
	 * has read the book information.
	 */
	private Constants.BOOK_TYPE bookType;
	/**
	 * Title from the EPUB metadata, or the file name when the metadata title is empty; passed to
	 * the local EPUB readers as booktitle.
	 */
	private String bookTitle;
	/**
	 * Shown while a file is copied, opened or uploaded; dismissWaitDialog and showNotification
	 * dismiss and clear it, while uploadSuccess only dismisses it.
	 */
	private ExtendedWaitDialogWrapper waitDialog;

	/**
	 * Injected by AndroidAnnotations; its two access-token entries decide whether an upload may
	 * start and where the user goes after a local book is closed.
	 */
	@Pref
	public ValnotraPrefs_ prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Passes null rather than the saved state to the framework, so the saved bundle is used
		// only by the onResume check.
		super.onCreate(null);

		setContentView(R.layout.activity_prereader);

		this.savedInstanceState = savedInstanceState;

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Read once here; the book folder lookups, the upload request and the imported-book check
		// all use this value.
		userID = Preferences.getInstance(this).getCurrentUserId();

		dbHelper = ValnoTraDBHelper.getInstance();

		// Runs init right away, so the later call from onResume returns at once through the
		// initialized flag.
		this.init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (savedInstanceState == null) {
			this.init();
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Announces the pause on the bus with this activity as the payload, for any subscriber.
		BusProvider.getInstance().post(new ActivityPauseEvent(this));

	}

	protected void init()
	{
		if (initialized)
		{
			return;
		}

		initialized = true;

		ValnotraUtils.initSettings(this);

		// Reacts only to responses whose sender is MainReaderActivity, the sender that
		// uploadBookFromStorage puts in its requests, and only while the current file was routed
		// as OTHER. A non-null entity counts as a new import; a null entity toasts a failure and
		// finishes.
		onUploadBookResponseListener = new Object()
		{
			@Subscribe
			public void onUploadBookResponse(UploadBookRequestEvent.Response response)
			{
				if (MainReaderActivity.class != response.sender)
					return;

				if (BuildConfig.DEBUG)
					Log.d(TAG, "onUploadBookResponse: ");
				if (response.entity != null)
				{
					if (Constants.BOOK_TYPE.OTHER == bookType)
					{
						uploadSuccess(true);
					}
				}
				else if (Constants.BOOK_TYPE.OTHER == bookType)
				{
					showNotification("Failed to upload the file.");
					postFinishActivity();
				}
			}
		};
		BusProvider.getInstance().register(onUploadBookResponseListener);

		// When the upload handler becomes ready, a request parked by uploadBookFromStorage is
		// posted as a new Request copy after one second. The second null check inside run covers a
		// request that was already sent and cleared in the meantime.
		onUploadBookHandlerReadyListener = new Object()
		{
			@Subscribe
			public void onUploadBookHandlerReady(BookUploadHandlerReadyEvent event)
			{
				if (BuildConfig.DEBUG)
					Log.d(TAG, "onUploadBookHandlerReady: ");

				if (mDelayedRequest != null)
				{
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (mDelayedRequest != null)
							{
								if (BuildConfig.DEBUG)
									Log.d(TAG, "posted delayed request for " + mDelayedRequest);
								BusProvider.getInstance().post(new UploadBookRequestEvent.Request(mDelayedRequest));
								mDelayedRequest = null;
							}
						}
					}, 1 * 1000);
				}
			}
		};
		BusProvider.getInstance().register(onUploadBookHandlerReadyListener);

		// Covers the case where initFileUpload found no DB helper. The parked path is copied and
		// cleared before the upload starts, so a repeated event does not upload the same file
		// again.
		onDBHelperInitializedListener = new Object()
		{
			@Subscribe
			public void onDBHelperInitialized(DBHelperInitializedEvent event)
			{
				if (mBookToOpenFilePath != null)
				{
					if (BuildConfig.DEBUG)
						Log.d(TAG, "got DBHelperInitializedEvent, uploading book: " + mBookToOpenFilePath);

					String filePath = ValnotraUtils.getStringClone(mBookToOpenFilePath);
					mBookToOpenFilePath = null;

					// the helper was not ready in onCreate, take the initialized one
					if (dbHelper == null)
						dbHelper = ValnoTraDBHelper.getInstance();

					uploadBookFromStorage(filePath);
				}
			}
		};
		BusProvider.getInstance().register(onDBHelperInitializedListener);

		// Works on a copy of the launch intent.
		Intent intent = new Intent(this.getIntent());

		// handle opening by a selected file
		if (Intent.ACTION_VIEW.equals(intent.getAction()))
		{
			Uri uri = intent.getData();
			File file = null;

			// Without data there is nothing to open, so the case is logged and init returns with
			// no reader started.
			if (uri == null)
			{
				ValnotraUtils.logAnswersMessage("URI is NULL");

				return;
			}

			// Content URIs are not resolved to a file; file stays null, and the PDF and EPUB
			// branches take the emailAttachment route through the content resolver.
			if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
			{
				emailAttachment = true;
				String filename = ValnotraUtils.getContentName(this.getContentResolver(), uri);

				if (BuildConfig.DEBUG)
					Log.d(TAG, "received attach file from email: " + filename);
			}
			else
			{
				// file manager
				try
				{
					if (BuildConfig.DEBUG)
						Log.d(TAG, "got file path (from encoded path): " + uri.getEncodedPath());

					// The URI path is tried as a file path first. If no such file exists,
					// getRealPathFromURI looks up the MediaStore DATA column; it returns an empty
					// string on failure, so the second exists check fails and a toast is shown.
					file = new File(uri.getPath());

					if (!file.exists())
					{
						file = new File(this.getRealPathFromURI(uri));

						if (!file.exists())
						{
							showNotification("File not found.");
							ValnotraUtils.logAnswersMessage("Can't find file from Intent: " + uri.getEncodedPath());

							return;
						}
					}
				}
				catch (Throwable tr)
				{
					if (BuildConfig.DEBUG)
						tr.printStackTrace();

					try
					{
						Crashlytics.setInt("wait_dialog_code", 0);
						Crashlytics.logException(tr);
						if (BuildConfig.DEBUG)
							if (BuildConfig.DEBUG)
								Log.e(TAG, tr.getMessage());
					}
					catch (Throwable tr2)
					{
						if (BuildConfig.DEBUG)
							if (BuildConfig.DEBUG)
								Log.e(TAG, tr2.getMessage());
					}

					showNotification("File not found.");
					return;
				}

				if (BuildConfig.DEBUG)
					Log.d(TAG, "received file from " + file.getPath());
			}

			// Routing uses the intent's MIME type, compared case-insensitively; a null type
			// matches neither comparison and falls into the upload branch.
			String type = intent.getType();

			if ("application/pdf".equalsIgnoreCase(type))
			{
				bookType = Constants.BOOK_TYPE.PDF_LOCAL;
				// display wait dialog
				this.waitDialog = ValnotraUtils.getWaitDialog(this, "Processing\u2026\nPlease wait.",
						false, 1121);
				this.waitDialog.show();

				// Content URIs are streamed into the local book folder; file paths are copied
				// there.
				if (emailAttachment)
				{
					this.createLocalPdfBookBeforeRead(intent);
				}
				else
				{
					this.copyLocalPdfBookBeforeRead(file.getPath());
				}
			}
			else if ("application/epub+zip".equalsIgnoreCase(type))
			{
				// display wait dialog
				this.waitDialog = ValnotraUtils.getWaitDialog(this, "Processing\u2026\nPlease wait.",
						false, 1122);
				this.waitDialog.show();

				if (emailAttachment)
				{
					this.createLocalEpubBookBeforeRead(intent);
				}
				else
				{
					String sourcePath;
					int orientation;

					// Reads the EPUB metadata from the original location to choose the layout
					// before copying. A fixed-layout book passes its spread and orientation on; a
					// reflowable one passes 0 and 0.
					BookInformation info = ValnotraUtils.getEpubBookInformation(this, userID, file.getName(), file.getParent(), -1, true);
					bookTitle = ValnotraUtils.getStringClone(info.title);
					if (bookTitle.length() == 0)
						bookTitle = new String(file.getName());

					if (info.isFixedLayout)
					{
						bookType = Constants.BOOK_TYPE.EPUB_FIXED_LOCAL;
						sourcePath = file.getPath();
						orientation = info.orientation;

						this.copyLocalEpubBookBeforeRead(sourcePath, info.spread, orientation);
					}
					else
					{
						bookType = Constants.BOOK_TYPE.EPUB_REFLOWABLE_LOCAL;
						sourcePath = file.getPath();

						this.copyLocalEpubBookBeforeRead(sourcePath, 0, 0);
					}
				}
			}
			else
			{
				// upload book to server
				bookType = Constants.BOOK_TYPE.OTHER;

				final String filePath = uri.getEncodedPath();

				if (filePath == null)
				{
					ValnotraUtils.logAnswersMessage("OTHER: encoded path is NULL");

					return;
				}

				if (BuildConfig.DEBUG)
					Log.d(TAG, "import book > uri: " + filePath);

				// Decoded so that, for example, a path containing %20 reaches the upload as a path
				// containing a space.
				this.initFileUpload(Uri.decode(filePath));
			}
		}
		else
		{
			// The extras must hold a BookshelfEntity under "book", because the following lines
			// call its methods directly.
			Bundle extras = intent.getExtras();
			final BookshelfEntity book = (BookshelfEntity) extras.getSerializable("book");
			BookshelfEntityReadingPosition readingPosition = null;
			if (BuildConfig.DEBUG && book != null)
				Log.d(TAG, "Opening a " + book.getBookFileName() + "[" + book.getBookID() + "]");

			// The reading position is optional; when present it is forwarded to whichever reader
			// opens.
			if (extras.containsKey("reading_position"))
			{
				readingPosition = (BookshelfEntityReadingPosition) extras.getSerializable("reading_position");
				if (BuildConfig.DEBUG)
					Log.d(TAG, "reading position: " + readingPosition);
			}

			String fileFormat = book.getBookFormat();
			String bookFileName;

			if (fileFormat != null)
			{
				if (fileFormat.equals("epub"))
				{
					// The container name is the book ID zero-padded to eight digits, so ID 1234
					// gives 00001234; it is passed with the enc extension to build the destination
					// path, and only that path's file name goes to checkBookContainer.
					bookFileName = String.format(Locale.US, "%08d", book.getBookID());
					String bookFilePath = ValnotraUtils.getBookLocalDestinationPath(this,
							Preferences.getInstance(this).getCurrentUserId(), bookFileName, "enc");

					if (BuildConfig.DEBUG)
						Log.d(TAG, bookFilePath);

					// check if the epub file exists
					if (!MainReaderActivity.checkBookContainer(this, Preferences.getInstance(this).getCurrentUserId(),
							new File(bookFilePath).getName(), book.getBookCopyID(), book.getBookID(), book.getBookTitle(), fileFormat))
					{
						// book doesn't exists
						Toast.makeText(this, "Please redownload the book.", Toast.LENGTH_SHORT).show();

						// reset Book downloaded state to false
						BookshelfPresenter presenter = BookshelfPresenter.getInstance();
						presenter.execute(new BookshelfPresenter$14(presenter, book, false));

						BookshelfFragment.refreshOnResume = true;

						// Finishes without starting a reader, so onActivityResult does not run in
						// this case.
						this.finish();
					}
					else
					{
						// book exists
						this.waitDialog = ValnotraUtils.getWaitDialog(this, "Processing\u2026\nPlease wait.", false,
								1120);
						this.waitDialog.show();
						// openEpub dismisses this dialog once the book information is found; on
						// its failure paths the dialog is closed by showNotification.
						this.openEpub(book, readingPosition);
					}
				}
				else if (fileFormat.equals("pdf"))
				{
					// Bookshelf PDFs get no file check here. The reader receives the whole entity
					// and request code 0, and its result ends this activity in onActivityResult.
					bookType = Constants.BOOK_TYPE.PDF_FROM_BOOKSHELF;

					Intent myIntent = new Intent(this, PdfReaderActivity_.class);
					myIntent.putExtra("booktype", bookType.toString());
					myIntent.putExtra("book", book);
					if (readingPosition != null)
						myIntent.putExtra("reading_position", readingPosition);
					startActivityForResult(myIntent, 0);
				}
				else
				{
					// An unrecognised format is only logged in debug builds or reported to
					// Crashlytics in release builds; no reader is started.
					String message = "Unknown file format: " + book + ". User ID: " + userID;
					if (BuildConfig.DEBUG)
					{
						Log.d(TAG, message);
					}
					else
					{
						Throwable tr = new Exception(message);

						try
						{
							Crashlytics.setInt("wait_dialog_code", 0);
							Crashlytics.logException(tr);
							if (BuildConfig.DEBUG)
								Log.e(TAG, tr.getMessage());
						}
						catch (Throwable tr2)
						{
							if (BuildConfig.DEBUG)
								Log.e(TAG, tr2.getMessage());
						}
					}
				}
			}
			else
			{
				// Same reporting as above, for a book that has no format at all.
				String message = "NULL file format: " + book + ". User ID: " + userID;
				if (BuildConfig.DEBUG)
				{
					Log.d(TAG, message);
				}
				else
				{

					Throwable tr = new Exception(message);

					try
					{
						Crashlytics.setInt("wait_dialog_code", 0);
						Crashlytics.logException(tr);
						if (BuildConfig.DEBUG)
							Log.e(TAG, tr.getMessage());
					}
					catch (Throwable tr2)
					{
						if (BuildConfig.DEBUG)
							Log.e(TAG, tr2.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Otto throws IllegalArgumentException when asked to unregister an object it does not hold.
	 * Each call has its own try block, so one failure does not skip the remaining unregister
	 * calls.
	 */
	@Override
	protected void onDestroy()
	{
		try
		{
			BusProvider.getInstance().unregister(onUploadBookResponseListener);
		}
		catch (IllegalArgumentException ex)
		{
			if (BuildConfig.DEBUG)
				Log.d(TAG, ex.getMessage());
		}
		try
		{
			BusProvider.getInstance().unregister(onUploadBookHandlerReadyListener);
		}
		catch (IllegalArgumentException ex)
		{
			if (BuildConfig.DEBUG)
				Log.d(TAG, ex.getMessage());
		}
		try
		{
			BusProvider.getInstance().unregister(onDBHelperInitializedListener);
		}
		catch (IllegalArgumentException ex)
		{
			if (BuildConfig.DEBUG)
				Log.d(TAG, ex.getMessage());
		}

		super.onDestroy();
	}

	/**
	 * Copies a local EPUB into the shared books folder under its own file name and creates the
	 * folder first if needed. For example, a.epub in Downloads becomes books/-1/a.epub under the
	 * reader's storage directory. The reader is then launched on the copy; if the copy fails, a
	 * toast closes the wait dialog and no reader starts.
	 */
	protected void copyLocalEpubBookBeforeRead(String sourcePath, int spread, int orientation)
	{
		File localFile = new File(sourcePath);

		String destinationPath = SkySetting.getStorageDirectory() + "/books/-1/" + localFile.getName();

		if (BuildConfig.DEBUG)
			Log.d(TAG, "local dest path: " + destinationPath);

		File destinationFile = new File(destinationPath);

		File destinationDir = new File(destinationFile.getParent());

		if (!destinationDir.exists())
		{
			if (BuildConfig.DEBUG)
				Log.d(TAG, "create dest directory");

			destinationDir.mkdirs();
		}

		boolean isFileCopied = ValnotraFileUtils.copyToFile(sourcePath, destinationPath);

		if (isFileCopied)
		{
			if (BuildConfig.DEBUG)
				Log.d(TAG, "local file copy complete");

			this.launchReaderWithLocalEpubBook(destinationPath, spread, orientation);
		}
		else
		{
			this.showNotification("Failed to copy local file.");
		}
	}

	/**
	 * Streams the content URI into the books folder and opens the PDF reader on the result. A null
	 * path means the stream could not be opened, the name was rejected, or the copy failed, and it
	 * leads to a toast.
	 */
	protected void createLocalPdfBookBeforeRead(Intent sourceIntent)
	{
		String destinationPath = this.createLocalBookFile(sourceIntent);
		String filePath = ValnotraUtils.getStringClone(destinationPath);

		if (destinationPath != null)
		{
			this.launchReaderWithLocalPdfBook(filePath);
		}
		else
		{
			this.showNotification("Failed to copy local file.");
		}
	}

	/**
	 * The content-URI counterpart of the EPUB file route: the stream is saved first, and then the
	 * metadata is read from the saved copy to choose between the fixed and reflowable readers. If
	 * the saved file does not exist, no reader is launched.
	 */
	protected void createLocalEpubBookBeforeRead(Intent sourceIntent)
	{
		String destinationPath = this.createLocalBookFile(sourceIntent);
		String filePath = ValnotraUtils.getStringClone(destinationPath);

		if (destinationPath != null)
		{
			String sourcePath;
			int orientation;

			File destinationFile = new File(destinationPath);

			if (BuildConfig.DEBUG)
				Log.d(TAG, "local dest path for EPUB: " + filePath);

			if (destinationFile.exists())
			{
				BookInformation info = ValnotraUtils.getEpubBookInformation(this, userID, destinationFile.getName(), destinationFile.getParent(), -1, true);
				bookTitle = ValnotraUtils.getStringClone(info.title);
				if (bookTitle.length() == 0)
					bookTitle = new String(destinationFile.getName());

				if (info.isFixedLayout)
				{
					bookType = Constants.BOOK_TYPE.EPUB_FIXED_LOCAL;
					sourcePath = destinationPath;
					orientation = info.orientation;

					this.launchReaderWithLocalEpubBook(sourcePath, info.spread, orientation);
				}
				else
				{
					bookType = Constants.BOOK_TYPE.EPUB_REFLOWABLE_LOCAL;
					sourcePath = destinationPath;

					this.launchReaderWithLocalEpubBook(sourcePath, 0, 0);
				}
			}
		}
		else
		{
			this.showNotification("Failed to copy local file.");
		}
	}

	/**
	 * Looks for the book in the user's book folder, first as bf plus the zero-padded ID with an
	 * enc or epub extension; for example, encrypted ID 42 gives bf00000042.enc. When the ID is 0
	 * or that file is missing, it falls back to the file name taken from the entity's path. If
	 * neither file exists, it toasts and finishes.
	 */
	protected void openEpub(BookshelfEntity book, BookshelfEntityReadingPosition readingPosition)
	{
		String bookDirectory = ValnotraUtils.getBookFolder(this, userID);

		String bookFileName = "bf" + String.format(Locale.US, "%08d", book.getBookID()) + "."
				+ (book.isEncrypted() ? "enc" : "epub");

		if (BuildConfig.DEBUG)
			Log.d(TAG, "book id = " + book.getBookID());

		if (book.getBookID() == 0 || !ValnotraUtils.fileByFilepathExists(bookDirectory + "/" + bookFileName))
		{
			String fullFileName = book.getBookFileName();
			File file = new File(fullFileName);
			bookFileName = file.getName();
		}

		if (!ValnotraUtils.fileByFilepathExists(bookDirectory + "/" + bookFileName))
		{
			this.showNotification("The file has not been imported yet.");
			this.postFinishActivity();
			return;
		}

		int spread;
		int orientation;
		// The metadata lookup uses the real book ID and selects the fixed or reflowable reader;
		// fixed layout also passes spread and orientation. A null result ends the activity with a
		// toast.
		BookInformation info = ValnotraUtils.getEpubBookInformation(this, userID, bookFileName, bookDirectory, book.getBookID(), false);

		if (info != null)
		{
			this.dismissWaitDialog();

			if (info.isFixedLayout)
			{
				bookType = Constants.BOOK_TYPE.EPUB_FIXED_FROM_BOOKSHELF;
				spread = info.spread;
				orientation = info.orientation;

				Intent myIntent = new Intent(this, EpubFixedLayoutReaderActivity_.class);
				myIntent.putExtra("booktype", bookType.toString());
				myIntent.putExtra("book", book);
				myIntent.putExtra("spread", spread);
				myIntent.putExtra("orientation", orientation);
				if (readingPosition != null)
					myIntent.putExtra("reading_position", readingPosition);
				startActivityForResult(myIntent, 0);
			}
			else
			{
				bookType = Constants.BOOK_TYPE.EPUB_REFLOWABLE_FROM_BOOKSHELF;

				Intent myIntent = new Intent(this, EpubReflowableLayoutReaderActivity_.class);
				myIntent.putExtra("booktype", bookType.toString());
				myIntent.putExtra("book", book);
				if (readingPosition != null)
					myIntent.putExtra("reading_position", readingPosition);
				startActivityForResult(myIntent, 0);
			}
		}
		else
		{
			this.showNotification("Failed to open the book.");
			this.postFinishActivity();
		}
	}

	/**
	 * Copies the intent URI's content into the shared books folder and returns the new path, or
	 * null on any failure. The stream is closed in finally whenever it was opened.
	 */
	private String createLocalBookFile(Intent intent)
	{
		Uri uri = intent.getData();
		InputStream inputStream = null;

		try
		{
			inputStream = this.getContentResolver().openInputStream(uri);

			if (inputStream != null)
			{
				// Only the last segment of the provider's display name is kept as the local file
				// name.
				String filename = ValnotraUtils.getContentName(this.getContentResolver(), uri);
				if (filename != null)
					filename = new File(filename).getName();
				String destinationPath = SkySetting.getStorageDirectory() + "/books/-1/" + filename;
				boolean isFileCopied = false;

				File booksDir = new File(SkySetting.getStorageDirectory() + "/books/-1");
				// The destination's canonical parent must be exactly the books folder. A display
				// name of "..", for example, resolves to the folder above it, so the method
				// returns null before anything is written.
				File destinationParent = new File(destinationPath).getCanonicalFile().getParentFile();
				if (destinationParent == null || !destinationParent.equals(booksDir.getCanonicalFile()))
				{
					if (BuildConfig.DEBUG)
						Log.d(TAG, "invalid local book file name: " + filename);

					return null;
				}

				if (BuildConfig.DEBUG)
					Log.d(TAG, "create local book file: " + destinationPath);

				isFileCopied = ValnotraFileUtils.inputStreamToFile(inputStream, destinationPath);

				if (isFileCopied)
				{
					return destinationPath;
				}
			}
		}
		catch (Exception ex)
		{
			if (BuildConfig.DEBUG)
			{
				Log.d(TAG, "Exception on handling stream from Content Resolver: " + ex.getMessage());
				Log.d(TAG, Log.getStackTraceString(ex));
			}
			ValnotraUtils.logAnswersMessage("Exception on handling stream from Content Resolver: " + ex.getMessage() + "::" + Log.getStackTraceString(ex));

			String message = "Exception on handling stream from Content Resolver: " + ex.getMessage() + "::" + uri.getPath() + "::" + uri.toString() + "::"
					+ Log.getStackTraceString(ex);

			try
			{
				Crashlytics.setInt("wait_dialog_code", 0);
				Crashlytics.logException(new Exception(message));
			}
			catch (Throwable tr2)
			{
				if (BuildConfig.DEBUG)
					Log.e(TAG, tr2.getMessage());
			}
		}
		finally
		{
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
			}
			catch (Exception ex2)
			{
			}
		}

		return null;
	}

	/**
	 * Same copy-then-launch steps as the EPUB copy, but without reading any metadata; the PDF
	 * reader receives the copied path.
	 */
	protected void copyLocalPdfBookBeforeRead(String sourcePath)
	{
		File sourceFile = new File(sourcePath);
		String destinationPath = SkySetting.getStorageDirectory() + "/books/-1/" + sourceFile.getName();

		if (BuildConfig.DEBUG)
			Log.d(TAG, "local pdf dest path: " + destinationPath);

		File destinationFile = new File(destinationPath);
		File destinationDir = new File(destinationFile.getParent());

		if (!destinationDir.exists())
		{
			if (BuildConfig.DEBUG)
				Log.d(TAG, "create dest directory");

			destinationDir.mkdirs();
		}

		boolean isFileCopied = ValnotraFileUtils.copyToFile(sourceFile.getPath(), destinationPath);

		if (isFileCopied)
		{
			if (BuildConfig.DEBUG)
				Log.d(TAG, "local file copy complete");

			this.launchReaderWithLocalPdfBook(destinationPath);
		}
		else
		{
			this.showNotification("Failed to copy local file.");
		}
	}

	/**
	 * Does nothing while the activity is finishing. The reader is chosen from bookType, which the
	 * caller must already have set to one of the two local EPUB types; any other value launches
	 * nothing.
	 */
	protected void launchReaderWithLocalEpubBook(String sourcePath, int spread, int orientation)
	{
		if (!isFinishing())
		{
			// hide wait dialog
			this.dismissWaitDialog();

			if (bookType == Constants.BOOK_TYPE.EPUB_FIXED_LOCAL)
			{
				Intent myIntent = new Intent(this, EpubFixedLayoutReaderActivity_.class);
				myIntent.putExtra("booktype", bookType.toString());
				myIntent.putExtra("bookname", sourcePath);
				// Local fixed-layout books always start at position 0.
				myIntent.putExtra("position", 0);
				myIntent.putExtra("spread", spread);
				myIntent.putExtra("orientation", orientation);
				myIntent.putExtra("booktitle", bookTitle);
				startActivityForResult(myIntent, 0);
			}
			else if (bookType == Constants.BOOK_TYPE.EPUB_REFLOWABLE_LOCAL)
			{
				Intent myIntent = new Intent(this, EpubReflowableLayoutReaderActivity_.class);
				myIntent.putExtra("booktype", bookType.toString());
				myIntent.putExtra("bookname", sourcePath);
				myIntent.putExtra("booktitle", bookTitle);
				startActivityForResult(myIntent, 0);
			}
		}
	}

	/**
	 * bookType must already be PDF_LOCAL, because its toString value is put into the extras;
	 * nothing is launched while the activity is finishing.
	 */
	protected void launchReaderWithLocalPdfBook(String sourcePath)
	{
		if (!isFinishing())
		{
			// hide wait dialog
			this.dismissWaitDialog();

			Intent myIntent = new Intent(this, PdfReaderActivity_.class);

			myIntent.putExtra("booktype", bookType.toString());
			myIntent.putExtra("bookname", sourcePath);
			startActivityForResult(myIntent, 0);

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Dismisses and drops the wait dialog, then shows the toast; while the activity is finishing,
	 * neither the dialog nor the toast is touched.
	 */
	void showNotification(String message)
	{
		if (!isFinishing())
		{
			if (this.waitDialog != null)
			{
				this.waitDialog.dismiss();
				this.waitDialog = null;
			}

			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Every reader is started with request code 0, and this activity always finishes when the
	 * reader returns. For local books, unless the result code equals the REQUIRED_UPDATE ordinal,
	 * the user is sent to HomeActivity_ when either access token exists and to LoginActivity_
	 * otherwise; bookshelf books only finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (BuildConfig.DEBUG)
		{
			Log.d(TAG, "onActivityResult: requestCode = " + requestCode);
			Log.d(TAG, "onActivityResult: resultCode = " + resultCode);

			if (prefs != null)
			{
				Log.d(TAG, "onActivityResult: prefs.valnotraAccessToken= " + (prefs != null ? prefs.valnotraAccessToken().exists() : "is null"));
				Log.d(TAG, "onActivityResult: prefs.twitterrAccessToken= " + (prefs != null ? prefs.twitterAccessToken().exists() : "is null"));
			}

		}

		if (this.isLocalBook() && resultCode != Constants.UPDATE_CHECK_RESULT.REQUIRED_UPDATE.ordinal())
		{
			if (prefs.twitterAccessToken().exists() || prefs.valnotraAccessToken().exists())
			{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				// The target class name is the application package name plus
				// .activities.HomeActivity_, so it resolves only when that package matches the
				// Java package of the activity.
				intent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".activities.HomeActivity_"));
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".activities.LoginActivity_"));
				startActivity(intent);
			}
		}

		finish();
	}

	/**
	 * True only for the three types set by the VIEW-intent PDF and EPUB routes; OTHER and the
	 * bookshelf types give false.
	 */
	public boolean isLocalBook()
	{
		// Note: must be updated to receive new book type
		return ((bookType == Constants.BOOK_TYPE.EPUB_FIXED_LOCAL) || (bookType == Constants.BOOK_TYPE.EPUB_REFLOWABLE_LOCAL) || (bookType == Constants.BOOK_TYPE.PDF_LOCAL));
	}

	/**
	 * Used on the failure paths of the upload and open flows to finish this activity once; a
	 * second call while finishing does nothing.
	 */
	protected void postFinishActivity()
	{
		if (!isFinishing() == true)
		{
			if (BuildConfig.DEBUG)
				Log.d(TAG, "Swiping to a different book outside of the current position");

			this.finish();
		}
	}

	/**
	 * Shows the upload dialog first. If the DB singleton is still null, the path is parked until
	 * DBHelperInitializedEvent arrives. Otherwise the upload starts at once when the network is
	 * available, and without a connection the method toasts and finishes.
	 */
	protected void initFileUpload(String filePath)
	{
		this.waitDialog = ValnotraUtils.getUploadDialog(this, 1123);
		this.waitDialog.show();

		if (ValnoTraDBHelper.getInstance() == null)
		{
			if (BuildConfig.DEBUG)
				Log.d(TAG, "DBHelper is null. Posting upload event when DBHelper initialized.");

			mBookToOpenFilePath = new String(filePath);
		}
		else
		{
			if (HttpUtils.isNetworkAvailable(this))
			{
				this.uploadBookFromStorage(filePath);
			}
			else
			{
				Toast.makeText(this, "No Internet connection. Cannot upload the file.", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Requires a signed-in user: with neither access token the activity finishes without a
	 * message. An already imported file goes straight to uploadSuccess(false). Otherwise a request
	 * with a fresh UUID and MainReaderActivity as sender is posted one second later when
	 * BookUploadHandler is ready, or parked in mDelayedRequest for the ready listener.
	 */
	public void uploadBookFromStorage(String filePath)
	{
		if (BuildConfig.DEBUG)
			Log.d(TAG, "uploadBookFromStorage: ");

		if (!prefs.twitterAccessToken().exists() && !prefs.valnotraAccessToken().exists())
		{
			this.postFinishActivity();
			return;
		}

		if (this.isImportedBook(filePath))
		{
			if (BuildConfig.DEBUG)
				Log.d(TAG, "this book is already imported.");

			uploadSuccess(false);
		}
		else
		{
			if (BuildConfig.DEBUG)
				Log.d(TAG, "start actual import to library.");

			// call import on upload service
			final UploadBookRequestEvent.Request request = new UploadBookRequestEvent.Request(MainReaderActivity.class, UUID.randomUUID().toString(), filePath,
					filePath, userID, null, null);
			if (BookUploadHandler.isReady())
			{
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (BuildConfig.DEBUG)
							Log.d(TAG, "posted delayed request for " + request);
						BusProvider.getInstance().post(request);
					}
				}, 1 * 1000);
			}
			else
			{
				mDelayedRequest = request;
			}
		}
	}

	/**
	 * Matches the file by its size and path in the DB, and only when a user ID is present; a file
	 * that does not exist has length 0, and that value still goes to the lookup.
	 */
	private boolean isImportedBook(String currentBookPath)
	{
		File localFile = new File(currentBookPath);

		// is user login
		String currentUserID = this.userID;

		if (currentUserID != null && currentUserID.length() > 0 && dbHelper.isBookImported(localFile.length(), localFile.getPath()))
		{
			if (BuildConfig.DEBUG)
				Log.d(TAG, "it's an imported book!!!");

			return true;
		}

		return false;
	}

	/**
	 * Both outcomes show a toast, open HomeActivity_ and finish; only the message differs. The
	 * wait dialog is dismissed here but the field is not cleared.
	 */
	void uploadSuccess(boolean newlyImported)
	{
		if (!isFinishing())
		{
			if (this.waitDialog != null)
			{
				this.waitDialog.dismiss();
			}

			if (newlyImported)
			{
				Toast.makeText(this, "Book has been imported to your ValnoTra library", Toast.LENGTH_SHORT).show();
				Intent bookShelf = new Intent(this, HomeActivity_.class);
				startActivity(bookShelf);
				finish();
			}
			else
			{
				// its added to server list already.. just update
				Toast.makeText(this, "Book has already been imported to your ValnoTra library", Toast.LENGTH_SHORT).show();
				Intent bookShelf = new Intent(this, HomeActivity_.class);
				startActivity(bookShelf);
				finish();
			}
		}

	}

	/**
	 * Queries the MediaStore DATA column of the URI's first row. Any failure, such as a null
	 * cursor, a missing column or an empty result, is caught and yields an empty string. The
	 * cursor is closed in either case.
	 */
	protected String getRealPathFromURI(Uri contentUri)
	{
		Cursor cursor = null;
		try
		{
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = this.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = ValnotraUtils.getStringClone(cursor.getString(column_index));

			return path;
		}
		catch (Exception ex)
		{

		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return "";
	}

	/**
	 * Dismisses and drops the dialog, so later calls and showNotification leave it alone; nothing
	 * is done once the activity is finishing.
	 */
	public void dismissWaitDialog()
	{
		if (!this.isFinishing())
		{
			if (this.waitDialog != null)
			{
				if (BuildConfig.DEBUG)
					Log.d(TAG, "dismiss wait dialog");
				// hide wait dialog
				this.waitDialog.dismiss();
				this.waitDialog = null;
			}
		}
	}
}
