/*
 * Runs a two-way bookshelf sync on the executor when a sync request arrives on the bus. The first
 * pass walks the local shelves. A shelf with no remote id is created on the server and its local
 * row is updated from the reply. A shelf marked deleted is removed remotely and then locally. Any
 * other shelf is kept as is. The second pass fetches the server's list and, for each kept or
 * created shelf, pushes the local name when the local update time is later. The server list is
 * posted back as the response. Any exception ends the sync without a response.
 */
package com.valnotra.android.reader.network.requestlisteners;

import android.util.SparseArray;

import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.requests.SyncBookshelvesRequestEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.request.bookshelf.BookshelfRequestEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.network.restclients.BookshelvesRestClient;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.ValnotraUtils;

import java.util.List;

import com.squareup.otto.Subscribe;

public class BookshelvesRequestListener extends BaseRequestListener {

    BookshelvesRestClient bookshelvesRestClient;


    void init() {
        listener = new Object() {
            @Subscribe
            public void syncBookshelvesRequestHandler(final SyncBookshelvesRequestEvent.Request event) {
                executorService.execute(new RequestListenerRunnable()  {
                    @Override
                    public void run() {
                        super.run();

                        try {

                            ValnoTraDBHelper dbHelper = ValnoTraDBHelper.getInstance();

                            // Keyed by remote id. It holds shelves created in this pass and
                            // unchanged local shelves. Deleted shelves are left out, so the second
                            // pass never sends updates for them.
                            SparseArray<VirtualBookshelfEntity> bookshelvesSparseArray = new SparseArray<VirtualBookshelfEntity>();

                            List<VirtualBookshelfEntity> bookshelfEntities = dbHelper.fetchBookshelves();

                            VirtualBookshelfEntity bookshelfEntity;

                            for (VirtualBookshelfEntity tempBookshelf : bookshelfEntities) {
                                if (tempBookshelf.getRemoteId() == null) {
                                    BookshelfRequestEntity requestEntity = new BookshelfRequestEntity(tempBookshelf.getName());
                                    VirtualBookshelfEntity virtualBookshelfEntity = bookshelvesRestClient.createBookshelf(ValnotraUtils.getDeviceID(context), Preferences.getInstance(context).getValnoTraAccessToken(), requestEntity);

                                    // The server reply carries the new remote id. Copying the
                                    // local id onto it ties the reply to the existing local row
                                    // before it is passed to updateBookshelf.
                                    virtualBookshelfEntity.setId(tempBookshelf.getId());

                                    dbHelper.updateBookshelf(virtualBookshelfEntity);

                                    bookshelvesSparseArray.put(virtualBookshelfEntity.getRemoteId(), virtualBookshelfEntity);
                                } else if (tempBookshelf.getDeletedAt() != null) {
                                    bookshelvesRestClient.deleteBookshelf(tempBookshelf.getRemoteId(), ValnotraUtils.getDeviceID(context), Preferences.getInstance(context).getValnoTraAccessToken());

                                    dbHelper.deleteBookshelf(tempBookshelf);
                                } else {
                                    bookshelvesSparseArray.put(tempBookshelf.getRemoteId(), tempBookshelf);
                                }
                            }

                            List<VirtualBookshelfEntity> bookshelfEntityList = bookshelvesRestClient.fetchBookshelves(ValnotraUtils.getDeviceID(context), Preferences.getInstance(context).getValnoTraAccessToken());

                            for (VirtualBookshelfEntity tempBookshelfEntity : bookshelfEntityList) {
                                bookshelfEntity = bookshelvesSparseArray.get(tempBookshelfEntity.getRemoteId());
                                if (bookshelfEntity != null) {
                                    // A positive compareTo means the local updatedAt is later than
                                    // the server's, so the local name is sent. Equal or earlier
                                    // times send nothing. Server shelves with no local match are
                                    // not touched.
                                    if (bookshelfEntity.getUpdatedAt().compareTo(tempBookshelfEntity.getUpdatedAt()) > 0) {
                                        BookshelfRequestEntity bsRequestEntity = new BookshelfRequestEntity(bookshelfEntity.getName());

                                        bookshelvesRestClient.updateBookshelf(tempBookshelfEntity.getRemoteId(), ValnotraUtils.getDeviceID(context), Preferences.getInstance(context).getValnoTraAccessToken(), bsRequestEntity);
                                    }
                                }
                            }

                            // The posted list is the one fetched before any name updates, so a
                            // shelf renamed just above still shows the server's earlier name.
                            BusProvider.getInstance().post(new SyncBookshelvesRequestEvent.Response(event.sender, bookshelfEntityList, event.sentTS));
                        } catch (Exception e) {
                            // a failed sync posts no response
                        }
                    }
                });
            }
        };
    }
}
