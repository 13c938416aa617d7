/*
 * Connects the bookshelf presenter to the event bus, the local database, the book key store and
 * device services such as storage statistics, analytics and crash reporting. Outgoing work is
 * posted as request events on the Otto bus. Responses come back through the @Subscribe methods,
 * which check the sender and, for some requests, a stored request token before handing results to
 * the presenter through presenter.execute with a presenter task object. Setting a pending-request
 * field to null makes its later response be dropped. onCreatePresenter must run first so that the
 * bus registration and the presenter exist, and onViewBind must run before any call that needs
 * context, preferences or dbHelper. Books read from the database are filled in with tags, authors,
 * categories, shelves and owner before they go back to the presenter.
 */
package com.valnotra.android.reader.model.bookshelf;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.valnotra.android.reader.activities.PreReaderActivity_;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.BookDownloadStatusChangedEvent;
import com.valnotra.android.reader.bus.events.BookshelfFilterEvent;
import com.valnotra.android.reader.bus.events.CancelSearchEvent;
import com.valnotra.android.reader.bus.events.DeleteBookFromBookshelfEvent;
import com.valnotra.android.reader.bus.events.ReloadBookshelfEvent;
import com.valnotra.android.reader.bus.events.RemoveBookFromDeviceEvent;
import com.valnotra.android.reader.bus.events.SignOutEvent;
import com.valnotra.android.reader.bus.events.StartBooksDownloadEvent;
import com.valnotra.android.reader.bus.events.TagCategoryEvent;
import com.valnotra.android.reader.bus.events.UploadBookRequestEvent;
import com.valnotra.android.reader.bus.events.bookshelf.DownloadBookRequestEvent;
import com.valnotra.android.reader.bus.events.bookshelf.StopBookDownloadRequestEvent;
import com.valnotra.android.reader.bus.events.requests.GetAppUpdateInformationRequestEvent2;
import com.valnotra.android.reader.bus.events.requests.QuitAppEvent;
import com.valnotra.android.reader.bus.events.requests.StartBooksUploadEvent;
import com.valnotra.android.reader.bus.events.requests.bookshelf.BulkUpdateBooksRequestEvent;
import com.valnotra.android.reader.bus.events.requests.bookshelf.GetBookInfoRequestEvent;
import com.valnotra.android.reader.bus.events.requests.bookshelf.GetBooksListRequestEvent;
import com.valnotra.android.reader.bus.events.requests.bookshelf.GetBooksListRequestEvent2;
import com.valnotra.android.reader.bus.events.requests.bookshelf.GetBookshelfFilterFacetsRequestEvent;
import com.valnotra.android.reader.bus.events.requests.bookshelf.ToggleBookPrivacyEvent;
import com.valnotra.android.reader.bus.events.requests.bookshelf.UpdateBookRequestEvent;
import com.valnotra.android.reader.bus.events.requests.reader.GetBookReadingPositionRequest;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.db.structure.AuthorTable;
import com.valnotra.android.reader.db.structure.CategoryTable;
import com.valnotra.android.reader.model.BaseModel;
import com.valnotra.android.reader.model.request.bookshelf.BulkUpdateBooksRequestEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntityReadingPosition;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;
import com.valnotra.android.reader.presenters.BasePresenter;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$10;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$14;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$2;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$22;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$23;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$24;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$25;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$28;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$3;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$6;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$8;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$9;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfView;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnoTraCrypto;
import com.valnotra.android.reader.utils.BookKeysOptimizer;
import com.valnotra.android.reader.utils.ValnotraFileUtils;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.keystore.BookKeyStore;
import com.squareup.otto.Subscribe;
import app.keystore.ServerClock;
import app.keystore.SyncPrefsProvider;

/**
 * getPresenter returns the local presenter field set in onCreatePresenter, not anything kept by
 * BaseModel, so it is null until onCreatePresenter has run.
 */
public class BookshelfModel extends BaseModel<BookshelfPresenter> implements BookshelfModelInterface {

    /**
     * Static, so it is shared by every instance; each onCreatePresenter call overwrites it with
     * the tag of the most recently created presenter.
     */
    private static String TAG;
    private Context context;
    private BookshelfPresenter presenter;
    private Preferences preferences;
    private ValnoTraDBHelper dbHelper;
    /**
     * Pending-request token for the main list: it is replaced by each sendGetBooksRequest call and
     * cleared when its response is accepted, so only the latest request's response is used.
     */
    private GetBooksListRequestEvent.Request getBooksListRequest;
    /**
     * Token for the last-read list request; it answers on the same response event type as the main
     * list and is told apart by its timestamp.
     */
    private GetBooksListRequestEvent.Request getLastReadBooksListRequest;
    /**
     * Token for the reading-position request; a null value means there is no pending request or
     * the response has been ignored, and either way the response is discarded.
     */
    private GetBookReadingPositionRequest.Request getBookReadingPositionRequest;
    /**
     * Serializes sending the reading-position request with handling its response, so the token is
     * not replaced while a response is being checked.
     */
    private Object bookReadingPositionSynchObject = new Object();
    /**
     * Created on first use in startBookKeysOptimization and then reused.
     */
    private BookKeysOptimizer bookKeysOptimizer;

