/*
 * Shows one book tile with its cover, title, authors, price and enhancement label, and posts an
 * event on the shared bus when tapped. bind copies a LibraryBookEntity into the child views and
 * records whether the tile sits in a book-details screen. The click listener that init attaches
 * reads that flag to choose between RelatedBookClickedEvent and LibraryBookClickedEvent. The child
 * view fields are filled from outside: LibraryBookItemView_ sets them and then calls init.
 */
package com.valnotra.android.reader.views.library;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.LibraryBookClickedEvent;
import com.valnotra.android.reader.bus.events.RelatedBookClickedEvent;
import com.valnotra.android.reader.model.response.library.LibraryBookAuthorEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.GothamFontTextView;

public class LibraryBookItemView extends LinearLayout {

    ImageView bookItemCover;

    GothamFontTextView bookItemTitle;

    GothamFontTextView bookItemAuthor;

    GothamFontTextView bookPrice;

    GothamFontTextView bookEnhancementType;

    /**
     * Written by bind and read on click; it decides which of the two events is posted.
     */
    private boolean fromBookDetails;

    private LibraryBookEntity bookItem;
    private Context context;

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // bookItem is whatever the last bind stored, so a click before any bind posts an event
            // carrying null.
            if (fromBookDetails) {
                BusProvider.getInstance().post(new RelatedBookClickedEvent(bookItem));
            } else {
                BusProvider.getInstance().post(new LibraryBookClickedEvent(bookItem));
            }
        }

    };

    public LibraryBookItemView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Called once the child views have been looked up.
     */
    protected void init() {
        setOnClickListener(onClickListener);
    }

    public void bind(LibraryBookEntity bookItem, boolean fromBookDetails) {

        this.bookItem = bookItem;
        this.fromBookDetails = fromBookDetails;

        ValnoTraApplication.setImagePicasso(bookItem.getCover(), bookItemCover, true);

        bookItemTitle.setText(bookItem.getTitle());

        // Authors are joined into one string, each name followed by a space; authors "A" and "B"
        // give "A B " with a trailing space, and a null array gives empty text.
        StringBuilder authors = new StringBuilder();
        LibraryBookAuthorEntity author;

        if (bookItem.getAuthors() != null) {
            for (int i = 0; i < bookItem.getAuthors().length; i++) {
                author = bookItem.getAuthors()[i];
                authors.append(author.getName() + " ");
            }
        }

        bookItemAuthor.setText(authors);
        String price = ValnotraUtils.getStringClone(bookItem.getPrice());

        // An empty price hides the price view. A value such as "4.99" shows as "$4.99".
        if (price.length() > 0) {
            bookPrice.setVisibility(VISIBLE);
            bookPrice.setText("$".concat(price));
        } else {
            bookPrice.setVisibility(GONE);
        }

        // Only the three codes below show a label. Any other value hides it, which also clears a
        // label left from an earlier bind when a tile is reused for another book.
        switch (bookItem.getEnhancementType()) {

            case 3001:
                bookEnhancementType.setText("READ ALONG");
                bookEnhancementType.setVisibility(VISIBLE);
                break;

            case 3002:
                bookEnhancementType.setText("VIDEO");
                bookEnhancementType.setVisibility(VISIBLE);
                break;

            case 3003:
                bookEnhancementType.setText("INTERACTIVE");
                bookEnhancementType.setVisibility(VISIBLE);
                break;

            default:
                bookEnhancementType.setVisibility(GONE);
                break;

        }

    }
}
