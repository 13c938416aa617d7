/*
 * Lists virtual bookshelves. The list always starts with a synthetic "All Books" entry, followed
 * by each stored bookshelf whose deletion time is unset. refresh loads the list from the database
 * helper singleton and is called by initAdapter, so it must run before any count or item lookup.
 * Each row has edit and delete buttons that pass that row's entity to whichever listener is set
 * when the button is clicked.
 */
package com.valnotra.android.reader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.views.VirtualBookshelfListItemView;
import com.valnotra.android.reader.views.VirtualBookshelfListItemView_;

import java.util.ArrayList;
import java.util.List;

public class VirtualBookshelfListAdapter extends BaseAdapter {

    /**
     * Receives the bookshelf entity of the row whose button was clicked.
     */
    public interface OnItemActionClickListener {

        void onItemActionClick(VirtualBookshelfEntity item);
    }

    /**
     * Assigned by VirtualBookshelfListAdapter_ before initAdapter runs; getView builds new rows
     * with it.
     */
    Context context;

    /**
     * Null until refresh first runs; getCount and getItem depend on it.
     */
    private List<VirtualBookshelfEntity> bookshelves;
    private OnItemActionClickListener itemEditClickListener;
    private OnItemActionClickListener itemDeleteClickListener;

    void initAdapter() {
        refresh();
    }

    @Override
    public int getCount() {
        return bookshelves.size();
    }

    @Override
    public VirtualBookshelfEntity getItem(int position) {
        return bookshelves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VirtualBookshelfListItemView view;
        if (convertView == null) {
            view = VirtualBookshelfListItemView_.build(context);
        } else {
            view = (VirtualBookshelfListItemView) convertView;
        }

        final VirtualBookshelfEntity bookshelf = getItem(position);

        view.bind(bookshelf);

        // Click handlers are replaced on every bind, so a reused row reports the bookshelf now
        // bound to it rather than the earlier one.
        view.findViewById(R.id.virtual_bookshelf_list_item_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the row was bound still
                // receives the click.
                if (itemEditClickListener == null) {
                    return;
                }

                itemEditClickListener.onItemActionClick(bookshelf);
            }
        });

        view.findViewById(R.id.virtual_bookshelf_list_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemDeleteClickListener == null) {
                    return;
                }

                itemDeleteClickListener.onItemActionClick(bookshelf);
            }
        });

        return view;
    }

    public void setItemEditClickListener(OnItemActionClickListener listener) {
        itemEditClickListener = listener;
    }

    public void setItemDeleteClickListener(OnItemActionClickListener listener) {
        itemDeleteClickListener = listener;
    }

    /**
     * Builds a new list on each call instead of clearing the old one, and does not notify
     * observers of the change.
     */
    public void refresh() {
        // "All Books" entry followed by the stored bookshelves that are not deleted
        bookshelves = new ArrayList<>();
        // The All Books entry gets null for its first and third arguments and is not read from the
        // database.
        bookshelves.add(new VirtualBookshelfEntity(null, "All Books", null));

        List<VirtualBookshelfEntity> allBookshelves =
                ValnoTraDBHelper.getInstance().fetchBookshelves();
        for (VirtualBookshelfEntity v : allBookshelves) {
            if (v.getDeletedAt() == null) {
                bookshelves.add(v);
            }
        }
    }
}
