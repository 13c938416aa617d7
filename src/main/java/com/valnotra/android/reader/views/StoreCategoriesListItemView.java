/*
 * A FrameLayout row for a store category; bind shows the given string in the name field, which
 * must already be assigned from outside.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class StoreCategoriesListItemView extends FrameLayout {

    GothamFontTextView categoryItem;
    View categoryDivider;

    public StoreCategoriesListItemView(final Context context) {
        super(context);
    }

    public void bind(final String value) {
        categoryItem.setText(value);
    }
}
