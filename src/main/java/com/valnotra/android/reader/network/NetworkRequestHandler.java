/*
 * Serves the app's network requests, which arrive as Request events on the shared bus. Each
 * subscriber object built in afterInject takes its event, submits a task to a fixed pool of 16
 * worker threads, and calls a REST client with the device ID and the stored access token. It then
 * posts a matching Response event back on the bus with a success flag, data or an error message.
 * Most handlers post a failure response both when the task throws and when the pool refuses it. A
 * sign-out event replaces the pool and re-registers every subscriber. Borrowing or adding a store
 * book ends in startBookDownload, which finds the book in the user's paged book list, merges it
 * into the local database and asks for its download.
 */
package com.valnotra.android.reader.network;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.SignOutEvent;
import com.valnotra.android.reader.bus.events.StartBooksDownloadEvent;
import com.valnotra.android.reader.bus.events.bookshelf.DownloadBookRequestEvent;
import com.valnotra.android.reader.bus.events.requests.GetAppUpdateInformationRequestEvent;
import com.valnotra.android.reader.bus.events.requests.GetAppUpdateInformationRequestEvent2;
import com.valnotra.android.reader.bus.events.requests.RedeemCouponCodeEvent;
import com.valnotra.android.reader.bus.events.requests.bookshelf.GetBookInfoRequestEvent;
import com.valnotra.android.reader.bus.events.requests.bookshelf.GetBooksListRequestEvent;
import com.valnotra.android.reader.bus.events.requests.bookshelf.GetBooksListRequestEvent2;
import com.valnotra.android.reader.bus.events.requests.bookshelf.GetBookshelfFilterFacetsRequestEvent;
import com.valnotra.android.reader.bus.events.requests.bookshelf.ToggleBookPrivacyEvent;
import com.valnotra.android.reader.bus.events.requests.library.BorrowLibraryBookRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.GetLibrariesListRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.GetLibraryBookCommentsRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.GetLibraryBookMyReviewRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.GetLibraryBookReviewsRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.GetLibraryBooksRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.GetLibraryCategoriesRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.GetLibraryListsRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.GetLibraryRelatedBooksListRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.JoinLibraryRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.LeaveLibraryRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.PostLibraryBookCommentRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.PostLibraryBookReviewRequestEvent;
import com.valnotra.android.reader.bus.events.requests.login.AuthenticationFacebookUserRequestEvent;
import com.valnotra.android.reader.bus.events.requests.login.AuthenticationTwitterUserRequestEvent;
import com.valnotra.android.reader.bus.events.requests.reader.CachedReadTimeUploadedEvent;
import com.valnotra.android.reader.bus.events.requests.reader.GetBookReadingPositionRequest;
import com.valnotra.android.reader.bus.events.requests.reader.TrackTimeRequestEvent;
import com.valnotra.android.reader.bus.events.requests.reader.UpdateBookReadingPositionEvent;
import com.valnotra.android.reader.bus.events.requests.store.GetAllStoreCategoriesRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.GetStoreBookCommentsRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.GetStoreBookMyReviewRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.GetStoreBookRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.GetStoreBookReviewsRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.GetStoreContentRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.GetStoreRelatedBooksListRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.PostStoreBookCommentRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.PostStoreBookReviewRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.TransferBookFromStoreToBookshelfRequestEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.request.bookshelf.BaseRequestEntity;
import com.valnotra.android.reader.model.request.bookshelf.PublicAccesRequestEntity;
import com.valnotra.android.reader.model.request.coupons.RedeemCouponCodeRequestEntity;
import com.valnotra.android.reader.model.request.library.PostLibraryBookCommentRequestEntity;
import com.valnotra.android.reader.model.request.library.PostLibraryBookReviewRequestEntity;
import com.valnotra.android.reader.model.request.login.FacebookTokenRequestEntity;
import com.valnotra.android.reader.model.request.login.TwitterTokenRequestEntity;
import com.valnotra.android.reader.model.request.reader.TrackTimeRequestEntity;
import com.valnotra.android.reader.model.request.reader.UpdateBookReadingPositionRequestEntity;
import com.valnotra.android.reader.model.request.store.BuyBookRequestEntity;
import com.valnotra.android.reader.model.request.store.PostStoreBookCommentRequestEntity;
import com.valnotra.android.reader.model.request.store.PostStoreBookReviewRequestEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntityReadingPosition;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity.FacetCategory;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity.FacetTag;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.model.response.library.BookCategoryEntity;
import com.valnotra.android.reader.model.response.library.BookCommentEntity;
import com.valnotra.android.reader.model.response.library.BookReviewEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.model.response.library.LibraryListEntity;
import com.valnotra.android.reader.model.response.login.TokenResponseEntity;
import com.valnotra.android.reader.model.response.payment.PaymentInfoEntity;
import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;
import com.valnotra.android.reader.model.response.update.AppUpdateInformation;
import com.valnotra.android.reader.network.errorhandlers.AuthenticationSocialNetworkUserErrorHandler;
import com.valnotra.android.reader.network.errorhandlers.BorrowLibraryBookErrorHandler;
import com.valnotra.android.reader.network.errorhandlers.BuyBookErrorHandler;
import com.valnotra.android.reader.network.errorhandlers.GetBookReadingPositionErrorHandler;
import com.valnotra.android.reader.network.errorhandlers.GetUserBooksListErrorHandler;
import com.valnotra.android.reader.network.errorhandlers.JoinLibraryErrorHandler;
import com.valnotra.android.reader.network.errorhandlers.LeaveLibraryErrorHandler;
import com.valnotra.android.reader.network.errorhandlers.RedeemCouponErrorHandler;
import com.valnotra.android.reader.network.errorhandlers.TrackTimeErrorHandler;
import com.valnotra.android.reader.network.requestlisteners.BooksRequestListener;
import com.valnotra.android.reader.network.requestlisteners.BookshelvesRequestListener;
import com.valnotra.android.reader.network.requestlisteners.CheckCanBorrowLibraryBookRequestListener;
import com.valnotra.android.reader.network.requestlisteners.CreateHighlightRequestListener;
import com.valnotra.android.reader.network.requestlisteners.DeleteHighlightRequestListener;
import com.valnotra.android.reader.network.requestlisteners.UpdateHighlightRequestListener;
import com.valnotra.android.reader.network.restclients.AuthenticationSocialNetworkUserRestClient;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.network.restclients.BorrowLibraryBookRestClient;
import com.valnotra.android.reader.network.restclients.BuyBookRestClient;
import com.valnotra.android.reader.network.restclients.GetBookReadingPositionRestClient;
import com.valnotra.android.reader.network.restclients.GetUserBooksListRestClient;
import com.valnotra.android.reader.network.restclients.JoinLibraryRestClient;
import com.valnotra.android.reader.network.restclients.LeaveLibraryRestClient;
import com.valnotra.android.reader.network.restclients.RedeemCouponRestClient;
import com.valnotra.android.reader.network.restclients.TrackTimeRestClient;
import com.valnotra.android.reader.service.ValnoTraService;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.keystore.BookKeyStore;
import com.squareup.otto.Subscribe;
import app.keystore.SessionManager;

import static com.valnotra.android.reader.utils.ValnotraUtils.extractRestExceptionInfo;
import static com.valnotra.android.reader.utils.ValnotraUtils.getBuildVersionNumber;
import static com.valnotra.android.reader.utils.ValnotraUtils.getDeviceID;
import static com.valnotra.android.reader.utils.ValnotraUtils.parseBuildVersionNumber;
import static com.valnotra.android.reader.utils.ValnotraUtils.threadDelay;

/**
 * Keeps no per-request state of its own beyond the pool and the subscriber objects. Everything a
 * request needs travels in its event, and the sender, timestamps, page or book number are echoed
 * back in the response so that the receiver can match an answer to the request it made.
 */
