/*
 * After the device clock changes, this recomputes the stored system-time shift. It moves the saved
 * stamp forward by the elapsed realtime since the stamp was taken, then stores the gap between
 * that projection and the current system time.
 */
package com.valnotra.android.reader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.keystore.ServerClock;
import app.keystore.SyncPrefsProvider;

public class DateTimeChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ServerClock clock = SyncPrefsProvider.getServerClock(context);
		synchronized (ServerClock.LOCK) {
			long originalTime = System.currentTimeMillis();
			long elapsedTime = SystemClock.elapsedRealtime();
			long oldSystemTime = clock.prefs.systemTimeStamp().getOr(0L);
			long oldElapsedTime = clock.prefs.elapsedAfterReboot().getOr(0L);

			// Example: the stamp is 1,000,000 taken at elapsed 10,000. Now elapsed is 70,000 and
			// the clock reads 2,000,000, so the projection is 1,060,000 and the correction is
			// -940,000.
			long newSystemTime = elapsedTime - oldElapsedTime + oldSystemTime;
			long timeCorrection = newSystemTime - originalTime;
			// A missing stamp or elapsed value reads as 0, and then no shift is written.
			if (oldSystemTime > 0 && oldElapsedTime > 0) {
				clock.prefs.edit().systemTimeShift().put(timeCorrection).apply();
			}
		}
	}

}
