/*
 * Adds the selected books to the given bookshelves under presenter.lock. The cloud variant is used
 * when the cloud tab is selected, and the on-device variant otherwise.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import java.util.List;

public final class BookshelfPresenter$18 implements Runnable {
    private BookshelfPresenter presenter;
    private List books;

    public BookshelfPresenter$18(BookshelfPresenter presenter, List books) {
        this.presenter = presenter;
        this.books = books;
    }

    @Override
    public final void run() {
        synchronized (presenter.lock) {
            if (((BookshelfView) presenter.view).isCloudTabSelected()) {
                presenter.model.addCloudBooksToBookshelves(presenter.selectedBooks, books);
            } else {
                presenter.model.addBooksToBookshelves(presenter.selectedBooks, books);
            }
        }
    }
}