public class NetworkRequestHandler {
    /**
     * Caps concurrent REST calls at 16. Executors.newFixedThreadPool queues extra tasks in an
     * unbounded queue, so a burst of 40 requests runs 16 at a time while 24 wait; none is rejected
     * for load. The sign-out handler builds its replacement pool with the same limit.
     */
    private static final int REQUEST_THREADS_NUMBER_LIMIT = 16;
    /**
     * Passed with the exception to extractRestExceptionInfo in each handler's failure path, before
     * the failure response is posted.
     */
    private static final String TAG = NetworkRequestHandler.class.getSimpleName();
    /**
     * Context for getDeviceID, getBuildVersionNumber, Preferences, SessionManager and
     * BookKeyStore. None of the fields from here down to the helper listeners is assigned in this
     * class. They must all be set before afterInject runs, because afterInject already calls
     * registerListener on the helper listeners, and every task reads the clients and preferences
     * when it runs.
     */
    protected ValnoTraService mContext;
    /**
     * General client for most reads and for posting reviews and comments. The dedicated clients
     * below serve the calls whose outcome is decided by a response code, which is read afterwards
     * through the matching error handler's static accessor.
     */
    protected ValnotraRestClient mRestClient;
    protected AuthenticationSocialNetworkUserRestClient authenticationSocialNetworkRestClient;
    protected BuyBookRestClient buyBookRestClient;
    protected BorrowLibraryBookRestClient borrowLibraryBookRestClient;
    protected JoinLibraryRestClient joinLibraryRestClient;
    protected LeaveLibraryRestClient leaveLibraryRestClient;
    protected GetUserBooksListRestClient getUserBooksListRestClient;
    /**
     * Read on every request for the access token. It also stores the first installed version, the
     * update-check counter and the social-network connection flags and tokens written after a
     * successful sign-in.
     */
    public ValnotraPrefs_ mPrefs;
    protected GetBookReadingPositionRestClient getBookReadingPositionRestClient;
    protected TrackTimeRestClient trackTimeRestClient;
    protected RedeemCouponRestClient redeemCouponRestClient;
    /**
     * Six helper listeners subscribe on their own. registerListeners hands each one the current
     * pool and unregisterListeners detaches each one, so they follow the same sign-out cycle as
     * the handlers built in afterInject.
     */
    CheckCanBorrowLibraryBookRequestListener checkCanBorrowLibraryBookRequestListener;
    BooksRequestListener booksRequestListener;
    BookshelvesRequestListener bookshelvesRequestListener;
    CreateHighlightRequestListener createHighlightRequestListener;
    DeleteHighlightRequestListener deleteHighlightRequestListener;
    UpdateHighlightRequestListener updateHighlightRequestListener;
    /**
     * Not final, because sign-out swaps in a fresh pool. Handlers read this field at the moment
     * they submit, so work submitted after a sign-out runs on the new pool. Tasks already queued
     * on the old pool still run there until they finish.
     */
    private ExecutorService requestExecutorService = Executors.newFixedThreadPool(REQUEST_THREADS_NUMBER_LIMIT);
    /**
     * Each of these fields keeps one anonymous subscriber object built in afterInject. Keeping
     * them lets unregisterListeners pass the bus the very instance that registerListeners gave it,
     * since an object is only detached by the same reference it was registered with.
     */
    private Object onSignOutListener;
    private Object getBooksListRequestListener;
    private Object redeemCouponCodeRequestListener;
    private Object getAppUpdateInformationRequestListener;
    private Object getLibrariesListRequestListener;
    private Object joinLibraryRequestListener;
    private Object leaveLibraryRequestListener;
    private Object getLibraryListsRequestListener;
    private Object getLibraryCategoriesRequestListener;
    private Object getLibraryBooksRequestListener;
    private Object borrowLibraryBookRequestListener;
    private Object getLibraryRelatedBooksListRequestListener;
    private Object getLibraryBookReviewsRequestListener;
    private Object getLibraryBookCommentsRequestListener;
    private Object postLibraryBookReviewRequestListener;
    private Object postLibraryBookCommentRequestListener;
    private Object getLibraryBookMyReviewRequestListener;
    private Object getStoreRelatedBooksListRequestListener;
    private Object getStoreBookReviewsRequestListener;
    private Object getStoreBookCommentsRequestListener;
    private Object postStoreBookReviewRequestListener;
    private Object postStoreBookCommentRequestListener;
    private Object getStoreBookMyReviewRequestListener;
    private Object getStoreBookRequestListener;
    private Object transferBookFromStoreToBookshelfRequestListener;
    private Object trackTimeRequestListener;
    private Object updateBookReadingPositionRequestListener;
    private Object getBookReadingPositionRequestListener;
    private Object getAllStoreCategoriesRequestListener;
    private Object getStoreContentRequestListener;
    private Object updateBookPrivacyListener;
    private Object getBookInfoRequestListener;
    private Object getBookshelfFilterFacetsRequestListener;
    private Object getBooksListRequestListener2;
    private Object authenticationFacebookUserRequestListener;
    private Object authenticationTwitterUserRequestListener;

