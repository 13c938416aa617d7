/*
 * Shows a book's reviews as a list, filling the ListView with a BookReviewsAdapter built from the
 * given reviews and callback listener.
 */
package com.valnotra.android.reader.views.dialogs.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnotra.android.reader.adapters.BookReviewsAdapter;
import com.valnotra.android.reader.interfaces.BookReviewsCallbackListener;
import com.valnotra.android.reader.model.response.library.BookReviewEntity;

import java.util.ArrayList;

public class BookReviewsTab extends LinearLayout {

    /**
     * Set by BookReviewsTab_ in onViewChanged; bindViews and isInitiated both need it set first.
     */
    ListView reviewsList;

    public BookReviewsTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookReviewsTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookReviewsTab(Context context) {
        super(context);
    }

    public void bindViews(BookReviewsCallbackListener reviewsCallbackListener, ArrayList<BookReviewEntity> reviewEntity) {
        // A null list leaves any earlier adapter in place, so isInitiated keeps its previous
        // answer.
        if (reviewEntity != null) {
            reviewsList.setAdapter(new BookReviewsAdapter(getContext(), reviewsCallbackListener, reviewEntity));
        }
    }

    public boolean isInitiated(){
        // Becomes true after the first bindViews call with a non-null list.
        return reviewsList.getAdapter() != null;
    }

}
