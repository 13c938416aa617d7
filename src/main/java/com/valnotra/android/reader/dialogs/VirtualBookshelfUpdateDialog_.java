/*
 * Connects the bookshelf-update layout to VirtualBookshelfUpdateDialog through the
 * AndroidAnnotations view-change callbacks. onCreate registers this fragment with its own notifier
 * and then runs the base onCreate, which reads the bookshelf argument. Once the view is created,
 * onViewChanged looks up the name field and sends background and submit taps to clickedOutside and
 * clickCreate. It then calls initName to fill the field. onDestroyView clears the view references,
 * and the nested builder creates instances with an argument bundle.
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

public final class VirtualBookshelfUpdateDialog_ extends VirtualBookshelfUpdateDialog implements HasViews, OnViewChangedListener {
    /**
     * Owned by this fragment, so notice of view creation only reaches listeners registered during
     * this fragment's onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the inflated layout. It is null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        // Returning null lets onViewChanged skip missing views.
        if (this.contentView_ == null) {
            return null;
        }
        return this.contentView_.findViewById(id);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // This notifier is made current so that init_ registers on it, and the previous notifier
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        // The base onCreate reads the bookshelf from the arguments. initName later depends on
        // that.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            // Used only when the base class supplies no view. It is not attached here, because the
            // dialog attaches the returned view itself.
            this.contentView_ = inflater.inflate(R.layout.virtual_bookshelf_update_dialog, container, false);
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
        // Cleared so that clickCreate and initName cannot reach a view that has been torn down.
        // The next onViewChanged looks the field up again.
        this.nameEdit = null;
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Fills the base class's nameEdit. The submit handler reads it, and initName writes the
        // current name into it.
        this.nameEdit = (EditText)hasViews.internalFindViewById(R.id.virtual_bookshelf_update_name);
        View view_virtual_bookshelf_update_background = hasViews.internalFindViewById(R.id.virtual_bookshelf_update_background);
        View view_virtual_bookshelf_update_submit = hasViews.internalFindViewById(R.id.virtual_bookshelf_update_submit);
        if (view_virtual_bookshelf_update_background!= null) {
            view_virtual_bookshelf_update_background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VirtualBookshelfUpdateDialog_.this.clickedOutside();
                }
            });
        }
        if (view_virtual_bookshelf_update_submit!= null) {
            view_virtual_bookshelf_update_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The submit button saves the new name through the base clickCreate.
                    VirtualBookshelfUpdateDialog_.this.clickCreate();
                }
            });
        }
        // Runs after nameEdit is assigned, so the bookshelf's current name appears as soon as the
        // view is shown.
        initName();
    }

    public static VirtualBookshelfUpdateDialog_.FragmentBuilder_ builder() {
        return new VirtualBookshelfUpdateDialog_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<VirtualBookshelfUpdateDialog_.FragmentBuilder_, VirtualBookshelfUpdateDialog> {


        @Override
        public VirtualBookshelfUpdateDialog build() {
            VirtualBookshelfUpdateDialog_ fragment_ = new VirtualBookshelfUpdateDialog_();
            // The builder's argument bundle is attached here. It must hold the "bookshelf" entry
            // for the base onCreate to find the entity.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
