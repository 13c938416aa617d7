/*
 * Checks that books selected on the device tab are added to a virtual shelf, both in the local
 * database and on the stub server. The server's view of a shelf is read through the app's own
 * GetBooksListRequestEvent, and only responses whose sender is this test are kept, so other
 * books-list traffic on the bus is ignored. The flow goes through the presenter's shelf selection,
 * the empty panel's add-books button, selection mode and its add action. It then checks the count
 * label, the local shelf links and the header title.
 */
package com.valnotra.android.reader.fragments.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.requests.bookshelf.GetBooksListRequestEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.dialogs.VirtualBookshelfListDialog_;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding selected books to a virtual shelf. */
@RunWith(RobolectricTestRunner.class)
public class VirtualShelfBooksTest extends BookshelfScreenTest {

    /**
     * Filled only by the subscriber that the first test registers, so serverShelf can be used only
     * after that subscriber exists.
     */
    private final List<GetBooksListRequestEvent.Response> responses = new ArrayList<>();

    /** The book numbers the server lists on a shelf, asked through the app's own books-list request. */
    private List<Integer> serverShelf(VirtualBookshelfEntity shelf) throws Exception {
        // The nanoTime value is passed as the request's timestamp, so each call has its own value.
        final long ts = System.nanoTime();
        // Noting the size before posting lets repeated calls find their own response: after two
        // earlier responses, this call reads index 2.
        final int before = responses.size();
        // Passing this as the sender is what the subscriber filters on.
        BusProvider.getInstance().post(new GetBooksListRequestEvent.Request(this, "", null, null, shelf, 1, 20, null, ts));
        await(() -> responses.size() > before);
        List<Integer> numbers = new ArrayList<>();
        for (BookshelfEntity entity : responses.get(before).entities) {
            numbers.add(entity.getBookNumber());
        }
        return numbers;
    }

    @Test
    public void booksPickedOnTheDeviceTabAreAddedToTheSelectedShelfOnTheServer() throws Exception {
        subscribe(new Object() {
            @Subscribe
            public void onList(GetBooksListRequestEvent.Response response) {
                if (response.sender == VirtualShelfBooksTest.this) {
                    responses.add(response);
                }
            }
        });
        ValnoTraDBHelper db = ValnoTraDBHelper.getInstance();
        VirtualBookshelfEntity favourites = new VirtualBookshelfEntity();
        favourites.setName("Favourites");
        favourites.setRemoteId(1);
        favourites.setUpdatedAt("2026-10-01T09:00:00Z");
        db.createBookshelf(favourites);
        final VirtualBookshelfEntity shelf = db.fetchBookshelves().get(0);
        storeOnDevice("{\"id\":5002,\"number\":102,\"book_id\":402,\"title\":\"Numbers at Noon\",\"format\":\"pdf\"}");
        // Before anything is added, the server already lists book number 101 on the shelf, so the
        // list expected after adding is 101 then 102.
        assertEquals(Arrays.asList(101), serverShelf(shelf));

        openHome();
        await(() -> titles(onDeviceTab()).size() == 1);
        BookshelfPresenter.getInstance().selectVirtualBookshelf(shelf);
        // The shelf holds none of the device's books: its empty panel offers to add some.
        View addBooks = onDeviceTab().getView().findViewById(R.id.bookshelf_empty_add_books);
        // isShown is awaited because the panel appears only after the selection reaches the tab.
        await(() -> addBooks.isShown());
        addBooks.performClick();
        // The click switches the tab to listing the device's books for adding, here the single
        // one.
        await(() -> titles(onDeviceTab()).size() == 1);

        // In selection mode a tap selects the book rather than opening its details, as the count
        // label confirms.
        clickBook(onDeviceTab(), "Numbers at Noon");
        TextView count = onDeviceTab().getView().findViewById(R.id.bookshelf_selection_mode_actions_count);
        await(() -> "1 book selected".equals(count.getText().toString()));
        View add = onDeviceTab().getView().findViewById(R.id.bookshelf_selection_mode_actions_bookshelves_add);
        await(() -> add.isShown());
        add.performClick();

        // Stored locally, then sent through BooksRestClient_.updateBook.
        await(() -> db.fetchBookshelvesByBook(5002).size() == 1);
        // The server is polled until its list matches, because the local link for 5002 can be
        // written before the server update lands; each poll posts a new request.
        await(() -> serverShelf(shelf).equals(Arrays.asList(101, 102)));
        // The picked books are unselected; leaving selection mode goes back to the shelf, which
        // now shows the added book.
        await(() -> "0 books selected".equals(count.getText().toString()));
        // Clearing leaves selection mode, and the tab goes back to the shelf's own books, which
        // now include the added one.
        onDeviceTab().getView().findViewById(R.id.bookshelf_selection_mode_actions_clear).performClick();
        await(() -> !BookshelfPresenter.getInstance().selectionMode && !add.isShown()
                && titles(onDeviceTab()).equals(Arrays.asList("Numbers at Noon")));
        assertEquals("Favourites", home.getHeaderTitle().getText().toString());
    }

    /** A tap on the bookshelf's header title opens the list of virtual shelves. */
    @Test
    public void aTapOnTheHeaderTitleShowsTheShelvesList() throws Exception {
        openHome();
        home.getHeaderTitleWrapper().performClick();
        await(() -> home.getSupportFragmentManager().findFragmentByTag("vitual_bookshelf_list_dialog") != null);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("vitual_bookshelf_list_dialog")
                instanceof VirtualBookshelfListDialog_);
    }
}
