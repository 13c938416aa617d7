/*
 * A list row for a virtual bookshelf with a name view and edit and delete controls, all assigned
 * from outside before bind runs.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;

public class VirtualBookshelfListItemView extends LinearLayout {

    View editView;
    View deleteView;
    TextView nameView;

    public void bind(VirtualBookshelfEntity virtualBookshelfEntity) {
        nameView.setText(virtualBookshelfEntity.getName());
        // A bookshelf with a null id has its edit and delete views set to GONE; with an id, their
        // visibility is not changed here.
        if (virtualBookshelfEntity.getId() == null) {
            editView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
        }
    }

    public VirtualBookshelfListItemView(Context context) {
        super(context);
    }
}