    @Override
    public boolean isNetworkAvailable() {
        // No access token means no signed-in session to send requests with
        if (Preferences.getInstance().getValnoTraAccessToken().equals(""))
            return (false);

        // context is null until onViewBind has run, so a model that is not yet bound reports no
        // network.
        if (context == null)
            return (false);
        return (HttpUtils.isNetworkAvailable(context));
    }

    @Override
    public void createBookKeyAndExpirationDate(BookshelfEntity bookEntity) {
        ValnoTraCrypto.encryptKey(bookEntity, false);
    }

    /**
     * dbHelper is set only in onViewBind, so this and the other database calls throw
     * NullPointerException if they are made before binding.
     */
    @Override
    public BookshelfEntity getBookFromDB(int bookCopyID, int bookNumber) {

        return (dbHelper.getBook(bookCopyID, bookNumber));

    }

    @Override
    public void addBookToDB(BookshelfEntity bookEntity) {

        dbHelper.addBook(bookEntity);

    }

    /**
     * The delay only travels in the event; any scheduling is done by whatever subscribes to
     * StartBooksDownloadEvent.
     */
    @Override
    public void startBookDownloadTimer(int childDelay) {

        BusProvider.getInstance().post(new StartBooksDownloadEvent(childDelay));

    }

    @Override
    public void startBookUpload() {

        BusProvider.getInstance().post(new StartBooksUploadEvent());

    }

    @Override
    public ArrayList<BookshelfEntity> getDBBooksToBeUploaded(boolean onlyOnDevice) {

        return (dbHelper.getBooksToBeUploaded(onlyOnDevice));

    }

    @Override
    public void requestBookForDownload(BookshelfEntity bookEntity) {

        // Only posts the request; download progress comes back as BookDownloadStatusChangedEvent
        // in onDownloadStatusChanged.
        BusProvider.getInstance().post(new DownloadBookRequestEvent.Request(bookEntity));

    }

    @Override
    public void stopBookDownload(BookshelfEntity bookEntity) {

        BusProvider.getInstance().post(new StopBookDownloadRequestEvent.Request(bookEntity));

    }

    /**
     * Runs at most once for each state of the preference flag: nothing happens once the
     * preferences report the keys as optimized. preferences must already be set by onViewBind.
     */
    @Override
    public void startBookKeysOptimization() {

        if (!preferences.bookKeysOptimized()) {

            if (bookKeysOptimizer == null)
                bookKeysOptimizer = BookKeysOptimizer.getInstance(context);
            bookKeysOptimizer.start();

        }

    }

    @Override
    public void updateBookExpirationDate(BookshelfEntity bookEntity) {

        BookKeyStore.refreshKeyExpiry(context, bookEntity);

    }

    /**
     * Pairs with getBookReadingPositionResponseNotIgnored: after the token is cleared,
     * checkGetBookReadingPositionRequestTimeStamp fails and the presenter's own check fails as
     * well, so a late response does not change the presenter.
     */
    @Override
    public void ignoreGetBookReadingPositionResponse() {

        getBookReadingPositionRequest = null;

    }

    @Override
    public boolean getBookReadingPositionResponseNotIgnored() {

        return (getBookReadingPositionRequest != null);

    }

    /**
     * Needs free space of at least three times the book file size. For example, a 20,000,000-byte
     * book passes only when 60,000,000 bytes or more are available. The int size times 3.0f is a
     * float, and the long available size is compared as a float.
     */
    @Override
    public boolean storageFreeSpaceIsEnough(BookshelfEntity bookEntity) {

        final int bookSize = bookEntity.getBookFileSize();
        getTotalSize();
        long availableSize = getAvailableSize();
        return (availableSize >= bookSize * 3.0f);

    }

    @Override
    public void setBookRequestedForDownload(BookshelfEntity bookEntity, boolean requestedForDownload) {

        dbHelper.setBookRequestedForDownload(bookEntity, requestedForDownload);

    }

    @Override
    public void logEventToFirebaseAnalytics(String eventName, Bundle params) {

        if (context != null) {

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(eventName, params);

        }

    }

    /**
     * Uses the context passed in rather than the model's application context. The reading_position
     * extra is added only when a position exists, so the reader can tell that no position was
     * given by its absence.
     */
    @Override
    public void launchReader(Context context, BookshelfEntity bookshelfEntity, BookshelfEntityReadingPosition readingPosition) {

        if (context != null) {

            Intent readerIntent = new Intent(context, PreReaderActivity_.class);
            readerIntent.putExtra("book", bookshelfEntity);
            if (readingPosition != null)
                readerIntent.putExtra("reading_position", readingPosition);
            context.startActivity(readerIntent);

        }

    }

