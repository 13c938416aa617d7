/*
 * When this receiver fires, it saves a corrected wall-clock stamp together with the
 * elapsed-since-boot reading. DateTimeChangedReceiver later uses that pair to measure how far the
 * system clock has been moved.
 */
package com.valnotra.android.reader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.keystore.ServerClock;
import app.keystore.SyncPrefsProvider;

public class BootCompletedReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ServerClock clock = SyncPrefsProvider.getServerClock(context);
		// ServerClock.LOCK keeps both readings and the write together. DateTimeChangedReceiver
		// reads the same keys under the same lock, so it never sees a stamp paired with the wrong
		// elapsed value.
		synchronized (ServerClock.LOCK) {
			long systemTime = System.currentTimeMillis();
			long elapsedTime = SystemClock.elapsedRealtime();

			// With no stored shift the correction is 0, so the raw system time is saved as the
			// stamp.
			long initialCorrection = clock.prefs.systemTimeShift().getOr(0L);
			long realSystemTime = systemTime + initialCorrection;
			clock.prefs.edit().systemTimeStamp().put(realSystemTime).elapsedAfterReboot().put(elapsedTime).apply();
		}
	}
}
