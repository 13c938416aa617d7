/*
 * Inflates reading_time_textview into a ReadingTimeTextView and assigns its day, hour and minute
 * fields so setTexts can run. Construction registers the view on a notifier of its own.
 * onFinishInflate inflates the layout on its first call and fires that notifier, whose callback
 * onViewChanged finds the three children by ID. The build methods create the view with new and
 * call onFinishInflate directly, since the framework calls it only for views inflated from XML.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valnotra.android.reader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReadingTimeTextView_
        extends ReadingTimeTextView
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ReadingTimeTextView_(Context context) {
        super(context);
        init_();
    }

    public ReadingTimeTextView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ReadingTimeTextView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static ReadingTimeTextView build(Context context) {
        ReadingTimeTextView_ instance = new ReadingTimeTextView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // The flag keeps a repeated call from adding the layout's children a second time;
        // super.onFinishInflate still runs every time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.reading_time_textview, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The swap lets the static register call target this view's notifier. Restoring the
        // previous one afterwards leaves in place the notifier of any view being built around this
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
            "unchecked",
            "TypeParameterHidesVisibleType"
    })
    @Override
    public final <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a child of the wrong class fails with ClassCastException at
        // the caller's cast in onViewChanged.
        return ((T) findViewById(id));
    }

    public static ReadingTimeTextView build(Context context, AttributeSet attrs) {
        ReadingTimeTextView_ instance = new ReadingTimeTextView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ReadingTimeTextView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ReadingTimeTextView_ instance = new ReadingTimeTextView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        readingDays = ((GothamFontTextView) hasViews.internalFindViewById(R.id.reading_time_days));
        readingHours = ((GothamFontTextView) hasViews.internalFindViewById(R.id.reading_time_hours));
        readingMinutes = ((GothamFontTextView) hasViews.internalFindViewById(R.id.reading_time_minutes));
    }

}
