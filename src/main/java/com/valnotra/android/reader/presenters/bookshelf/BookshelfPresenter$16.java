package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.views.BookItemView;


/**
 * Deselects every selected book, refreshes its views and clears the set. It then reselects a
 * shelf.
 */
public final class BookshelfPresenter$16 implements Runnable {
    private BookshelfPresenter presenter;

    public BookshelfPresenter$16(BookshelfPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        for (BookshelfEntity entity : presenter.selectedBooks) {
            entity.setSelected(false);
            for (BookItemView view : presenter.viewsBySection.get(entity.getBookNumber())) {
                view.updateSelected();
            }
        }
        presenter.selectedBooks.clear();
        // virtualShelf is read before it is cleared. That captured value goes to the view
        // update and picks the shelf to select. When it is null, selectedVirtualShelf is used.
        VirtualBookshelfEntity shelf = presenter.virtualShelf;
        presenter.virtualShelf = null;
        ((BookshelfView) presenter.view).updateSelectionModeActions(presenter.selectionMode, presenter.selectedBooks.size(), shelf);
        if (shelf != null) {
            presenter.selectVirtualBookshelf(shelf);
            return;
        }
        presenter.selectVirtualBookshelf(presenter.selectedVirtualShelf);
    }
}
