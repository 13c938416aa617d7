package com.valnotra.android.reader.book.customcontrol;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shared touch listener that dims a button while it is pressed. It never consumes the event, so
 * the view's click listener still fires.
 */
public class CustomButtonTouchListener implements View.OnTouchListener {
	private static final float PRESSED_ALPHA = 0.5f;

	private static CustomButtonTouchListener instance = null;

	public static synchronized CustomButtonTouchListener getInstance() {
		if (instance == null) {
			instance = new CustomButtonTouchListener();
		}
		return instance;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			v.setAlpha(PRESSED_ALPHA);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setAlpha(1.0f);
			break;
		}
		return false;
	}
}
