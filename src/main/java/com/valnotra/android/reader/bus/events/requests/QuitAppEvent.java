/*
 * Data-free event that putAppQuitTS posts; models take it in onAppQuit.
 */
package com.valnotra.android.reader.bus.events.requests;

public class QuitAppEvent {
}
