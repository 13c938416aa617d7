/*
 * Creates a store grid cell by inflating store_grid_item into itself and assigning its cover,
 * title, author and price views by ID. The constructor registers the cell on a notifier of its
 * own. onFinishInflate inflates on its first call and fires that notifier, and onViewChanged then
 * does the lookups. As a result, all four fields are set once build returns.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.valnotra.android.reader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StoreItemGridView_ extends StoreItemGridView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated = false;

    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public StoreItemGridView_(final Context context) {
        super(context);
        init();
    }

    public static StoreItemGridView build(final Context context) {
        StoreItemGridView_ instance = new StoreItemGridView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // Without this flag a second onFinishInflate call would add another copy of the layout's
        // children.
        if (!this.alreadyInflated) {
            this.alreadyInflated = true;
            inflate(getContext(), R.layout.store_grid_item, this);
            this.onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init() {
        // Registration goes through a static current notifier, so this cell's notifier is swapped
        // in for the call and the earlier one is put back.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
    @Override
    public final <T extends View> T internalFindViewById(final int id) {
        // The cast is unchecked: a child of another class fails only at the cast in onViewChanged.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(final HasViews hasViews) {
        this.bookItemCover = (ImageView) hasViews.internalFindViewById(R.id.bookshelf_item_book_cover);
        this.bookItemTitle = (GothamFontTextView) hasViews.internalFindViewById(R.id.bookshelf_item_book_title);
        this.bookItemAuthor = (GothamFontTextView) hasViews.internalFindViewById(R.id.bookshelf_item_book_author);
        this.bookPrice = (GothamFontTextView) hasViews.internalFindViewById(R.id.store_item_book_price);
    }

}
