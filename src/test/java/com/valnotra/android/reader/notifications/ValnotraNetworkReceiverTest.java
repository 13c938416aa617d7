package com.valnotra.android.reader.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.skytree.epub.PageInformation;
import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.db.structure.CachedDataTable;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.network.SignedInServiceTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * When the network comes back, the offline queue is replayed once for that
 * connection: reading time through TrackTimeRestClient_ to stubs/server; a bookmark goes through
 * the main client, whose paths are hidden, so it stays queued.
 */
@RunWith(RobolectricTestRunner.class)
public class ValnotraNetworkReceiverTest extends SignedInServiceTest {

    private static final int NUMBER = 102;

    @Test
    public void theOfflineQueueIsReplayedOncePerConnection() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ValnoTraDBHelper db = ValnoTraDBHelper.getInstance();

        // Offline: the network goes away, and the reader queues its reading time and a bookmark
        // (as MainReaderActivity does when the live call fails).
        shadowOf(connectivity).setActiveNetworkInfo(null);
        connectivityChanged();
        db.updateCachedReadTime(NUMBER, 60);
        BookshelfEntity book = new ObjectMapper().readValue(
                "{\"id\":5002,\"number\":102,\"title\":\"Numbers at Noon\",\"format\":\"pdf\"}", BookshelfEntity.class);
        book.setDownloaded(true);
        db.addBook(book);
        PageInformation page = new PageInformation();
        page.bookCode = NUMBER;
        page.pageIndex = 3;
        page.chapterTitle = "Three";
        db.insertCachedData(new CachedDataTable(Constants.MethodMode.BOOKMARK_INSERT, NUMBER, db.insertBookmark(page), 0));

        // Online again: the reading time reaches the server and leaves the queue; the bookmark
        // stops at the main client and stays.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        connectivityChanged();
        await(() -> server.readTime(NUMBER) == 60 && queued(Constants.MethodMode.READTIME_INSERT).isEmpty());
        assertEquals(1, queued(Constants.MethodMode.BOOKMARK_INSERT).size());

        // Another broadcast on the same connection replays nothing.
        db.updateCachedReadTime(NUMBER, 30);
        connectivityChanged();
        assertEquals(1, queued(Constants.MethodMode.READTIME_INSERT).size());

        // After the connection drops and comes back, the queue is replayed again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        connectivityChanged();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        connectivityChanged();
        await(() -> server.readTime(NUMBER) == 90 && queued(Constants.MethodMode.READTIME_INSERT).isEmpty());
        assertTrue(ValnotraNetworkReceiver.isConnected);
    }

    private void connectivityChanged() throws Exception {
        // The receiver replays on a worker thread: give it time to run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
    }

    private static List<CachedDataTable> queued(Constants.MethodMode mode) {
        List<CachedDataTable> rows = new ArrayList<>();
        for (CachedDataTable row : ValnoTraDBHelper.getInstance().getAllCachedData()) {
            if (row.mode == mode && row.bookNumber == NUMBER) rows.add(row);
        }
        return rows;
    }
}
