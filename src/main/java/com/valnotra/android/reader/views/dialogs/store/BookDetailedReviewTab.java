/*
 * Shows one book review: the author's avatar and name, the time since it was created in relative
 * form, the reviewer's star rating, a title line and the review text. bind expects the view fields
 * to be set already and the entity to carry an author.
 */
package com.valnotra.android.reader.views.dialogs.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.model.response.library.BookReviewEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.reader.ValnotraRatingBar;

public class BookDetailedReviewTab extends LinearLayout {

    ImageView userAvatar;
    GothamFontTextView userName;
    GothamFontTextView publicationDate;
    ValnotraRatingBar userRating;
    GothamFontTextView reviewTitle;
    GothamFontTextView reviewText;

    private int mPosition = -1;
    /**
     * Stored from the constructor for the avatar loader.
     */
    private Context context;

    public BookDetailedReviewTab(Context context) {
        super(context);
        this.context = context;
    }

    public BookDetailedReviewTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BookDetailedReviewTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void bind(BookReviewEntity entity) {
        // A null author throws here, before any view is updated.
        ValnoTraApplication.setAvatarImagePicasso(context, entity.getAuthor().getAvatar(), userAvatar);
        userName.setText(entity.getAuthor().getFullName());
        publicationDate.setText(ValnotraUtils.getFullTimeAgo(entity.getCreatedAt()));
        // The entity's rating goes straight to the rating bar with no rounding, unlike the
        // Math.round step in BookDescriptionTab.
        userRating.setRating(entity.getRating());
        reviewTitle.setText("Title");
        reviewText.setText(entity.getText());

    }
}
