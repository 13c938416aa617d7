/*
 * Replays offline-cached reader actions to the server when a connectivity broadcast arrives, and
 * first asks other components over the event bus to start book downloads and uploads. onReceive
 * posts those bus events when a network is available, then always passes the intent to
 * processCachedOfflineData. That method acts only on connectivity changes that have a network and
 * a non-empty access token, and only once per connection, which the static isConnected flag
 * tracks. Each cached row goes to requestData, which dispatches on the row's mode to create,
 * update or delete a highlight or bookmark through the REST client, or to post a reading-time
 * event. A row is removed from the cache only when its branch runs to the end.
 */
package com.valnotra.android.reader.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.book.main.CustomHighlight;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.StartBooksDownloadEvent;
import com.valnotra.android.reader.bus.events.requests.StartBooksUploadEvent;
import com.valnotra.android.reader.bus.events.requests.reader.TrackTimeRequestEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.db.structure.CachedDataTable;
import com.valnotra.android.reader.model.request.bookshelf.BaseRequestEntity;
import com.valnotra.android.reader.model.request.reader.CreateEpubBookmarkRequestEntity;
import com.valnotra.android.reader.model.request.reader.CreateEpubHighlightRequestEntity;
import com.valnotra.android.reader.model.request.reader.CreatePDFBookmarkRequestEntity;
import com.valnotra.android.reader.model.request.reader.CreatePDFHighlightRequestEntity;
import com.valnotra.android.reader.model.request.reader.UpdateHighlightRequestEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.model.response.reader.BookHighlight;
import com.valnotra.android.reader.model.response.reader.Bookmark;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.network.restclients.MyRestClient;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.skytree.epub.PageInformation;

import java.util.List;

public class ValnotraNetworkReceiver extends BroadcastReceiver {
    /**
     * Log tag passed to extractRestExceptionInfo whenever a cached request fails.
     */
    private static final String TAG = ValnotraNetworkReceiver.class.getSimpleName();
    /**
     * Static, so the value is shared by every receiver instance and can be read through
     * isCheckingCachedOfflineData without holding one.
     */
    private static boolean isChecking = false;

    MyRestClient myRestClient;
    ValnotraRestClient restClient;
    public ValnotraPrefs_ prefs;
    ValnoTraDBHelper dbHelper;

    /**
     * Static latch for one upload pass per connection. It is set true when a pass starts, even if
     * the cache turns out empty, and reset only by a connectivity broadcast that finds no network
     * or no token.
     */
    static boolean isConnected = false;