    /**
     * Every Throwable raised by Crashlytics is caught here, so reporting an exception never throws
     * back to the caller. The wait_dialog_code key is set to 0 before each report.
     */
    @Override
    public void logExceptionToCrashlytics(Exception e) {

        e.getMessage();
        try {

            Crashlytics.setInt("wait_dialog_code", 0);
            Crashlytics.logException(e);
            e.getMessage();
            return;

        } catch (Throwable t) {

            t.getMessage();

        }

    }

    @Override
    public boolean isTablet() {

        return (ValnotraUtils.isTablet(context));

    }

    /**
     * Asks for the opposite of the book's current public flag; the entity itself is not changed
     * here, and the outcome arrives in onToggleBookPrivacyResponse.
     */
    @Override
    public void toggleBookPrivicy(BookshelfEntity bookEntity) {

        BusProvider.getInstance().post(new ToggleBookPrivacyEvent.Request(bookEntity.getBookNumber(), !bookEntity.isPublicAccess()));

    }

    /**
     * There is no sender check, so every ToggleBookPrivacyEvent response on the bus reaches this
     * presenter.
     */
    @Subscribe
    public void onToggleBookPrivacyResponse(ToggleBookPrivacyEvent.Response response) {

        BookshelfPresenter presenter = getPresenter();
        presenter.execute(new BookshelfPresenter$3(presenter, response.success, response.isPublic, response.message));

    }

    @TargetApi(18)
    long getBlockSize() {

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (Build.VERSION.SDK_INT >= 18)
            return (stat.getBlockSizeLong());
        return (stat.getBlockSize());

    }

    /**
     * Total bytes are block count times block size. Both branches call getBlockSize, which opens a
     * second StatFs on the same path.
     */
    @TargetApi(18)
    long getTotalSize() {

        long blockCount;
        long blockSize;

        try {

            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (Build.VERSION.SDK_INT >= 18) {

                blockCount = stat.getBlockCountLong();
                blockSize = getBlockSize();

            } else {

                blockCount = stat.getBlockCount();
                blockSize = getBlockSize();

            }

        } catch (Throwable t) {

            // Any failure reports two entries to Crashlytics, one naming the storage path and then
            // the original throwable. Each has its own try so that one failing report does not
            // block the other. The outer catch covers building the path message, and the method
            // then returns 0.
            try {

                Throwable wrapped = new Throwable("getTotalSize() exception: " + Environment.getExternalStorageDirectory().getAbsolutePath());

                try {

                    Crashlytics.setInt("wait_dialog_code", 0);
                    Crashlytics.logException(wrapped);
                    wrapped.getMessage();

                } catch (Throwable t2) {

                    t2.getMessage();

                }

                try {

                    Crashlytics.setInt("wait_dialog_code", 0);
                    Crashlytics.logException(t);
                    t.getMessage();

                } catch (Throwable t3) {

                    t3.getMessage();

                }

            } catch (Throwable t4) {
            }
            return (0);

        }

        return (blockCount * blockSize);

    }

    /**
     * Available bytes are free blocks times block size; for example, 1,000 blocks of 4,096 bytes
     * give 4,096,000. This method has no try/catch, so a StatFs failure reaches
     * storageFreeSpaceIsEnough.
     */
    @TargetApi(18)
    long getAvailableSize() {

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long blockCount, blockSize;
        if (Build.VERSION.SDK_INT >= 18) {

            blockCount = stat.getAvailableBlocksLong();
            blockSize = getBlockSize();

        } else {

            blockCount = stat.getAvailableBlocks();
            blockSize = getBlockSize();

        }
        return (blockCount * blockSize);

    }

    @Override
    public BookshelfPresenter getPresenter() {

        return presenter;

    }

    @Override
    public void onInitView(int flags) {
    }

    @Override
    public void onViewBind(BookshelfView bookshelfView) {

        // Keeps the application context rather than the activity, so the model does not hold on to
        // the activity after it is destroyed.
        context = bookshelfView.getActivityContext().getApplicationContext();
        if (context != null) {

            // preferences is created only on the first bind, while dbHelper is fetched again on
            // every bind.
            if (preferences == null)
                preferences = Preferences.getInstance(context);

            dbHelper = ValnoTraDBHelper.getInstance();

            SyncPrefsProvider.getServerClock(context).getServerTimeString();

        }

    }

    @Override
    public void onCreatePresenter(String tag, BasePresenter presenter) {

        super.onCreatePresenter(tag, presenter);
        TAG = new String(tag);
        this.presenter = (BookshelfPresenter) presenter;
        BusProvider.getInstance().register(this);

    }

