/*
 * Turns a create-highlight request posted on the Otto bus into a server call on the shared
 * executor, then posts a Response event back on the same bus. The task sends a PDF or an EPUB
 * create request, chosen by the event's isPDF flag. It reports success, or on any exception it
 * queues the highlight in the offline cache and reports failure. Each Response carries the event's
 * sender, the highlight's colID and the book number, so the requester can match it.
 */
package com.valnotra.android.reader.network.requestlisteners;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.book.main.CustomHighlight;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.requests.reader.CreateHighlightRequestEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.db.structure.CachedDataTable;
import com.valnotra.android.reader.model.request.reader.CreateEpubHighlightRequestEntity;
import com.valnotra.android.reader.model.request.reader.CreatePDFHighlightRequestEntity;
import com.valnotra.android.reader.model.response.reader.BookHighlight;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraUtils;

import com.squareup.otto.Subscribe;

public class CreateHighlightRequestListener extends BaseRequestListener {

    /**
     * Creates the subscriber object, so it must run before registerListener. A highlight the
     * server did not take is queued in the offline cache, which ValnotraNetworkReceiver sends
     * once the device is back online.
     */
    void init() {
        listener = new Object() {

            // Otto calls this on the posting thread, so it only hands the work to the executor and
            // returns at once.
            @Subscribe
            public void createHighlightRequestHandler(final CreateHighlightRequestEvent.Request event) {
                // Held in a final local so the task can use it. The task sets quoteUrl on this
                // same object, which is the one sent back in every Response.
                final CustomHighlight highlight = event.highlight;
                try {
                    executorService.execute(new RequestListenerRunnable() {
                        @Override
                        public void run() {
                            super.run();

                            try {
                                // Device id and token are read when the task runs, not when the
                                // request is posted, so a token that changed in between is the one
                                // sent.
                                String device = ValnotraUtils.getDeviceID(context);
                                String token = Preferences.getInstance(context).getValnoTraAccessToken();
                                // A PDF highlight is placed by page index and a rectangle; an EPUB
                                // one by chapter, start and end index and offset, and page
                                // positions. Only the EPUB call's reply is used.
                                if (event.isPDF) {
                                    restClient.createPDFHighlight(event.bookNumber, new CreatePDFHighlightRequestEntity(device,
                                            token, highlight.note, highlight.text,
                                            highlight.pageIndex, highlight.posLeft, highlight.posTop,
                                            highlight.posRight, highlight.posBottom));
                                } else {
                                    BookHighlight createdHighlight = restClient.createEpubHighlight(event.bookNumber, new CreateEpubHighlightRequestEntity(device,
                                            token, highlight.note, highlight.text,
                                            highlight.chapterIndex, highlight.startIndex, highlight.startOffset,
                                            highlight.endIndex, highlight.endOffset, highlight.pagePositionInChapter,
                                            highlight.pagePositionInBook));
                                    // The sender stores the highlight again with the server's quote URL.
                                    highlight.quoteUrl = createdHighlight.getQuoteUrl();
                                }
                                BusProvider.getInstance().post(new CreateHighlightRequestEvent.Response(event.sender, highlight.colID, event.bookNumber, true, highlight, null));
                            } catch (Exception e) {
                                // Any exception from either server call lands here, so a failed
                                // create is both queued for retry under the highlight's colID and
                                // reported with the extracted message.
                                String message = ValnotraUtils.extractRestExceptionInfo(TAG, e);
                                ValnoTraDBHelper.getInstance().insertCachedData(new CachedDataTable(Constants.MethodMode.COMMENT_INSERT, event.bookNumber, highlight.colID, 0));
                                BusProvider.getInstance().post(new CreateHighlightRequestEvent.Response(event.sender, highlight.colID, event.bookNumber, false, highlight, message));
                            }
                        }
                    });
                } catch (Exception e) {
                    // Reached when the executor does not take the task, for example after it has
                    // been shut down. Nothing is cached here, so the highlight is not queued for
                    // retry.
                    BusProvider.getInstance().post(new CreateHighlightRequestEvent.Response(event.sender, highlight.colID, event.bookNumber, false, highlight, e.getMessage()));
                }
            }

        };
    }
}
