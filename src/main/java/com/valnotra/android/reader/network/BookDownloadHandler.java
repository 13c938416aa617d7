/*
 * Downloads encrypted book files in the background when bus events ask for them, with one Runnable
 * task per book running on a fixed thread pool. The request listener queues a new task unless
 * mDownloadedBooks already holds one for that book number; in that case it only revokes a pending
 * stop. The stop listener raises that task's flag, and sign-out forgets every task and replaces
 * the pool. Each task retries with growing delays and streams the body to a temporary file. It
 * reports progress to the shared BookDownloadProgressManager, renames the file into place and
 * posts a status event. mPrefs and mContext must be set before afterInject registers the listeners
 * and before any task runs.
 */
package com.valnotra.android.reader.network;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.BookDownloadStatusChangedEvent;
import com.valnotra.android.reader.bus.events.SignOutEvent;
import com.valnotra.android.reader.bus.events.bookshelf.DownloadBookRequestEvent;
import com.valnotra.android.reader.bus.events.bookshelf.StopBookDownloadRequestEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.service.ValnoTraService;
import com.valnotra.android.reader.utils.ValnoTraCrypto;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.keystore.BookDownloadProgressManager;
import app.keystore.BookKeyStore;
import com.squareup.otto.Subscribe;

public class BookDownloadHandler {
    // region Variables = static
    private static final String TAG = BookDownloadHandler.class.getSimpleName();
    /**
     * Number of failed attempts after which a task gives up, clears the book's download request
     * and posts status 103.
     */
    private static final int MAX_RETRIES = 10;

    /**
     * Filled in order with the book number, then the URL-encoded device ID, access token,
     * encrypted book key and encoded AAD value.
     */
    private static final String BOOK_DOWNLOAD_URL = "https://library-api.example/api/v1/library/books/%s/download.json?device=%s&token=%s&key=%s&aad=%s";
    // endregion

    // region Variables
    public ValnotraPrefs_ mPrefs;

    /**
     * Set by the generated subclass only when it is built with a ValnoTraService. Tasks use it for
     * the device ID, the network check, key expiry and the destination path.
     */
    ValnoTraService mContext;

    // Executor service to do network operations
    private ExecutorService mDownloadExecutorService;
    /**
     * Maps a book number to its queued or running task, so a book has at most one registered task.
     * Access synchronizes on the map itself; a task adds itself in its constructor, and its entry
     * is removed as run ends.
     */
    private HashMap<Integer, DownloadBookTask> mDownloadedBooks;
    private BookDownloadProgressManager progressSubscribers = BookDownloadProgressManager.getInstance();

    // endregion

    // region Constructor
    public BookDownloadHandler() {
        createExecutorService();
        mDownloadedBooks = new HashMap<>();
    }
    // endregion

    // region Methods

    /**
     * Private method to create executor service
     */
    private void createExecutorService() {
        int numCores = Runtime.getRuntime().availableProcessors();
        // newFixedThreadPool rejects a size below one, so the pool always gets at least one
        // thread.
        numCores = (numCores <= 0 ? 1 : numCores);
        mDownloadExecutorService = Executors.newFixedThreadPool(numCores);
    }

    /**
     * Registers the bus listeners once the dependencies have been injected
     */
    public void afterInject(){
        downloadBookRequestListener = new Object() {
            @Subscribe
            public void onDownloadBookRequest(DownloadBookRequestEvent.Request request) {
                try {
                    BookshelfEntity bookEntity = request.book;

                    // The check and the insertion run under one lock, so two requests for the same
                    // book cannot both queue a task. The task constructor's own synchronized put
                    // re-enters this monitor.
                    synchronized (mDownloadedBooks) {
                        if (mDownloadedBooks.containsKey(bookEntity.getBookNumber())) {
                            // A repeated request for a book already being handled clears its stop
                            // flag instead of starting a second download.
                            mDownloadedBooks.get(bookEntity.getBookNumber()).revokeStopDownloadTaskRequest();
                        }
                        else {
                            DownloadBookTask downloadBookTask = new DownloadBookTask(
                                    bookEntity,
                                    mPrefs.currentUserId().get(),
                                    ValnoTraDBHelper.getInstance());
                            try {
                                // execute can reject the task, for example after the pool has been
                                // shut down; the request is then dropped.
                                mDownloadExecutorService.execute(downloadBookTask);
                            } catch (Exception e) {
                                return;
                            }
                        }
                    }
                }

                catch(Exception exception){
                    // a request that cannot be handled is dropped
                }
            }
        };

        stopBookDownloadRequestListener = new Object() {
            @Subscribe
            public void onStopBookDownloadRequest(StopBookDownloadRequestEvent.Request request) {
                int bookNumber = request.book.getBookNumber();
                synchronized (mDownloadedBooks) {
                    if (mDownloadedBooks.containsKey(bookNumber)) {
                        // Stopping is cooperative: the task sees the flag only after it writes a
                        // chunk.
                        mDownloadedBooks.get(bookNumber).stopDownloadTask();
                    }
                }
            }
        };

        signOutEventListener = new Object() {
            @Subscribe
            public void onSignOutEvent(SignOutEvent event) {
                synchronized (mDownloadedBooks) {
                    // Forgetting the tasks does not end them. Tasks that are still running carry
                    // on, but notifyDownloadStatus posts nothing once the current user differs
                    // from theirs.
                    mDownloadedBooks.clear();
                }

                try {
                    // shutdown lets queued and running tasks finish but refuses new ones, so a
                    // fresh pool is created for later requests.
                    mDownloadExecutorService.shutdown();
                } catch (Exception e) {
                    // no need to do anything on failure
                }
                createExecutorService();
            }
        };

        BusProvider.getInstance().register(downloadBookRequestListener);
        BusProvider.getInstance().register(stopBookDownloadRequestListener);
        BusProvider.getInstance().register(signOutEventListener);
    }

