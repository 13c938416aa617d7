/*
 * Builds the row view by inflating R.layout.library_content_books_item into itself and assigning
 * the container and gap view fields that bind uses. The constructor registers this object with a
 * private notifier. onFinishInflate inflates once and fires it, which calls onViewChanged. build
 * runs both steps before returning.
 */
package com.valnotra.android.reader.views.library;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valnotra.android.reader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LibraryContentBooksItemView_
        extends LibraryContentBooksItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Prevents a second inflation when onFinishInflate is called by both build and the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LibraryContentBooksItemView_(Context context) {
        super(context);
        init_();
    }

    public static LibraryContentBooksItemView build(Context context) {
        LibraryContentBooksItemView_ instance = new LibraryContentBooksItemView_(context);
        // Inflating here guarantees the container exists before the first bind adds tiles to it.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.library_content_books_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers on this instance's notifier by making it current for one call and then
        // restoring the old one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        libraryListItemBooksContainer = (LinearLayout) hasViews.internalFindViewById(R.id.library_list_item_books_container);
        // Kept as a plain View; bind only changes its visibility.
        phoneGapView = hasViews.internalFindViewById(R.id.phone_gap_view);
    }

}
