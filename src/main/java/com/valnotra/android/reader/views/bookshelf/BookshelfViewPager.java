/*
 * ViewPager whose swipe paging can be switched off. While it is off, the decision to intercept
 * touches is handed to an optional listener, and touch events are consumed so that pages do not
 * move.
 */
package com.valnotra.android.reader.views.bookshelf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BookshelfViewPager extends ViewPager {

    private OnInterceptedTouchEventListener listener;
    private boolean isSwipingEnabled = true;

    public BookshelfViewPager(Context context) {
        super(context);
    }

    public BookshelfViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptedTouchEventListener(OnInterceptedTouchEventListener l) {
        this.listener = l;
    }

    public void setSwipingEnabled(boolean isSwipingEnabled) {
        this.isSwipingEnabled = isSwipingEnabled;
    }

    /**
     * With swiping off and a listener set, the listener alone decides interception; with no
     * listener, the normal pager logic still runs.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.listener != null && !isSwipingEnabled) {
            return this.listener.onInterceptedTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When swiping is disabled, returns true to consume the event without passing it to the
        // pager, so no drag starts.
        if (this.isSwipingEnabled) {
            return super.onTouchEvent(event);
        }
        return true;
    }


    public interface OnInterceptedTouchEventListener {
        boolean onInterceptedTouchEvent(MotionEvent event);
    }

}
