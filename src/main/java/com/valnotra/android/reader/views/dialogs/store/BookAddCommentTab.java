/*
 * Tab that holds a comment input for a book. setBookItem stores the listener and the book and
 * clears the input, getCommentText reads the typed text, and cancelComment hides the tab. The view
 * and service fields are not set here; BookAddCommentTab_ fills them after inflating its layout.
 */
package com.valnotra.android.reader.views.dialogs.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.interfaces.BookDetailsUpdateBookResponsesListener;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.views.GothamFontEdittext;

public class BookAddCommentTab extends LinearLayout {
    public static final String TAG = BookAddCommentTab.class.getSimpleName();

    private LibraryBookEntity bookItem;
    private BookDetailsUpdateBookResponsesListener listener;


    /**
     * Null until BookAddCommentTab_ has inflated its layout, so setBookItem and getCommentText
     * throw NullPointerException if called earlier.
     */
    GothamFontEdittext commentEditText;

    ValnotraPrefs_ prefs;

    ValnotraRestClient restClient;

    public BookAddCommentTab(Context context) {
        super(context);
    }

    public BookAddCommentTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookAddCommentTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void cancelComment() {
        this.setVisibility(View.GONE);
    }

    public void setBookItem(BookDetailsUpdateBookResponsesListener listener, LibraryBookEntity bookItem) {
        this.listener = listener;
        this.bookItem = bookItem;
        // Clearing on every call means that binding a new book discards any comment text typed for
        // the previous one.
        commentEditText.setText("");
    }

    public String getCommentText(){
        return commentEditText.getText().toString();
    }

}
