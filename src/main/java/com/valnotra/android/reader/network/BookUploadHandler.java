/*
 * Listens on the Otto event bus for upload requests, sign-out and local-book copies, and does the
 * file and network work on a fixed thread pool. A copy event copies a file under the storage
 * directory, then posts an upload request for it back onto the bus. An upload request is dropped
 * if its UUID is already in flight. Otherwise the book gets a local copy and database row on the
 * posting thread, is sent as a multipart form on the pool, and is answered with a Response
 * carrying the server result or null. mContext, mPrefs and myRestClient must be set before
 * afterInject runs.
 */
package com.valnotra.android.reader.network;

import android.content.Context;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.book.epub.SkySetting;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.CopyLocalBookEvent;
import com.valnotra.android.reader.bus.events.ShowMessageEvent;
import com.valnotra.android.reader.bus.events.SignOutEvent;
import com.valnotra.android.reader.bus.events.ToastMessageEvent;
import com.valnotra.android.reader.bus.events.UploadBookRequestEvent;
import com.valnotra.android.reader.bus.events.requests.BookUploadHandlerReadyEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.network.restclients.MyRestClient;
import com.valnotra.android.reader.service.ValnoTraService;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraFileUtils;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.skytree.epub.BookInformation;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.squareup.otto.Subscribe;

import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Valnotra service class for handling the book upload
 */
public class BookUploadHandler {

    private static final String TAG = BookUploadHandler.class.getSimpleName();

    /**
     * Static, so it is shared by every instance. It is set to true only at the end of afterInject,
     * after all three listeners are registered.
     */
    private static boolean ready = false;

    public static boolean isReady() {
        return ready;
    }

    /**
     * Used for the network check, the device ID, the preferences and the path helpers. The
     * subclass assigns it only when its context is a ValnoTraService.
     */
    ValnoTraService mContext;

    public ValnotraPrefs_ mPrefs;

    /**
     * The listener objects are kept in fields so the same instances can be passed to unregister in
     * onServiceDestroy.
     */
    private Object uploadBookRequestListener;
    private Object signOutEventListener;
    private Object copyLocalBookEventListener;

    /**
     * Shared by the upload tasks and the copy tasks. It is shut down and replaced on sign-out, and
     * shut down for good on service destroy.
     */
    private ExecutorService mUploadExecutorService;

    /**
     * Holds the UUIDs of uploads currently in progress. Every read and write synchronizes on the
     * set itself.
     */
    private HashSet<String> mUploadedBooks;

    /**
     * A single client is shared by all upload tasks. Each task sets the multipart header on it
     * before posting.
     */
    MyRestClient myRestClient;

    /**
     * The pool and the in-flight set exist from construction, but no event is received until
     * afterInject registers the listeners.
     */
    public BookUploadHandler() {

        createExecutorService();

        mUploadedBooks = new HashSet<String>();
    }

    private void createExecutorService() {

        // The pool gets one thread per available processor, with a minimum of one. For example, a
        // device reporting 4 cores gets 4 threads.
        int threads = Runtime.getRuntime().availableProcessors();

        if (threads <= 0) {
            threads = 1;
        }

        mUploadExecutorService = Executors.newFixedThreadPool(threads);
    }

