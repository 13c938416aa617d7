/*
 * Estimates the current server time in milliseconds from a saved epoch timestamp plus the time
 * elapsed since that timestamp was recorded, and formats it as a UTC string. Both methods lock the
 * shared static LOCK. prefs must be assigned before either method is called.
 */
package app.keystore;

import android.os.SystemClock;

import com.valnotra.android.reader.ValnotraPrefs_;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ServerClock {
    public static Object LOCK = new Object();

    public ValnotraPrefs_ prefs;

    public final long getServerTime() {
        long epoch;
        synchronized (LOCK) {
            // Example: with systemTimeStamp 1,000,000, elapsedAfterReboot 5,000 and
            // elapsedRealtime now 8,000, the result is 1,003,000; missing prefs count as 0.
            // elapsedRealtime restarts at boot, so the difference only holds if elapsedAfterReboot
            // was saved since the last boot.
            long elapsed = SystemClock.elapsedRealtime();
            epoch = this.prefs.systemTimeStamp().getOr(0L).longValue()
                    + (elapsed - this.prefs.elapsedAfterReboot().getOr(0L).longValue());
        }
        return epoch;
    }

    public final String getServerTimeString() {
        String format;
        synchronized (LOCK) {
            // getServerTime takes LOCK again while it is already held here; Java monitors are
            // reentrant, so this does not block.
            long time = getServerTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            try {
                format = formatter.format(c.getTime());
            } catch (Exception e) {
                return null;
            }
        }
        return format;
    }
}
