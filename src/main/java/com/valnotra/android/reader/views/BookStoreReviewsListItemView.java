/*
 * Shows one book review as a list row with the author's avatar and name, a relative date, a star
 * rating, a title line and the review text. bind stores the listener and row position; onItemClick
 * later hands that position back through BookReviewsCallbackListener.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.interfaces.BookReviewsCallbackListener;
import com.valnotra.android.reader.model.response.library.BookReviewEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.reader.ValnotraRatingBar;

public class BookStoreReviewsListItemView extends LinearLayout {

    private BookReviewsCallbackListener listener;
    /**
     * Stays -1 until bind, and is what onItemClick reports.
     */
    private int mPosition = -1;
    private Context context;

	ImageView userAvatar;

    GothamFontTextView userName;

    GothamFontTextView publicationDate;

    /**
     * Kept as a plain View so the layout may use either a RatingBar or a ValnotraRatingBar.
     */
    View userRating;

    GothamFontTextView reviewTitle;

    GothamFontTextView reviewText;

	public BookStoreReviewsListItemView(Context context) {
		super(context);
        this.context = context;
    }

	public BookStoreReviewsListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
    }

	public BookStoreReviewsListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * The review must have a non-null author, because the avatar and name are read from it without
     * a check.
     */
    public void bind(BookReviewsCallbackListener listener, int position, BookReviewEntity review) {
        this.listener = listener;
        this.mPosition= position;
        ValnoTraApplication.setAvatarImagePicasso(this.context, review.getAuthor().getAvatar(), userAvatar);

		userName.setText(review.getAuthor().getFullName());
		publicationDate.setText(ValnotraUtils.getFullTimeAgo(review.getCreatedAt()));
		// The rating is set only when the view is one of the two known rating types; any other
		// type shows no rating.
		if (userRating instanceof RatingBar) {
            ((RatingBar) userRating).setRating(review.getRating());
        } else if (userRating instanceof ValnotraRatingBar) {
            ((ValnotraRatingBar) userRating).setRating(review.getRating());
        }
        reviewTitle.setText("Title");
		reviewText.setText(review.getText());
    }

    /**
     * Does nothing before the first bind, since the listener is still null then.
     */
    public void onItemClick() {
        if (listener != null)
            listener.onReviewsListItemClick(this.mPosition);
    }

}
