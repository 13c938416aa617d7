/*
 * Connects the bookshelf-creation dialog's layout to the behaviour in VirtualBookshelfCreateDialog
 * through the AndroidAnnotations view-change callbacks. onCreate installs this fragment's notifier
 * and registers the fragment as its listener. onCreateView inflates and keeps the root view, and
 * onViewCreated fires the notifier. That leads to onViewChanged, which looks up the name field and
 * forwards background and submit taps to clickedOutside and clickCreate. onDestroyView drops the
 * view references, and the nested builder creates instances that carry an argument bundle.
 */
package com.valnotra.android.reader.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valnotra.android.reader.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VirtualBookshelfCreateDialog_ extends VirtualBookshelfCreateDialog implements HasViews, OnViewChangedListener {
    /**
     * Owned by this fragment. Listeners registered while it is the current notifier are only told
     * when this fragment's view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the inflated layout. It is null before onCreateView and after onDestroyView, and
     * view lookups depend on it.
     */
    private View contentView_;

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        // Returning null here lets onViewChanged skip views that cannot be found instead of
        // failing.
        if (this.contentView_ == null) {
            return null;
        }
        return this.contentView_.findViewById(id);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so the registration in init_ attaches to
        // it rather than to another component's notifier. The old notifier is kept so it can be
        // put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before, so later registrations by other
        // components go to their own notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            // Used only when the base class supplies no view. It is inflated without attaching,
            // because the dialog attaches the returned view itself.
            this.contentView_ = inflater.inflate(R.layout.virtual_bookshelf_create_dialog, container, false);
        }
        return this.contentView_;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view exists at this point, so onViewChanged can find its children through
        // internalFindViewById.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing these fields keeps later calls from touching views of a hierarchy that has
        // already been torn down. The next onViewChanged looks them up again.
        this.contentView_ = null;
        this.nameEdit = null;
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Fills the base class's nameEdit field, which clickCreate reads when the user submits.
        this.nameEdit = (EditText)hasViews.internalFindViewById(R.id.virtual_bookshelf_create_name);
        View view_virtual_bookshelf_create_background = hasViews.internalFindViewById(R.id.virtual_bookshelf_create_background);
        View view_virtual_bookshelf_create_submit = hasViews.internalFindViewById(R.id.virtual_bookshelf_create_submit);
        // A tap on the background outside the dialog content is treated as a request to close the
        // dialog.
        if (view_virtual_bookshelf_create_background!= null) {
            view_virtual_bookshelf_create_background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VirtualBookshelfCreateDialog_.this.clickedOutside();
                }
            });
        }
        if (view_virtual_bookshelf_create_submit!= null) {
            view_virtual_bookshelf_create_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VirtualBookshelfCreateDialog_.this.clickCreate();
                }
            });
        }
    }

    public static VirtualBookshelfCreateDialog_.FragmentBuilder_ builder() {
        return new VirtualBookshelfCreateDialog_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<VirtualBookshelfCreateDialog_.FragmentBuilder_, VirtualBookshelfCreateDialog> {


        @Override
        public VirtualBookshelfCreateDialog build() {
            VirtualBookshelfCreateDialog_ fragment_ = new VirtualBookshelfCreateDialog_();
            // args is the bundle the builder has collected. Attaching it before the fragment is
            // shown makes it available through getArguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
