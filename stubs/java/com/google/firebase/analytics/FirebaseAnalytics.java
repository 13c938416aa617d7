/*
 * Plain stand-in for Firebase Analytics (telemetry; the served one needs FirebaseApp and about 45
 * more AARs). Events are dropped.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";

        private Param() {
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
    }
}
