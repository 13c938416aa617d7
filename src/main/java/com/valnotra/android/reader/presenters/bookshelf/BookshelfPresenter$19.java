/*
 * Clears the selection without leaving selection mode. Under presenter.lock each selected book is
 * unflagged and its item views are redrawn. The list is then emptied, and the view is told the
 * count is now zero, along with the current selection mode and virtual shelf.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.views.BookItemView;


public final class BookshelfPresenter$19 implements Runnable {
    private BookshelfPresenter presenter;

    public BookshelfPresenter$19(BookshelfPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        synchronized (presenter.lock) {
            for (BookshelfEntity entity : presenter.selectedBooks) {
                entity.setSelected(false);
                for (BookItemView view : presenter.viewsBySection.get(entity.getBookNumber())) {
                    view.updateSelected();
                }
            }
            presenter.selectedBooks.clear();
            ((BookshelfView) presenter.view)
                    .updateSelectionModeActions(presenter.selectionMode, presenter.selectedBooks.size(), presenter.virtualShelf);
        }
    }
}
