/*
 * Creates a store category row by inflating store_category_item into itself and assigning its name
 * and divider views. The constructor registers the row on its own notifier. onFinishInflate
 * inflates the layout on its first call only and fires the notifier, whose onViewChanged callback
 * looks up both views. build runs that step, so the views are assigned by the time it returns.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.view.View;

import com.valnotra.android.reader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StoreCategoriesListItemView_ extends StoreCategoriesListItemView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated = false;

    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public StoreCategoriesListItemView_(final Context context) {
        super(context);
        init();
    }

    public static StoreCategoriesListItemView build(final Context context) {
        StoreCategoriesListItemView_ instance = new StoreCategoriesListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // A second call skips inflation but still reaches super.onFinishInflate.
        if (!this.alreadyInflated) {
            this.alreadyInflated = true;
            inflate(getContext(), R.layout.store_category_item, this);
            this.onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init() {
        // The static register call adds to whichever notifier is current. This row's notifier is
        // made current just for that call, and the previous one is then restored.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
    @Override
    public final <T extends View> T internalFindViewById(final int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(final HasViews hasViews) {
        this.categoryItem = (GothamFontTextView) hasViews.internalFindViewById(R.id.category_item_name);
        this.categoryDivider = hasViews.internalFindViewById(R.id.category_item_divider);
    }

}
