/*
 * A subclass of ColorPicker that inflates the color_picker layout into itself and assigns
 * colorText and colorPreview once that layout exists. init_ registers this view with its own
 * OnViewChangedNotifier by swapping it in as the current notifier and then restoring the previous
 * one. onFinishInflate inflates once and then notifies, which calls onViewChanged to look up the
 * two views.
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

public final class ColorPicker_
    extends ColorPicker
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ColorPicker_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For views created in code, the system does not call onFinishInflate, so it is called here to
     * inflate and bind the views.
     */
    public static ColorPicker build(Context context, AttributeSet attrs) {
        ColorPicker_ instance = new ColorPicker_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // The flag makes any later call, such as one after build, skip inflating a second time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.color_picker, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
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
        colorText = ((TextView) hasViews.internalFindViewById(R.id.color_picker_color_text));
        colorPreview = hasViews.internalFindViewById(R.id.color_picker_color_preview);
    }

}
