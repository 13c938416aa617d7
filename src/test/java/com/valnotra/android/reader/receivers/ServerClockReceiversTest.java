package com.valnotra.android.reader.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.valnotra.android.reader.fragments.bookshelf.BookshelfScreenTest;

import java.time.Duration;

import app.keystore.ServerClock;
import app.keystore.SyncPrefsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The server time that guards the book keys' expiry is taken from the book list's
 * Date header, runs on the elapsed clock, and survives a change of the device clock and a reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerClockReceiversTest extends BookshelfScreenTest {

    private static final long HOUR = 3600 * 1000L;

    @Test
    public void theServerTimeIsAnchoredByTheBookListAndKeptAcrossAClockChangeAndAReboot() throws Exception {
        ServerClock clock = SyncPrefsProvider.getServerClock(app);
        clock.prefs.edit().systemTimeStamp().put(0L).systemTimeShift().put(0L).elapsedAfterReboot().put(0L).apply();

        // Nothing on the device: the bookshelf opens on the cloud tab, whose book list carries
        // stubs/server's Date header.
        openHome();
        await(() -> clock.prefs.systemTimeStamp().getOr(0L) > 0);
        long anchored = clock.getServerTime();
        assertEquals(System.currentTimeMillis(), anchored, 5000);

        // An hour passes on the elapsed clock while the wall clock shows no change (as when the
        // user sets the device clock back an hour): the server time moves on by the hour.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        assertEquals(anchored + HOUR, clock.getServerTime(), 1000);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(HOUR, clock.prefs.systemTimeShift().get(), 5000);
        assertEquals(anchored + HOUR, clock.getServerTime(), 1000);

        // After a reboot the anchor is retaken from the wall clock with the recorded shift.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(anchored + HOUR, clock.getServerTime(), 5000);
    }
}