    /**
     * True only from the moment processCachedOfflineData starts reading the cache until its loop
     * over the rows finishes.
     */
    public static boolean isCheckingCachedOfflineData(){
        return isChecking;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The bus events are posted before the cached rows are replayed, and only for connectivity
        // broadcasts that find a network.
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            if(HttpUtils.isNetworkAvailable(context) == true){
                BusProvider.getInstance().post(new StartBooksDownloadEvent(StartBooksDownloadEvent.CHECK_IMMEDIATELY));
                BusProvider.getInstance().post(new StartBooksUploadEvent());
            }
        }
        // Called for every action; processCachedOfflineData repeats the action and network checks
        // itself.
        processCachedOfflineData(context, intent);
    }

    protected void processCachedOfflineData(final Context context, final Intent intent){
        // Stored in the field because requestData reads dbHelper for every row; a null helper
        // skips the pass without touching either flag.
        dbHelper = ValnoTraDBHelper.getInstance();
        if(dbHelper==null){
            return;
        }

        if(!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            return;
        }

        // Losing the network or the token resets the latch. Going offline sets it false, the next
        // online broadcast runs a pass and sets it true, and any further online broadcast is
        // skipped until the connection drops again.
        if(HttpUtils.isNetworkAvailable(context) == false || Preferences.getInstance().getValnoTraAccessToken().equals("")){
            isConnected = false;
            return;
        }

        // cached data is uploaded only once per established connection
        if(isConnected){

            return;
        }
        // Set before the cache is read, so connectivity broadcasts that repeat while still online
        // do not replay the same rows again.
        isConnected = true;
        isChecking = true;

        List<CachedDataTable> cachedDataList = dbHelper.getAllCachedData();
        int count = cachedDataList.size();
        // With an empty cache only isChecking is cleared; isConnected stays true.
        if(count == 0){

            isChecking = false;
            return;
        }


        // Rows are handled one at a time, in list order, on the calling thread, and each may block
        // on network calls. requestData catches its own exceptions, so a failed row does not stop
        // the rows after it.
        for(CachedDataTable item : cachedDataList){
            requestData(context, item);
        }
        isChecking = false;
    }

    /**
     * Each inner catch returns before deleteCachedData, so a row that fails is kept for a later
     * pass. The outer catch covers the reading-time post, the cache deletion and the success
     * toast. Modes not matched by any branch fall straight through to deletion and a success
     * toast.
     */
    private void requestData(final Context context, final CachedDataTable item) {

        try {
            if (item.mode == Constants.MethodMode.COMMENT_INSERT) {
                try {
                    // The book is found by item.bookNumber and the local highlight by
                    // item.itemColID. If either is missing, nothing is sent, yet the row is still
                    // deleted as a success.
                    BookshelfResponseEntity bookEntity = dbHelper.getBookByNumber(item.bookNumber);
                    CustomHighlight highlight = dbHelper.fetchHighlightByCode(item.itemColID);
                    if (bookEntity != null && highlight != null) {
                        if (bookEntity.isPDF()) {
                            // A PDF highlight is sent with its page index and rectangle, and the
                            // response is not kept.
                            restClient.createPDFHighlight(highlight.bookCode, new CreatePDFHighlightRequestEntity(ValnotraUtils.getDeviceID(context),
                                    prefs.valnotraAccessToken().get(), highlight.note, highlight.text,
                                    highlight.pageIndex, highlight.posLeft, highlight.posTop,
                                    highlight.posRight, highlight.posBottom));
                        } else if (bookEntity.isReflowableLayoutEpub() || bookEntity.isFixedLayoutEpub()) {
                            // An EPUB highlight is sent with chapter, start and end index-offset
                            // positions. The quoteUrl the server returns is written back into the
                            // local highlight.
                            BookHighlight createdHighlight = restClient.createEpubHighlight(highlight.bookCode, new CreateEpubHighlightRequestEntity(ValnotraUtils.getDeviceID(context),
                                    prefs.valnotraAccessToken().get(), highlight.note, highlight.text,
                                    highlight.chapterIndex, highlight.startIndex, highlight.startOffset,
                                    highlight.endIndex, highlight.endOffset, highlight.pagePositionInChapter,
                                    highlight.pagePositionInBook));
                            highlight.quoteUrl = createdHighlight.getQuoteUrl();
                            dbHelper.updateHighlight(highlight);
                        }
                    }
                }catch(Exception e3){
                    ValnotraUtils.extractRestExceptionInfo(TAG, e3);
                    failRequest(context, item);
                    return;
                }
            } else if (item.mode == Constants.MethodMode.COMMENT_UPDATE) {
                    try {
                        // The server id is not held locally, so the book's server highlights are
                        // fetched and the first one matching by position is used. The format of
                        // the local book picks which match method applies.
                        CustomHighlight highlight = dbHelper.fetchHighlightByCode(item.itemColID);
                        if (highlight != null) {
                            BookHighlight[] highlightList = restClient.getHighlights(highlight.bookCode, ValnotraUtils.getDeviceID(context), prefs.valnotraAccessToken().get());
                            BookshelfResponseEntity bookEntity = dbHelper.getBookByNumber(highlight.bookCode);
                            if (bookEntity != null) {
                                int highlightId = -1;
                                for (BookHighlight h : highlightList) {
                                    if (bookEntity.isPDF()) {
                                        if (highlight.matchesToPDFBookHighlight(h)) {
                                            highlightId = h.getId();
                                            break;
                                        }
                                    } else if (bookEntity.isReflowableLayoutEpub() || bookEntity.isFixedLayoutEpub()) {
                                        if (highlight.matchesToEpubBookHighlight(h)) {
                                            highlightId = h.getId();
                                            break;
                                        }
                                    }
                                }
                                // With no server match the method returns without deleting the row
                                // or showing a toast, so the row is retried on the next connection
                                // pass.
                                if (highlightId == -1) {
                                    return;
                                }

                                // Only the note text is sent in the update.
                                restClient.updateHighlight(highlight.bookCode, highlightId, new UpdateHighlightRequestEntity(highlight.bookCode, highlightId, ValnotraUtils.getDeviceID(context), prefs.valnotraAccessToken().get(), highlight.note));
                            }

                        }
                    }catch(Exception e3){
                        ValnotraUtils.extractRestExceptionInfo(TAG, e3);
                        failRequest(context, item);
                        return;
                    }
            } else if (item.mode == Constants.MethodMode.COMMENT_DELETE) {
                try{
                    CustomHighlight highlight = dbHelper.fetchHighlightByCode(item.itemColID);
                    if(highlight!=null){
                        // The server id is found by the same fetch-and-match scheme as in the
                        // update branch.
                        BookHighlight[] highlightList = restClient.getHighlights(highlight.bookCode, ValnotraUtils.getDeviceID(context), prefs.valnotraAccessToken().get());
                        BookshelfResponseEntity bookEntity = dbHelper.getBookByNumber(highlight.bookCode);
                        if(bookEntity!=null){
                            int highlightId = -1;
                            for(BookHighlight h : highlightList){
                                if(bookEntity.isPDF()){
                                    if(highlight.matchesToPDFBookHighlight(h)){
                                        highlightId = h.getId();
                                        break;
                                    }
                                }else if(bookEntity.isReflowableLayoutEpub() || bookEntity.isFixedLayoutEpub()){
                                    if(highlight.matchesToEpubBookHighlight(h)) {
                                        highlightId = h.getId();
                                        break;
                                    }
                                }
                            }
                            if(highlightId == -1){
                                return;
                            }

                            restClient.deleteHighlight(highlight.bookCode, highlightId, new BaseRequestEntity(ValnotraUtils.getDeviceID(context), prefs.valnotraAccessToken().get()));
                            // The local highlight is removed only after the server delete call
                            // returns without throwing.
                            dbHelper.deleteHighlightByCode(highlight.colID);
                        }
                    }
                }catch(Exception e3) {
                    ValnotraUtils.extractRestExceptionInfo(TAG, e3);
                    failRequest(context, item);
                    return;
                }
            } else if (item.mode == Constants.MethodMode.BOOKMARK_INSERT) {
                try {
                    BookshelfResponseEntity bookEntity = dbHelper.getBookByNumber(item.bookNumber);
                    PageInformation bookmark = dbHelper.fetchBookmarkByCode(item.itemColID);
                    if(bookEntity!=null && bookmark != null){
                        // Fixed-layout EPUBs are bookmarked by page, like PDFs. The page sent is
                        // one greater than the local pageIndex, so local index 4 is sent as 5.
                        if(bookEntity.isPDF() || bookEntity.isFixedLayoutEpub()){
                            restClient.createPdfBookmarkV2(item.bookNumber, new CreatePDFBookmarkRequestEntity(ValnotraUtils.getDeviceID(context),
                                    prefs.valnotraAccessToken().get(), bookmark.chapterTitle, bookmark.pageIndex + 1));
                        }else if(bookEntity.isReflowableLayoutEpub()){
                            // Reflowable EPUBs are bookmarked by chapter index and page positions
                            // instead of a page number.
                            restClient.createEpubBookmarkV2(item.bookNumber, new CreateEpubBookmarkRequestEntity(ValnotraUtils.getDeviceID(context),
                                    prefs.valnotraAccessToken().get(), bookmark.chapterTitle, bookmark.chapterIndex,
                                    bookmark.pagePositionInChapter, bookmark.pagePositionInBook));
                        }
                    }
                }catch(Exception e3){
                    ValnotraUtils.extractRestExceptionInfo(TAG, e3);
                    failRequest(context, item);
                    return;
                }

            }else if(item.mode == Constants.MethodMode.BOOKMARK_DELETE){
                try {
                    BookshelfResponseEntity bookEntity = dbHelper.getBookByNumber(item.bookNumber);
                    PageInformation bookmark = dbHelper.fetchBookmarkByCode(item.itemColID);
                    if(bookEntity!=null && bookmark != null){
                        // The server bookmarks for the book are fetched so the server id of the
                        // cached bookmark can be found by matching its page information.
                        Bookmark[] bookmarks = restClient.getBookmarksV2(bookEntity.getBookNumber(), ValnotraUtils.getDeviceID(context), prefs.valnotraAccessToken().get());
                        int bookmarkId = -1;
                        for(Bookmark b : bookmarks){
                            if(bookEntity.isReflowableLayoutEpub()){
                                if(b.matchesToEpubReflowablePageInformation(bookmark)){
                                    bookmarkId = b.getId();
                                    break;
                                }
                            }else if(bookEntity.isPDF() || bookEntity.isFixedLayoutEpub()){
                                if(b.matchesToPDFPageInformation(bookmark)){
                                    bookmarkId = b.getId();
                                    break;
                                }
                            }
                        }
                        // An unmatched bookmark leaves the row cached with no toast, the same as
                        // an unmatched highlight.
                        if(bookmarkId == -1){
                            return;
                        }

                        restClient.deleteBookmarkV2(bookEntity.getBookNumber(), bookmarkId, new BaseRequestEntity(ValnotraUtils.getDeviceID(context), prefs.valnotraAccessToken().get()));
                        // The local bookmark is removed only after the server accepts the delete.
                        dbHelper.deleteBookmarkByCode(item.itemColID);
                    }
                }catch(Exception e3){
                    ValnotraUtils.extractRestExceptionInfo(TAG, e3);
                    failRequest(context, item);
                    return;
                }
            }else if(item.mode == Constants.MethodMode.READTIME_INSERT){
                // Only posts an event; the row is deleted right after, without waiting for the
                // result of that request.
                BusProvider.getInstance().post(new TrackTimeRequestEvent.Request(true, item.bookNumber, item.readTime));
            }

            // Reached by every branch that did not return early, including those that skipped
            // sending because the book or the local item was missing.
            dbHelper.deleteCachedData(item);
            successRequest(context, item);

        } catch (Exception e) {
            ValnotraUtils.extractRestExceptionInfo(TAG, e);
            failRequest(context, item);

            return;
        }

    }

    /**
     * Shows one toast per processed row, so a pass over three rows shows three toasts; an
     * exception from the toast is swallowed.
     */
    void successRequest(final Context context, CachedDataTable item) {
        try{
            Toast.makeText(context, "Cached data is uploaded successfully", Toast.LENGTH_SHORT).show();
        }catch(Exception e){
            e.getMessage();
        }
    }

    /**
     * The failure toast names the row's book number, and an exception while showing it is
     * swallowed.
     */
    void failRequest(final Context context, CachedDataTable item) {
        try{
            Toast.makeText(context, "Uploading caching data of book " +item.bookNumber+" failed", Toast.LENGTH_SHORT).show();
        }catch(Exception e){
            e.getMessage();
        }
    }

}