    /**
     * Builds every subscriber object first and registers them all in one call at the end. No event
     * reaches any handler, and no helper listener gets a pool, until that final registerListeners
     * call.
     */
    public void afterInject() {
        // Resets request handling when the user signs out: it stops the old pool, makes a new one
        // and re-registers every subscriber so that the helper listeners pick up the new pool.
        onSignOutListener = new Object() {
            @Subscribe
            public void onSignOutEvent(SignOutEvent event) {
                try {
                    // shutdown refuses new submissions to the old pool but lets running and queued
                    // requests finish, so a request started before sign-out still posts its
                    // response.
                    requestExecutorService.shutdown();
                } catch (Exception e) {
                    // a failed shutdown does not stop the pool from being replaced
                }
                // Assigned before re-registration, so registerListeners below passes this new pool
                // and not the stopped one to the helper listeners.
                requestExecutorService = Executors.newFixedThreadPool(REQUEST_THREADS_NUMBER_LIMIT);

                // Unregistering first keeps each subscriber registered once when registerListeners
                // adds them again. The round trip is what gives the six helper listeners the new
                // pool, because they only receive a pool inside registerListeners.
                unregisterListeners();
                registerListeners();
            }
        };
        // Loads one page of the user's bookshelf, filtered by query, tags, categories and virtual
        // bookshelf, and drops books of unknown format before answering.
        getBooksListRequestListener = new Object() {
            @Subscribe
            public void getBooksListRequestHandler(final GetBooksListRequestEvent.Request event) {
                try {
                    // execute throws once the pool has been shut down. The outer catch turns that
                    // into a failure response for the same sender, page and timestamp.
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ArrayList<FacetTag> tagsToSend = event.tags;
                                ArrayList<FacetCategory> categoriesToSend = event.categories;
                                // Tags and categories go to the server as one pipe-separated
                                // string each, and a null or empty list leaves the string empty.
                                // For tags named a, b and c the loop builds a|b|c, because the
                                // separator is only added before the second and later names.
                                String tags = "";
                                String categories = "";
                                if (tagsToSend != null) {
                                    int numberOfTags = tagsToSend.size();
                                    for (int i = 0; i < numberOfTags; i++) {
                                        tags += (i > 0 ? "|" : "") + tagsToSend.get(i).getName();
                                    }
                                }
                                if (categoriesToSend != null) {
                                    int numberOfCategories = categoriesToSend.size();
                                    for (int i = 0; i < numberOfCategories; i++) {
                                        categories += (i > 0 ? "|" : "") + categoriesToSend.get(i).getName();
                                    }
                                }

                                // Three cases are possible. With no virtual bookshelf the request
                                // sends null. A virtual bookshelf with no remote id sends -1, and
                                // one with a remote id sends that id.
                                Integer virtualBookshelfId = null;
                                if (event.virtualBookshelf != null) {
                                    virtualBookshelfId = -1;
                                    if (event.virtualBookshelf.getRemoteId() != null) {
                                        virtualBookshelfId = event.virtualBookshelf.getRemoteId();
                                    }
                                }
                                threadDelay(0);
                                // The ids argument is null here, so the list is selected only by
                                // query, categories, tags and bookshelf, and paged by the event's
                                // page, page size and sort.
                                BookshelfEntity[] responseArray = getUserBooksListRestClient.getUserBooksListV3(getDeviceID(mContext), mPrefs.valnotraAccessToken().get(), null, event.query, categories, tags, virtualBookshelfId, event.page, event.booksPerPage, event.sort);
                                // Read straight after the call, and sent back with the books as
                                // the raw cache time. The failure responses carry none.
                                String rawCacheTime = GetUserBooksListErrorHandler.getDateHeader();
                                // books in an unknown format are left out of the response
                                int numberOfUnknownBooks = 0;
                                // Two passes build an array of exactly the right size: first count
                                // the unknown books, then copy the rest. With 5 books of which 2
                                // report format Unknown in any letter case, the result has length
                                // 3 and keeps the other three in server order. A book with a null
                                // format throws here, and the catch reports failure.
                                for (BookshelfResponseEntity book : responseArray) {
                                    if (book.getBookFormat().toLowerCase().equals("unknown")) {
                                        numberOfUnknownBooks++;
                                    }
                                }
                                BookshelfEntity[] returnedBooksArray = new BookshelfEntity[responseArray.length - numberOfUnknownBooks];
                                int iterator = 0;
                                for (BookshelfEntity book : responseArray) {
                                    if (!book.getBookFormat().toLowerCase().equals("unknown")) {
                                        returnedBooksArray[iterator++] = book;
                                    }
                                }
                                // The error field is null on success. The page and timestamp
                                // echoed here let a receiver ignore answers for pages or requests
                                // it no longer wants.
                                BusProvider.getInstance().post(new GetBooksListRequestEvent.Response(event.sender, true, event.page, returnedBooksArray, rawCacheTime, null, event.ts));
                            } catch (Exception e) {
                                // The failure response carries no books and no cache time, only
                                // the exception message.
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetBooksListRequestEvent.Response(event.sender, false, event.page, null, null, e.getMessage(), event.ts));
                            }
                        }
                    });
                } catch (Exception e) {
                    // Reached when the pool refuses the task, for example after onServiceDestroy
                    // shut it down.
                    BusProvider.getInstance().post(new GetBooksListRequestEvent.Response(event.sender, false, event.page, null, null, e.getMessage(), event.ts));
                }
            }
        };
        // Redeems a coupon code for the signed-in user. Success carries no data, only the flag and
        // the request timestamp.
        redeemCouponCodeRequestListener = new Object() {
            @Subscribe
            public void redeemCouponCodeRequestHandler(final RedeemCouponCodeEvent.Request event) {
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                // A normal return from the call is the only success signal. No
                                // response code is inspected.
                                redeemCouponRestClient.redeemCouponCode(new RedeemCouponCodeRequestEntity(getDeviceID(mContext), mPrefs.valnotraAccessToken().get(), event.code));
                                BusProvider.getInstance().post(new RedeemCouponCodeEvent.Response(event.sender, true, null, event.sentTS));
                            } catch (Exception e) {
                                // Only a cause whose class is exactly
                                // RedeemCouponErrorHandler.RestError passes its message on,
                                // because the check uses equals on the class rather than
                                // instanceof. A subclass, a cause-less exception or any other
                                // failure leaves the message null. The rejection path below, by
                                // contrast, passes the exception's own message.
                                String errorMessage = null;
                                if (e.getCause() != null && e.getCause().getClass().equals(RedeemCouponErrorHandler.RestError.class)) {
                                    errorMessage = e.getCause().getMessage();
                                }
                                BusProvider.getInstance().post(new RedeemCouponCodeEvent.Response(event.sender, false, errorMessage, event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new RedeemCouponCodeEvent.Response(event.sender, false, e.getMessage(), event.sentTS));
                }
            }
        };
        // Holds two handlers, one for each request type. They share the same version bookkeeping
        // and comparison logic and differ only in the response they post.
        getAppUpdateInformationRequestListener = new Object() {
            @Subscribe
            public void getAppUpdateInformationRequestHandler(final GetAppUpdateInformationRequestEvent.Request event) {
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                // The first block records the first installed version once, when
                                // the stored value is empty. It fills the global cachePath and
                                // storagePath only while they are still null, so later checks
                                // leave them as they are.
                                final String VERSION = getBuildVersionNumber(mContext);
                                String firstVersion = mPrefs.firstInstalledVersion().get();
                                if (firstVersion.length() == 0) mPrefs.firstInstalledVersion().put(VERSION);
                                if (Constants.cachePath == null) Constants.cachePath = VERSION;
                                if (Constants.storagePath == null) Constants.storagePath = firstVersion;
                            } catch (Exception e) {
                                // version bookkeeping is best effort
                            }
                            try {
                                // The second block runs even if the first failed. It fetches the
                                // server's recommended and required versions and compares them
                                // with this build's, all turned into ints by
                                // parseBuildVersionNumber.
                                AppUpdateInformation result = mRestClient.getAppUpdateInformation();
                                int versionInt = parseBuildVersionNumber(getBuildVersionNumber(mContext));
                                int scanResultRecommendedVersion = parseBuildVersionNumber(result.getRecommendedVersion());
                                int scanResultRequiredVersion = parseBuildVersionNumber(result.getRequiredVersion());
                                Constants.UPDATE_CHECK_RESULT updateResult = Constants.UPDATE_CHECK_RESULT.NO_UPDATE_NEEDED;
                                // A required update outranks a recommended one. It also resets the
                                // counter to 0, so once the build meets the required version, the
                                // next check that finds a recommended update reports it at once.
                                if (versionInt < scanResultRequiredVersion) {
                                    updateResult = Constants.UPDATE_CHECK_RESULT.REQUIRED_UPDATE;
                                    mPrefs.appUpdateChecksCounter().put(0);
                                } else if (versionInt < scanResultRecommendedVersion) {
                                    // a recommended update is only reported on every fifth check
                                    int checksCounter = mPrefs.appUpdateChecksCounter().get();
                                    // Trace starting with the counter at 0: this check reports and
                                    // stores 4. The next four checks store 3, 2, 1 and 0 without
                                    // reporting, and the one after that sees 0 and reports again.
                                    // A build at or above both versions leaves the counter
                                    // untouched.
                                    if (checksCounter == 0) {
                                        updateResult = Constants.UPDATE_CHECK_RESULT.RECOMMENDED_UPDATE;
                                        mPrefs.appUpdateChecksCounter().put(4);
                                    } else {
                                        mPrefs.appUpdateChecksCounter().put(--checksCounter);
                                    }
                                }
                                // Carries the three parsed version numbers and the verdict,
                                // together with the sender and the request timestamp.
                                BusProvider.getInstance().post(new GetAppUpdateInformationRequestEvent.Response(event.sender, versionInt, scanResultRecommendedVersion, scanResultRequiredVersion, updateResult, event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                // A failed check reports zeros and NO_UPDATE_NEEDED. This response
                                // type has no success flag, so a receiver cannot tell it apart
                                // from a real no-update result.
                                BusProvider.getInstance().post(new GetAppUpdateInformationRequestEvent.Response(event.sender, 0, 0, 0, Constants.UPDATE_CHECK_RESULT.NO_UPDATE_NEEDED, event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetAppUpdateInformationRequestEvent.Response(event.sender, 0, 0, 0, Constants.UPDATE_CHECK_RESULT.NO_UPDATE_NEEDED, event.sentTS));
                }
            }

            // Same logic as the handler above. Its response adds a success flag and echoes the
            // request's purpose instead of a timestamp.
            @Subscribe
            public void getAppUpdateInformationRequestHandler2(final GetAppUpdateInformationRequestEvent2.Request event) {
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                final String VERSION = getBuildVersionNumber(mContext);
                                String firstVersion = mPrefs.firstInstalledVersion().get();
                                if (firstVersion.length() == 0) mPrefs.firstInstalledVersion().put(VERSION);
                                if (Constants.cachePath == null) Constants.cachePath = VERSION;
                                if (Constants.storagePath == null) Constants.storagePath = firstVersion;
                            } catch (Exception e) {
                                // version bookkeeping is best effort
                            }
                            try {
                                AppUpdateInformation result = mRestClient.getAppUpdateInformation();
                                int versionInt = parseBuildVersionNumber(getBuildVersionNumber(mContext));
                                int scanResultRecommendedVersion = parseBuildVersionNumber(result.getRecommendedVersion());
                                int scanResultRequiredVersion = parseBuildVersionNumber(result.getRequiredVersion());
                                Constants.UPDATE_CHECK_RESULT updateResult = Constants.UPDATE_CHECK_RESULT.NO_UPDATE_NEEDED;
                                if (versionInt < scanResultRequiredVersion) {
                                    updateResult = Constants.UPDATE_CHECK_RESULT.REQUIRED_UPDATE;
                                    mPrefs.appUpdateChecksCounter().put(0);
                                } else if (versionInt < scanResultRecommendedVersion) {
                                    // a recommended update is only reported on every fifth check
                                    int checksCounter = mPrefs.appUpdateChecksCounter().get();
                                    if (checksCounter == 0) {
                                        updateResult = Constants.UPDATE_CHECK_RESULT.RECOMMENDED_UPDATE;
                                        mPrefs.appUpdateChecksCounter().put(4);
                                    } else {
                                        mPrefs.appUpdateChecksCounter().put(--checksCounter);
                                    }
                                }
                                // A true flag marks a check that reached the server, whatever the
                                // verdict.
                                BusProvider.getInstance().post(new GetAppUpdateInformationRequestEvent2.Response(event.sender, true, versionInt, scanResultRecommendedVersion, scanResultRequiredVersion, updateResult, event.purpose));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                // The false flag lets the receiver tell a failed check from a
                                // genuine no-update answer, even though the numbers and verdict
                                // match the other handler's failure response.
                                BusProvider.getInstance().post(new GetAppUpdateInformationRequestEvent2.Response(event.sender, false, 0, 0, 0, Constants.UPDATE_CHECK_RESULT.NO_UPDATE_NEEDED, event.purpose));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetAppUpdateInformationRequestEvent2.Response(event.sender, false, 0, 0, 0, Constants.UPDATE_CHECK_RESULT.NO_UPDATE_NEEDED, event.purpose));
                }
            }
        };
        // Lists the libraries available to the user. A null event is dropped without any response.
        getLibrariesListRequestListener = new Object() {
            @Subscribe
            public void getLibrariesListRequestHandler(final GetLibrariesListRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                String deviceId = getDeviceID(mContext);
                                String token = mPrefs.valnotraAccessToken().get();
                                LibraryEntity[] result = mRestClient.getLibrariesList(deviceId, token, true);
                                // Failure is signalled by a null result rather than a flag; this
                                // response type carries no error message.
                                BusProvider.getInstance().post(new GetLibrariesListRequestEvent.Response(event.sender, result, event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetLibrariesListRequestEvent.Response(event.sender, null, event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetLibrariesListRequestEvent.Response(event.sender, null, event.sentTS));
                }
            }
        };
        // Joins the library named by its slug. A null event is dropped without a response.
        joinLibraryRequestListener = new Object() {
            @Subscribe
            public void joinLibraryRequestHandler(final JoinLibraryRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                joinLibraryRestClient.joinLibrary(event.library.getLibrarySlug(), new BaseRequestEntity(getDeviceID(mContext), mPrefs.valnotraAccessToken().get()));
                                // Success is decided by the code read through
                                // JoinLibraryErrorHandler, not by the call's return. Only 201
                                // counts, and any other code sends that handler's stored error
                                // text. The response carries the library so the receiver knows
                                // which join it answers.
                                int responseCode = JoinLibraryErrorHandler.getResponseCode();
                                if (201 == responseCode) {
                                    BusProvider.getInstance().post(new JoinLibraryRequestEvent.Response(event.sender, true, "", event.library, event.sentTS));
                                } else {
                                    String errorMessage = JoinLibraryErrorHandler.getResponseError();
                                    BusProvider.getInstance().post(new JoinLibraryRequestEvent.Response(event.sender, false, errorMessage, event.library, event.sentTS));
                                }
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new JoinLibraryRequestEvent.Response(event.sender, false, e.getMessage(), event.library, event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new JoinLibraryRequestEvent.Response(event.sender, false, e.getMessage(), event.library, event.sentTS));
                }
            }
        };
        // Leaves the library named by its slug, using the same response-code scheme as joining.
        leaveLibraryRequestListener = new Object() {
            @Subscribe
            public void leaveLibraryRequestHandler(final LeaveLibraryRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                leaveLibraryRestClient.leaveLibrary(event.library.getLibrarySlug(), new BaseRequestEntity(getDeviceID(mContext), mPrefs.valnotraAccessToken().get()));
                                int responseCode = LeaveLibraryErrorHandler.getResponseCode();
                                // Only 201 counts as success here as well. Unlike the join
                                // response, this one does not carry the library.
                                if (201 == responseCode) {
                                    BusProvider.getInstance().post(new LeaveLibraryRequestEvent.Response(event.sender, true, "", event.sentTS));
                                } else {
                                    String errorMessage = LeaveLibraryErrorHandler.getResponseError();
                                    BusProvider.getInstance().post(new LeaveLibraryRequestEvent.Response(event.sender, false, errorMessage, event.sentTS));
                                }
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new LeaveLibraryRequestEvent.Response(event.sender, false, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new LeaveLibraryRequestEvent.Response(event.sender, false, e.getMessage(), event.sentTS));
                }
            }
        };
        // Fetches the named lists of one library. event.library is used without a null check, so a
        // request without a library fails inside the task and reports the exception's message.
        getLibraryListsRequestListener = new Object() {
            @Subscribe
            public void getLibraryListsRequestHandler(final GetLibraryListsRequestEvent.Request event) {
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                LibraryListEntity[] result = mRestClient.getLibraryLists(event.library.getLibrarySlug(), getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                // The message is an empty string on success and the exception
                                // message on failure.
                                BusProvider.getInstance().post(new GetLibraryListsRequestEvent.Response(event.sender, result, true, "", event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetLibraryListsRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetLibraryListsRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                }
            }
        };
        // Fetches the categories of one library, keyed by its slug, with the same success and
        // failure shape as the list handler above.
        getLibraryCategoriesRequestListener = new Object() {
            @Subscribe
            public void getLibraryCategoriesRequestHandler(final GetLibraryCategoriesRequestEvent.Request event) {
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                BookCategoryEntity[] result = mRestClient.getLibraryCategories(event.library.getLibrarySlug(), getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                BusProvider.getInstance().post(new GetLibraryCategoriesRequestEvent.Response(event.sender, result, true, "", event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetLibraryCategoriesRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetLibraryCategoriesRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                }
            }
        };
        // Pages through a library's books by query, category, list, page and sort. A null event is
        // dropped.
        getLibraryBooksRequestListener = new Object() {
            @Subscribe
            public void getLibraryBooksRequestHandler(final GetLibraryBooksRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                LibraryBookEntity[] result = mRestClient.getLibraryBooks(getDeviceID(mContext), mPrefs.valnotraAccessToken().get(), event.library.getLibrarySlug(), event.query, event.category, event.list, event.page, event.sort);
                                BusProvider.getInstance().post(new GetLibraryBooksRequestEvent.Response(event.sender, result, true, "", event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                // Both failure paths send an empty message instead of the
                                // exception text, so the receiver only sees the flag.
                                BusProvider.getInstance().post(new GetLibraryBooksRequestEvent.Response(event.sender, null, false, "", event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetLibraryBooksRequestEvent.Response(event.sender, null, false, "", event.sentTS));
                }
            }
        };
        // Borrows one book from a library and, when the server accepts, fetches it into the local
        // bookshelf and queues its download.
        borrowLibraryBookRequestListener = new Object() {
            @Subscribe
            public void borrowLibraryBookRequestHandler(final BorrowLibraryBookRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                borrowLibraryBookRestClient.borrowLibraryBook(event.library.getLibrarySlug(), event.bookId, new BaseRequestEntity(getDeviceID(mContext), mPrefs.valnotraAccessToken().get()));
                                int responseCode = BorrowLibraryBookErrorHandler.getResponseCode();
                                // On 201 the book is found and queued for download before the
                                // success response is posted, so the response waits for
                                // startBookDownload's paging. If that throws, the catch reports
                                // failure even though the borrow itself went through.
                                if (201 == responseCode) {
                                    startBookDownload(event.bookId);
                                    BusProvider.getInstance().post(new BorrowLibraryBookRequestEvent.Response(event.sender, true, "", event.sentTS));
                                } else {
                                    String errorMessage = BorrowLibraryBookErrorHandler.getResponseError();
                                    BusProvider.getInstance().post(new BorrowLibraryBookRequestEvent.Response(event.sender, false, errorMessage, event.sentTS));
                                }
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new BorrowLibraryBookRequestEvent.Response(event.sender, false, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new BorrowLibraryBookRequestEvent.Response(event.sender, false, e.getMessage(), event.sentTS));
                }
            }
        };
        // Related books for one book in one library, keyed by the library slug and the book's id.
        getLibraryRelatedBooksListRequestListener = new Object() {
            @Subscribe
            public void getLibraryRelatedBooksListRequestHandler(final GetLibraryRelatedBooksListRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                LibraryBookEntity[] result = mRestClient.getLibraryRelatedBooks(event.library.getLibrarySlug(), event.book.getId(), getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                BusProvider.getInstance().post(new GetLibraryRelatedBooksListRequestEvent.Response(event.sender, result, true, "", event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetLibraryRelatedBooksListRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetLibraryRelatedBooksListRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                }
            }
        };
        // Reviews of one library book, keyed by the library slug and the book's id.
        getLibraryBookReviewsRequestListener = new Object() {
            @Subscribe
            public void getLibraryBookReviewsRequestHandler(final GetLibraryBookReviewsRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                BookReviewEntity[] result = mRestClient.getLibraryBookReviews(event.library.getLibrarySlug(), event.book.getId(), getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                BusProvider.getInstance().post(new GetLibraryBookReviewsRequestEvent.Response(event.sender, result, true, "", event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetLibraryBookReviewsRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetLibraryBookReviewsRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                }
            }
        };
        getLibraryBookReviewsRequestListener = new Object() {
            @Subscribe
            public void getLibraryBookReviewsRequestHandler(final GetLibraryBookReviewsRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                BookReviewEntity[] result = mRestClient.getLibraryBookReviews(event.library.getLibrarySlug(), event.book.getId(), getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                BusProvider.getInstance().post(new GetLibraryBookReviewsRequestEvent.Response(event.sender, result, true, "", event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetLibraryBookReviewsRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetLibraryBookReviewsRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                }
            }
        };
        // Comments on one library book, keyed the same way as the reviews.
        getLibraryBookCommentsRequestListener = new Object() {
            @Subscribe
            public void getLibraryBookCommentsRequestHandler(final GetLibraryBookCommentsRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                BookCommentEntity[] result = mRestClient.getLibraryBookComments(event.library.getLibrarySlug(), event.book.getId(), getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                BusProvider.getInstance().post(new GetLibraryBookCommentsRequestEvent.Response(event.sender, result, true, "", event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetLibraryBookCommentsRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetLibraryBookCommentsRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                }
            }
        };
        // Posts the user's rating and text as a review of a library book. On success the response
        // carries the review object the server returned.
        postLibraryBookReviewRequestListener = new Object() {
            @Subscribe
            public void postLibraryBookReviewRequestHandler(final PostLibraryBookReviewRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                // The library review entity takes the rating before the text. The
                                // store review entity further down takes the text before the
                                // rating.
                                BookReviewEntity result = mRestClient.postLibraryBookReview(event.library.getLibrarySlug(), event.book.getId(), new PostLibraryBookReviewRequestEntity(getDeviceID(mContext), mPrefs.valnotraAccessToken().get(), event.rating, event.text));
                                BusProvider.getInstance().post(new PostLibraryBookReviewRequestEvent.Response(event.sender, true, result, "", event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new PostLibraryBookReviewRequestEvent.Response(event.sender, false, null, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new PostLibraryBookReviewRequestEvent.Response(event.sender, false, null, e.getMessage(), event.sentTS));
                }
            }
        };
        // Fetches the current user's own review of a library book, keyed by event.bookId rather
        // than by a book object.
        getLibraryBookMyReviewRequestListener = new Object() {
            @Subscribe
            public void getLibraryBookMyReviewRequestHandler(final GetLibraryBookMyReviewRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                BookReviewEntity result = mRestClient.getLibraryBookMyReview(event.library.getLibrarySlug(), event.bookId, getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                BusProvider.getInstance().post(new GetLibraryBookMyReviewRequestEvent.Response(event.sender, true, result, "", event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetLibraryBookMyReviewRequestEvent.Response(event.sender, false, null, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetLibraryBookMyReviewRequestEvent.Response(event.sender, false, null, e.getMessage(), event.sentTS));
                }
            }
        };
        // Posts a text comment on a library book. On success the response carries the comment the
        // server returned.
        postLibraryBookCommentRequestListener = new Object() {
            @Subscribe
            public void postLibraryBookCommentRequestHandler(final PostLibraryBookCommentRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                BookCommentEntity result = mRestClient.postLibraryBookComment(event.library.getLibrarySlug(), event.book.getId(), new PostLibraryBookCommentRequestEntity(getDeviceID(mContext), mPrefs.valnotraAccessToken().get(), event.text));
                                BusProvider.getInstance().post(new PostLibraryBookCommentRequestEvent.Response(event.sender, true, result, "", event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new PostLibraryBookCommentRequestEvent.Response(event.sender, false, null, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new PostLibraryBookCommentRequestEvent.Response(event.sender, false, null, e.getMessage(), event.sentTS));
                }
            }
        };
        // The store variants take no library slug; the book id alone selects the item.
        getStoreRelatedBooksListRequestListener = new Object() {
            @Subscribe
            public void getStoreRelatedBooksListRequestHandler(final GetStoreRelatedBooksListRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                LibraryBookEntity[] result = mRestClient.getStoreRelatedBooks(event.book.getId(), getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                BusProvider.getInstance().post(new GetStoreRelatedBooksListRequestEvent.Response(event.sender, result, true, "", event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetStoreRelatedBooksListRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetStoreRelatedBooksListRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                }
            }
        };
        // Comments on one store book, with the same response shape as the library version.
        getStoreBookCommentsRequestListener = new Object() {
            @Subscribe
            public void getStoreBookCommentsRequestHandler(final GetStoreBookCommentsRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                BookCommentEntity[] result = mRestClient.getStoreBookComments(event.book.getId(), getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                BusProvider.getInstance().post(new GetStoreBookCommentsRequestEvent.Response(event.sender, result, true, "", event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetStoreBookCommentsRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetStoreBookCommentsRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                }
            }
        };
        // Reviews of one store book, with the same response shape as the library version.
        getStoreBookReviewsRequestListener = new Object() {
            @Subscribe
            public void getStoreBookReviewsRequestHandler(final GetStoreBookReviewsRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                BookReviewEntity[] result = mRestClient.getStoreBookReviews(event.book.getId(), getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                BusProvider.getInstance().post(new GetStoreBookReviewsRequestEvent.Response(event.sender, result, true, "", event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetStoreBookReviewsRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetStoreBookReviewsRequestEvent.Response(event.sender, null, false, e.getMessage(), event.sentTS));
                }
            }
        };
        // The user's own review of a store book, keyed by event.bookId.
        getStoreBookMyReviewRequestListener = new Object() {
            @Subscribe
            public void getStoreBookMyReviewRequestHandler(final GetStoreBookMyReviewRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                BookReviewEntity result = mRestClient.getStoreBookMyReview(event.bookId, getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                BusProvider.getInstance().post(new GetStoreBookMyReviewRequestEvent.Response(event.sender, true, result, "", event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetStoreBookMyReviewRequestEvent.Response(event.sender, false, null, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetStoreBookMyReviewRequestEvent.Response(event.sender, false, null, e.getMessage(), event.sentTS));
                }
            }
        };
        // Posts a rating and text as a review of a store book.
        postStoreBookReviewRequestListener = new Object() {
            @Subscribe
            public void postStoreBookReviewRequestHandler(final PostStoreBookReviewRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                // The arguments go text first, then rating, which is the reverse
                                // of the library review entity.
                                BookReviewEntity result = mRestClient.postStoreBookReview(event.book.getId(), new PostStoreBookReviewRequestEntity(getDeviceID(mContext), mPrefs.valnotraAccessToken().get(), event.text, event.rating));
                                BusProvider.getInstance().post(new PostStoreBookReviewRequestEvent.Response(event.sender, true, result, "", event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new PostStoreBookReviewRequestEvent.Response(event.sender, false, null, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new PostStoreBookReviewRequestEvent.Response(event.sender, false, null, e.getMessage(), event.sentTS));
                }
            }
        };
        // Posts a text comment on a store book.
        postStoreBookCommentRequestListener = new Object() {
            @Subscribe
            public void postStoreBookCommentRequestHandler(final PostStoreBookCommentRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                BookCommentEntity result = mRestClient.postStoreBookComment(event.book.getId(), new PostStoreBookCommentRequestEntity(getDeviceID(mContext), mPrefs.valnotraAccessToken().get(), event.text));
                                BusProvider.getInstance().post(new PostStoreBookCommentRequestEvent.Response(event.sender, true, result, "", event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new PostStoreBookCommentRequestEvent.Response(event.sender, false, null, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new PostStoreBookCommentRequestEvent.Response(event.sender, false, null, e.getMessage(), event.sentTS));
                }
            }
        };
        // Decides what happens when the user picks a store book, based on the action code that
        // ValnotraUtils.getStoreBookAction returns for the item.
        getStoreBookRequestListener = new Object() {
            @Subscribe
            public void getStoreBookRequestHandler(final GetStoreBookRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                int bookAction = ValnotraUtils.getStoreBookAction(event.bookItem);
                                // Action 301, or any sample request, skips payment. A transfer
                                // request is posted on the bus for the transfer handler below, and
                                // no GetStoreBook response is posted in this branch.
                                if (301 == bookAction || event.sample) {
                                    BusProvider.getInstance().post(new TransferBookFromStoreToBookshelfRequestEvent.Request(event.bookItem, event.sample));
                                } else if (302 == bookAction) {
                                    // a paid book needs payment information before the purchase can be confirmed
                                    PaymentInfoEntity result = mRestClient.getPaymentInformation(getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                    // A null payment result asks the receiver for a payment
                                    // method, and any other result asks for confirmation. Neither
                                    // case starts the purchase here.
                                    if (result == null) {
                                        BusProvider.getInstance().post(new GetStoreBookRequestEvent.Response(event.sender, GetStoreBookRequestEvent.Result.PAYMENT_METHOD_REQUIRED, "", event.sample, event.sentTS));
                                        return;
                                    }
                                    BusProvider.getInstance().post(new GetStoreBookRequestEvent.Response(event.sender, GetStoreBookRequestEvent.Result.CONFIRMATION_REQUIRED, "", event.sample, event.sentTS));
                                    return;
                                } else {
                                    // Any other action code becomes an ERROR response whose
                                    // message holds the code and the book item.
                                    throw new Exception("The book is already in library: " + bookAction + "|" + event.bookItem);
                                }
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetStoreBookRequestEvent.Response(event.sender, GetStoreBookRequestEvent.Result.ERROR, e.getMessage(), event.sample, event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetStoreBookRequestEvent.Response(event.sender, GetStoreBookRequestEvent.Result.ERROR, e.getMessage(), event.sample, event.sentTS));
                }
            }
        };
        // Adds a book to the user's shelf. Free books and samples go through addBookToLibrary, and
        // paid books through buyBook with their price. The outcome is then read as a response code
        // through BuyBookErrorHandler.
        transferBookFromStoreToBookshelfRequestListener = new Object() {
            @Subscribe
            public void transferBookFromStoreToBookshelfRequestHandler(final TransferBookFromStoreToBookshelfRequestEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                LibraryBookEntity bookItem = event.bookItem;
                                boolean isPaidBook = false;
                                try {
                                    // The price decides whether the book is paid: null, empty,
                                    // zero or negative prices count as free. For "4.99" the book
                                    // is paid, while "0" and "-1" are free.
                                    if (bookItem.getPrice() != null && bookItem.getPrice().length() > 0 && Double.parseDouble(bookItem.getPrice()) > 0) {
                                        isPaidBook = true;
                                    }
                                } catch (Exception e) {
                                    // an unparsable price counts as a free book
                                }
                                if (!isPaidBook || event.sample) {
                                    // A sample is added by its preview id and a full book by its
                                    // own id. A paid book requested as a sample also takes this
                                    // branch and is not charged.
                                    buyBookRestClient.addBookToLibrary(event.sample ? bookItem.getPreviewId() : bookItem.getId(), new BaseRequestEntity(getDeviceID(mContext), mPrefs.valnotraAccessToken().get()));
                                } else {
                                    // The same string that parsed above becomes a BigDecimal, so
                                    // the price is sent exactly as written instead of as the
                                    // double used for the check.
                                    BigDecimal price = new BigDecimal(bookItem.getPrice());
                                    buyBookRestClient.buyBook(bookItem.getId(), new BuyBookRequestEntity(getDeviceID(mContext), mPrefs.valnotraAccessToken().get(), price));
                                }
                                // Both branches report through BuyBookErrorHandler, so one code
                                // check covers them both.
                                int responseCode = BuyBookErrorHandler.getResponseCode();
                                if (201 == responseCode) {
                                    // A full book triggers an immediate check of pending
                                    // downloads; a sample does not.
                                    if (!event.sample) {
                                        BusProvider.getInstance().post(new StartBooksDownloadEvent(StartBooksDownloadEvent.CHECK_IMMEDIATELY));
                                    }
                                    // Book details are fetched by the store id even for a sample.
                                    // A null result reports failure although the server already
                                    // accepted the transfer.
                                    LibraryBookEntity book = mRestClient.getBookFromStoreInfo(bookItem.getId(), getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                    if (book != null) {
                                        // The download is started for the id the shelf received,
                                        // which is the preview id for a sample and the book id
                                        // otherwise. The success response is posted only after
                                        // that.
                                        if (event.sample) {
                                            startBookDownload(bookItem.getPreviewId());
                                        } else {
                                            startBookDownload(bookItem.getId());
                                        }
                                        BusProvider.getInstance().post(new TransferBookFromStoreToBookshelfRequestEvent.Response(true, false, book, "", event.sample));
                                    } else {
                                        BusProvider.getInstance().post(new TransferBookFromStoreToBookshelfRequestEvent.Response(false, false, null, "Can not buy the book because of some error", event.sample));
                                    }
                                } else if (422 == responseCode) {
                                    // a sample that is already on the bookshelf is downloaded again if needed
                                    boolean alreadyInLibrary = false;
                                    // Only samples look in the local database. The first local
                                    // book whose store id matches the preview id sets
                                    // alreadyInLibrary, and if it is neither downloaded nor
                                    // already requested, it is marked requested and a download
                                    // request is posted. The response still reports failure, with
                                    // the flag and the server's error text.
                                    if (event.sample) {
                                        ValnoTraDBHelper dbh = ValnoTraDBHelper.getInstance();
                                        ArrayList<BookshelfEntity> localBooks = dbh.getAllBooks();
                                        if (localBooks != null) {
                                            for (BookshelfEntity bookshelfEntity : localBooks) {
                                                if (bookItem.getPreviewId() == bookshelfEntity.getStoreID()) {
                                                    alreadyInLibrary = true;
                                                    if (!bookshelfEntity.isRequestedForDownload() && !bookshelfEntity.isDownloaded()) {
                                                        dbh.setBookRequestedForDownload(bookshelfEntity, true);
                                                        BusProvider.getInstance().post(new DownloadBookRequestEvent.Request(bookshelfEntity));
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    BusProvider.getInstance().post(new TransferBookFromStoreToBookshelfRequestEvent.Response(false, alreadyInLibrary, null, ValnotraUtils.getStringClone(BuyBookErrorHandler.getResponseError()), event.sample));
                                } else {
                                    // Any other code, including 200, is treated as a failure
                                    // through the catch below.
                                    throw new Exception("Unexpected response code: " + responseCode);
                                }
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new TransferBookFromStoreToBookshelfRequestEvent.Response(false, false, null, e.getMessage(), event.sample));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new TransferBookFromStoreToBookshelfRequestEvent.Response(false, false, null, e.getMessage(), event.sample));
                }
            }
        };
        // Uploads reading time for a book. Requests with cachedData set come from time already
        // stored locally, and their outcomes are written back to the database instead of being
        // posted as responses.
        trackTimeRequestListener = new Object() {
            @Subscribe
            public void trackTimeRequestHandler(final TrackTimeRequestEvent.Request event) {
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                // Checked before any REST call. With no connection the request
                                // fails at once, without touching the server.
                                if (!HttpUtils.isNetworkAvailable(mContext)) {
                                    throw new Exception("Out of the Internet connection");
                                }
                            } catch (Throwable e) {
                                extractRestExceptionInfo(TAG, e);
                                if (!event.cachedData) {
                                    BusProvider.getInstance().post(new TrackTimeRequestEvent.Response(event.cachedData, event.bookNumber, false, event.time));
                                } else {
                                    // A cached entry gets its time written back, cast to int, so
                                    // the stored amount is kept for a later upload.
                                    ValnoTraDBHelper.getInstance().updateCachedReadTime(event.bookNumber, (int) event.time);
                                }
                                return;
                            }
                            try {
                                trackTimeRestClient.trackTime(event.bookNumber, new TrackTimeRequestEntity(getDeviceID(mContext), mPrefs.valnotraAccessToken().get(), event.time));
                                int responseCode = TrackTimeErrorHandler.getResponseCode();
                                // Any 2xx code counts as success, because integer division maps
                                // 200 and 204 to 2, while 301 gives 3 and 404 gives 4, and both of
                                // those throw.
                                if (2 != responseCode / 100) {
                                    throw new Exception("Track Time: failed. Response code: " + responseCode);
                                }
                                if (!event.cachedData) {
                                    BusProvider.getInstance().post(new TrackTimeRequestEvent.Response(event.cachedData, event.bookNumber, true, event.time));
                                } else {
                                    // A cached upload that succeeded clears the stored time to 0
                                    // and announces the amount that was uploaded.
                                    ValnoTraDBHelper.getInstance().updateCachedReadTime(event.bookNumber, 0);
                                    BusProvider.getInstance().post(new CachedReadTimeUploadedEvent(event.bookNumber, event.time));
                                }
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                if (!event.cachedData) {
                                    BusProvider.getInstance().post(new TrackTimeRequestEvent.Response(event.cachedData, event.bookNumber, false, event.time));
                                } else {
                                    ValnoTraDBHelper.getInstance().updateCachedReadTime(event.bookNumber, (int) event.time);
                                }
                            } catch (Throwable e) {
                                extractRestExceptionInfo(TAG, e);
                                if (!event.cachedData) {
                                    BusProvider.getInstance().post(new TrackTimeRequestEvent.Response(event.cachedData, event.bookNumber, false, event.time));
                                } else {
                                    ValnoTraDBHelper.getInstance().updateCachedReadTime(event.bookNumber, (int) event.time);
                                }
                            }
                        }
                    });
                } catch (Throwable e) {
                    // Even a refused submission either reports failure or puts the time back in
                    // the cache.
                    if (!event.cachedData) {
                        BusProvider.getInstance().post(new TrackTimeRequestEvent.Response(event.cachedData, event.bookNumber, false, event.time));
                    } else {
                        ValnoTraDBHelper.getInstance().updateCachedReadTime(event.bookNumber, (int) event.time);
                    }
                }
            }
        };
        // Sends the chapter index, page position and percentage for one book. A null event is
        // dropped.
        updateBookReadingPositionRequestListener = new Object() {
            @Subscribe
            public void updateBookReadingPositionRequestHandler(final UpdateBookReadingPositionEvent.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                Object result = mRestClient.updateBookReadingPosition(event.bookNumber, new UpdateBookReadingPositionRequestEntity(getDeviceID(mContext), mPrefs.valnotraAccessToken().get(), event.chapterIndex, event.pagePositionInBook, event.percentage));
                                // A null result counts as failure. Responses carry only the flag
                                // and the book number, with no sender.
                                if (result != null) {
                                    BusProvider.getInstance().post(new UpdateBookReadingPositionEvent.Response(true, event.bookNumber));
                                } else {
                                    BusProvider.getInstance().post(new UpdateBookReadingPositionEvent.Response(false, event.bookNumber));
                                }
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new UpdateBookReadingPositionEvent.Response(false, event.bookNumber));
                            }
                        }
                    });
                } catch (Exception e) {
                    // a rejected position update is dropped silently
                }
            }
        };
        // Fetches the stored reading position of one book.
        getBookReadingPositionRequestListener = new Object() {
            @Subscribe
            public void getBookReadingPositionRequestHandler(final GetBookReadingPositionRequest.Request event) {
                if (event == null) {
                    return;
                }
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                BookshelfEntityReadingPosition result = getBookReadingPositionRestClient.getBookReadingPosition(event.bookNumber, getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                int responseCode = GetBookReadingPositionErrorHandler.getResponseCode();
                                // Only 200 counts as success. Otherwise the response is a failure
                                // but still carries whatever the call returned, so receivers must
                                // check the flag before using the position.
                                if (200 == responseCode) {
                                    BusProvider.getInstance().post(new GetBookReadingPositionRequest.Response(event.sender, true, result, null, event.ts, event.bookNumber));
                                } else {
                                    BusProvider.getInstance().post(new GetBookReadingPositionRequest.Response(event.sender, false, result, "Cannot get reading position", event.ts, event.bookNumber));
                                }
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetBookReadingPositionRequest.Response(event.sender, false, null, e.getMessage(), event.ts, event.bookNumber));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetBookReadingPositionRequest.Response(event.sender, false, null, e.getMessage(), event.ts, event.bookNumber));
                }
            }
        };
        // Fetches every store category. The error field is null on success and holds the exception
        // message on failure.
        getAllStoreCategoriesRequestListener = new Object() {
            @Subscribe
            public void getAllStoreCategoriesRequestHandler(final GetAllStoreCategoriesRequestEvent.Request event) {
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                BookCategoryEntity[] result = mRestClient.getAllStoreCategories(getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                BusProvider.getInstance().post(new GetAllStoreCategoriesRequestEvent.Response(event.sender, true, result, null, event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetAllStoreCategoriesRequestEvent.Response(event.sender, false, null, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetAllStoreCategoriesRequestEvent.Response(event.sender, false, null, e.getMessage(), event.sentTS));
                }
            }
        };
        // Pages through the store catalogue with the user's filters.
        getStoreContentRequestListener = new Object() {
            @Subscribe
            public void getStoreContentRequestHandler(final GetStoreContentRequestEvent.Request event) {
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                // Query, category, language and paid filter codes, page, page size
                                // and ordering are passed through unchanged. The response echoes
                                // pageCounter so that paged results can be matched to their page.
                                LibraryBookEntity[] result = mRestClient.getStoreContent(getDeviceID(mContext), mPrefs.valnotraAccessToken().get(), event.stringQuery, event.choosenCategory, event.languageFilterCode, event.paidFilterCode, event.pageCounter, event.booksPerPage, event.orderingScheme);
                                BusProvider.getInstance().post(new GetStoreContentRequestEvent.Response(event.sender, result, true, event.pageCounter, null, event.sentTS));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetStoreContentRequestEvent.Response(event.sender, null, false, event.pageCounter, e.getMessage(), event.sentTS));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetStoreContentRequestEvent.Response(event.sender, null, false, event.pageCounter, e.getMessage(), event.sentTS));
                }
            }
        };
        // Sets whether one of the user's books is public.
        updateBookPrivacyListener = new Object() {
            @Subscribe
            public void updateBookPrivacyRequestHandler(final ToggleBookPrivacyEvent.Request event) {
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                PublicAccesRequestEntity accessParams = new PublicAccesRequestEntity(getDeviceID(mContext), mPrefs.valnotraAccessToken().get(), event.isPublic);
                                // The return value is ignored, and reaching the next line means
                                // success. Both responses echo the requested isPublic value, so a
                                // failure tells the receiver which state was not applied.
                                mRestClient.updateBook(event.bookNumber, accessParams);
                                BusProvider.getInstance().post(new ToggleBookPrivacyEvent.Response(true, event.bookNumber, event.isPublic, null));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new ToggleBookPrivacyEvent.Response(false, event.bookNumber, event.isPublic, e.getMessage()));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new ToggleBookPrivacyEvent.Response(false, event.bookNumber, event.isPublic, e.getMessage()));
                }
            }
        };
        // Fetches one book of the user's shelf by its book number.
        getBookInfoRequestListener = new Object() {
            @Subscribe
            public void getBookInfoRequestHandler(final GetBookInfoRequestEvent.Request event) {
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                BookshelfEntity result = mRestClient.getUserBook(event.bookNumber, getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                // These responses carry no sender or timestamp, so they cannot be
                                // matched to a particular request by those fields.
                                BusProvider.getInstance().post(new GetBookInfoRequestEvent.Response(true, result, null));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetBookInfoRequestEvent.Response(false, null, e.getMessage()));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetBookInfoRequestEvent.Response(false, null, e.getMessage()));
                }
            }
        };
        // Fetches the tags and categories that the bookshelf filter offers.
        getBookshelfFilterFacetsRequestListener = new Object() {
            @Subscribe
            public void getBookshelfFilterFacetsRequestHandler(final GetBookshelfFilterFacetsRequestEvent.Request event) {
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                BookshelfFacetsEntity result = mRestClient.getFacets(getDeviceID(mContext), mPrefs.valnotraAccessToken().get());
                                // filterType is echoed back so the receiver knows which filter the
                                // facets were requested for.
                                BusProvider.getInstance().post(new GetBookshelfFilterFacetsRequestEvent.Response(true, result, event.filterType, null));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetBookshelfFilterFacetsRequestEvent.Response(false, null, event.filterType, e.getMessage()));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetBookshelfFilterFacetsRequestEvent.Response(false, null, event.filterType, e.getMessage()));
                }
            }
        };
        // Fetches specific shelf books by their ids, with no query, tag, category, bookshelf or
        // sort filter.
        getBooksListRequestListener2 = new Object() {
            @Subscribe
            public void getBooksListRequest2Handler(final GetBooksListRequestEvent2.Request event) {
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                // The request always asks for page 1 with the event's page size,
                                // but the response echoes event.page.
                                BookshelfEntity[] responseArray = getUserBooksListRestClient.getUserBooksListV3(getDeviceID(mContext), mPrefs.valnotraAccessToken().get(), event.ids, null, null, null, null, 1, event.booksPerPage, null);
                                // books in an unknown format are left out of the response
                                int numberOfUnknownBooks = 0;
                                // Uses the same two-pass filter as the first list handler: an
                                // array sized to the books of known format, kept in server order.
                                for (BookshelfResponseEntity book : responseArray) {
                                    if (book.getBookFormat().toLowerCase().equals("unknown")) {
                                        numberOfUnknownBooks++;
                                    }
                                }
                                BookshelfEntity[] returnedBooksArray = new BookshelfEntity[responseArray.length - numberOfUnknownBooks];
                                int iterator = 0;
                                for (BookshelfEntity book2 : responseArray) {
                                    if (!book2.getBookFormat().toLowerCase().equals("unknown")) {
                                        returnedBooksArray[iterator++] = book2;
                                    }
                                }
                                // Unlike the first list handler, no cache time is read or
                                // returned.
                                BusProvider.getInstance().post(new GetBooksListRequestEvent2.Response(event.sender, true, event.page, returnedBooksArray, null));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new GetBooksListRequestEvent2.Response(event.sender, false, event.page, null, e.getMessage()));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new GetBooksListRequestEvent2.Response(event.sender, false, event.page, null, e.getMessage()));
                }
            }
        };
        // Signs the user in with a social-network token, email and birthdate. On success it stores
        // the new access token and profile and restores the session.
        authenticationFacebookUserRequestListener = new Object() {
            @Subscribe
            public void authenticationFacebookUserRequestHandler(final AuthenticationFacebookUserRequestEvent.Request event) {
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                FacebookTokenRequestEntity requestEntity = new FacebookTokenRequestEntity(getDeviceID(mContext), event.fbToken, event.email, event.birthdate);
                                TokenResponseEntity response = null;
                                String exceptionMessage = null;
                                // The call sits in its own try, so a thrown error still reaches
                                // the response-code check. Its message is kept for the generic
                                // failure below.
                                try {
                                    response = authenticationSocialNetworkRestClient.authFacebookUser(requestEntity);
                                } catch (Exception e) {
                                    exceptionMessage = e.getMessage();
                                }
                                int responseCode = AuthenticationSocialNetworkUserErrorHandler.getResponseCode();
                                // Success means 200 or 201. The profile is fetched with the new
                                // token before anything is stored, so a failed profile fetch
                                // leaves the saved token and user untouched and reports failure
                                // through the catch. If the call threw yet a success code was
                                // recorded, response is null and that case also ends in the catch.
                                if (200 == responseCode || 201 == responseCode) {
                                    ProfileDataResponseEntity profileData = mRestClient.getProfileData(getDeviceID(mContext), response.getToken());
                                    Preferences preferences = Preferences.getInstance(mContext);
                                    preferences.setValnoTraAccessToken(response.getToken());
                                    preferences.setCurrentUser(profileData);
                                    // The session is restored only after the new token and user
                                    // are saved, and the connected flag is set after that.
                                    SessionManager.restoreSession(mContext);
                                    mPrefs.edit().isConnectedToFacebook().put(true).apply();
                                    BusProvider.getInstance().post(new AuthenticationFacebookUserRequestEvent.Response(event.sender, true, false, false, null, event.fbToken));
                                    return;
                                }
                                // A 422 carries field-level problems. The response flags whether
                                // the birthdate or the email was at fault, along with the server's
                                // error text.
                                if (422 == responseCode) {
                                    String errorMessage = AuthenticationSocialNetworkUserErrorHandler.getResponseError();
                                    BusProvider.getInstance().post(new AuthenticationFacebookUserRequestEvent.Response(event.sender, false, AuthenticationSocialNetworkUserErrorHandler.isBirthdateError(), AuthenticationSocialNetworkUserErrorHandler.isEmailError(), errorMessage, event.fbToken));
                                    return;
                                }
                                // Any other code fails with the call's exception message, which is
                                // null when the call returned normally.
                                BusProvider.getInstance().post(new AuthenticationFacebookUserRequestEvent.Response(event.sender, false, false, false, exceptionMessage, event.fbToken));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new AuthenticationFacebookUserRequestEvent.Response(event.sender, false, false, false, e.getMessage(), event.fbToken));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new AuthenticationFacebookUserRequestEvent.Response(event.sender, false, false, false, e.getMessage(), event.fbToken));
                }
            }
        };
        // Follows the same flow as the handler above, with a token and secret pair in place of a
        // single token.
        authenticationTwitterUserRequestListener = new Object() {
            @Subscribe
            public void authenticationTwitterUserRequestHandler(final AuthenticationTwitterUserRequestEvent.Request event) {
                try {
                    requestExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                threadDelay(0);
                                TwitterTokenRequestEntity requestEntity = new TwitterTokenRequestEntity(getDeviceID(mContext), event.twToken, event.twSecret, event.email, event.birthdate);
                                TokenResponseEntity response = null;
                                String exceptionMessage = null;
                                try {
                                    response = authenticationSocialNetworkRestClient.authTwitterUser(requestEntity);
                                } catch (Exception e) {
                                    exceptionMessage = e.getMessage();
                                }
                                int responseCode = AuthenticationSocialNetworkUserErrorHandler.getResponseCode();
                                if (200 == responseCode || 201 == responseCode) {
                                    ProfileDataResponseEntity profileData = mRestClient.getProfileData(getDeviceID(mContext), response.getToken());
                                    Preferences preferences = Preferences.getInstance(mContext);
                                    preferences.setValnoTraAccessToken(response.getToken());
                                    preferences.setCurrentUser(profileData);
                                    SessionManager.restoreSession(mContext);
                                    // The token and secret that were sent are stored together with
                                    // the connected flag in a single edit, applied once.
                                    mPrefs.edit().twitterAccessToken().put(requestEntity.getTwitterToken()).twitterAccessTokenSecret().put(requestEntity.getTwitterSecret()).isConnectedToTwitter().put(true).apply();
                                    BusProvider.getInstance().post(new AuthenticationTwitterUserRequestEvent.Response(event.sender, true, false, false, null, event.twToken, event.twSecret));
                                    return;
                                }
                                if (422 == responseCode) {
                                    String errorMessage = AuthenticationSocialNetworkUserErrorHandler.getResponseError();
                                    BusProvider.getInstance().post(new AuthenticationTwitterUserRequestEvent.Response(event.sender, false, AuthenticationSocialNetworkUserErrorHandler.isBirthdateError(), AuthenticationSocialNetworkUserErrorHandler.isEmailError(), errorMessage, event.twToken, event.twSecret));
                                    return;
                                }
                                BusProvider.getInstance().post(new AuthenticationTwitterUserRequestEvent.Response(event.sender, false, false, false, exceptionMessage, event.twToken, event.twSecret));
                            } catch (Exception e) {
                                extractRestExceptionInfo(TAG, e);
                                BusProvider.getInstance().post(new AuthenticationTwitterUserRequestEvent.Response(event.sender, false, false, false, e.getMessage(), event.twToken, event.twSecret));
                            }
                        }
                    });
                } catch (Exception e) {
                    BusProvider.getInstance().post(new AuthenticationTwitterUserRequestEvent.Response(event.sender, false, false, false, e.getMessage(), event.twToken, event.twSecret));
                }
            }
        };
        // Called last, after every field holds its object, so the bus is never handed a null
        // subscriber here.
        registerListeners();
    }

    /**
     * Detaches every listener from the bus when the service goes away and shuts the pool down.
     */
    public void onServiceDestroy() {
        // Unregistering first means no further events reach the handlers, so nothing new is
        // submitted to the pool while it shuts down. Tasks already queued still finish.
        unregisterListeners();
        requestExecutorService.shutdown();
    }

    /**
     * Attaches every subscriber built in afterInject to the bus and gives the current pool to the
     * six helper listeners. It runs once at the end of afterInject and again on each sign-out.
     */
    private void registerListeners() {
        BusProvider.getInstance().register(onSignOutListener);
        BusProvider.getInstance().register(getBooksListRequestListener);
        BusProvider.getInstance().register(redeemCouponCodeRequestListener);
        BusProvider.getInstance().register(getAppUpdateInformationRequestListener);
        BusProvider.getInstance().register(getLibrariesListRequestListener);
        BusProvider.getInstance().register(joinLibraryRequestListener);
        BusProvider.getInstance().register(leaveLibraryRequestListener);
        BusProvider.getInstance().register(getLibraryListsRequestListener);
        BusProvider.getInstance().register(getLibraryCategoriesRequestListener);
        BusProvider.getInstance().register(getLibraryBooksRequestListener);
        BusProvider.getInstance().register(borrowLibraryBookRequestListener);
        BusProvider.getInstance().register(getLibraryRelatedBooksListRequestListener);
        BusProvider.getInstance().register(getLibraryBookReviewsRequestListener);
        BusProvider.getInstance().register(getLibraryBookCommentsRequestListener);
        BusProvider.getInstance().register(postLibraryBookReviewRequestListener);
        BusProvider.getInstance().register(getLibraryBookMyReviewRequestListener);
        BusProvider.getInstance().register(postLibraryBookCommentRequestListener);
        BusProvider.getInstance().register(getStoreRelatedBooksListRequestListener);
        BusProvider.getInstance().register(getStoreBookReviewsRequestListener);
        BusProvider.getInstance().register(getStoreBookMyReviewRequestListener);
        BusProvider.getInstance().register(getStoreBookCommentsRequestListener);
        BusProvider.getInstance().register(postStoreBookReviewRequestListener);
        BusProvider.getInstance().register(postStoreBookCommentRequestListener);
        BusProvider.getInstance().register(getStoreBookRequestListener);
        BusProvider.getInstance().register(transferBookFromStoreToBookshelfRequestListener);
        BusProvider.getInstance().register(trackTimeRequestListener);
        BusProvider.getInstance().register(updateBookReadingPositionRequestListener);
        BusProvider.getInstance().register(getBookReadingPositionRequestListener);
        BusProvider.getInstance().register(getAllStoreCategoriesRequestListener);
        BusProvider.getInstance().register(getStoreContentRequestListener);
        BusProvider.getInstance().register(updateBookPrivacyListener);
        BusProvider.getInstance().register(getBookInfoRequestListener);
        BusProvider.getInstance().register(getBookshelfFilterFacetsRequestListener);
        BusProvider.getInstance().register(getBooksListRequestListener2);
        BusProvider.getInstance().register(authenticationFacebookUserRequestListener);
        BusProvider.getInstance().register(authenticationTwitterUserRequestListener);
        // The helper listeners receive the pool directly, so they must be registered again
        // whenever the pool is replaced.
        createHighlightRequestListener.registerListener(requestExecutorService);
        updateHighlightRequestListener.registerListener(requestExecutorService);
        deleteHighlightRequestListener.registerListener(requestExecutorService);
        checkCanBorrowLibraryBookRequestListener.registerListener(requestExecutorService);
        bookshelvesRequestListener.registerListener(requestExecutorService);
        booksRequestListener.registerListener(requestExecutorService);
    }

    /**
     * Mirrors registerListeners exactly. It runs on sign-out just before registering again, and on
     * service destroy before the pool is shut down.
     */
    private void unregisterListeners() {
        BusProvider.getInstance().unregister(onSignOutListener);
        BusProvider.getInstance().unregister(getBooksListRequestListener);
        BusProvider.getInstance().unregister(redeemCouponCodeRequestListener);
        BusProvider.getInstance().unregister(getAppUpdateInformationRequestListener);
        BusProvider.getInstance().unregister(getLibrariesListRequestListener);
        BusProvider.getInstance().unregister(joinLibraryRequestListener);
        BusProvider.getInstance().unregister(leaveLibraryRequestListener);
        BusProvider.getInstance().unregister(getLibraryListsRequestListener);
        BusProvider.getInstance().unregister(getLibraryCategoriesRequestListener);
        BusProvider.getInstance().unregister(getLibraryBooksRequestListener);
        BusProvider.getInstance().unregister(borrowLibraryBookRequestListener);
        BusProvider.getInstance().unregister(getLibraryRelatedBooksListRequestListener);
        BusProvider.getInstance().unregister(getLibraryBookReviewsRequestListener);
        BusProvider.getInstance().unregister(getLibraryBookCommentsRequestListener);
        BusProvider.getInstance().unregister(postLibraryBookReviewRequestListener);
        BusProvider.getInstance().unregister(getLibraryBookMyReviewRequestListener);
        BusProvider.getInstance().unregister(postLibraryBookCommentRequestListener);
        BusProvider.getInstance().unregister(getStoreRelatedBooksListRequestListener);
        BusProvider.getInstance().unregister(getStoreBookReviewsRequestListener);
        BusProvider.getInstance().unregister(getStoreBookMyReviewRequestListener);
        BusProvider.getInstance().unregister(getStoreBookCommentsRequestListener);
        BusProvider.getInstance().unregister(postStoreBookReviewRequestListener);
        BusProvider.getInstance().unregister(postStoreBookCommentRequestListener);
        BusProvider.getInstance().unregister(getStoreBookRequestListener);
        BusProvider.getInstance().unregister(transferBookFromStoreToBookshelfRequestListener);
        BusProvider.getInstance().unregister(trackTimeRequestListener);
        BusProvider.getInstance().unregister(updateBookReadingPositionRequestListener);
        BusProvider.getInstance().unregister(getBookReadingPositionRequestListener);
        BusProvider.getInstance().unregister(getAllStoreCategoriesRequestListener);
        BusProvider.getInstance().unregister(getStoreContentRequestListener);
        BusProvider.getInstance().unregister(updateBookPrivacyListener);
        BusProvider.getInstance().unregister(getBookInfoRequestListener);
        BusProvider.getInstance().unregister(getBookshelfFilterFacetsRequestListener);
        BusProvider.getInstance().unregister(getBooksListRequestListener2);
        BusProvider.getInstance().unregister(authenticationFacebookUserRequestListener);
        BusProvider.getInstance().unregister(authenticationTwitterUserRequestListener);
        createHighlightRequestListener.unregisterListener();
        updateHighlightRequestListener.unregisterListener();
        deleteHighlightRequestListener.unregisterListener();
        checkCanBorrowLibraryBookRequestListener.unregisterListener();
        bookshelvesRequestListener.unregisterListener();
        booksRequestListener.unregisterListener();
    }

    /**
     * Finds a newly added book on the user's shelf by its book id, saves it to the local database
     * and asks for its download. It runs on the calling pool thread and makes one REST call per
     * page.
     */
    private void startBookDownload(int bookExternalId) {
        BookshelfEntity retrievedBookshelfEntity = null;
        // Pages start at 1 and hold 20 books. If the book is on page 3 the loop makes three calls.
        // If the book is absent, the loop stops at the first empty page and the method does
        // nothing more.
        int booksPageToRetrieve = 1;
        // pages through the user's books until the book turns up or the pages run out
        while (true) {
            BookshelfEntity[] retrievedBookshelfEntityArray = getUserBooksListRestClient.getUserBooksListV3(getDeviceID(mContext), mPrefs.valnotraAccessToken().get(), null, null, null, null, null, booksPageToRetrieve, 20, null);
            if (retrievedBookshelfEntityArray.length > 0) {
                for (BookshelfEntity bookshelfEntity : retrievedBookshelfEntityArray) {
                    // A match with format Unknown is not taken. The for loop ends,
                    // retrievedBookshelfEntity stays null, and paging moves on to the next page.
                    if (bookshelfEntity.getBookID() == bookExternalId) {
                        if (!bookshelfEntity.getBookFormat().toLowerCase().equals("unknown")) {
                            retrievedBookshelfEntity = bookshelfEntity;
                        }
                        break;
                    }
                }
                if (retrievedBookshelfEntity != null) {
                    break;
                }
                booksPageToRetrieve++;
            } else {
                break;
            }
        }
        if (retrievedBookshelfEntity != null) {
            ValnoTraDBHelper helper = ValnoTraDBHelper.getInstance();
            // The local copy is looked up by book copy id and book number.
            BookshelfEntity existingBookshelfEntity = helper.getBook(retrievedBookshelfEntity.getBookCopyID(), retrievedBookshelfEntity.getBookNumber());
            if (existingBookshelfEntity != null) {
                // The local download, format, encryption and request flags override the server's,
                // so a book already on the device keeps what the device knows about it.
                retrievedBookshelfEntity.setDownloaded(existingBookshelfEntity.isDownloaded());
                retrievedBookshelfEntity.setBookFormat(existingBookshelfEntity.getBookFormat());
                retrievedBookshelfEntity.setIsEncrypted(existingBookshelfEntity.isEncrypted());
                retrievedBookshelfEntity.setRequestedForDownload(existingBookshelfEntity.isRequestedForDownload());
                helper.addBook(retrievedBookshelfEntity);
            } else {
                // A book new to the device is marked as requested before it is saved.
                retrievedBookshelfEntity.setRequestedForDownload(true);
                helper.addBook(retrievedBookshelfEntity);
            }
            // A download is requested unless the local copy was already downloaded. For example,
            // an existing entry that was never downloaded is saved and still gets a download
            // request.
            final boolean needToDownloadBook = !(existingBookshelfEntity != null && existingBookshelfEntity.isDownloaded());
            if (needToDownloadBook) {
                BusProvider.getInstance().post(new DownloadBookRequestEvent.Request(retrievedBookshelfEntity));
            } else {
                // An already downloaded book gets no new download; only its key expiry is
                // refreshed.
                BookKeyStore.refreshKeyExpiry(mContext, retrievedBookshelfEntity);
            }
        }
    }
}
