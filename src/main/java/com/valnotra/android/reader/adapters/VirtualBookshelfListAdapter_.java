/*
 * Creates the bookshelf list adapter for a context. It stores the context, copies it into the
 * inherited field, then calls initAdapter to load the shelves. rebind repeats this with a new
 * context, which also reloads the list.
 */
package com.valnotra.android.reader.adapters;

import android.content.Context;

public final class VirtualBookshelfListAdapter_
    extends VirtualBookshelfListAdapter
{

    private Context context_;

    private VirtualBookshelfListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static VirtualBookshelfListAdapter_ getInstance_(Context context) {
        return new VirtualBookshelfListAdapter_(context);
    }

    private void init_() {
        context = context_;
        initAdapter();
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
