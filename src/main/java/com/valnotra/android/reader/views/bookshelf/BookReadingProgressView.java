/*
 * Progress bar that maps a reading percentage onto a scale shifted up by MIN, so a book at 0%
 * still sets a nonzero bar value.
 */
package com.valnotra.android.reader.views.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class BookReadingProgressView extends ProgressBar {

    /*
        The progress is shifted by MIN, so 0..100% is shown as MIN..MAX.
     */

    private static final int MIN      = 5;
    private static final int MAX      = 100+5;

    public BookReadingProgressView(Context context)
    {
        super(context);
    }

    public BookReadingProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BookReadingProgressView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setProgress(double progress)
    {
        // (MAX-MIN) is 100, so the percentage passes through unscaled before MIN is added, and the
        // cast truncates. For example, 0 gives 5, 50.0 gives 55, 100 gives 105 and 33.7 gives 38.
        double value = progress * (MAX-MIN) / 100.0;
        int delta = (int)(MIN + value);

        super.setProgress(delta);
    }

}