    @Override
    public void onDestroyPresenter(String tag) {

        super.onDestroyPresenter(tag);
        // Otto throws IllegalArgumentException when it unregisters an object that is not
        // registered; catching it lets onDestroyPresenter run more than once without crashing.
        try {

            BusProvider.getInstance().unregister(this);

        } catch (IllegalArgumentException iae) {

            iae.getMessage();

        }

    }

    @Override
    @Subscribe
    public void onAppQuit(QuitAppEvent event) {

        getPresenter().isDestroyed();

    }

    @Override
    @Subscribe
    public void onSignOut(SignOutEvent event) {

        getPresenter().release();

    }

    /**
     * Both requests share one timestamp base, and the last-read request uses ts + 1 so that the
     * two responses, which have the same event type, can be told apart. The last-read list is page
     * 1 with 10 items sorted by last_read_at-desc. It is skipped when sendToBookshelf is false or
     * the account is shared, and in that case the token from any earlier last-read request is left
     * unchanged.
     */
    @Override
    public void sendGetBooksRequest(String query, ArrayList<BookshelfFacetsEntity.FacetTag> tags, ArrayList<BookshelfFacetsEntity.FacetCategory> categories, VirtualBookshelfEntity bookshelf, int page, int itemsPerPage, boolean sendToBookshelf) {

        long ts = System.currentTimeMillis();
        getBooksListRequest = new GetBooksListRequestEvent.Request(this, query, tags, categories, bookshelf, page, itemsPerPage, null, ts);
        BusProvider.getInstance().post(getBooksListRequest);
        if (sendToBookshelf && !Preferences.getInstance().isSharedAccount()) {

            getLastReadBooksListRequest = new GetBooksListRequestEvent.Request(this, "", null, null, null, 1, 10, "last_read_at-desc", ts + 1L);
            BusProvider.getInstance().post(getLastReadBooksListRequest);

        }

    }

    /**
     * Otto delivers every GetBooksListRequestEvent.Response to both this handler and
     * onGetLastReadBooksListResponse; the token's checkTimeStamp decides which handler acts on it.
     */
    @Subscribe
    public void onGetBooksListResponse(GetBooksListRequestEvent.Response response) {

        if (checkRequestSender(response.sender)) {

            if (getBooksListRequest != null && getBooksListRequest.checkTimeStamp(response.ts)) {

                // The token is cleared before the response is handled, so a duplicate response
                // with the same timestamp is ignored.
                getBooksListRequest = null;
                if (response.success && context != null) {

                    ServerClock serverClock = SyncPrefsProvider.getServerClock(context);
                    String serverDate = response.serverDate;
                    // The server clock fields are written together under ServerClock.LOCK so that
                    // a reader does not see a partly updated clock. The server time is stored with
                    // a zero shift, together with the boot-relative elapsed time taken at the same
                    // moment.
                    synchronized (ServerClock.LOCK) {

                        // Locale.US makes the English day and month names in the server date parse
                        // the same way on devices with any locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                        Date serverDateObject = (serverDate == null) ? null : ValnotraUtils.parseDateStringToDate(serverDate, sdf);
                        if (serverDateObject != null) {

                            final long ssTime = serverDateObject.getTime();
                            final long eTime = SystemClock.elapsedRealtime();
                            serverClock.prefs.edit()
                                    .systemTimeStamp().put(ssTime)
                                    .systemTimeShift().put(0L)
                                    .elapsedAfterReboot().put(eTime)
                                    .apply();

                        }

                    }

                }
                // The entities are passed on even when the response failed or no server date was
                // parsed; the presenter task gets whatever the response holds.
                final BookshelfPresenter presenter = getPresenter();
                ValnotraUtils.arraySize(response.entities);
                presenter.execute(new BookshelfPresenter$24(presenter, response.entities));

            }

        }

    }

    @Subscribe
    public void onGetLastReadBooksListResponse(GetBooksListRequestEvent.Response response) {

        if (checkRequestSender(response.sender)) {

            // Accepts only the response whose timestamp passes the last-read token's check, which
            // is the ts + 1 request from sendGetBooksRequest.
            if (getLastReadBooksListRequest != null && getLastReadBooksListRequest.checkTimeStamp(response.ts)) {

                getLastReadBooksListRequest = null;
                final BookshelfPresenter presenter = getPresenter();
                ValnotraUtils.arraySize(response.entities);
                presenter.execute(new BookshelfPresenter$25(presenter, response.entities));

            }

        }

    }

