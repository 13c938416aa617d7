/*
 * Creates a search result row by inflating search_result_list_item into itself and assigning
 * pageNumber and textToShow from it. The constructor registers the row with its own notifier.
 * onFinishInflate inflates once and fires that notifier, which calls onViewChanged to look up the
 * two fields. bind therefore works only after onFinishInflate has run, as build ensures.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.view.View;

import com.valnotra.android.reader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchResultItemView_
        extends SearchResultItemView
        implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation when onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SearchResultItemView_(Context context) {
        super(context);
        init_();
    }

    public static SearchResultItemView build(Context context) {
        SearchResultItemView_ instance = new SearchResultItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.search_result_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this row's notifier only for the register call, then puts back whatever
        // notifier was current before.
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

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // IDs missing from the layout give null fields, and bind would then throw
        // NullPointerException.
        pageNumber = ((GothamFontTextView) hasViews.internalFindViewById(R.id.search_result_list_item_page));
        textToShow = ((GothamFontTextView) hasViews.internalFindViewById(R.id.search_result_list_item_text));
    }

}
