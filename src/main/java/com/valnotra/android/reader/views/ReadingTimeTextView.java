/*
 * A LinearLayout that shows a total reading time as three text fields, one each for days, hours
 * and minutes.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valnotra.android.reader.model.TotalReadingTime;

public class ReadingTimeTextView extends LinearLayout {

    /**
     * These fields are null until a subclass assigns them, as ReadingTimeTextView_ does from its
     * inflated layout; calling setTexts before then throws NullPointerException.
     */
    protected GothamFontTextView readingDays;
    protected GothamFontTextView readingHours;
    protected GothamFontTextView readingMinutes;

    public ReadingTimeTextView(Context context) {
        super(context);
    }

    public ReadingTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ReadingTimeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTexts(TotalReadingTime totalReadingTime) {
        // Each getter's result goes only to its matching field; nothing is combined or formatted
        // here.
        readingDays.setText(totalReadingTime.getReadingDays());
        readingHours.setText(totalReadingTime.getReadingHours());
        readingMinutes.setText(totalReadingTime.getReadingMinutes());
    }
}
