/*
 * Tab for writing a book review with a title, body text and a star rating. setBookItem stores the
 * book, clears the title and, when an earlier review is given, loads its text and rating. The
 * rating is changed through an AlertDialog that starts at the current value and copies the new
 * value back when its set button is pressed. getRating and getReviewText read the values the
 * caller submits. The view fields are filled by BookAddReviewTab_.
 */
package com.valnotra.android.reader.views.dialogs.store;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.library.BookReviewEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.GothamFontEdittext;
import com.valnotra.android.reader.views.reader.ValnotraRatingBar;
import com.valnotra.android.reader.views.reader.ValnotraRatingBar_;

public class BookAddReviewTab extends LinearLayout {
    public static final String TAG = BookAddReviewTab.class.getSimpleName();

    private LibraryBookEntity bookItem;

    /**
     * reviewTitle, reviewText and reviewRating are set by BookAddReviewTab_ after inflation and
     * stay null before then.
     */
    GothamFontEdittext reviewTitle;

    GothamFontEdittext reviewText;

    ValnotraRatingBar reviewRating;

    ValnotraPrefs_ prefs;

    ValnotraRestClient restClient;

    public BookAddReviewTab(Context context) {
        super(context);
    }

    public BookAddReviewTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookAddReviewTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void cancelReview() {
        this.setVisibility(View.GONE);
    }

    /**
     * BookAddReviewTab_ calls this from the rating frame's click handler.
     */
    void showRateDialog() {
        showRatingPopup();
    }

    public void setBookItem(LibraryBookEntity bookItem, BookReviewEntity userReview) {
        this.bookItem = bookItem;
        reviewTitle.setText("");
        // Only the title is reset on every call. With a null userReview, reviewText and
        // reviewRating keep whatever they held for the book bound before.
        if (userReview != null) {
            reviewText.setText(userReview.getText());
            reviewRating.setRating(userReview.getRating());
        }
    }

    public void showRatingPopup() {
        // The dialog and the inflater both come from the activity found for this view's context,
        // not from the view's context directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(ValnotraUtils.getActivity(getContext()));
        LayoutInflater inflater = (LayoutInflater) ValnotraUtils.getActivity(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog supplies the container when setView is
        // called.
        View layout = inflater.inflate(R.layout.rating_dialog_layout, null);
        // The cast requires rating_dialog_layout to declare the ValnotraRatingBar_ subclass for
        // dialog_ratingBar.
        final ValnotraRatingBar_ dialogRatingBar = (ValnotraRatingBar_) layout.findViewById(R.id.dialog_ratingBar);
        // The dialog's rating bar is made editable, and it starts at the tab's current rating, so
        // opening and confirming without a change keeps the value.
        dialogRatingBar.setIsIndicator(false);
        dialogRatingBar.setRating(reviewRating.getRating());
        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        dialog.show();
        // The button is found in the inflated layout after show. Closing the dialog any other way
        // leaves reviewRating unchanged.
        layout.findViewById(R.id.dialog_set_rating_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog bar's value is copied into the tab only here, so the tab's rating
                // changes only when this button is pressed.
                reviewRating.setRating(dialogRatingBar.getRating());
            }
        });
    }

    /**
     * The value comes straight from the tab's ValnotraRatingBar as an int.
     */
    public int getRating(){
        return reviewRating.getRating();
    }

    public String getReviewText(){
        return reviewText.getText().toString();
    }
}
