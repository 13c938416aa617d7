/*
 * Subclass of BookshelfAddBookDialog that supplies its layout and wiring. builder() creates
 * instances through FragmentBuilder_, and onCreateView inflates bookshelf_add_book_dialog when the
 * parent returns no view. onViewCreated notifies this fragment's own OnViewChangedNotifier, whose
 * onViewChanged binds the close button to closeDialog and then calls initDialogUI.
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

public final class BookshelfAddBookDialog_ extends BookshelfAddBookDialog
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier only while init_ runs, so
        // registerOnViewChangedListener attaches this fragment to its own notifier; the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so lookups made then find
        // nothing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(
                    R.layout.bookshelf_add_book_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so later view lookups return null instead of searching a destroyed view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
                // If the layout has no close button, only the click binding is skipped;
                // initDialogUI still runs.
                View view_add_book_dialog_close_button =
                        hasViews.internalFindViewById(R.id.add_book_dialog_close_button);
                if(view_add_book_dialog_close_button != null) {
                    view_add_book_dialog_close_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                        BookshelfAddBookDialog_.this.closeDialog();
                        }
                    });
                }
        initDialogUI();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, BookshelfAddBookDialog> {

        @Override
        public BookshelfAddBookDialog build() {
            // Builds the subclass rather than the base class so the layout and close-button wiring
            // apply, carrying over any arguments set on the builder.
            BookshelfAddBookDialog_ fragment_ = new BookshelfAddBookDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
