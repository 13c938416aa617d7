package com.valnotra.android.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valnotra.android.reader.model.TotalReadingTime;

/**
 * Row that shows days, hours and minutes from a TotalReadingTime. setTexts copies the three values
 * into the three text views. None of the constructors assign these fields, so they must be set
 * before setTexts is called, or it fails on null.
 */
public class ProfileReadingTimeTextView extends LinearLayout {

    protected GothamFontTextView readingDays;
    protected GothamFontTextView readingHours;
    protected GothamFontTextView readingMinutes;

    public ProfileReadingTimeTextView(Context context) {
        super(context);
    }

    public ProfileReadingTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileReadingTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setTexts(TotalReadingTime readingTime) {
        readingDays.setText(readingTime.getReadingDays());
        readingHours.setText(readingTime.getReadingHours());
        readingMinutes.setText(readingTime.getReadingMinutes());
    }
}