    public void onServiceDestroy() {
        // Listeners are unregistered before the pool shuts down, so no new request reaches a pool
        // that would reject it.
        BusProvider.getInstance().unregister(downloadBookRequestListener);
        BusProvider.getInstance().unregister(stopBookDownloadRequestListener);
        BusProvider.getInstance().unregister(signOutEventListener);
        mDownloadExecutorService.shutdown();
    }

    // endregion

    // region Listeners
    private Object downloadBookRequestListener;
    private Object stopBookDownloadRequestListener;
    private Object signOutEventListener;
    // endregion

    // region Utility Classes
    /**
     * Asynchronous task to download a book from server
     */
    class DownloadBookTask implements Runnable {
        private final BookshelfEntity book;
        private final String userID;
        private ValnoTraDBHelper dbHelper;

        /**
         * volatile because the listeners write it while the pool thread running the task reads it.
         */
        private volatile boolean isStopped = false;

        private DownloadBookTask(final BookshelfEntity book,
                                 final String userID,
                                 final ValnoTraDBHelper dbHelper) {
            this.book = book;
            this.dbHelper = dbHelper;
            this.userID = new String(userID);
            synchronized (mDownloadedBooks) {
                mDownloadedBooks.put(book.getBookNumber(), this);
            }
        }

        public void stopDownloadTask() {
            isStopped = true;
        }

        public void revokeStopDownloadTaskRequest() {
            isStopped = false;
            BookDownloadProgressManager progressManager = BookDownloadHandler.this.progressSubscribers;
            int bookNumber = book.getBookNumber();
            // Taken under the progress manager's lock, the same lock held around tracker.finish
            // after a transfer.
            synchronized (progressManager.lock) {
                progressManager.tracker.cancelStop(bookNumber);
            }
        }

