package com.valnotra.android.reader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Subscribe;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.StartBooksDownloadEvent;
import com.valnotra.android.reader.bus.events.bookshelf.DownloadBookRequestEvent;
import com.valnotra.android.reader.bus.events.requests.bookshelf.GetBooksListRequestEvent;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.network.SignedInServiceTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The service's sync timer pages through the user's books on stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class BooksSyncTimerTest extends SignedInServiceTest {

    @Test
    public void theSyncTimerPagesThroughTheBookListUntilAnEmptyPageAndKeepsTheBooks() throws Exception {
        List<Integer> pages = new ArrayList<>();
        List<Integer> answered = new ArrayList<>();
        subscribe(new Object() {
            @Subscribe
            public void onRequest(GetBooksListRequestEvent.Request request) {
                if (request.sender instanceof BooksSyncTimer) pages.add(request.page);
            }

            @Subscribe
            public void onResponse(GetBooksListRequestEvent.Response response) {
                if (response.sender instanceof BooksSyncTimer) answered.add(response.page);
            }
        });

        // What the network receiver, the bookshelf and a redeemed coupon post: sync now.
        BusProvider.getInstance().post(new StartBooksDownloadEvent(1));

        // Page 1 holds the user's two books; page 2 is empty and ends the paging.
        await(() -> answered.contains(2));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(1, 2), pages);
        assertNotNull(ValnoTraDBHelper.getInstance().getBook(5001, 101));
        assertNotNull(ValnoTraDBHelper.getInstance().getBook(5002, 102));

        // Asked to sync later (check 2), the timer is re-armed for five minutes: nothing goes out now.
        BusProvider.getInstance().post(new StartBooksDownloadEvent(2));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(1, 2), pages);
    }

    /** A stored book the user asked for, and not yet downloaded, gets its download requested. */
    @Test
    public void theSyncTimerRequestsTheDownloadOfAStoredBookThatWasAskedFor() throws Exception {
        storeBook(5001, 101, true);
        storeBook(5002, 102, false);
        List<Integer> downloads = new ArrayList<>();
        List<Integer> answered = new ArrayList<>();
        subscribe(new Object() {
            @Subscribe
            public void onDownload(DownloadBookRequestEvent.Request request) {
                downloads.add(request.book.getBookNumber());
            }

            @Subscribe
            public void onResponse(GetBooksListRequestEvent.Response response) {
                if (response.sender instanceof BooksSyncTimer) answered.add(response.page);
            }
        });

        BusProvider.getInstance().post(new StartBooksDownloadEvent(1));

        await(() -> answered.contains(2));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(101), downloads);
    }

    /** A book left to download on the first page keeps the timer armed past the poll's empty last page: it polls again. */
    @Test
    public void theSyncTimerStillPollsWhenItFiresAfterAPollLeftABookToDownload() throws Exception {
        storeBook(5001, 101, true);
        List<Integer> pages = new ArrayList<>();
        List<Object> timers = new ArrayList<>();
        List<Integer> answered = new ArrayList<>();
        subscribe(new Object() {
            @Subscribe
            public void onRequest(GetBooksListRequestEvent.Request request) {
                if (request.sender instanceof BooksSyncTimer) {
                    pages.add(request.page);
                    timers.add(request.sender);
                }
            }

            @Subscribe
            public void onResponse(GetBooksListRequestEvent.Response response) {
                if (response.sender instanceof BooksSyncTimer) answered.add(response.page);
            }
        });

        BusProvider.getInstance().post(new StartBooksDownloadEvent(1));
        await(() -> answered.contains(2));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(1, 2), pages);

        // The timer fires only after five real minutes: its scheduled task is run now instead.
        Field task = BooksSyncTimer.class.getDeclaredField("mTask");
        task.setAccessible(true);
        ((TimerTask) task.get(timers.get(0))).run();
        assertEquals(Arrays.asList(1, 2, 1), pages);
    }

    private static void storeBook(int copyId, int number, boolean requested) throws Exception {
        BookshelfEntity book = new ObjectMapper().readValue(
                "{\"id\":" + copyId + ",\"number\":" + number + ",\"title\":\"Stored " + number + "\"}",
                BookshelfEntity.class);
        book.setRequestedForDownload(requested);
        ValnoTraDBHelper.getInstance().addBook(book);
    }
}
