package com.valnotra.android.reader.book.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the reader's side panels and their overlays: a container that each panel inflates its
 * own layout into.
 */
public class BaseView extends FrameLayout {

	public BaseView(Context context) {
		super(context);
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
