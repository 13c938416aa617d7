/*
 * Plain stand-in for a Crashlytics Answers custom event (telemetry, not served).
 */
package com.crashlytics.android.answers;

public class CustomEvent {

    public CustomEvent(String eventName) {
    }
}
