package com.valnotra.android.reader.bus.events;

import android.app.Activity;

public class ActivityPauseEvent {

	/**
	 * The activity that is pausing; subscribers compare it with their own.
	 */
	public final Activity sender;

	public ActivityPauseEvent(Activity sender) {
		this.sender = sender;
	}
}
