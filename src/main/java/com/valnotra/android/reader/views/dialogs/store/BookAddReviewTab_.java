/*
 * Subclass of BookAddReviewTab that creates prefs and restClient, inflates the review tab layout,
 * fills the title, text and rating fields, and opens the rating dialog when the rating frame is
 * tapped. Registration happens in the constructors through init_. Inflation and the view lookup
 * happen once, on the first onFinishInflate call, which build() makes directly. The parent's
 * setBookItem, getRating and getReviewText depend on the fields set in onViewChanged.
 */
package com.valnotra.android.reader.views.dialogs.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontEdittext;
import com.valnotra.android.reader.views.reader.ValnotraRatingBar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookAddReviewTab_
    extends BookAddReviewTab
    implements HasViews, OnViewChangedListener
{

    /**
     * Later onFinishInflate calls skip inflation, so the views are looked up and the click handler
     * attached only once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BookAddReviewTab_(Context context) {
        super(context);
        init_();
    }

    public BookAddReviewTab_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BookAddReviewTab_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static BookAddReviewTab build(Context context) {
        BookAddReviewTab_ instance = new BookAddReviewTab_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The inflated children become direct children of this tab, and notifyViewChanged then
            // runs onViewChanged to bind them.
            inflate(getContext(), R.layout.book_add_review_tab, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping the current notifier in and restoring it afterward binds this view only to its
        // own notifier and leaves any outer one unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        prefs = new ValnotraPrefs_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ValnotraRestClient_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static BookAddReviewTab build(Context context, AttributeSet attrs) {
        BookAddReviewTab_ instance = new BookAddReviewTab_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BookAddReviewTab build(Context context, AttributeSet attrs, int defStyle) {
        BookAddReviewTab_ instance = new BookAddReviewTab_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Each cast throws ClassCastException if the layout declares another widget type for that
        // id. A missing id leaves the field null, and the parent's methods then throw
        // NullPointerException.
        reviewTitle = ((GothamFontEdittext) hasViews.internalFindViewById(R.id.store_book_dialog_review_title));
        reviewText = ((GothamFontEdittext) hasViews.internalFindViewById(R.id.store_book_dialog_review_text));
        reviewRating = ((ValnotraRatingBar) hasViews.internalFindViewById(R.id.store_book_dialog_add_rating));
        {
            // The click handler is on the frame around the rating, not on the rating bar. If the
            // frame is missing, no handler is attached and the dialog cannot be opened from this
            // tab.
            View view = hasViews.internalFindViewById(R.id.book_details_rating_frame);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Goes through showRateDialog, which calls showRatingPopup in the parent.
                        BookAddReviewTab_.this.showRateDialog();
                    }

                }
                );
            }
        }
    }

}
