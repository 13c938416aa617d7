/*
 * Covers the store section: opening it, sorting, search, the language and paid filters, buying,
 * getting a free book from its details, and paging the grid by scrolling. A @Before subscriber
 * records every transfer response and download event into two lists, which the tests then await.
 * Other waits are on toasts carrying HIDDEN_CLIENT, the message the main client's requests end
 * with. Results are read back through views, ValnotraPrefs_ and those recorded events.
 */
package com.valnotra.android.reader.fragments.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.OpenBookInStoreEvent;
import com.valnotra.android.reader.bus.events.StartBooksDownloadEvent;
import com.valnotra.android.reader.bus.events.StorePaidFilterUpdateEvent;
import com.valnotra.android.reader.bus.events.requests.store.GetStoreContentRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.TransferBookFromStoreToBookshelfRequestEvent;
import com.valnotra.android.reader.dialogs.PaymentConfirmationDialog;
import com.valnotra.android.reader.dialogs.StoreFilterDialogPhone_;
import com.valnotra.android.reader.fragments.library.BookDetailsFragment_;
import com.valnotra.android.reader.fragments.library.OwnTabWidgetShadow;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.views.MenuInstanceHolder;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The store from the menu. Its lists come through the hidden main client and stop there; getting a
 * book goes to BuyBookRestClient on the stub server, whose billing stand-in never takes a payment.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreScreenTest extends HomeSectionTest {

    /** What the main client's requests end with: its server address is hidden. */
    static final String HIDDEN_CLIENT = "URI is not absolute";

    /**
     * Filled by the subscriber registered in listen. JUnit makes a new instance for each test, so
     * each test starts with empty lists.
     */
    private final List<TransferBookFromStoreToBookshelfRequestEvent.Response> transfers = new ArrayList<>();
    private final List<StartBooksDownloadEvent> downloads = new ArrayList<>();

    /**
     * Runs before each test, so the subscriber is on the bus before the section opens and no
     * response is missed.
     */
    @Before
    public void listen() {
        subscribe(new Object() {
            @Subscribe
            public void transfer(TransferBookFromStoreToBookshelfRequestEvent.Response response) {
                transfers.add(response);
            }

            @Subscribe
            public void download(StartBooksDownloadEvent event) {
                downloads.add(event);
            }
        });
    }

    /**
     * Builds a minimal book from JSON through the inherited book helper. The price is a string, so
     * "0" gives the free book and "12.99" the paid one. Title and price are spliced in unescaped,
     * so they must not contain quotes.
     */
    static LibraryBookEntity storeBook(int id, String title, String price) throws Exception {
        return book("{\"id\":" + id + ",\"title\":\"" + title + "\",\"authors\":[],\"categories\":[],\"price\":\"" + price + "\"}");
    }

    @Test
    public void browsingSearchingAndSortingStopAtTheHiddenClient() throws Exception {
        // Opening the store fails at the main client, so the grid never gets an adapter.
        StoreFragment_ store = openSection(MenuInstanceHolder.AppMenuItemsEnum.STORE, StoreFragment_.class);
        // Categories and the first page are asked for on opening.
        awaitToast(HIDDEN_CLIENT);
        assertNull(((GridView) store.getView().findViewById(R.id.store_books_grid_view)).getAdapter());

        // The header's sort button shows and hides the ordering panel.
        CheckBox sort = (CheckBox) home.getHeaderBar().findViewById(R.id.bookstore_sort_button);
        View panel = store.getView().findViewById(R.id.store_filtering_panel);
        // The ordering panel follows the header checkbox's checked state, so setChecked is enough
        // without a click.
        sort.setChecked(true);
        assertEquals(View.VISIBLE, panel.getVisibility());
        sort.setChecked(false);
        assertEquals(View.GONE, panel.getVisibility());

        ShadowToast.reset();
        EditText search = home.getStoreSearchField();
        search.setText("orchard");
        // onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key. The toast was
        // reset first, so this awaitToast sees the search's own failure rather than the one from
        // opening.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitToast(HIDDEN_CLIENT);
    }

    @Test
    public void languageAndPaidFiltersAreKeptInThePreferences() throws Exception {
        StoreFragment_ store = openSection(MenuInstanceHolder.AppMenuItemsEnum.STORE, StoreFragment_.class);
        TextView language = (TextView) store.getView().findViewById(R.id.store_language_filter_text);
        // The language dialog is a child fragment of the store, so it is looked up through the
        // store's child fragment manager.
        language.performClick();
        settle();
        DialogFragment dialog = null;
        for (Fragment f : store.getChildFragmentManager().getFragments()) {
            if (f instanceof StoreFilterDialogPhone_) {
                dialog = (DialogFragment) f;
            }
        }
        View root = dialog.getDialog().getWindow().getDecorView();
        ListView list = (ListView) root.findViewById(R.id.filter_phone_listview);
        // Robolectric does not lay out list rows on its own. populateItems creates them so that
        // getChildAt returns a real row.
        shadowOf(list).populateItems();
        // Row 2 is chosen. The label reads Spanish and the kept value is 2, so the stored value is
        // the row's position.
        list.getChildAt(2).findViewById(R.id.filter_list_item_touch_area_container).performClick();
        root.findViewById(R.id.bookshelf_filter_close_btn).performClick();
        settle();
        assertEquals("Spanish", language.getText().toString());
        ValnotraPrefs_ prefs = new ValnotraPrefs_(app);
        assertEquals(2, (int) prefs.storeLanguageFilterValue().get());

        // An index past the list is clamped to its last entry before it is kept.
        BusProvider.getInstance().post(new StorePaidFilterUpdateEvent(9));
        // Index 9 is posted but 2 is kept, so 2 is the last index of the paid list. The reopened
        // store shows that entry as Paid.
        settle();
        assertEquals(2, (int) prefs.storePaidFilterValue().get());

        // The store opened again shows the kept filters.
        BusProvider.getInstance().post(MenuInstanceHolder.AppMenuItemsEnum.BOOKSHELF);
        // Switching to the bookshelf first means the store is opened again, so the labels below
        // come from the preferences.
        StoreFragment_ again = openSection(MenuInstanceHolder.AppMenuItemsEnum.STORE, StoreFragment_.class);
        assertEquals("Spanish", ((TextView) again.getView().findViewById(R.id.store_language_filter_text)).getText().toString());
        assertEquals("Paid", ((TextView) again.getView().findViewById(R.id.store_paid_filter_text)).getText().toString());
    }

    @Test
    public void buyingAPaidBookIsRefusedByTheUnpaidBilling() throws Exception {
        openSection(MenuInstanceHolder.AppMenuItemsEnum.STORE, StoreFragment_.class);
        // The paid book's confirmation dialog is shown directly, because the grid never fills
        // here.
        PaymentConfirmationDialog.newInstance(storeBook(105, "Ledger of Tides", "12.99"))
                .show(home.getSupportFragmentManager(), "confirm_payment_dialog");
        settle();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("confirm_payment_dialog");
        dialog.getDialog().findViewById(R.id.btnPay).performClick();

        // The pay flow ends by posting a transfer response, and the await polls until the
        // subscriber has recorded it.
        await(() -> !transfers.isEmpty());
        TransferBookFromStoreToBookshelfRequestEvent.Response refused = transfers.get(0);
        assertFalse(refused.success);
        assertFalse(refused.sample);
        // The billing stand-in takes no payment.
        assertEquals("The payment was not completed", refused.message);
        // A refused payment leads to no download event.
        assertTrue(downloads.isEmpty());
    }

    @Test
    @Config(shadows = OwnTabWidgetShadow.class)
    public void aFreeBookIsGotFromItsStoreDetailsAndItsDetailsStopAtTheHiddenClient() throws Exception {
        // Only home is opened; the OpenBookInStoreEvent is what brings up the store, not the menu.
        openHome();
        // As a book's "view in store" asks for it.
        BusProvider.getInstance().post(new OpenBookInStoreEvent(storeBook(104, "A Field Guide to Moss", "0")));
        // The store opens with the book's details over it.
        await(() -> {
            // Waits both for the tagged fragment and for its view, since the title check reads its
            // inflated views.
            Fragment details = home.getSupportFragmentManager().findFragmentByTag("store_book_details");
            return details instanceof BookDetailsFragment_ && details.getView() != null;
        });
        Fragment details = home.getSupportFragmentManager().findFragmentByTag("store_book_details");
        assertEquals("A Field Guide to Moss",
                ((TextView) details.getView().findViewById(R.id.library_book_description_book_title)).getText().toString());
        ShadowToast.reset();

        details.getView().findViewById(R.id.library_get_book_button).performClick();
        // The server adds the free book (201), so the download check starts; the added book's
        // details come through the main client, and the screen shows where that stopped.
        await(() -> !transfers.isEmpty());
        // The transfer response carries the later details failure as its message. The single
        // download event shows the download check had already started by then.
        assertFalse(transfers.get(0).success);
        assertEquals(HIDDEN_CLIENT, transfers.get(0).message);
        // Exactly one download event; a second would mean the check ran twice.
        assertEquals(1, downloads.size());
        awaitToast(HIDDEN_CLIENT);
    }

    @Test
    public void scrollingToTheEndAsksForPageTwoAgainOnceThePaidFilterRestartsTheList() throws Exception {
        // Records each page request posted on the bus, with its pageCounter.
        final List<GetStoreContentRequestEvent.Request> asked = new ArrayList<>();
        subscribe(new Object() {
            @Subscribe
            public void page(GetStoreContentRequestEvent.Request request) {
                asked.add(request);
            }
        });
        StoreFragment_ store = openSection(MenuInstanceHolder.AppMenuItemsEnum.STORE, StoreFragment_.class);
        awaitToast(HIDDEN_CLIENT);
        final GridView grid = (GridView) store.getView().findViewById(R.id.store_books_grid_view);
        // The shadow exposes the grid's scroll listener, so the test can report scroll positions
        // without a real layout.
        final AbsListView.OnScrollListener endless = shadowOf(grid).getOnScrollListener();
        // The grid's report of its end at 20 books (its pages stop at the hidden client) asks for page 2.
        endless.onScroll(grid, 12, 8, 20);
        // In onScroll(grid, 12, 8, 20), the first visible item is 12 and 8 are visible, and 12 + 8
        // = 20 is the total. The end is reached, so page 2 is requested.
        await(() -> asked.stream().anyMatch(r -> r.pageCounter == 2));

        // A new paid filter starts the list again at page 1; the end of that page asks for its page 2.
        BusProvider.getInstance().post(new StorePaidFilterUpdateEvent(1));
        // The scroll is reported again on every poll, since the restart from the posted filter may
        // not have run yet. The condition holds once page 2 has been requested a second time.
        await(() -> {
            endless.onScroll(grid, 12, 8, 20);
            return asked.stream().filter(r -> r.pageCounter == 2).count() == 2;
        });
    }
}
