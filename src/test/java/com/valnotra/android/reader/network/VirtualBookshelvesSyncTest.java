package com.valnotra.android.reader.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.requests.SyncBookshelvesRequestEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The virtual shelves sync through BookshelvesRequestListener against stubs/server. The shelves
 * dialogs change the local table and post SyncBookshelvesRequestEvent; the list dialog stores each response.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualBookshelvesSyncTest extends SignedInServiceTest {

    private final List<SyncBookshelvesRequestEvent.Response> responses = new ArrayList<>();
    private ValnoTraDBHelper db;

    /** Posts the sync request as VirtualBookshelfListDialog does, and stores the answer as it does. */
    private List<VirtualBookshelfEntity> sync() throws Exception {
        final int before = responses.size();
        BusProvider.getInstance().post(new SyncBookshelvesRequestEvent.Request(VirtualBookshelfEntity.class));
        await(() -> responses.size() > before);
        List<VirtualBookshelfEntity> serverList = responses.get(before).bookshelves;
        db.syncBookshelves(serverList);
        return serverList;
    }

    private static String names(List<VirtualBookshelfEntity> shelves) {
        List<String> names = new ArrayList<>();
        for (VirtualBookshelfEntity shelf : shelves) {
            names.add(shelf.getName() + (shelf.getRemoteId() == null ? "" : "#" + shelf.getRemoteId())
                    + (shelf.getDeletedAt() == null ? "" : " deleted"));
        }
        return String.join(", ", names);
    }

    @Before
    public void listen() {
        subscribe(new Object() {
            @Subscribe
            public void onSync(SyncBookshelvesRequestEvent.Response response) {
                responses.add(response);
            }
        });
        db = ValnoTraDBHelper.getInstance();
    }

    @Test
    public void shelvesAreListedCreatedRenamedAndDeletedOnTheServer() throws Exception {
        // List: the server's shelf comes down into the empty local table.
        assertEquals("Favourites#1", names(sync()));
        assertEquals("Favourites#1", names(db.fetchBookshelves()));

        // Create (VirtualBookshelfCreateDialog): a local shelf without a remote id is created on the server.
        VirtualBookshelfEntity holidays = new VirtualBookshelfEntity();
        holidays.setName("Holidays");
        db.createBookshelf(holidays);
        List<VirtualBookshelfEntity> serverList = sync();
        assertEquals(2, serverList.size());
        VirtualBookshelfEntity created = serverList.get(1);
        assertEquals("Holidays", created.getName());
        assertNotNull(created.getRemoteId());
        assertEquals("Favourites#1, Holidays#" + created.getRemoteId(), names(db.fetchBookshelves()));

        // Rename (VirtualBookshelfUpdateDialog): the newer local name is pushed; the next list shows it.
        VirtualBookshelfEntity favourites = db.fetchBookshelves().get(0);
        favourites.setName("Best");
        favourites.setUpdatedAt(db.currentUTCTimestamp());
        db.updateBookshelf(favourites);
        sync();
        assertEquals("Best#1, Holidays#" + created.getRemoteId(), names(sync()));

        // Delete (the list dialog's delete): the soft-deleted shelf goes on the server and locally.
        VirtualBookshelfEntity local = db.fetchBookshelves().get(1);
        assertEquals("Holidays", local.getName());
        db.softDeleteBookshelf(local);
        assertEquals("Best#1", names(sync()));
        assertEquals("Best#1", names(db.fetchBookshelves()));
        assertEquals("Best#1", names(sync()));
    }
}
