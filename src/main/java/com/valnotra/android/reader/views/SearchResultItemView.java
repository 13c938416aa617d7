/*
 * A list row holding a page-number text field and a text field, which must be assigned from
 * outside before bind writes to them.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.valnotra.android.reader.search.SearchResultItem;

public class SearchResultItemView extends LinearLayout {

    GothamFontTextView textToShow;

    GothamFontTextView pageNumber;

    public SearchResultItemView(Context context) {
        super(context);
    }

    public void bind(SearchResultItem searchResultItem) {
        pageNumber.setText("Page 0");
        textToShow.setText(null);
    }
}