    /**
     * Pages are 1-based. For example, with 13 books, page 2 and 10 items per page, the loop covers
     * indices 10 to 19, stops at the list end after index 12, and sends three copy IDs joined by
     * commas. A null list or a page or size below 1 does nothing at all.
     */
    @Override
    public void sendGetBooksRequest(int page, int itemsPerPage, List<BookshelfEntity> allBooks) {

        if (allBooks != null && page > 0 && itemsPerPage > 0) {

            final int firstIndex = (page - 1) * itemsPerPage;
            final int lastIndex = firstIndex + itemsPerPage;
            int counter = 0;
            String booksList = "";
            for (int i = firstIndex; i < lastIndex; ++i) {

                if (i >= allBooks.size())
                    break;

                final BookshelfEntity bookEntity = allBooks.get(i);
                if (counter++ > 0)
                    booksList += ",";
                booksList += String.valueOf(bookEntity.getBookCopyID());

            }
            // When the page starts past the end of the list, no request is sent, and the presenter
            // task is run at once with success true and no entities.
            if (counter > 0)
                BusProvider.getInstance().post(new GetBooksListRequestEvent2.Request(this, page, itemsPerPage, booksList));
            else {

                final BookshelfPresenter presenter = getPresenter();
                ValnotraUtils.arraySize(null);
                ValnotraUtils.listSize(presenter.pendingBooks);
                presenter.execute(new BookshelfPresenter$23(presenter, true, null));

            }

        }

    }

    /**
     * This response has only a sender check and no timestamp token, so every response for this
     * model is forwarded, including older ones.
     */
    @Subscribe
    public void onGetBooksListResponse2(GetBooksListRequestEvent2.Response response) {

        ValnotraUtils.arraySize(response.entities);
        if (checkRequestSender(response.sender)) {

            final BookshelfPresenter presenter = getPresenter();
            ValnotraUtils.arraySize(response.entities);
            ValnotraUtils.listSize(presenter.pendingBooks);
            presenter.execute(new BookshelfPresenter$23(presenter, response.success, response.entities));

        }

    }

    @Override
    public void sendGetBookReadingPositionRequest(BookshelfEntity bookEntity) {

        // A token is created only when the network is available; otherwise the field keeps its
        // previous value, which may be null after an ignore.
        synchronized (bookReadingPositionSynchObject) {

            if (isNetworkAvailable()) {

                getBookReadingPositionRequest = new GetBookReadingPositionRequest.Request(this, bookEntity.getBookNumber(), System.currentTimeMillis());
                BusProvider.getInstance().post(getBookReadingPositionRequest);

            }

        }

    }

    @Subscribe
    public void onGetBookReadingPositionResponse(GetBookReadingPositionRequest.Response response) {

        synchronized (bookReadingPositionSynchObject) {

            // The response is used only when it comes from this model, its timestamp equals the
            // pending token's and it succeeded. The inner check is made again under the
            // presenter's lock because the ignore call does not take
            // bookReadingPositionSynchObject.
            if (checkRequestSender(response.sender) && checkGetBookReadingPositionRequestTimeStamp(response.ts)
                    && response.success) {

                final BookshelfPresenter presenter = getPresenter();
                synchronized (presenter.lock) {

                    // The presenter keeps the position only while the request has not been ignored
                    if (presenter.model.getBookReadingPositionResponseNotIgnored()) {

                        presenter.highlightedIndex = response.bookNumber;
                        presenter.readingPosition = response.readingPosition;

                    }

                }

            }

        }

    }

    @Override
    public void sendGetAppUpdateInformationRequest(int versionCode) {

        BusProvider.getInstance().post(new GetAppUpdateInformationRequestEvent2.Request(this, versionCode));

    }

    @Subscribe
    public void onGetAppUpdateInformationResponse(GetAppUpdateInformationRequestEvent2.Response response) {

        if (checkRequestSender(response.sender)) {

            ValnotraUtils.isMainThread();
            final BookshelfPresenter presenter = getPresenter();
            presenter.execute(new BookshelfPresenter$22(presenter, response.success, response.checkResult));

        }

    }

    /**
     * Returns false when there is no pending request. Otherwise it needs an exact match with the
     * millisecond timestamp set in sendGetBookReadingPositionRequest, so a response to an older
     * request is rejected.
     */
    private boolean checkGetBookReadingPositionRequestTimeStamp(long requestTimeStamp) {

        if (getBookReadingPositionRequest == null)
            return (false);
        return (getBookReadingPositionRequest.ts == requestTimeStamp);

    }

    @Subscribe
    public void onRefreshBooks(ReloadBookshelfEvent event) {

        event.getBookNumber();
        final BookshelfPresenter presenter = getPresenter();
        presenter.execute(new BookshelfPresenter$9(presenter, event.getBookNumber()));

    }

    @Subscribe
    public void onDeleteBook(DeleteBookFromBookshelfEvent event) {

        final BookshelfPresenter presenter = getPresenter();
        presenter.execute(new BookshelfPresenter$2(presenter, event.bookEntity));

    }

