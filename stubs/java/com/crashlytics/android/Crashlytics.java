/*
 * Plain stand-in for the Crashlytics crash-reporting SDK (telemetry, not served). Nothing is sent
 * anywhere: reports go to the device log only, so the app's own error paths keep running.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void setInt(String key, int value) {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.d(TAG, "logException", throwable);
    }
}
