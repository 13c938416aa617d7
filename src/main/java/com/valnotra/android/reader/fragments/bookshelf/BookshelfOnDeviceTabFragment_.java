/*
 * Binds the on-device bookshelf tab's widgets and click handlers once its view exists, and moves
 * two UI updates onto the main thread. onCreate makes this instance's notifier current while init_
 * registers the fragment as a listener. onCreateView keeps the root view, and onViewCreated fires
 * the notifier, so onViewChanged looks up each widget, wires the buttons and calls initViews.
 * onDestroyView clears the root and every bound field.
 */
package com.valnotra.android.reader.fragments.bookshelf;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookshelfOnDeviceTabFragment_ extends BookshelfOnDeviceTabFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the fragment's view; null before onCreateView and after onDestroyView, which
     * internalFindViewById and the queued bookshelf task rely on.
     */
    private View contentView_;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this one is
        // swapped in around init_ and the previous one restored afterwards, making the
        // registration land on this fragment's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        // Returns null for every id while no view exists; the cast is unchecked, so a wrong type
        // only fails where the caller assigns the result.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes priority; otherwise the tab layout is inflated with
        // attachToRoot false, since the fragment manager adds the returned view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bookshelf_ondevice_tab, container, false);
        }
        return contentView_;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the destroyed hierarchy be freed while the fragment
        // instance may be kept; onViewChanged binds them again for the next view.
        contentView_ = null;
        selectionModeActions = null;
        selectedCount = null;
        removeSelectedFromBookshelvesAction = null;
        bookshelfEmptyText = null;
        bookshelfEmptyAddBooks = null;
        layoutEmpty = null;
        searchNoResultsBadge = null;
        booksRecyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BookshelfOnDeviceTabFragment_.FragmentBuilder_ builder() {
        return new BookshelfOnDeviceTabFragment_.FragmentBuilder_();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Any of these may be null if the layout lacks the id; click listeners below are attached
        // only to views that were found.
        selectionModeActions = (View) hasViews.internalFindViewById(R.id.bookshelf_selection_mode_actions);
        selectedCount = (TextView) hasViews.internalFindViewById(R.id.bookshelf_selection_mode_actions_count);
        removeSelectedFromBookshelvesAction = hasViews.internalFindViewById(R.id.bookshelf_selection_mode_actions_bookshelves_remove);
        bookshelfEmptyText = (TextView) hasViews.internalFindViewById(R.id.bookshelf_empty_text);
        bookshelfEmptyAddBooks = hasViews.internalFindViewById(R.id.bookshelf_empty_add_books);
        layoutEmpty = (LinearLayout) hasViews.internalFindViewById(R.id.bookshelf_empty);
        searchNoResultsBadge = (GothamFontTextView) hasViews.internalFindViewById(R.id.search_books_no_results);
        booksRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.ondevice_books_recycler_view);
        // These two views are needed only for their click handlers, so they stay local.
        View view_bookshelf_selection_mode_actions_clear = hasViews.internalFindViewById(R.id.bookshelf_selection_mode_actions_clear);
        View view_bookshelf_selection_mode_actions_bookshelves_add = hasViews.internalFindViewById(R.id.bookshelf_selection_mode_actions_bookshelves_add);
        if (bookshelfEmptyAddBooks!= null) {
            bookshelfEmptyAddBooks.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    clickAddBooksToBookshelf();
                }
            });
        }
        if (view_bookshelf_selection_mode_actions_clear!= null) {
            view_bookshelf_selection_mode_actions_clear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    clickClearSelection();
                }
            });
        }
        if (view_bookshelf_selection_mode_actions_bookshelves_add!= null) {
            view_bookshelf_selection_mode_actions_bookshelves_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    addSelectedToBookshelves();
                }
            });
        }
        if (removeSelectedFromBookshelvesAction!= null) {
            removeSelectedFromBookshelvesAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    removeSelectedFromBookshelves();
                }
            });
        }
        // Runs last so initViews sees every field bound and every listener set.
        initViews();
    }

    @Override
    public final void onVirtualBookshelfSelected(final VirtualBookshelfEntity bookshelf) {
        // Posts to the main thread a task that posts a second one, so the superclass handler runs
        // on the main thread after two passes through the message queue, even when called from it;
        // if the view was destroyed by then, it is skipped.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {

                    @Override
                    public void run() {
                        if (contentView_ == null) {
                            return;
                        }
                        BookshelfOnDeviceTabFragment_.super.onVirtualBookshelfSelected(bookshelf);
                    }
                }
                , 0L);
            }
        }
        , 0L);
    }

    @Override
    public final void updateSelectionMode(final boolean isEnabled, final int numberOfBooksSelected, final VirtualBookshelfEntity bookshelfToAddBooksTo) {
        // Posted to the main thread with no delay so callers on any thread can use it; there is no
        // contentView_ check, so the superclass method runs even if the view was destroyed
        // meanwhile.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfOnDeviceTabFragment_.super.updateSelectionMode(isEnabled, numberOfBooksSelected, bookshelfToAddBooksTo);
            }
        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BookshelfOnDeviceTabFragment>
    {


        @Override
        public BookshelfOnDeviceTabFragment build() {
            // Creates this subclass so the view binding and thread hand-off apply, and hands it
            // the arguments Bundle collected by the builder.
            BookshelfOnDeviceTabFragment_ fragment_ = new BookshelfOnDeviceTabFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