    @Subscribe
    public void onRemoveBook(RemoveBookFromDeviceEvent event) {

        final BookshelfPresenter presenter = getPresenter();
        presenter.execute(new BookshelfPresenter$14(presenter, event.bookEntity, true));

    }

    /**
     * Does nothing without a context. Encrypted books are stored under the enc format and others
     * under their own format. The file path is built from the current user ID and the book ID
     * padded to eight digits, so 1234 becomes 00001234. The book's key is removed and its download
     * flag is cleared after the file is deleted.
     */
    @Override
    public void deleteBookFromStorage(BookshelfEntity bookEntity) {

        if (context != null) {

            final String bookFormat = (bookEntity.isEncrypted() ? "enc" : bookEntity.getBookFormat());
            String outputFile = ValnotraUtils.getBookLocalDestinationPath(context, preferences.getCurrentUserId(), String.format(Locale.US, "%08d", bookEntity.getBookID()), bookFormat);
            ValnotraFileUtils.deleteFile(outputFile);
            BookKeyStore.removeKey(context, bookEntity);
            dbHelper.setBookDownloadStatus(bookEntity, false);

        }

    }

    @Override
    public void deleteBookFromDB(BookshelfEntity bookEntity) {

        dbHelper.removeBook(bookEntity);

    }

    @Override
    public void sendGetBookDetailRequest(int bookNumber) {

        BusProvider.getInstance().post(new GetBookInfoRequestEvent.Request(bookNumber));

    }

    @Override
    public ArrayList<BookshelfEntity> getOnDeviceBooks() {

        ArrayList<BookshelfEntity> dbBooks = dbHelper.getAllOnDeviceBooks();
        return (fillDBBooksData(dbBooks));

    }

    @Override
    public ArrayList<BookshelfEntity> getOnDeviceLastReadBooks() {

        // The last-read query is limited to 10 books, the same count used for the server's
        // last-read request.
        ArrayList<BookshelfEntity> dbBooks = dbHelper.getOnDeviceLastReadBooks(10);
        return (fillDBBooksData(dbBooks));

    }

    /**
     * The returned list holds the same entity objects as the input, changed in place, minus the
     * skipped ones; its capacity is the input size.
     */
    private ArrayList<BookshelfEntity> fillDBBooksData(ArrayList<BookshelfEntity> dbBooks) {

        ArrayList<BookshelfEntity> filledDBBooks = new ArrayList<BookshelfEntity>(dbBooks.size());
        for (BookshelfEntity bookEntity : dbBooks) {

            // Books whose key has gone stale are left out
            if (context != null && BookKeyStore.isKeyStale(context,
                    new BookshelfEntity(bookEntity), SyncPrefsProvider.getServerClock(context).getServerTime()))
                continue;

            // Tags, authors, categories and owner are set only when the database has them, so
            // other values already on the entity are kept. The shelves are always replaced, and an
            // empty result gives an empty array.
            String[] bookTags = dbHelper.getAllTagsForBook(bookEntity.getBookNumber());
            if (bookTags != null && bookTags.length != 0)
                bookEntity.setBookTags(bookTags);
            ArrayList<AuthorTable> bookAuthors = dbHelper.getAllAuthorsForBook(bookEntity.getBookNumber());
            if (bookAuthors != null && bookAuthors.size() != 0) {

                // Authors and categories are copied into response-entity arrays in the order the
                // database helper returns them.
                BookshelfResponseEntity.Author[] authors = new BookshelfResponseEntity.Author[bookAuthors.size()];
                int authorIndex = 0;
                for (AuthorTable authorTable : bookAuthors) {

                    BookshelfResponseEntity.Author author = new BookshelfResponseEntity.Author(
                            authorTable.authorID,
                            authorTable.authorName,
                            authorTable.authorBornOn,
                            authorTable.authorDiedOn);
                    authors[authorIndex++] = author;

                }
                bookEntity.setBookAuthors(authors);

            }
            ArrayList<CategoryTable> bookCategories = dbHelper.getAllCategoriesForBook(bookEntity.getBookNumber());
            if (bookCategories != null && bookCategories.size() != 0) {

                BookshelfResponseEntity.Category[] categories = new BookshelfResponseEntity.Category[bookCategories.size()];
                int categoryIndex = 0;
                for (CategoryTable categoryTable : bookCategories) {

                    BookshelfResponseEntity.Category category = new BookshelfResponseEntity.Category(
                            categoryTable.categoryID,
                            categoryTable.categoryName,
                            categoryTable.categoryTerm,
                            categoryTable.categoryDCSubjects,
                            categoryTable.categoryLCCSubjects);
                    categories[categoryIndex++] = category;

                }
                bookEntity.setBookCategories(categories);

            }
            List<VirtualBookshelfEntity> bookshelves = dbHelper.fetchBookshelvesByBook(bookEntity.getBookCopyID());
            bookEntity.setVirtualBookshelves(bookshelves.toArray(new VirtualBookshelfEntity[0]));
            ProfileDataResponseEntity userProfile = dbHelper.getUserProfileForBook(bookEntity.getBookNumber());
            if (userProfile != null)
                bookEntity.setBookOwner(userProfile);
            filledDBBooks.add(bookEntity);

        }
        return (filledDBBooks);

    }

