/*
 * Creates a virtual bookshelf row by inflating virtual_bookshelf_list_item_view into itself and
 * assigning its edit, delete and name views. The constructor registers the row on its own
 * notifier. onFinishInflate inflates on its first call and fires that notifier, whose
 * onViewChanged callback does the lookups. As a result, the views are set by the time build
 * returns.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnotra.android.reader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VirtualBookshelfListItemView_
        extends VirtualBookshelfListItemView
        implements HasViews, OnViewChangedListener

{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VirtualBookshelfListItemView_(Context context) {
        super(context);
        init_();
    }

    public static VirtualBookshelfListItemView build(Context context) {
        VirtualBookshelfListItemView_ instance = new VirtualBookshelfListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // Guards against adding the layout's children twice when onFinishInflate runs more than
        // once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.virtual_bookshelf_list_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static register call uses the current notifier, so this row's notifier is swapped in
        // for it and the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
            "unchecked",
            "TypeParameterHidesVisibleType"
    })
    @Override
    public final <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // The edit and delete views need no cast because the generic result is inferred as View;
        // the name view is cast to TextView.
        editView = hasViews.internalFindViewById(R.id.virtual_bookshelf_list_item_edit);
        deleteView = hasViews.internalFindViewById(R.id.virtual_bookshelf_list_item_delete);
        nameView = ((TextView) hasViews.internalFindViewById(R.id.virtual_bookshelf_list_item_name));
    }

}