    /**
     * Must run after the dependencies are assigned. It builds the three listeners, registers them,
     * sets the ready flag and only then posts BookUploadHandlerReadyEvent, so anyone reacting to
     * that event finds the handlers already in place.
     */
    public void afterInject() {

        uploadBookRequestListener = new Object() {
            @Subscribe
            public void onUploadBookRequest(final UploadBookRequestEvent.Request request) {

                // The check and the add sit in one synchronized block, so two simultaneous
                // requests with the same UUID cannot both pass. The second one returns here
                // without any Response being posted.
                synchronized (mUploadedBooks) {
                    if (mUploadedBooks.contains(request.UUID)) {
                        return;
                    }
                    mUploadedBooks.add(request.UUID);
                }

                final ValnoTraDBHelper dbHelper = ValnoTraDBHelper.getInstance();

                // Runs on the thread that delivered the event, before the task is queued. It
                // returns the path of the file that the task will upload.
                final String tempPath = putBookInfoToDBBeforeUpload(dbHelper, request);

                Runnable uploadBookRunnable = new Runnable() {
                    @Override
                    public void run() {

                        try {

                            try {

                                // A missing connection is turned into an exception, so it takes
                                // the same catch path as a failed request and yields a null
                                // result.
                                if (!HttpUtils.isNetworkAvailable(mContext)) {
                                    throw new Exception("Network connection is not available...");
                                }

                                // Build the message body
                                // We've got the file path to it
                                MultiValueMap<String, Object> params = new LinkedMultiValueMap<String, Object>();
                                params.add("device", ValnotraUtils.getDeviceID(mContext));
                                params.add("token", mPrefs.valnotraAccessToken().get());

                                FileSystemResource fileResource = new FileSystemResource(tempPath);
                                params.add("resource", fileResource);

                                // The header is set on the shared client right before the post,
                                // because postBook sends the params map as the multipart body.
                                myRestClient.setHeader("Content-Type", "multipart/form-data");

                                BookshelfEntity uploadResult = myRestClient.postBook(params);

                                // The server's entity is completed and stored in the database
                                // before the Response is posted. An exception in this step also
                                // ends in the null Response below.
                                putBookInfoToDBAfterUpload(mContext, dbHelper, request, uploadResult, tempPath);

                                BusProvider.getInstance().post(new UploadBookRequestEvent.Response(request.sender, uploadResult, request.UUID, request.filePath));

                            } catch (final Exception requestException) {

                                // Logs details from the exception under this class's tag, then
                                // falls through to report the failure.
                                ValnotraUtils.extractRestExceptionInfo(TAG, requestException);

                                // Just pass "null" to indicate that the upload operation failed
                                BusProvider.getInstance().post(new UploadBookRequestEvent.Response(request.sender, null, request.UUID, request.filePath));
                            }

                        } finally {

                            // Removing the UUID in finally means both success and failure free it,
                            // so a later request with the same UUID is accepted again.
                            synchronized (mUploadedBooks) {
                                if (mUploadedBooks.contains(request.UUID)) {
                                    mUploadedBooks.remove(request.UUID);
                                }
                            }

                        }

                    }
                };

                try {
                    // If the pool rejects the task, the exception is caught and ignored, and no
                    // Response is posted for this request.
                    mUploadExecutorService.execute(uploadBookRunnable);
                } catch (Exception notExpected) {
                }

            }
        };

        signOutEventListener = new Object() {
            @Subscribe
            public void onSignOutEvent(SignOutEvent event) {

                try {
                    // shutdown lets tasks that were already submitted finish but accepts no new
                    // ones. Creating a fresh pool right after lets events that arrive after
                    // sign-out still run.
                    mUploadExecutorService.shutdown();
                } catch (Exception notExpected) {
                }

                createExecutorService();
            }
        };

        copyLocalBookEventListener = new Object() {

            @Subscribe
            public void onCopyLocalBookEvent(CopyLocalBookEvent event) {

                // A null event or a null file path is ignored, and no message is shown.
                if (event != null && event.filePath != null) {

                    final CopyLocalBookEvent e = event;

                    Runnable copyLocalBookRunnable = new Runnable() {
                        @Override
                        public void run() {

                            try {

                                File srcFile = new File(e.filePath);
                                // The destination is the storage directory plus "/books/-1/" plus
                                // the source file's name.
                                String destPath = SkySetting.getStorageDirectory() + "/books/-1/" + srcFile.getName();

                                File destFile = new File(destPath);
                                String dirPath = destFile.getParent();

                                File directory = new File(dirPath);
                                if (!directory.exists()) {
                                    directory.mkdirs();
                                }

                                // Copy the source file to the destination first
                                if (ValnotraFileUtils.copyToFile(srcFile.getPath(), destPath)) {

                                    // The current user ID from Preferences is held in deviceID. It
                                    // is passed both to the EPUB metadata helper and as the
                                    // request's user ID.
                                    String deviceID = Preferences.getInstance(mContext).getCurrentUserId();

                                    String coverImageFilePath = null;
                                    String bookTitle = null;

                                    // Check if EPUB. If so, extract metadata and get hold of the cover
                                    if (destFile.getName().toLowerCase().endsWith("epub")) {
                                        BookInformation epubBookInfo = ValnotraUtils.getEpubBookInformation(mContext, deviceID, destFile.getName(), destFile.getParent(), -1, true);
                                        ValnotraUtils.threadDelay(500);
                                        if (epubBookInfo != null) {

                                            // An empty metadata title falls back to the copied
                                            // file's name. The cover path is only looked up when
                                            // metadata was returned.
                                            bookTitle = ValnotraUtils.getStringClone(epubBookInfo.title);
                                            if (bookTitle.length() == 0) {
                                                bookTitle = new String(destFile.getName());
                                            }

                                            coverImageFilePath = ValnotraUtils.getBookCoverImageTempFilePath(mContext, deviceID, destFile.getName());
                                        }
                                    }

                                    // Each copied book gets a fresh random UUID, so the in-flight
                                    // check never matches an earlier copy. For a non-EPUB file, or
                                    // when no metadata was read, the cover path and title stay
                                    // null.
                                    UploadBookRequestEvent.Request reqPayload = new UploadBookRequestEvent.Request(BookUploadHandler.class,
                                            UUID.randomUUID().toString(),
                                            destPath,
                                            destPath,
                                            deviceID,
                                            coverImageFilePath,
                                            bookTitle);
                                    // This goes through the same bus to onUploadBookRequest above,
                                    // which starts the database and upload steps.
                                    BusProvider.getInstance().post(reqPayload);

                                } else {
                                    BusProvider.getInstance().post(new ShowMessageEvent("Failed to copy local file."));
                                }

                            } catch (Exception eIn) {

                                // Any exception in the copy task shows the same message as a
                                // failed copy.
                                BusProvider.getInstance().post(new ShowMessageEvent("Failed to copy local file."));

                            }
                        }
                    };

                    try {
                        mUploadExecutorService.execute(copyLocalBookRunnable);
                    } catch (Exception notExpected) {
                    }
                }
            }
        };

        // All three listeners are registered before ready is set and the ready event is posted.
        BusProvider.getInstance().register(uploadBookRequestListener);
        BusProvider.getInstance().register(signOutEventListener);
        BusProvider.getInstance().register(copyLocalBookEventListener);

        ready = true;

        BusProvider.getInstance().post(new BookUploadHandlerReadyEvent());
    }

