/*
 * A grid cell for a store book showing its cover, title, authors and price; bind fills the four
 * views, which must already be assigned from outside.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.model.response.library.LibraryBookAuthorEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class StoreItemGridView extends LinearLayout {

    ImageView bookItemCover;
    GothamFontTextView bookItemTitle;
    GothamFontTextView bookItemAuthor;
    GothamFontTextView bookPrice;

    public StoreItemGridView(final Context context) {
        super(context);
    }

    public void bind(final LibraryBookEntity libraryBook) {
        ValnoTraApplication.setImagePicasso(libraryBook.getCover(), bookItemCover, true);
        bookItemTitle.setText(libraryBook.getTitle());

        // Every author name is followed by a space, so authors A and B give 'A B '; an empty list
        // gives empty text.
        StringBuilder authorStringBuilder = new StringBuilder();
        for (LibraryBookAuthorEntity author : libraryBook.getAuthors()) {
            authorStringBuilder.append(author.getName()).append(" ");
        }

        bookItemAuthor.setText(authorStringBuilder);

        // An empty string hides the price with GONE; otherwise the price shows after a dollar
        // sign, e.g. 4.99 becomes $4.99. Both branches set visibility, so rebinding the cell
        // always resets it.
        String price = ValnotraUtils.getStringClone(libraryBook.getPrice());
        if (price.length() > 0) {
            bookPrice.setVisibility(View.VISIBLE);
            bookPrice.setText("$" + price);
        } else {
            bookPrice.setVisibility(View.GONE);
        }
    }
}
