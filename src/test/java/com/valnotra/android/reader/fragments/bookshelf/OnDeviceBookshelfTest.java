/*
 * Checks the device tab of the bookshelf against books seeded straight into the database before
 * HomeActivity_ opens: what is listed, how search, facet filters and virtual-shelf selection
 * narrow it, and what the details and delete actions change. Books are built from JSON through
 * book() and stored with storeOnDevice or addBook. Each check waits with await on the tab's titles
 * or on the BookshelfPresenter singleton's state, because the tab is filled only after openHome
 * returns. TIDE is also used by KeyRewrapTest.
 */
package com.valnotra.android.reader.fragments.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.BookshelfFilterEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.dialogs.DeleteBookDialog_;
import com.valnotra.android.reader.dialogs.VirtualBookshelfListDialog_;
import com.valnotra.android.reader.fragments.core.StoreFragment_;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter;
import com.valnotra.android.reader.views.MenuInstanceHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The bookshelf on the device, from HomeActivity_ with the seeded user's session. */
@RunWith(RobolectricTestRunner.class)
public class OnDeviceBookshelfTest extends BookshelfScreenTest {

    /**
     * Tide Tables carries tag "sea" and category id 1, and Moss and Stone carries "nature" and
     * category id 2. A filter on "sea" or on category 2 therefore leaves exactly one of them.
     * Tide's id 9001 and number 201 are the pair that getBook takes in the delete test.
     */
    static final String TIDE = "{\"id\":9001,\"number\":201,\"book_id\":301,\"title\":\"Tide Tables\",\"format\":\"pdf\","
            + "\"tags\":[\"sea\"],\"categories\":[{\"id\":1,\"name\":\"Fiction\",\"term\":\"fiction\"}]}";
    static final String MOSS = "{\"id\":9002,\"number\":202,\"book_id\":302,\"title\":\"Moss and Stone\",\"format\":\"epub\","
            + "\"tags\":[\"nature\"],\"categories\":[{\"id\":2,\"name\":\"Science\",\"term\":\"science\"}]}";

    /**
     * Has no tags or categories; id 5001 and number 101 are the pair the removal test looks up,
     * and number 101 is also what VirtualShelfBooksTest finds on the server's Favourites shelf.
     */
    static final String LIGHTHOUSE = "{\"id\":5001,\"number\":101,\"book_id\":401,\"title\":\"The Lighthouse Keeper\",\"format\":\"epub\"}";

