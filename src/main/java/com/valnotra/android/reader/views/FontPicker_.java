/*
 * Extends FontPicker to inflate its font_picker layout into itself and then bind textView.
 * Construction registers this view with its own OnViewChangedNotifier. Inflation, done once,
 * notifies that notifier, which calls onViewChanged. There textView is looked up and init applies
 * the stored selection.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valnotra.android.reader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FontPicker_ extends com.valnotra.android.reader.views.FontPicker
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    /**
     * This is the notifier used by this instance only. It carries the onViewChanged callback
     * registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FontPicker_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For views created in code: calling onFinishInflate here runs the inflate-and-bind step that
     * a layout inflater would otherwise trigger.
     */
    public static FontPicker build(Context context, AttributeSet attrs) {
        FontPicker_ instance = new FontPicker_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // The flag makes sure the child layout is inflated and bound once, even if onFinishInflate
        // runs again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.font_picker, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps the shared static notifier for this instance's own one while registering, then
        // restores the previous one. This keeps other views' registrations separate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Must run after inflation, since it is font_picker's child that supplies the text view.
        // init then shows the stored family.
        textView = ((TextView) hasViews.internalFindViewById(R.id.font_picker_text));
        init();
    }

}