    /**
     * Otto throws IllegalArgumentException when asked to unregister an object that is not
     * registered. Each call is caught separately, so one failure does not stop the others or the
     * pool shutdown.
     */
    public void onServiceDestroy() {
        try {
            BusProvider.getInstance().unregister(uploadBookRequestListener);
        } catch (IllegalArgumentException ex) {
        }

        try {
            BusProvider.getInstance().unregister(signOutEventListener);
        } catch (IllegalArgumentException ex) {
        }

        try {
            BusProvider.getInstance().unregister(copyLocalBookEventListener);
        } catch (IllegalArgumentException ex) {
        }

        mUploadExecutorService.shutdown();
    }

    /**
     * If a row already exists for the request UUID, its stored file name is returned and nothing
     * is copied. Otherwise a new entity is built, the cover and book file are copied, and the row
     * is added. In both cases the returned path is what the upload task sends.
     */
    private String putBookInfoToDBBeforeUpload(final ValnoTraDBHelper dbHelper, UploadBookRequestEvent.Request request) {

        BookshelfResponseEntity localBook = dbHelper.getBookByLocalStorageID(request.UUID);
        if (localBook == null) {

            String bookOriginalFilePath = request.filePath;
            // The extension is the text after the last dot, lower-cased: "/sdcard/My.Book.EPUB"
            // gives "epub". A path with no dot yields the whole path lower-cased, because
            // lastIndexOf returns -1.
            int lastPeriodIndex = bookOriginalFilePath.lastIndexOf(".");
            String bookExtension = bookOriginalFilePath.substring(lastPeriodIndex + 1).toLowerCase();

            String bookDestinationPath = ValnotraUtils.getBookLocalDestinationPath(mContext, request.userID, request.UUID, bookExtension);
            File bookFile = new File(bookOriginalFilePath);

            // An empty title falls back to the source file's name.
            String bookTitle = ValnotraUtils.getStringClone(request.bookTitle);
            if (bookTitle.length() <= 0) {
                bookTitle = bookFile.getName();
            }

            String bookCover = "";
            String originalCoverPath = ValnotraUtils.getStringClone(request.coverImageFilePath);
            if (originalCoverPath.length() > 0) {
                String originalDestPath = ValnotraUtils.getBookCoverImageTempFilePath(mContext, request.userID, request.UUID);
                boolean coverCopySuccess = ValnotraFileUtils.copyToFile(originalCoverPath, originalDestPath);
                if (coverCopySuccess) {
                    bookCover = "file://" + originalDestPath;
                }
            }

            // The value and its negation fill several of the flag arguments below. The file length
            // is cast to int, so sizes above Integer.MAX_VALUE bytes wrap around.
            boolean isSupportedFormat = Constants.supportedExtensions.contains(bookExtension);

            BookshelfResponseEntity bookshelfResponseEntity = new BookshelfResponseEntity(
                    request.UUID,
                    0,
                    0,
                    "",
                    bookTitle,
                    bookCover,
                    0,
                    "",
                    "",
                    false,
                    false,
                    bookExtension,
                    !isSupportedFormat,
                    false,
                    isSupportedFormat,
                    (int) bookFile.length(),
                    bookDestinationPath,
                    request.originalFilePath,
                    true,
                    !isSupportedFormat
            );

            BookshelfEntity bookshelfEntity = new BookshelfEntity(bookshelfResponseEntity);
            bookshelfEntity.setCanBeSentToKindle(true);
            // The row is added only after the file copy succeeds. The path is returned whether or
            // not the copy succeeds, and the toast is shown only on success.
            if (ValnotraFileUtils.copyToFile(request.filePath, bookDestinationPath)) {
                dbHelper.addBook(bookshelfEntity);
                BusProvider.getInstance().post(new ToastMessageEvent("Book has been imported to your DB"));
            }

            return bookDestinationPath;
        }

        // This is the file name stored on the existing row, which the upload then uses as its
        // source path.
        return localBook.getBookFileName();
    }

