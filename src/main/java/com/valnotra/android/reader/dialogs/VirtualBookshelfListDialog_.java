/*
 * Connects the bookshelf-list layout to VirtualBookshelfListDialog through the AndroidAnnotations
 * view-change callbacks. Before the base onCreate runs, init_ registers this fragment for
 * view-change notice and obtains the list adapter. Once the view is created, onViewChanged looks
 * up the ListView, sends background, create and row taps to the base class's handlers, and then
 * binds the adapter. refreshList is overridden so that reloads, including those started by bus
 * responses, run on the UI thread.
 */
package com.valnotra.android.reader.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.adapters.VirtualBookshelfListAdapter_;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VirtualBookshelfListDialog_ extends VirtualBookshelfListDialog implements HasViews, OnViewChangedListener {
    /**
     * Owned by this fragment. Only listeners registered while it is current are told when this
     * view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the inflated layout. It is null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        // Returning null lets onViewChanged skip views that are missing.
        if (this.contentView_ == null) {
            return null;
        }
        return this.contentView_.findViewById(id);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // This notifier is made current so that init_'s registration attaches to it. The previous
        // notifier is restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // This has to run before super.onCreate, because the base onCreate posts a sync request
        // whose response calls refreshList on this adapter.
        this.listAdapter = VirtualBookshelfListAdapter_.getInstance_(getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            // Used only when the base class supplies no view. It is not attached here, because the
            // dialog attaches the returned view itself.
            this.contentView_ = inflater.inflate(R.layout.virtual_bookshelf_list_dialog, container, false);
        }
        return this.contentView_;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged now that the children can be found.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        // Cleared so that no stale ListView is kept after the view is torn down. listAdapter is
        // left alone and is reused if a new view is created.
        this.list = null;
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Fills the base class's list field. bindListAdapter below depends on it being set.
        this.list = (ListView)hasViews.internalFindViewById(R.id.virtual_bookshelf_list_list);
        View view_virtual_bookshelf_list_background = hasViews.internalFindViewById(R.id.virtual_bookshelf_list_background);
        View view_virtual_bookshelf_list_create = hasViews.internalFindViewById(R.id.virtual_bookshelf_list_create);
        if (view_virtual_bookshelf_list_background!= null) {
            view_virtual_bookshelf_list_background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VirtualBookshelfListDialog_.this.clickedOutside();
                }
            });
        }
        if (view_virtual_bookshelf_list_create!= null) {
            view_virtual_bookshelf_list_create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VirtualBookshelfListDialog_.this.clickCreate();
                }
            });
        }
        if (list!= null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The row's item is taken from the adapter and cast to VirtualBookshelfEntity,
                    // so the adapter has to hold only those entities.
                    VirtualBookshelfListDialog_.this.clickItem((VirtualBookshelfEntity) adapterView.getAdapter().getItem(i));
                }

            });
        }
        // Called last, so that list is already assigned when the adapter and the row action
        // listeners are attached.
        bindListAdapter();
    }

    public static VirtualBookshelfListDialog_.FragmentBuilder_ builder() {
        return new VirtualBookshelfListDialog_.FragmentBuilder_();
    }

    @Override
    final void refreshList() {
        // The reload is posted to the UI thread with no delay, because adapter updates and
        // notifyDataSetChanged have to happen on that thread even when the bus response arrives on
        // another one.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VirtualBookshelfListDialog_.super.refreshList();
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<VirtualBookshelfListDialog_.FragmentBuilder_, VirtualBookshelfListDialog> {


        @Override
        public VirtualBookshelfListDialog build() {
            VirtualBookshelfListDialog_ fragment_ = new VirtualBookshelfListDialog_();
            // The builder's collected argument bundle is attached before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
