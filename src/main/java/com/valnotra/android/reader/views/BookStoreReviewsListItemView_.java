/*
 * AndroidAnnotations subclass of BookStoreReviewsListItemView that supplies its child views and
 * click handling. Each constructor registers the instance with a private OnViewChangedNotifier;
 * onFinishInflate inflates store_book_dialog_review_list_item once and fires it, and onViewChanged
 * then assigns the widget fields and wires the disclosure button to onItemClick. The build
 * factories call onFinishInflate, so the fields are set before any bind whether the row came from
 * XML or from code.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valnotra.android.reader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookStoreReviewsListItemView_ extends BookStoreReviewsListItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so later calls skip inflating and notifying.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BookStoreReviewsListItemView_(Context context) {
        super(context);
        init_();
    }

    public BookStoreReviewsListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BookStoreReviewsListItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static BookStoreReviewsListItemView build(Context context) {
        BookStoreReviewsListItemView_ instance = new BookStoreReviewsListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.store_book_dialog_review_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Installs this instance's notifier only while registering, then restores the previous one, so
     * each row's listener lives in its own notifier.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static BookStoreReviewsListItemView build(Context context, AttributeSet attrs) {
        BookStoreReviewsListItemView_ instance = new BookStoreReviewsListItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BookStoreReviewsListItemView build(Context context, AttributeSet attrs, int defStyle) {
        BookStoreReviewsListItemView_ instance = new BookStoreReviewsListItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Called once after inflation; ids missing from the layout leave their fields null.
     */
    @Override
    public final void onViewChanged(HasViews hasViews) {
        userAvatar = ((ImageView) hasViews.internalFindViewById(R.id.review_item_user_avatar));
        userName = ((GothamFontTextView) hasViews.internalFindViewById(R.id.review_item_username));
        publicationDate = ((GothamFontTextView) hasViews.internalFindViewById(R.id.review_item_date));
        // Taken as a plain View with no cast, which is what lets bind choose between the two
        // rating bar types.
        userRating = hasViews.internalFindViewById(R.id.review_item_rating);
        reviewTitle = ((GothamFontTextView) hasViews.internalFindViewById(R.id.review_item_title));
        reviewText = ((GothamFontTextView) hasViews.internalFindViewById(R.id.review_item_text));
        // The disclosure button is optional; when present, each tap calls onItemClick with the
        // position stored by the latest bind.
        final View view_item_disclosure_btn = hasViews.internalFindViewById(R.id.item_disclosure_btn);
        if (view_item_disclosure_btn!= null) {
            view_item_disclosure_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick();
                }
            });
        }
    }

}