    /**
     * Does nothing when the request has no user ID. Otherwise it fills the server's entity with
     * local details and adds it to the database. A supported format keeps the file out of the
     * final library location, and its temp file is deleted. Any other format is copied to a path
     * built from the server's book ID.
     */
    private void putBookInfoToDBAfterUpload(Context context, final ValnoTraDBHelper dbHelper, UploadBookRequestEvent.Request request, BookshelfEntity parsedBook, String tempPath) {

        // Update the local DB with the parsed book information
        String currentUserID = request.userID;
        if (currentUserID != null && currentUserID.length() > 0) {

            File bTempFile = new File(tempPath);
            String bTempPath = tempPath;

            int lastPeriodIndex = bTempPath.lastIndexOf(".");
            // The extension is taken the same way as in putBookInfoToDBBeforeUpload, but from the
            // temp path that was uploaded.
            String bExtension = bTempPath.substring(lastPeriodIndex + 1).toLowerCase();

            File fOrig = new File(request.originalFilePath);

            boolean isSupportedFormat = Constants.supportedExtensions.contains(bExtension);
            if (isSupportedFormat) {

                // Encrypted file
                parsedBook.setBookTitle(fOrig.getName()); // Book title
                parsedBook.setDownloaded(false); // Downloaded
                parsedBook.setUploaded(true); // Uploaded
                parsedBook.setBookFileSize((int) bTempFile.length()); // Book file size
                parsedBook.setBookLocalStorageUUID(request.UUID); // UUID
                parsedBook.setBookFileName(fOrig.getName()); // Book file name
                parsedBook.setBookOriginalFileName(request.originalFilePath); // Book original file name
                parsedBook.setIsEncrypted(true); // Encrypted
                parsedBook.setIsVisible(false); // Visible
                parsedBook.setBookFormat("epub"); // Book format

                dbHelper.addBook(parsedBook);

                // The temp copy is deleted right after the row is stored, regardless of whether
                // addBook changed anything.
                ValnotraFileUtils.deleteFile(bTempPath);

            } else {

                // Non encrypted file
                parsedBook.setBookTitle(fOrig.getName()); // Book title
                parsedBook.setDownloaded(true); // Downloaded
                parsedBook.setUploaded(true); // Uploaded
                parsedBook.setBookFileSize((int) bTempFile.length()); // Book file size
                parsedBook.setBookLocalStorageUUID(request.UUID); // UUID
                parsedBook.setBookFileName(fOrig.getName()); // Book file name
                parsedBook.setBookOriginalFileName(request.originalFilePath); // Book original file name
                parsedBook.setIsEncrypted(false); // Not Encrypted


                dbHelper.addBook(parsedBook);

                // Copy the file to the final location
                String generatedBookID = String.format(Locale.US, "%08d", parsedBook.getBookID());
                String bookDestPath = ValnotraUtils.getBookLocalDestinationPath(context, request.userID, generatedBookID, parsedBook.getBookFormat());
                // The temp file is deleted and the toast is shown only when the copy succeeds. If
                // the copy fails, the temp file stays where it is.
                if (ValnotraFileUtils.copyToFile(bTempPath, bookDestPath)) {

                    ValnotraFileUtils.deleteFile(bTempPath);
                    BusProvider.getInstance().post(new ToastMessageEvent("Book has been imported to your ValnoTra library"));

                }

            }

        }
    }
}