    @Subscribe
    public void onGetBookInfoResponse(GetBookInfoRequestEvent.Response response) {

        BookshelfPresenter presenter = getPresenter();
        presenter.execute(new BookshelfPresenter$10(presenter, response.success, response.book, response.message));

    }

    @Override
    public void sendGetBookshelfFilterFacetsRequest(int filterType) {

        BusProvider.getInstance().post(new GetBookshelfFilterFacetsRequestEvent.Request(filterType));

    }

    @Subscribe
    public void onGetBookshelfFilterFacetsResponse(GetBookshelfFilterFacetsRequestEvent.Response response) {

        BookshelfPresenter presenter = getPresenter();
        presenter.execute(new BookshelfPresenter$6(presenter, response.success, response.facets, response.filterType, response.message));

    }

    @Subscribe
    public void onTagCategoryFilter(BookshelfFilterEvent event) {

        BookshelfPresenter presenter = getPresenter();
        // Calls the presenter directly instead of going through presenter.execute, unlike the
        // other handlers.
        presenter.updateFacets(event.getTag(), event.getCategory());

    }

    @Subscribe
    public void onPostBookTagCategory(TagCategoryEvent event) {


    }

    @Subscribe
    public void onDownloadStatusChanged(BookDownloadStatusChangedEvent event) {

        event.getBookNumber();
        event.getDownloadStatus();
        event.getBookFormat();
        event.isEncrypted();
        BookshelfPresenter presenter = getPresenter();
        presenter.execute(new BookshelfPresenter$28(presenter, event.getBookNumber(), event.getDownloadStatus(), event.getBookFormat(), event.isEncrypted()));

    }

    @Subscribe
    public void onBookUploadCompleteEvent(UploadBookRequestEvent.Response event) {

        BookshelfPresenter presenter = getPresenter();
        // Upload responses with no entity are dropped without telling the presenter.
        if (event.entity != null)
            presenter.execute(new BookshelfPresenter$8(presenter, event.entity));

    }

    @Subscribe
    public void cancelSearchField(CancelSearchEvent event) {

        getPresenter().search("");

    }

    /**
     * Shelves to add that are not already on the book, matched by getId, go first, followed by the
     * existing ones. For example, existing [A, B] plus [B, C] gives [C, A, B]. Each book is then
     * written to the database, touched and posted as an update request, one event per book.
     */
    @Override
    public void addBooksToBookshelves(List<BookshelfEntity> bookshelfEntities, List<VirtualBookshelfEntity> bookshelfEntitiesToAdd) {

        for (BookshelfEntity entity : bookshelfEntities) {

            List<VirtualBookshelfEntity> existingBookshelves = Arrays.asList(entity.getVirtualBookshelves());
            List<VirtualBookshelfEntity> bookshelvesToSave = new ArrayList<>();

            for (VirtualBookshelfEntity shelfToSave : bookshelfEntitiesToAdd) {

                boolean skip = false;
                for (VirtualBookshelfEntity existingBookshelfEntity : existingBookshelves) {

                    if (existingBookshelfEntity.getId().equals(shelfToSave.getId())) {
                        skip = true;
                        break;
                    }

                }
                if (!skip)
                    bookshelvesToSave.add(shelfToSave);

            }

            bookshelvesToSave.addAll(existingBookshelves);
            entity.setVirtualBookshelves(bookshelvesToSave.toArray(new VirtualBookshelfEntity[0]));
            dbHelper.replaceBookBookshelves(entity);
            dbHelper.touchBook(entity);
            BusProvider.getInstance().post(new UpdateBookRequestEvent.Request(getClass(), entity));

        }

    }

    /**
     * Keeps the existing shelves whose id is not in the delete list, in their original order; for
     * example, [A, B, C] minus [B] gives [A, C]. Each book is saved and posted the same way as
     * when shelves are added.
     */
    @Override
    public void removeBooksFromBookshelves(List<BookshelfEntity> bookshelfEntities, List<VirtualBookshelfEntity> bookshelfEntitiesToDelete) {

        for (BookshelfEntity entity : bookshelfEntities) {

            List<VirtualBookshelfEntity> bookshelvesToSave = new ArrayList<>();
            for (VirtualBookshelfEntity existingBookshelfEntity : entity.getVirtualBookshelves()) {

                boolean skip = false;
                for (VirtualBookshelfEntity shelfToDelete : bookshelfEntitiesToDelete) {

                    if (shelfToDelete.getId().equals(existingBookshelfEntity.getId())) {
                        skip = true;
                        break;
                    }

                }
                if (!skip)
                    bookshelvesToSave.add(existingBookshelfEntity);

            }

            entity.setVirtualBookshelves(bookshelvesToSave.toArray(new VirtualBookshelfEntity[0]));
            dbHelper.replaceBookBookshelves(entity);
            dbHelper.touchBook(entity);
            BusProvider.getInstance().post(new UpdateBookRequestEvent.Request(getClass(), entity));

        }

    }

