/*
 * Toggles one book's selection under presenter.lock. A selected book with the same book number is
 * removed, and the flag on the given entity is cleared. If none exists, the entity is flagged and
 * added. The item views registered for that number are redrawn, and the view's selection actions
 * get the new count.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.views.BookItemView;

import java.util.Iterator;
import java.util.Set;

public final class BookshelfPresenter$17 implements Runnable {
    private BookshelfPresenter presenter;
    private BookshelfEntity entity;

    public BookshelfPresenter$17(BookshelfPresenter presenter, BookshelfEntity entity) {
        this.presenter = presenter;
        this.entity = entity;
    }

    @Override
    public final void run() {
        synchronized (presenter.lock) {
            Iterator iterator = presenter.selectedBooks.iterator();
            boolean wasSelected = false;
            while (iterator.hasNext()) {
                BookshelfResponseEntity selected = (BookshelfEntity) iterator.next();
                // Books are matched by book number, not by equals. With selected numbers [5, 9],
                // toggling 9 leaves [5] and a count of 1.
                if (selected.getBookNumber() == entity.getBookNumber()) {
                    // The break that follows ends the iteration right after removing, so the
                    // iterator is not advanced over the changed list.
                    presenter.selectedBooks.remove(selected);
                    wasSelected = true;
                    break;
                }
            }
            if (wasSelected) {
                // The flag is changed on the passed entity, which may be a different object from
                // the one removed from the list.
                entity.setSelected(false);
            } else {
                entity.setSelected(true);
                presenter.selectedBooks.add(entity);
            }
            Set<BookItemView> set = presenter.viewsBySection.get(entity.getBookNumber());
            // A book number with no registered views gives null, and redrawing is skipped.
            if (set != null) {
                for (BookItemView view : set) {
                    view.updateSelected();
                }
            }
            ((BookshelfView) presenter.view)
                    .updateSelectionModeActions(presenter.selectionMode, presenter.selectedBooks.size(), presenter.virtualShelf);
        }
    }
}
