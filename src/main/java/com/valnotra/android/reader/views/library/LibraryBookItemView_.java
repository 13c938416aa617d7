/*
 * Builds a book tile by inflating R.layout.library_book_item into itself, assigning the inherited
 * cover, title, author, price and label fields, and then calling init to attach the click
 * listener. The constructor registers this object with a private notifier. onFinishInflate
 * inflates once and fires it, which leads to onViewChanged. build does both steps, so the returned
 * tile is ready for bind.
 */
package com.valnotra.android.reader.views.library;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LibraryBookItemView_ extends LibraryBookItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards the single inflation, which in turn makes onViewChanged and init run only once per
     * tile.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LibraryBookItemView_(Context context) {
        super(context);
        init_();
    }

    public static LibraryBookItemView build(Context context) {
        LibraryBookItemView_ instance = new LibraryBookItemView_(context);
        // After this call, the fields bind writes to are set and the tile is clickable.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.library_book_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current only while registering, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong view type surfaces at the caller's assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        bookItemCover = (ImageView) hasViews.internalFindViewById(R.id.library_item_book_cover);
        bookItemTitle = (GothamFontTextView) hasViews.internalFindViewById(R.id.library_item_book_title);
        bookItemAuthor = (GothamFontTextView) hasViews.internalFindViewById(R.id.library_item_book_author);
        bookPrice = (GothamFontTextView) hasViews.internalFindViewById(R.id.library_item_book_price);
        bookEnhancementType = (GothamFontTextView) hasViews.internalFindViewById(R.id.library_item_enhancement_type);
        // init runs last, after every field is assigned.
        init();
    }

}
