/*
 * Tab that shows a book's comments in a ListView. bindViews creates a BookCommentsAdapter for the
 * list and the listener, and isInitiated reports whether an adapter has been set. commentsList is
 * filled by BookCommentsTab_.
 */
package com.valnotra.android.reader.views.dialogs.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnotra.android.reader.adapters.BookCommentsAdapter;
import com.valnotra.android.reader.interfaces.BookCommentsCallbackListener;
import com.valnotra.android.reader.model.response.library.BookCommentEntity;

import java.util.ArrayList;

public class BookCommentsTab extends LinearLayout {

    /**
     * Null until BookCommentsTab_ has inflated its layout; both methods below throw
     * NullPointerException before then.
     */
    ListView commentsList;

    public BookCommentsTab(Context context) {
        super(context);
    }

    public BookCommentsTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookCommentsTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bindViews(BookCommentsCallbackListener listener, ArrayList<BookCommentEntity> arrayList) {
        // A null list leaves any existing adapter in place, so the list keeps showing the earlier
        // comments, and a list that was never bound stays empty.
        if(arrayList != null){
            BookCommentsAdapter adapter = new BookCommentsAdapter(this.getContext(), listener, arrayList);
            commentsList.setAdapter(adapter);
        }
    }

    /**
     * Becomes true after the first bindViews call that receives a non-null list.
     */
    public boolean isInitiated(){
        return commentsList.getAdapter() != null;
    }
}
