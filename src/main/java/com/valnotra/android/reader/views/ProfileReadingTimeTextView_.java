/*
 * Builds the profile reading-time view by inflating profile_reading_time_textview into itself and
 * binding its day, hour and minute text fields. Each constructor registers the view with a
 * notifier of its own. onFinishInflate, reached through build or through the framework after XML
 * inflation, inflates the layout once and fires that notifier. The notifier then calls
 * onViewChanged to look up the children, and until then the three fields are null.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valnotra.android.reader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileReadingTimeTextView_
        extends ProfileReadingTimeTextView
        implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout's children are added only once, even though
     * build calls the method itself and the framework may call it again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfileReadingTimeTextView_(Context context) {
        super(context);
        init_();
    }

    public ProfileReadingTimeTextView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProfileReadingTimeTextView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static ProfileReadingTimeTextView build(Context context) {
        // A view created with new gets no onFinishInflate call from the framework, so build makes
        // that call to inflate and bind before returning.
        com.valnotra.android.reader.views.ProfileReadingTimeTextView_ instance = new com.valnotra.android.reader.views.ProfileReadingTimeTextView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.profile_reading_time_textview, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the current one so the static register call adds this view to
        // it, then restores the previous notifier so any enclosing view still being built keeps
        // its own.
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
        return ((T) findViewById(id));
    }

    public static ProfileReadingTimeTextView build(Context context, AttributeSet attrs) {
        com.valnotra.android.reader.views.ProfileReadingTimeTextView_ instance = new com.valnotra.android.reader.views.ProfileReadingTimeTextView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ProfileReadingTimeTextView build(Context context, AttributeSet attrs, int defStyleAttr) {
        com.valnotra.android.reader.views.ProfileReadingTimeTextView_ instance = new com.valnotra.android.reader.views.ProfileReadingTimeTextView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // An ID absent from the inflated layout yields null from findViewById, leaving that field
        // null.
        readingDays = ((GothamFontTextView) hasViews.internalFindViewById(R.id.reading_time_days));
        readingHours = ((GothamFontTextView) hasViews.internalFindViewById(R.id.reading_time_hours));
        readingMinutes = ((GothamFontTextView) hasViews.internalFindViewById(R.id.reading_time_minutes));
    }

}
