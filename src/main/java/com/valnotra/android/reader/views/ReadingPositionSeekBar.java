/*
 * A SeekBar that filters touch input by where a gesture starts and otherwise keeps the standard
 * SeekBar behaviour.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public final class ReadingPositionSeekBar extends SeekBar {

    public ReadingPositionSeekBar(final Context context) {
        super(context);
    }

    public ReadingPositionSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadingPositionSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    // A touch that starts outside the thumb is ignored, so the position only changes by dragging the thumb.
    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        int action = event.getAction();

        // Returning false on ACTION_DOWN leaves the gesture unconsumed, so its later events are
        // not delivered here. Coordinates are truncated to int, e.g. 12.7 becomes 12.
        if (action == MotionEvent.ACTION_DOWN && !getThumb().getBounds().contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