    /**
     * The tab's order is not asserted, so titles are compared after sorting a copy, and the list
     * returned by titles() is left unchanged.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void theDeviceTabListsOnlyTheBooksKeptOnTheDevice() throws Exception {
        storeOnDevice(TIDE);
        storeOnDevice(MOSS);
        // In the user's bookshelf but neither downloaded nor asked for: the device tab leaves it out.
        ValnoTraDBHelper.getInstance().addBook(book(
                "{\"id\":9003,\"number\":203,\"book_id\":303,\"title\":\"Cloud Only\",\"format\":\"pdf\"}"));

        openHome();
        await(() -> titles(onDeviceTab()).size() == 2);
        assertEquals(Arrays.asList("Moss and Stone", "Tide Tables"), sorted(titles(onDeviceTab())));
        // The tags and categories come back from the database with each book.
        BookshelfEntity tide = BookshelfPresenter.getInstance().onDeviceBookFilter.allBooks.get(
                titles(onDeviceTab()).indexOf("Tide Tables"));
        assertEquals("sea", tide.getBookTags()[0]);
        assertEquals(1, tide.getBookCategories()[0].getId());
    }

    @Test
    public void typingInTheSearchFieldFiltersByTitleAndShowsTheEmptyPanelForNoMatch() throws Exception {
        storeOnDevice(TIDE);
        storeOnDevice(MOSS);
        openHome();
        await(() -> titles(onDeviceTab()).size() == 2);

        // "TIDE" in capitals still matches "Tide Tables", so the title search ignores case, and
        // Moss and Stone drops out.
        home.getBookshelfSearchField().setText("TIDE");
        await(() -> titles(onDeviceTab()).size() == 1);
        assertEquals(Arrays.asList("Tide Tables"), titles(onDeviceTab()));

        // A query that matches no title hides the recycler and shows the empty layout, rather than
        // showing an empty list.
        home.getBookshelfSearchField().setText("zzz");
        await(() -> onDeviceTab().layoutEmpty().getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, onDeviceTab().booksRecyclerView().getVisibility());
    }

    @Test
    public void filteringByTagsAndCategories() throws Exception {
        storeOnDevice(TIDE);
        storeOnDevice(MOSS);
        openHome();
        await(() -> titles(onDeviceTab()).size() == 2);

        // The filter button asks the main client for the facets: its paths are hidden, so the
        // request fails and the code's error message is shown instead of the dialog.
        bookshelf().onBookshelfFilterByTags();
        await(() -> ShadowToast.getLatestToast() != null);
        // A null waitDialogInfo shows that no wait dialog is left open after the failed request.
        assertNull(BookshelfPresenter.getInstance().waitDialogInfo);

        // What the filter dialog posts when closed with "sea" checked.
        BookshelfFacetsEntity.FacetTag sea = new BookshelfFacetsEntity.FacetTag("sea", 1);
        sea.setIsChecked(true);
        // The event is posted directly on the bus, so the facets dialog that failed to open above
        // is not needed for filtering; a tag alone with no categories leaves only the book tagged
        // "sea".
        BusProvider.getInstance().post(new BookshelfFilterEvent(
                new ArrayList<>(Arrays.asList(sea)), new ArrayList<BookshelfFacetsEntity.FacetCategory>()));
        await(() -> titles(onDeviceTab()).size() == 1);
        assertEquals(Arrays.asList("Tide Tables"), titles(onDeviceTab()));

        // Categories match by id.
        BookshelfFacetsEntity.FacetCategory science =
                new BookshelfFacetsEntity.FacetCategory(2, "Science", "science", null, null, 1, null);
        // This event replaces the "sea" filter rather than adding to it: with an empty tag list
        // and only category 2 checked, the result is Moss and Stone alone.
        science.setIsChecked(true);
        BusProvider.getInstance().post(new BookshelfFilterEvent(
                new ArrayList<BookshelfFacetsEntity.FacetTag>(), new ArrayList<>(Arrays.asList(science))));
        // Waits for equality rather than size 1, since the tab already holds one book from the tag
        // filter and a size check would pass at once.
        await(() -> titles(onDeviceTab()).equals(Arrays.asList("Moss and Stone")));
    }

    @Test
    public void selectingAVirtualShelfShowsItsBooksUnderItsName() throws Exception {
        ValnoTraDBHelper db = ValnoTraDBHelper.getInstance();
        // The seeded user's shelf, as the last sync with stubs/server left it.
        VirtualBookshelfEntity favourites = new VirtualBookshelfEntity();
        favourites.setName("Favourites");
        favourites.setRemoteId(1);
        favourites.setUpdatedAt("2026-10-01T09:00:00Z");
        // The shelf is read back from fetchBookshelves, so the code below uses the stored row with
        // whatever id the database gave it, not the unsaved object.
        db.createBookshelf(favourites);
        VirtualBookshelfEntity shelf = db.fetchBookshelves().get(0);
        BookshelfEntity tide = storeOnDevice(TIDE);
        // Only Tide Tables is linked to the shelf, and replaceBookBookshelves writes that link, so
        // selecting Favourites should leave one of the two books.
        tide.setVirtualBookshelves(new VirtualBookshelfEntity[] {shelf});
        db.replaceBookBookshelves(tide);
        storeOnDevice(MOSS);
        openHome();
        await(() -> titles(onDeviceTab()).size() == 2);

        // The dialog is shown directly rather than from the header; idleMainLooper lets it create
        // its view before its list is read.
        VirtualBookshelfListDialog_ dialog = new VirtualBookshelfListDialog_();
        dialog.show(home.getSupportFragmentManager(), "list");
        ShadowLooper.idleMainLooper();
        ListView list = dialog.getView().findViewById(R.id.virtual_bookshelf_list_list);
        // Stays -1 when no row is named Favourites; if names repeat, the last matching row is
        // kept.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Favourites".equals(((VirtualBookshelfEntity) list.getAdapter().getItem(i)).getName())) {
                position = i;
            }
        }
        list.performItemClick(null, position, position);

        await(() -> titles(onDeviceTab()).size() == 1);
        assertEquals(Arrays.asList("Tide Tables"), titles(onDeviceTab()));
        // Selecting a shelf also puts its name into the home header.
        assertEquals("Favourites", home.getHeaderTitle().getText().toString());
    }

    @Test
    public void tappingABookOpensItsDetails() throws Exception {
        storeOnDevice(TIDE);
        openHome();
        await(() -> titles(onDeviceTab()).size() == 1);

        clickBook(onDeviceTab(), "Tide Tables");
        // The details appear as an overlay inside the bookshelf, so visibility is the thing
        // awaited.
        await(() -> bookshelf().getView().findViewById(R.id.bookshelf_book_details_overlay).getVisibility() == View.VISIBLE);
        assertEquals("Tide Tables", BookshelfPresenter.getInstance().getSelectedBook().getBookTitle());
    }

    @Test
    public void stoppingADownloadFromTheDeviceTabOffersTheDownloadAgain() throws Exception {
        BookshelfEntity tide = book(TIDE);
        // A book that was asked for but not downloaded still shows on the device tab, and its
        // details button reads "STOP DOWNLOAD".
        tide.setRequestedForDownload(true);
        ValnoTraDBHelper.getInstance().addBook(tide);
        openHome();
        await(() -> titles(onDeviceTab()).size() == 1);
        clickBook(onDeviceTab(), "Tide Tables");
        await(() -> BookshelfPresenter.getInstance().getSelectedBook() != null);
        TextView button = bookshelf().getView().findViewById(R.id.bookshelf_add_book_to_device_button);
        assertEquals("STOP DOWNLOAD", button.getText().toString());

        // The click clears the request flag on the selected book and sets the label back to
        // "DOWNLOAD"; each is awaited on its own.
        button.performClick();
        await(() -> !BookshelfPresenter.getInstance().getSelectedBook().isRequestedForDownload());
        await(() -> "DOWNLOAD".equals(button.getText().toString()));
    }

    @Test
    public void removingFromTheDeviceKeepsTheBookInTheBookshelf() throws Exception {
        // An uploaded book that the server holds (so that reconciling with the server keeps it).
        BookshelfEntity lighthouse = book(LIGHTHOUSE);
        // Downloaded and uploaded: removing it from the device clears the downloaded flag but
        // keeps the row, which is then found by id 5001 and number 101.
        lighthouse.setDownloaded(true);
        lighthouse.setUploaded(true);
        ValnoTraDBHelper.getInstance().addBook(lighthouse);
        openHome();
        await(() -> titles(onDeviceTab()).size() == 1);
        clickBook(onDeviceTab(), "The Lighthouse Keeper");
        await(() -> BookshelfPresenter.getInstance().getSelectedBook() != null);

        DeleteBookDialog_ dialog = openDeleteDialog();
        dialog.getView().findViewById(R.id.delete_book_dialog_remove_from_device_btn).performClick();

        await(() -> titles(onDeviceTab()).isEmpty());
        BookshelfEntity kept = ValnoTraDBHelper.getInstance().getBook(5001, 101);
        assertNotNull(kept);
        assertFalse(kept.isDownloaded());
        assertEquals(home.getString(R.string.book_is_removed_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingFromTheBookshelfDropsTheBookFromTheDatabase() throws Exception {
        storeOnDevice(TIDE);
        openHome();
        await(() -> titles(onDeviceTab()).size() == 1);
        clickBook(onDeviceTab(), "Tide Tables");
        await(() -> BookshelfPresenter.getInstance().getSelectedBook() != null);

        DeleteBookDialog_ dialog = openDeleteDialog();
        // The delete button drops the row itself, so getBook(9001, 201) returns null and the
        // presenter's allBooks is emptied as well.
        dialog.getView().findViewById(R.id.delete_book_dialog_delete_btn).performClick();

        await(() -> titles(onDeviceTab()).isEmpty());
        assertNull(ValnoTraDBHelper.getInstance().getBook(9001, 201));
        assertTrue(BookshelfPresenter.getInstance().onDeviceBookFilter.allBooks.isEmpty());
    }

    @Test
    public void openingTheStoreWhileAShelfSelectionIsQueuedForTheTabsLeavesTheOldTabAlone() throws Exception {
        VirtualBookshelfEntity favourites = new VirtualBookshelfEntity();
        favourites.setName("Favourites");
        favourites.setRemoteId(1);
        favourites.setUpdatedAt("2026-10-01T09:00:00Z");
        ValnoTraDBHelper.getInstance().createBookshelf(favourites);
        storeOnDevice(TIDE);
        openHome();
        await(() -> titles(onDeviceTab()).size() == 1);

        // The shelf is selected through the presenter, and then the main looper runs one task at a
        // time so that the test stops right after the header changes, while the tabs' update is
        // still queued.
        BookshelfPresenter.getInstance().selectVirtualBookshelf(ValnoTraDBHelper.getInstance().fetchBookshelves().get(0));
        // One message at a time, until the bookshelf shows the shelf's name and has queued the tabs' update.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Up to 5000 rounds; when the looper is idle, a 2 ms sleep gives background work time to
        // post to it, so at most about 10 s is spent sleeping before the assert below fails.
        for (int i = 0; i < 5000 && !"Favourites".equals(home.getHeaderTitle().getText().toString()); i++) {
            if (main.isIdle()) {
                Thread.sleep(2);
            } else {
                main.runOneTask();
            }
        }
        assertEquals("Favourites", home.getHeaderTitle().getText().toString());
        // The user opens the store from the menu before the tabs' update runs: their views go first.
        BusProvider.getInstance().post(MenuInstanceHolder.AppMenuItemsEnum.STORE);
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.main_activity_content) instanceof StoreFragment_);
    }

    /** The details menu's "remove" item, as HomeActivity opens it. */
    private DeleteBookDialog_ openDeleteDialog() {
        // Calls the activity's menu handler directly; idleMainLooper lets the dialog's transaction
        // commit so findFragmentByTag can see it, and the cast expects that tag to name a
        // DeleteBookDialog_.
        home.onBookDetailContextMenuRemoveItemClick();
        ShadowLooper.idleMainLooper();
        return (DeleteBookDialog_) home.getSupportFragmentManager().findFragmentByTag("delete_book_dialog");
    }
}
