/*
 * Callback contract that reports the position of a tapped item in a reviews list.
 */
package com.valnotra.android.reader.interfaces;

public interface BookReviewsCallbackListener {
    void onReviewsListItemClick(int position);
}
