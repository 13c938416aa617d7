/*
 * Turns a review item into a ready view by inflating R.layout.book_detailed_review_tab into
 * itself. It then points the inherited avatar, name, date, rating, title and text fields at the
 * matching child views. Each constructor registers this object with its own private notifier.
 * onFinishInflate inflates the layout once and fires that notifier, and the notifier calls
 * onViewChanged to look the views up by id. The static build methods construct the view and call
 * onFinishInflate at once, so a view made in code goes through the same setup as one made from a
 * layout file.
 */
package com.valnotra.android.reader.views.dialogs.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.reader.ValnotraRatingBar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookDetailedReviewTab_ extends BookDetailedReviewTab implements HasViews, OnViewChangedListener {

    /**
     * Stops the layout from being inflated twice when onFinishInflate runs both from build and
     * again from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BookDetailedReviewTab_(Context context) {
        super(context);
        init_();
    }

    public BookDetailedReviewTab_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BookDetailedReviewTab_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static BookDetailedReviewTab build(Context context) {
        BookDetailedReviewTab_ instance = new BookDetailedReviewTab_(context);
        // Calling this before returning means the child views and fields are already set when the
        // caller gets the instance.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.book_detailed_review_tab, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this view's notifier in only for the registration and then restores the previous
        // one, so the listener lands on this instance's notifier and later lookups are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatched view type fails with ClassCastException where the
        // result is assigned, not here.
        return (T) findViewById(id);
    }

    public static BookDetailedReviewTab build(Context context, AttributeSet attrs) {
        BookDetailedReviewTab_ instance = new BookDetailedReviewTab_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BookDetailedReviewTab build(Context context, AttributeSet attrs, int defStyle) {
        BookDetailedReviewTab_ instance = new BookDetailedReviewTab_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once, right after the first inflation; findViewById returns null for an id missing
        // from the layout, and the field then stays null.
        userAvatar = (ImageView) hasViews.internalFindViewById(R.id.review_item_user_avatar);
        userName = (GothamFontTextView) hasViews.internalFindViewById(R.id.review_item_username);
        publicationDate = (GothamFontTextView) hasViews.internalFindViewById(R.id.review_item_date);
        userRating = (ValnotraRatingBar) hasViews.internalFindViewById(R.id.review_item_rating);
        reviewTitle = (GothamFontTextView) hasViews.internalFindViewById(R.id.review_item_title);
        reviewText = (GothamFontTextView) hasViews.internalFindViewById(R.id.review_item_text);
    }

}
