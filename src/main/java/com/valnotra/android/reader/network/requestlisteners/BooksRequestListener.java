/*
 * Subscribes to book update requests on the bus and sends them to the server through
 * booksRestClient, using the executor given at registration. init builds the subscriber object, so
 * it must run before registerListener. A single-book update first looks up the local bookshelves
 * holding that book copy and sends their remote ids as one comma-joined string. A bulk update
 * forwards the event's request entity unchanged. Neither handler posts a reply on the bus.
 */
package com.valnotra.android.reader.network.requestlisteners;

import android.text.TextUtils;

import com.valnotra.android.reader.bus.events.requests.bookshelf.BulkUpdateBooksRequestEvent;
import com.valnotra.android.reader.bus.events.requests.bookshelf.UpdateBookRequestEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.request.bookshelf.UpdateBookRequestEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.network.restclients.BooksRestClient;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraUtils;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class BooksRequestListener extends BaseRequestListener {

    BooksRestClient booksRestClient;


    void init() {
        listener = new Object() {

            @Subscribe
            public void updateBookRequestHandler(final UpdateBookRequestEvent.Request event) {
                executorService.execute(new RequestListenerRunnable() {
                    @Override
                    public void run() {
                        super.run();

                        List<VirtualBookshelfEntity> bookShelves = ValnoTraDBHelper.getInstance().fetchBookshelvesByBook(event.book.getBookCopyID());

                        List<String> usedBookshelves = new ArrayList<String>();


                        for (VirtualBookshelfEntity bookShelveEntity : bookShelves) {

                            // Shelves with no remote id are skipped. With remote ids 3 and 7 the
                            // joined value is "3,7". A book on no synced shelf sends an empty
                            // string.
                            if (bookShelveEntity.getRemoteId() != null) {
                                usedBookshelves.add(bookShelveEntity.getRemoteId().toString());
                            }

                        }

                        UpdateBookRequestEntity requestEntity = new UpdateBookRequestEntity(TextUtils.join(",", usedBookshelves));

                        // The shelf lookup above uses the copy id, but the request is addressed by
                        // the book number.
                        booksRestClient.updateBook(event.book.getBookNumber(), ValnotraUtils.getDeviceID(context), Preferences.getInstance(context).getValnoTraAccessToken(),  requestEntity);

                    }
                });

            }

            @Subscribe
            public void bulkUpdateBooksRequestHandler(final BulkUpdateBooksRequestEvent.Request event) {
                executorService.execute(new RequestListenerRunnable() {
                    @Override
                    public void run() {
                        super.run();
                        booksRestClient.bulkUpdate(ValnotraUtils.getDeviceID(context), Preferences.getInstance(context).getValnoTraAccessToken(), event.requestEntity);
                    }
                });

            }

        };
    }
}
