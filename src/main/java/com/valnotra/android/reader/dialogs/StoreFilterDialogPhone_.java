/*
 * Adds view binding and argument handling to the store filter dialog. onCreate registers this
 * fragment on its own notifier and copies dialogType and itemIndex from the fragment arguments.
 * onCreateView inflates the filter layout, and onViewCreated triggers onViewChanged, which binds
 * the title and list, hooks the close button to closeDialog and then fills the list. Filling the
 * list is handed to the UI thread through UiThreadExecutor. Instances come from builder(), whose
 * setters write the same argument keys that are read back here.
 */
package com.valnotra.android.reader.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnotra.android.reader.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StoreFilterDialogPhone_ extends StoreFilterDialogPhone implements HasViews, OnViewChangedListener {

    /**
     * Argument keys; FragmentBuilder_ writes the same literal strings, so renaming only one side
     * breaks the round trip.
     */
    public static final String ITEM_INDEX_ARG = "currentItemIndex";
    public static final String DIALOG_TYPE_ARG = "dialogType";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The registration in init_ goes to this instance's notifier because that notifier is made
        // current here; the previous notifier is put back after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's onCreateView only sets a transparent window background and returns the base
        // fragment view, which is null by default, so the phone filter layout is normally inflated
        // here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bookstore_language_dialog_phone, container, false);
        }
        return contentView_;
    }

    @Override
    public final void onDestroyView() {
        // Drops the view references after teardown; they are bound again on the next
        // onViewChanged.
        super.onDestroyView();
        contentView_ = null;
        dialogTitle = null;
        filterListView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read in onCreate, before any view exists, so setAdapterToListView sees the
        // requested type and index.
        injectFragmentArguments_();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StoreFilterDialogPhone_.FragmentBuilder_ builder() {
        return new StoreFilterDialogPhone_.FragmentBuilder_();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Both fields must be bound before setAdapterToListView runs, because it writes to
        // dialogTitle and sets the adapter on filterListView.
        dialogTitle = hasViews.internalFindViewById(R.id.bookshelf_book_dialog_title);
        filterListView = hasViews.internalFindViewById(R.id.filter_phone_listview);
        View view = hasViews.internalFindViewById(R.id.bookshelf_filter_close_btn);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreFilterDialogPhone_.this.closeDialog();
                }
            });
        }
        setAdapterToListView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Missing arguments or missing keys keep the defaults: dialogType stays
        // STORE_FILTER_LANGUAGE and itemIndex stays 0.
        if (args_ != null) {
            if (args_.containsKey(DIALOG_TYPE_ARG)) {
                dialogType = args_.getInt(DIALOG_TYPE_ARG);
            }
            if (args_.containsKey(ITEM_INDEX_ARG)) {
                itemIndex = args_.getInt(ITEM_INDEX_ARG);
            }
        }
    }

    @Override
    final void setAdapterToListView() {
        // Hands the parent's list setup to the main thread with no delay; the empty string is the
        // task id.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StoreFilterDialogPhone_.super.setAdapterToListView();
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<StoreFilterDialogPhone_.FragmentBuilder_, StoreFilterDialogPhone> {
        @Override
        public StoreFilterDialogPhone build() {
            StoreFilterDialogPhone_ fragment_ = new StoreFilterDialogPhone_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the filter kind, STORE_FILTER_LANGUAGE or STORE_FILTER_PAID, under the dialogType
         * key.
         */
        public StoreFilterDialogPhone_.FragmentBuilder_ dialogType(int dialogType) {
            args.putInt("dialogType", dialogType);
            return this;
        }

        public StoreFilterDialogPhone_.FragmentBuilder_ itemIndex(int itemIndex) {
            args.putInt("currentItemIndex", itemIndex);
            return this;
        }
    }
}
