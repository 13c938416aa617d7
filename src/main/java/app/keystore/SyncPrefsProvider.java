package app.keystore;

import android.content.Context;

import com.valnotra.android.reader.ValnotraPrefs_;

/**
 * Hands out the one ServerClock of the process, reading the time anchors from the app's prefs.
 */
public final class SyncPrefsProvider {

    private static ServerClock serverClock;

    public static synchronized ServerClock getServerClock(Context context) {
        if (serverClock == null) {
            ServerClock clock = new ServerClock();
            clock.prefs = new ValnotraPrefs_(context.getApplicationContext());
            serverClock = clock;
        }
        return serverClock;
    }
}