        @Override
        public void run() {
            String deviceID = ValnotraUtils.getDeviceID(mContext);
            String authToken = mPrefs.valnotraAccessToken().get();

            // The encrypted key and the encoded AAD value are computed once and reused for every
            // retry.
            String encryptedBookKey = ValnoTraCrypto.encryptKey(book, true);
            BookKeyStore.refreshKeyExpiry(mContext, book);

            String encodedAADValue = ValnoTraCrypto.getEncodedKey();

            InputStream input = null;
            OutputStream output = null;
            int retry = 0;
            while (true) {
                // With no network the task ends without a retry or a status event; only the map
                // entry is removed after the loop.
                if (HttpUtils.isNetworkAvailable(mContext) == false) {
                    // exit the loop, we're not downloading if the network is unreachable or unstable
                    break;
                }

                HttpURLConnection connection = null;
                try {
                    String bookRequestURL = String.format(BOOK_DOWNLOAD_URL,
                            book.getBookNumber() + "",
                            URLEncoder.encode(deviceID, "UTF-8"),
                            URLEncoder.encode(authToken, "UTF-8"),
                            URLEncoder.encode(encryptedBookKey, "UTF-8"),
                            URLEncoder.encode(encodedAADValue, "UTF-8"));

                    // Book ID 1234 becomes 00001234; Locale.US keeps the digits ASCII whatever the
                    // device locale.
                    String zPadBookID = String.format(Locale.US, "%08d", book.getBookID());
                    URL url = new URL(bookRequestURL);
                    connection = (HttpURLConnection) url.openConnection();
                    // A stalled connect or read throws after 5 seconds, and that counts as one
                    // failed attempt.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("GET");
                    connection.connect();

                    // download the file
                    File destinationFile = new File(ValnotraUtils.getBookLocalDestinationPath(mContext, userID, zPadBookID, "enc"));
                    // Bytes go to a sibling .download file and are renamed to the destination only
                    // after the stream ends without a stop, so a partial transfer stays under the
                    // .download name.
                    File tempFile = new File(destinationFile.getPath() + ".download");

                    // A file left by an earlier attempt or a stopped download is deleted before
                    // writing starts.
                    if(tempFile.exists()){
                        tempFile.delete();
                    }

                    output = new FileOutputStream(tempFile);
                    input = connection.getInputStream();

                                    byte data[] = new byte[1024];
                    int count, bytesSoFar = 0, lastProgress = 0, currentProgress=0;
                    int totalBookSize = book.getBookFileSize();
                    long ts;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((count = input.read(data)) > 0) {
                        ts=System.currentTimeMillis();
                        bytesSoFar += count;
                        currentProgress = ValnotraUtils.getRoundedDownloadProgress(bytesSoFar, totalBookSize);
                        // Progress is published only when the rounded value rises, not for every 1
                        // KB chunk.
                        if (currentProgress - lastProgress > 0) {
                            BookDownloadHandler.this.progressSubscribers.updateProgress(book.getBookNumber(), currentProgress);
                            lastProgress = currentProgress;
                        }
                        output.write(data, 0, count);
                        ValnotraUtils.threadDelay(ts, 2);

                        // The entry is removed here because the stop path returns before the
                        // removal at the end of run.
                        if (isStopped) {
                            synchronized (mDownloadedBooks) {
                                mDownloadedBooks.remove(book.getBookNumber());
                            }
                            break;
                        }
                    }
                    BookDownloadProgressManager progressManager = BookDownloadHandler.this.progressSubscribers;
                    int bookNumber = book.getBookNumber();
                    synchronized (progressManager.lock) {
                        // finish is called for both completed and stopped transfers.
                        progressManager.tracker.finish(bookNumber);
                    }

                    if (isStopped) {
                        notifyDownloadStatus(103);
                        return;
                    }

                    // A failed rename posts 103 and leaves the loop without counting a retry.
                    if (tempFile.renameTo(destinationFile) == false) {
                        notifyDownloadStatus(103);
                        break;
                    }

                    try {
                        // The book is marked downloaded and saved only after the file is in place.
                        book.setDownloaded(true);
                        dbHelper.addBook(book);
                    } catch (Exception exception) {
                        // the downloaded file is reported as finished even if the database update fails
                    }
                    // dbHelper becomes null only on this path, which breaks out right after, so
                    // the retry code below never sees it null.
                    dbHelper = null;
                    notifyDownloadStatus(101);
                    break;
                } catch (final Exception exc) {
                    // Any failure in the attempt, including timeouts and I/O errors, is logged and
                    // falls through to the retry count below.
                    ValnotraUtils.extractRestExceptionInfo(TAG, exc);
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                    } catch (final Exception exc) {
                        // no need to do anything here.
                    }
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } catch (final Exception exc) {
                        // no need to do anything here.
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                retry++;
                // With MAX_RETRIES at 10, the tenth failed attempt gives up here without sleeping.
                if (retry >= MAX_RETRIES) {
                    book.setRequestedForDownload(false);
                    dbHelper.addBook(book);

                    notifyDownloadStatus(103);
                    break;
                }

                try {
                    // The wait doubles each time: 2 s after the first failure, 4 s after the
                    // second, up to 512 s after the ninth, about 17 minutes in all. An interrupt
                    // only cuts the current wait short.
                    Thread.sleep((int) Math.pow(2, retry) * 1000);
                }catch(InterruptedException exception) {
                }
            }

            synchronized (mDownloadedBooks) {
                // Reached after network loss, success, a failed rename or giving up; the stop path
                // has already removed the entry.
                mDownloadedBooks.remove(book.getBookNumber());
            }
        }

        /**
         * Private method to notify about the download status
         *
         * @param status The status of download to be notified
         */
        private void notifyDownloadStatus(final int status) {
            // Events are posted only while the user who started the download is still the current
            // user and one of the two access token preferences exists, so downloads that outlive a
            // sign-out stay silent.
            if (mPrefs.currentUserId().get().equals(userID)) {
                if (mPrefs.twitterAccessToken().exists() ||
                        mPrefs.valnotraAccessToken().exists()) {
                    BusProvider.getInstance()
                               .post(new BookDownloadStatusChangedEvent(
                                           status,
                                           book.getBookNumber(),
                                           book.getBookFormat(),
                                           true));
                }
            }
        }
    }
    // endregion
}
