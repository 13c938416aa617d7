/*
 * Inflates the library grid-cell layout into this view and binds its cover and title fields. The
 * constructor registers this instance on its own notifier. onFinishInflate, called from build() or
 * by the framework, inflates once and notifies, which runs onViewChanged to fill the fields. bind
 * in the parent depends on that having happened.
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

public final class LibraryItemGridView_
        extends LibraryItemGridView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Swaps this view's notifier in as the static current one only for the duration of the
     * registration, then puts the previous one back so other views keep their own.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Calling onFinishInflate here makes the returned view usable immediately, with its fields
     * bound, without being inflated from XML.
     */
    public static LibraryItemGridView build(Context context) {
        LibraryItemGridView_ instance = new LibraryItemGridView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public LibraryItemGridView_(Context context) {
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // Guards against a second inflation if the framework also calls onFinishInflate after
        // build() has done so.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.libraries_list_grid_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @SuppressWarnings({ "unchecked" })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast: a wrong expected type surfaces as ClassCastException in
        // onViewChanged.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        libraryItemCover = (ImageView) hasViews.internalFindViewById(R.id.library_item_cover);
        libraryItemTitle = (GothamFontTextView) hasViews.internalFindViewById(R.id.library_item_title);
    }

}
