package com.valnotra.android.reader.fragments.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.squareup.otto.Subscribe;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.events.BookDownloadStatusChangedEvent;
import com.valnotra.android.reader.bus.events.bookshelf.StopBookDownloadRequestEvent;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter;
import com.valnotra.android.reader.views.BookItemView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Downloading a book runs up to its per-book key, which ValnoTraCrypto makes
 * from strings the first commit hides (and NativeWrapper's library can't be had): the download
 * task stops there, before any byte is fetched or any status is posted.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadStopsAtTheKeyTest extends BookshelfScreenTest {

    private final List<BookDownloadStatusChangedEvent> statuses = new ArrayList<>();

    @Test
    public void theDetailsDownloadButtonStopsAtTheBookKey() throws Exception {
        subscribe(new Object() {
            @Subscribe
            public void onStatus(BookDownloadStatusChangedEvent event) {
                statuses.add(event);
            }
        });
        // Nothing on the device: the bookshelf opens on the cloud tab with its recently read strip.
        openHome();
        await(() -> titles(cloudTab()).isEmpty() && cloudTab().lastReadBooksList.size() == 2);

        clickBook(cloudTab(), "Numbers at Noon", BookItemView.MODE.CURRENT_READING_SECTION);
        await(() -> BookshelfPresenter.getInstance().getSelectedBook() != null);
        bookshelf().getView().findViewById(R.id.bookshelf_add_book_to_device_button).performClick();

        // The book is marked as asked for, and the download task starts and stops at the key.
        await(() -> BookshelfPresenter.getInstance().getSelectedBook().isRequestedForDownload());
        await(() -> stoppedAtTheKey("BookDownloadHandler$DownloadBookTask"));
        assertTrue(statuses.isEmpty());
        assertEquals("Numbers at Noon", BookshelfPresenter.getInstance().getSelectedBook().getBookTitle());
    }

    @Test
    public void pressingTheButtonAgainAfterTheListsAreRebuiltCancelsTheRequestOfTheOpenBook() throws Exception {
        final List<StopBookDownloadRequestEvent.Request> stops = new ArrayList<>();
        subscribe(new Object() {
            @Subscribe
            public void onStop(StopBookDownloadRequestEvent.Request request) {
                stops.add(request);
            }
        });
        openHome();
        await(() -> titles(cloudTab()).isEmpty() && cloudTab().lastReadBooksList.size() == 2);
        clickBook(cloudTab(), "Numbers at Noon", BookItemView.MODE.CURRENT_READING_SECTION);
        BookshelfPresenter presenter = BookshelfPresenter.getInstance();
        await(() -> presenter.getSelectedBook() != null);
        View addToDevice = bookshelf().getView().findViewById(R.id.bookshelf_add_book_to_device_button);
        addToDevice.performClick();
        BookshelfEntity asked = presenter.getSelectedBook();
        await(asked::isRequestedForDownload);

        // The cloud tab's retry asks the server again: the recently read strip is rebuilt from new
        // copies while the details stay open.
        cloudTab().getView().findViewById(R.id.bookshelf_cloud_tab_retry_connection_footer_button).performClick();
        await(() -> presenter.lastReadCloudBooks.size() == 2 && presenter.lastReadCloudBooks.stream().noneMatch(b -> b == asked));
        addToDevice.performClick();

        await(() -> stops.size() == 1);
        assertFalse(presenter.getSelectedBook().isRequestedForDownload());
    }
}
