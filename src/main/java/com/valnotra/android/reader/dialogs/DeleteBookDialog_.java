/*
 * During onCreate the fragment registers with its own view notifier; onCreateView inflates
 * delete_book_dialog when the base supplies no view, and onViewCreated then runs onViewChanged,
 * which wires the remove, delete and cancel buttons to the parent's three click handlers. It reads
 * no arguments and keeps no view fields, so onDestroyView only drops the root view.
 */
package com.valnotra.android.reader.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnotra.android.reader.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates the delete dialog's layout and binds its three buttons.
 */
public final class DeleteBookDialog_ extends DeleteBookDialog implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The registration in init_ happens while this instance's notifier is current; the earlier
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        // Null outside the span between onCreateView and onDestroyView.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The base class returns no view of its own, so this layout is what the dialog shows.
            contentView_ = inflater.inflate(R.layout.delete_book_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Apart from the root view there are no bound fields to clear.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Unlike the filter dialogs, there are no arguments to inject; the dialog finds its book
        // through the presenter.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DeleteBookDialog_.FragmentBuilder_ builder() {
        return new DeleteBookDialog_.FragmentBuilder_();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Each id is checked separately, so a layout that lacks one button still gets the other
        // two wired.
        View view_remove = hasViews.internalFindViewById(R.id.delete_book_dialog_remove_from_device_btn);
        View view_delete = hasViews.internalFindViewById(R.id.delete_book_dialog_delete_btn);
        View view_cancel = hasViews.internalFindViewById(R.id.delete_book_dialog_cancel_btn);
        if (view_remove != null) {
            view_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteBookDialog_.this.clickRemoveFromDevice();
                }
            });
        }
        if (view_delete != null) {
            view_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteBookDialog_.this.clickDeleteFromBookshelf();
                }
            });
        }
        if (view_cancel != null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteBookDialog_.this.clickCancel();
                }
            });
        }
    }

    /**
     * Has no setters, so the built dialog gets the builder's empty bundle as its arguments.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<DeleteBookDialog_.FragmentBuilder_, DeleteBookDialog> {
        @Override
        public DeleteBookDialog build() {
            DeleteBookDialog_ fragment_ = new DeleteBookDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