    /**
     * Only shelves with a remote ID are sent, while every book copy ID is included. For example,
     * copies 5 and 9 with shelves whose remote IDs are 3 and null produce 5,9 and 3. If no shelf
     * has a remote ID, an empty shelf list is still posted. The shelf IDs go in the second
     * argument and null in the third.
     */
    @Override
    public void addCloudBooksToBookshelves(List<BookshelfEntity> bookshelfEntities, List<VirtualBookshelfEntity> bookshelfEntitiesToAdd) {

        List<String> bookCopyIds = new ArrayList<>();

        for (BookshelfEntity entity : bookshelfEntities) {
            bookCopyIds.add(String.valueOf(entity.getBookCopyID()));
        }

        List<String> bookshelfIds = new ArrayList<>();

        for (VirtualBookshelfEntity entity : bookshelfEntitiesToAdd) {

            if (entity.getRemoteId() == null)
                continue;
            bookshelfIds.add(entity.getRemoteId().toString());

        }

        String bookCopyIdsString = TextUtils.join(",", bookCopyIds);
        String bookshelfIdsString = TextUtils.join(",", bookshelfIds);

        BulkUpdateBooksRequestEntity requestEntity = new BulkUpdateBooksRequestEntity(bookCopyIdsString, bookshelfIdsString, null);

        BusProvider.getInstance().post(new BulkUpdateBooksRequestEvent.Request(getClass(), requestEntity));

    }

    /**
     * Same ID collection as addCloudBooksToBookshelves, but the shelf IDs go in the third argument
     * and null in the second.
     */
    @Override
    public void removeCloudBooksFromBookshelves(List<BookshelfEntity> bookshelfEntities, List<VirtualBookshelfEntity> bookshelfEntitiesToDelete) {

        List<String> bookCopyIds = new ArrayList<>();

        for (BookshelfEntity entity : bookshelfEntities) {
            bookCopyIds.add(String.valueOf(entity.getBookCopyID()));
        }

        List<String> bookshelfIds = new ArrayList<>();

        for (VirtualBookshelfEntity entity : bookshelfEntitiesToDelete) {

            if (entity.getRemoteId() == null)
                continue;
            bookshelfIds.add(entity.getRemoteId().toString());

        }

        String bookCopyIdsString = TextUtils.join(",", bookCopyIds);
        String bookshelfIdsString = TextUtils.join(",", bookshelfIds);

        BulkUpdateBooksRequestEntity requestEntity = new BulkUpdateBooksRequestEntity(bookCopyIdsString, null, bookshelfIdsString);

        BusProvider.getInstance().post(new BulkUpdateBooksRequestEvent.Request(getClass(), requestEntity));

    }

    /**
     * Does nothing when the book is not in the database. Otherwise the device-side fields
     * (downloaded, format, encryption, requested-for-download, visibility) are taken from the
     * stored row before the incoming entity overwrites it.
     */
    @Override
    public void syncBook(BookshelfEntity entity) {

        BookshelfEntity bookFromDB = getBookFromDB(entity.getBookCopyID(), entity.getBookNumber());
        if (bookFromDB == null)
            return;
        // A title equal to bf followed by the book's local storage UUID is treated as a
        // placeholder and replaced by the stored title.
        final String defaultTitle = "bf" + bookFromDB.getBookLocalStorageUUID();
        if (entity.getBookTitle().equals(defaultTitle))
            entity.setBookTitle(bookFromDB.getBookTitle());
        entity.setDownloaded(bookFromDB.isDownloaded());
        entity.setBookFormat(bookFromDB.getBookFormat());
        entity.setIsEncrypted(bookFromDB.isEncrypted());
        entity.setRequestedForDownload(bookFromDB.isRequestedForDownload());
        entity.setIsVisible(bookFromDB.isVisible());
        addBookToDB(entity);

        // When the stored copy's updatedAt compares greater than the incoming one, the stored copy
        // is posted as an update request; the incoming entity has already been saved to the
        // database by then.
        if (bookFromDB.getUpdatedAt() != null && bookFromDB.getUpdatedAt().compareTo(entity.getUpdatedAt()) > 0)
            BusProvider.getInstance().post(new UpdateBookRequestEvent.Request(getClass(), bookFromDB));

    }

}
