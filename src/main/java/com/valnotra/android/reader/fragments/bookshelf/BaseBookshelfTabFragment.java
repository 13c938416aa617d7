/*
 * Shared base for bookshelf tab fragments. Subclasses supply the recycler view, the empty layout
 * and the search badge. This class keeps the two book lists, builds or refreshes the row adapter,
 * and handles selection-mode actions. Data arrives through displayBooks and displayLastReadBooks,
 * each of which copies the incoming list under dataListSyncObject and then refreshes the adapter.
 * Selection commands go to the BookshelfPresenter held by the parent BookshelfFragment_, so these
 * fragments have to be children of that fragment.
 */
package com.valnotra.android.reader.fragments.bookshelf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.adapters.bookshelf.BookshelfRowAdapter;
import com.valnotra.android.reader.db.ValnoTraDBHelper;
import com.valnotra.android.reader.fragments.core.BookshelfFragment_;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$16;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$18;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$19;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter$20;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.GothamFontTextView;

import java.util.ArrayList;
import java.util.List;

import listeners.BookshelfTabListener;

/**
 * Base class for any of the tab fragments. Contains shared views and logic
 * between them.
 */
public abstract class BaseBookshelfTabFragment
        extends BaseBookshelfFragment<HomeActivity_> implements BookshelfTabListener {

    /**
     * Position that onConfigurationChanged scrolls back to; it starts at the top.
     */
    protected int booksRecyclerViewScrollPosition = 0;

    protected BookshelfRowAdapter booksAdapter;
    /**
     * Lock held while the two book lists are replaced, edited, cleared or counted.
     */
    protected final Object dataListSyncObject = new Object();
    protected List<BookshelfEntity> booksList = new ArrayList<>();
    protected List<BookshelfEntity> lastReadBooksList = new ArrayList<>();
    protected EndlessScrollListener booksRecyclerViewOnScrollListener = new EndlessScrollListener();

    /**
     * Forwards every scroll to onRecyclerViewScrolled; scroll state changes are ignored.
     */
    class EndlessScrollListener extends RecyclerView.OnScrollListener {
        private EndlessScrollListener() {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            onRecyclerViewScrolled();
        }

        @Override
        public void onScrollStateChanged(RecyclerView v, int s) {
        }
    }

    View bookshelfEmptyAddBooks;
    TextView bookshelfEmptyText;

    void initViews() {
        booksRecyclerView().setVerticalScrollBarEnabled(false);
        booksRecyclerView().addOnScrollListener(booksRecyclerViewOnScrollListener);
    }

    @Override
    public void onDestroyView() {
        // Detaches the listener added in initViews while the recycler view is still reachable.
        booksRecyclerView().removeOnScrollListener(booksRecyclerViewOnScrollListener);
        super.onDestroyView();
    }

    protected abstract String getLogTag();

    /**
     * Getter of the recycler view that holds book cards.
     *
     * @return Recycler view, with book cards.
     */
    protected abstract RecyclerView booksRecyclerView();

    /**
     * Getter for the layout representing total empty bookshelf.
     *
     * @return Layout shown when the bookshelf is empty.
     */
    protected abstract LinearLayout layoutEmpty();

    /**
     * Getter for the view representing result of empty search.
     *
     * @return View shown when a search has no results.
     */
    protected abstract GothamFontTextView searchNoResultsBadge();

    /**
     * The recycler view was scrolled.
     */
    protected abstract void onRecyclerViewScrolled();

    protected BookshelfPresenter getPresenter() {
        // Casts the parent fragment, so a tab hosted anywhere other than inside BookshelfFragment_
        // fails here with a ClassCastException, or with a NullPointerException when there is no
        // parent.
        BookshelfFragment_ fragment = (BookshelfFragment_) getParentFragment();
        return fragment.getPresenter();
    }

    public void removeInformationViews() {
        booksRecyclerView().setVisibility(View.VISIBLE);
        layoutEmpty().setVisibility(View.GONE);
    }

    public void displayEmptyBookshelfPanel() {
        booksRecyclerView().setVisibility(View.GONE);
        layoutEmpty().setVisibility(View.VISIBLE);
    }

    public void displayBooks(List<BookshelfEntity> booksList) {
        getTag();
        ValnotraUtils.intListSize(booksList);

        synchronized (dataListSyncObject) {
            // Null and empty input both become a fresh empty list. Any other input is copied, so
            // later changes to the caller's list do not reach the stored one.
            if (booksList == null || booksList.size() == 0) {
                this.booksList = new ArrayList<>();
            } else {
                this.booksList = new ArrayList<>(booksList);
            }

            // Refreshes while still holding the lock; the refresh takes the same lock again, which
            // Java monitors allow because they are reentrant.
            refreshAdapterToListView();
        }
    }

    public void displayLastReadBooks(List<BookshelfEntity> lastReadBooksList) {
        getTag();
        ValnotraUtils.intListSize(lastReadBooksList);

        synchronized (dataListSyncObject) {
            if (lastReadBooksList == null || lastReadBooksList.size() == 0) {
                this.lastReadBooksList = new ArrayList<>();
            } else {
                this.lastReadBooksList = new ArrayList<>(lastReadBooksList);
            }

            refreshAdapterToListView();
        }
    }

    protected void refreshAdapterToListView() {
        // Does nothing when there is no live activity, and the lists stay stored until a later
        // refresh.
        HomeActivity_ activity = getHomeActivity();
        if (activity == null) {
            return;
        }
        synchronized (dataListSyncObject) {
            // The first call builds the adapter and wires the layout manager and adapter into the
            // recycler view; later calls only pass the current lists to the existing adapter.
            if (booksAdapter == null) {
                booksAdapter = new BookshelfRowAdapter(activity, booksList, lastReadBooksList, this);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
                booksRecyclerView().setLayoutManager(layoutManager);
                booksRecyclerView().setHasFixedSize(true);
                booksRecyclerView().setAdapter(booksAdapter);
            } else {
                booksAdapter.setBooksLists(booksList, lastReadBooksList);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getTag();

        // Rebuilds against the current lists and restores the saved scroll position after rotation
        // or another configuration change.
        if (booksList != null) {
            refreshAdapterToListView();
            booksRecyclerView().scrollToPosition(booksRecyclerViewScrollPosition);
        }
    }

    public void updateBook(BookshelfEntity entity, boolean remove) {
        getLogTag();
        if (booksList != null) {
            int booksListSize = booksList.size();
        }

        // Finds the entry equal to the given entity in each list and either drops it or replaces
        // it at the same index, which keeps list order. The adapter is updated only if at least
        // one list held a match. Example: with booksList [A, B, C] and an updated B, remove=false
        // gives [A, B', C] and remove=true gives [A, C].
        synchronized (dataListSyncObject) {
            if (booksList != null) {
                boolean found = false;
                for (int j = 0; j < booksList.size(); j++) {
                    BookshelfEntity bookshelfEntity = booksList.get(j);
                    getLogTag();
                    if (bookshelfEntity.equals(entity)) {
                        getLogTag();
                        booksList.remove(j);
                        if (!remove)
                            booksList.add(j, entity);
                        found = true;
                        // Only the first match in each list is handled.
                        break;
                    }
                }

                for (int k = 0; k < lastReadBooksList.size(); k++) {
                    BookshelfEntity bookshelfEntity = lastReadBooksList.get(k);
                    getLogTag();
                    if (bookshelfEntity.equals(entity)) {
                        getLogTag();
                        lastReadBooksList.remove(k);
                        if (!remove)
                            lastReadBooksList.add(k, entity);
                        found = true;
                        break;
                    }
                }
                if (found)
                    booksAdapter.setBooksLists(booksList, lastReadBooksList);
            }
        }
    }

    public void onSearchTextChanged(boolean queryIsEmpty) {
        searchNoResultsBadge().setVisibility(queryIsEmpty ? View.VISIBLE : View.GONE);
    }

    public boolean onInterceptedTouchEvent(MotionEvent ev) {
        if (getView() == null) {
            return false;
        }

        return getView().onTouchEvent(ev);
    }

    protected boolean isBooksListEmpty() {
        synchronized (dataListSyncObject) {
            // The shelf counts as empty only when both lists are null or their combined size is
            // zero.
            if (booksList == null && lastReadBooksList == null) {
                return true;
            }
            int totalListCount = ValnotraUtils.intListSize(booksList) + ValnotraUtils.intListSize(lastReadBooksList);

            return totalListCount == 0;
        }
    }

    public void clearBooksList() {
        synchronized (dataListSyncObject) {
            // Clears the existing lists in place rather than replacing them, then refreshes the
            // adapter.
            booksList.clear();
            lastReadBooksList.clear();
            refreshAdapterToListView();
        }
    }

    public void onVirtualBookshelfSelected(VirtualBookshelfEntity shelf) {
        // The add-books view on the empty panel is shown only while a virtual bookshelf is
        // selected.
        if (shelf != null) {
            bookshelfEmptyAddBooks.setVisibility(View.VISIBLE);
        } else {
            bookshelfEmptyAddBooks.setVisibility(View.GONE);
        }
    }

    void clickAddBooksToBookshelf() {
        BookshelfPresenter presenter = getPresenter();
        // Copies the selected virtual shelf into presenter.virtualShelf before the selection is
        // cleared, then switches to selection mode.
        presenter.virtualShelf = presenter.selectedVirtualShelf;
        presenter.selectVirtualBookshelf((VirtualBookshelfEntity) null);
        presenter.enterSelectionMode();
    }

    View selectionModeActions;
    TextView selectedCount;

    protected VirtualBookshelfEntity bookshelfToAddBooksTo;

    View removeSelectedFromBookshelvesAction;

    public void updateSelectionMode(boolean selectionMode, int selectedAmount, VirtualBookshelfEntity addBooksToVirtualShelf) {
        if (getActivity() == null) {
            return;
        }

        // The plural resource picks its form from selectedAmount and also receives it as the
        // format argument.
        selectedCount.setText(getResources().getQuantityString(R.plurals.bookshelf_selected_count, selectedAmount, selectedAmount));
        if (selectionMode) {
            selectionModeActions.setVisibility(View.VISIBLE);
            // In selection mode the recycler view gets top padding equal to the height of the
            // selection actions; the padding goes back to zero when selection mode ends.
            int bookshelfSelectionModeActionsHeightPx = getResources().getDimensionPixelSize(R.dimen.bookshelf_selection_mode_actions_height);
            booksRecyclerView().setPadding(0, bookshelfSelectionModeActionsHeightPx, 0, 0);
        } else {
            selectionModeActions.setVisibility(View.GONE);
            booksRecyclerView().setPadding(0, 0, 0, 0);
        }

        // When there is a target shelf, the remove-from-bookshelves action is hidden;
        // addSelectedToBookshelves later adds straight to this stored shelf without asking.
        if (addBooksToVirtualShelf != null) {
            removeSelectedFromBookshelvesAction.setVisibility(View.GONE);
        } else {
            removeSelectedFromBookshelvesAction.setVisibility(View.VISIBLE);
        }

        this.bookshelfToAddBooksTo = addBooksToVirtualShelf;
    }

    void clickClearSelection() {
        BookshelfPresenter presenter = getPresenter();
        // Only acts while selection mode is on; the flag is cleared before the presenter runs its
        // task.
        if (presenter.selectionMode) {
            presenter.selectionMode = false;
            presenter.execute(new BookshelfPresenter$16(presenter));
        }
    }

    interface OnBookshelvesSelectedListener {
        void onBookshelvesSelected(List<VirtualBookshelfEntity> bookshelves);
    }

    /**
     * Builds a multi-choice dialog of all bookshelves from the database, all unchecked at first.
     * Checked shelves are collected in tap order and passed to the listener only on Apply; Cancel
     * just closes the dialog. Example: checking shelf 2 and then shelf 0 gives [shelf 2, shelf 0],
     * and unchecking shelf 2 leaves [shelf 0].
     */
    private void selectBookshelves(int title, final OnBookshelvesSelectedListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);

        final List<VirtualBookshelfEntity> bookshelves = ValnoTraDBHelper.getInstance().fetchBookshelves();
        String[] options = new String[bookshelves.size()];
        for (int i = 0; i < options.length; i++) {
            options[i] = bookshelves.get(i).getName();
        }

        final boolean[] initialSelection = new boolean[options.length];
        final List<VirtualBookshelfEntity> selectedBookshelves = new ArrayList<>();
        builder.setMultiChoiceItems(options, initialSelection, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    selectedBookshelves.add(bookshelves.get(which));
                } else {
                    // remove(Object) matches with equals, and the entity taken from the same
                    // bookshelves list is the one that was added.
                    selectedBookshelves.remove(bookshelves.get(which));
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.onBookshelvesSelected(selectedBookshelves);
                dialog.cancel();
            }
        });

        builder.show();
    }

    void addSelectedToBookshelves() {
        // With a known target shelf, books are added to it directly and the BookshelfPresenter$19
        // task is queued after the add task. Otherwise the user picks shelves in a dialog and only
        // the add task runs.
        if (bookshelfToAddBooksTo != null) {
            List<VirtualBookshelfEntity> bookshelves = new ArrayList<>();
            bookshelves.add(bookshelfToAddBooksTo);

            BookshelfPresenter presenter = getPresenter();
            presenter.execute(new BookshelfPresenter$18(presenter, bookshelves));
            presenter = getPresenter();
            presenter.execute(new BookshelfPresenter$19(presenter));

            showToast(R.string.bookshelf_books_added_to_virtual_bookshelf);
        } else {
            selectBookshelves(R.string.add_to_bookshelves, new OnBookshelvesSelectedListener() {
                @Override
                public void onBookshelvesSelected(List<VirtualBookshelfEntity> bookshelves) {
                    BookshelfPresenter presenter = getPresenter();
                    presenter.execute(new BookshelfPresenter$18(presenter, bookshelves));
                    showToast(R.string.bookshelf_books_added_to_virtual_bookshelves);
                }
            });
        }
    }

    void removeSelectedFromBookshelves() {
        // Removal always goes through the dialog, even when a target shelf is stored.
        selectBookshelves(R.string.remove_from_bookshelves, new OnBookshelvesSelectedListener() {
            @Override
            public void onBookshelvesSelected(List<VirtualBookshelfEntity> bookshelves) {
                BookshelfPresenter presenter = getPresenter();
                presenter.execute(new BookshelfPresenter$20(presenter, bookshelves));
                showToast(R.string.bookshelf_books_removed_from_virtual_bookshelves);
            }
        });
    }

    /**
     * Uses getContext and getResources, which need the fragment to be attached when the toast is
     * shown.
     */
    private void showToast(int message) {
        Toast.makeText(getContext(), getResources().getString(message), Toast.LENGTH_SHORT).show();
    }
}
