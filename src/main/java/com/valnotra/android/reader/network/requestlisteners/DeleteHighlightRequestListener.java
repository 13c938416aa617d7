/*
 * Handles a delete-highlight request from the Otto bus on the shared executor. The task reads the
 * device id and token, fetches the book's highlights from the server, and picks the first one that
 * matches the local highlight by the PDF or EPUB rule. It then deletes that highlight by its
 * server id and removes the local row. Each outcome is posted back as a Response carrying the
 * event's sender, the colID and the book number.
 */
package com.valnotra.android.reader.network.requestlisteners;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.book.main.CustomHighlight;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.requests.reader.DeleteHighlightRequestEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.db.structure.CachedDataTable;
import com.valnotra.android.reader.model.request.bookshelf.BaseRequestEntity;
import com.valnotra.android.reader.model.response.reader.BookHighlight;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraUtils;

import com.squareup.otto.Subscribe;

public class DeleteHighlightRequestListener extends BaseRequestListener {

    /**
     * Creates the subscriber object, so it must run before registerListener. The server's id of
     * the highlight is not kept locally, so it is found by matching the server's list, as
     * ValnotraNetworkReceiver does. A highlight the server does not list is reported as failed
     * and not queued; a failed call is queued in the offline cache.
     */
    void init() {
        listener = new Object() {

            @Subscribe
            public void deleteHighlightRequestHandler(final DeleteHighlightRequestEvent.Request event) {
                final CustomHighlight highlight = event.highlight;
                try {
                    executorService.execute(new RequestListenerRunnable() {
                        @Override
                        public void run() {
                            super.run();

                            try {
                                String device = ValnotraUtils.getDeviceID(context);
                                String token = Preferences.getInstance(context).getValnoTraAccessToken();
                                // If this list call throws, the catch below queues the delete just
                                // as a failed delete call would.
                                BookHighlight[] highlightList = restClient.getHighlights(event.bookNumber, device, token);
                                // The value stays -1 only when no listed highlight matches, which
                                // includes an empty list.
                                int highlightId = -1;
                                for (BookHighlight h : highlightList) {
                                    // The event's isPDF flag picks the matching rule. The first
                                    // match wins, so if two server highlights match the same local
                                    // one, only the earlier one in the list is deleted.
                                    if (event.isPDF ? highlight.matchesToPDFBookHighlight(h) : highlight.matchesToEpubBookHighlight(h)) {
                                        highlightId = h.getId();
                                        break;
                                    }
                                }
                                if (highlightId == -1) {
                                    BusProvider.getInstance().post(new DeleteHighlightRequestEvent.Response(event.sender, highlight.colID, event.bookNumber, false, "Highlight not found"));
                                    // Returning here skips both the local row removal and the
                                    // offline cache, so the local row is kept and no retry is
                                    // queued.
                                    return;
                                }
                                restClient.deleteHighlight(event.bookNumber, highlightId, new BaseRequestEntity(device, token));
                                // The row, already marked deleted by the reader, goes once the
                                // server has deleted the highlight.
                                ValnoTraDBHelper.getInstance().deleteHighlightByCode(highlight.colID);
                                BusProvider.getInstance().post(new DeleteHighlightRequestEvent.Response(event.sender, highlight.colID, event.bookNumber, true, null));
                            } catch (Exception e) {
                                // An exception from the list call, the delete call or the local
                                // removal ends up here. The delete is queued for retry under the
                                // highlight's colID and reported with the extracted message.
                                String message = ValnotraUtils.extractRestExceptionInfo(TAG, e);
                                ValnoTraDBHelper.getInstance().insertCachedData(new CachedDataTable(Constants.MethodMode.COMMENT_DELETE, event.bookNumber, highlight.colID, 0));
                                BusProvider.getInstance().post(new DeleteHighlightRequestEvent.Response(event.sender, highlight.colID, event.bookNumber, false, message));
                            }
                        }
                    });
                } catch (Exception e) {
                    // Reached when the executor does not take the task. Unlike a failed call,
                    // nothing is cached, so the delete is not retried.
                    BusProvider.getInstance().post(new DeleteHighlightRequestEvent.Response(event.sender, highlight.colID, event.bookNumber, false, e.getMessage()));
                }
            }

        };
    }
}
