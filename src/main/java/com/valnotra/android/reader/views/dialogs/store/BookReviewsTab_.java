/*
 * Builds the reviews tab by inflating R.layout.book_reviews_tab into itself and assigning the
 * inherited reviewsList field from the inflated layout. Each constructor registers this object
 * with a private notifier. onFinishInflate inflates once and fires that notifier, which calls
 * onViewChanged to find the list. The build methods run onFinishInflate straight after
 * construction, so bindViews can be called on the returned view.
 */
package com.valnotra.android.reader.views.dialogs.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.valnotra.android.reader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookReviewsTab_ extends BookReviewsTab implements HasViews, OnViewChangedListener {

    /**
     * Keeps repeated onFinishInflate calls from adding a second copy of the layout.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BookReviewsTab_(Context context) {
        super(context);
        init_();
    }

    public BookReviewsTab_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BookReviewsTab_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static BookReviewsTab build(Context context) {
        BookReviewsTab_ instance = new BookReviewsTab_(context);
        // Inflates before returning so reviewsList is non-null when the caller first uses
        // bindViews or isInitiated.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.book_reviews_tab, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers with this instance's notifier by making it current for one call, then puts the
        // previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast moves any type mismatch to the caller's assignment.
        return (T) findViewById(id);
    }

    public static BookReviewsTab build(Context context, AttributeSet attrs) {
        BookReviewsTab_ instance = new BookReviewsTab_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BookReviewsTab build(Context context, AttributeSet attrs, int defStyle) {
        BookReviewsTab_ instance = new BookReviewsTab_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The only view this tab needs; without it bindViews and isInitiated would dereference
        // null.
        reviewsList = (ListView) hasViews.internalFindViewById(R.id.store_dialog_user_reviews_list);
    }

}
