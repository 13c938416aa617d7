package com.valnotra.android.reader.fragments.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.valnotra.android.reader.bus.events.requests.reader.GetBookReadingPositionRequest;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The bookshelf in the cloud, served by stubs/server for the seeded user. */
@RunWith(RobolectricTestRunner.class)
public class CloudBookshelfTest extends BookshelfScreenTest {

    private static List<String> titlesOf(List<BookshelfEntity> books) {
        List<String> titles = new ArrayList<>();
        if (books != null) {
            for (BookshelfEntity book : books) {
                titles.add(book.getBookTitle());
            }
        }
        return titles;
    }

    private void selectCloudTab() {
        TabLayout tabs = find(bookshelf().getView(), TabLayout.class);
        tabs.getTabAt(1).select();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theCloudTabShowsTheRecentlyReadStripAndItsListStopsAtTheBookKeys() throws Exception {
        // A book on the device, so that the bookshelf opens on the device tab.
        storeOnDevice(OnDeviceBookshelfTest.TIDE);
        openHome();
        await(() -> titles(onDeviceTab()).size() == 1);

        selectCloudTab();
        // The strip: the user's books from stubs/server, the latest read first.
        await(() -> titlesOf(cloudTab().lastReadBooksList).size() == 2);
        assertEquals(Arrays.asList("The Lighthouse Keeper", "Numbers at Noon"), titlesOf(cloudTab().lastReadBooksList));
        // The page of the list arrives too, but the task that takes it in makes each book's key
        // first, through ValnoTraCrypto, whose strings are hidden: it stops there, so the page is
        // not shown.
        await(() -> stoppedAtTheKey("BookshelfPresenter$24"));
        assertTrue(titles(cloudTab()).isEmpty());
    }

    @Test
    public void anEmptyDeviceShelfOpensOnTheCloudTab() throws Exception {
        openHome();
        await(() -> find(bookshelf().getView(), TabLayout.class).getSelectedTabPosition() == 1);
        await(() -> titlesOf(cloudTab().lastReadBooksList).size() == 2);
    }

    @Test
    public void uploadedBooksThatTheServerNoLongerHoldsLeaveTheDevice() throws Exception {
        BookshelfEntity kept = book(OnDeviceBookshelfTest.LIGHTHOUSE);
        kept.setDownloaded(true);
        kept.setUploaded(true);
        ValnoTraDBHelper.getInstance().addBook(kept);
        BookshelfEntity gone = book("{\"id\":5999,\"number\":199,\"book_id\":499,\"title\":\"Returned Long Ago\",\"format\":\"pdf\"}");
        gone.setDownloaded(true);
        gone.setUploaded(true);
        ValnoTraDBHelper.getInstance().addBook(gone);

        // Opening the bookshelf asks the server for the device's books by copy id, page by page.
        openHome();
        await(() -> ValnoTraDBHelper.getInstance().getBook(5999, 199) == null);
        await(() -> titles(onDeviceTab()).equals(Arrays.asList("The Lighthouse Keeper")));
        assertNotNull(ValnoTraDBHelper.getInstance().getBook(5001, 101));
    }

    @Test
    public void openingABooksDetailsFetchesItsReadingPositionFromTheServer() throws Exception {
        storeOnDevice(OnDeviceBookshelfTest.LIGHTHOUSE);
        storeOnDevice("{\"id\":5002,\"number\":102,\"book_id\":402,\"title\":\"Numbers at Noon\",\"format\":\"pdf\"}");
        openHome();
        await(() -> titles(onDeviceTab()).size() == 2);

        clickBook(onDeviceTab(), "The Lighthouse Keeper");
        BookshelfPresenter presenter = BookshelfPresenter.getInstance();
        await(() -> presenter.readingPosition != null);
        assertEquals(101, presenter.highlightedIndex);
        assertEquals(25.0, presenter.readingPosition.getPercentage(), 0.001);
        assertEquals(2, presenter.readingPosition.getChapterIndex());
    }

    @Test
    public void theNextBooksDetailsDropTheEarlierPositionAndAFailedAnswerKeepsNone() throws Exception {
        final List<GetBookReadingPositionRequest.Response> answers = new ArrayList<>();
        subscribe(new Object() {
            @Subscribe
            public void onPosition(GetBookReadingPositionRequest.Response response) {
                answers.add(response);
            }
        });
        storeOnDevice(OnDeviceBookshelfTest.LIGHTHOUSE);
        storeOnDevice("{\"id\":5002,\"number\":102,\"book_id\":402,\"title\":\"Numbers at Noon\",\"format\":\"pdf\"}");
        openHome();
        await(() -> titles(onDeviceTab()).size() == 2);

        // The first book has a position on the server, the second none (the server answers 404).
        // One book at a time: the answers' status is read from one static field of
        // GetBookReadingPositionErrorHandler, which two requests in flight at once would share.
        clickBook(onDeviceTab(), "The Lighthouse Keeper");
        BookshelfPresenter presenter = BookshelfPresenter.getInstance();
        await(() -> presenter.readingPosition != null);
        clickBook(onDeviceTab(), "Numbers at Noon");
        await(() -> answers.size() == 2);
        ShadowLooper.idleMainLooper();
        assertFalse(answers.get(1).success);
        assertEquals("Numbers at Noon", presenter.getSelectedBook().getBookTitle());
        assertNull(presenter.readingPosition);
        assertEquals(-1, presenter.highlightedIndex);
    }
}
