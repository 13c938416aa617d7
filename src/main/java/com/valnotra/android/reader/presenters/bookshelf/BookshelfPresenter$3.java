/*
 * Handles the result of a book update request. firstLoad runs first in every case. On success, the
 * selected book's public-access flag is set under the lock, the user is told the book was updated,
 * and the bookshelf and book view are redrawn. On failure, the given message is shown.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.R;

public final class BookshelfPresenter$3 implements Runnable {
    private BookshelfPresenter presenter;
    private boolean success;
    private boolean publicAccess;
    private String message;

    public BookshelfPresenter$3(
            BookshelfPresenter presenter,
            boolean success,
            boolean publicAccess,
            String message) {
        this.presenter = presenter;
        this.success = success;
        this.publicAccess = publicAccess;
        this.message = message;
    }

    @Override
    public final void run() {
        // firstLoad is called outside the lock and before the result is checked.
        presenter.firstLoad();
        if (success) {
            synchronized (presenter.lock) {
                presenter.selectedBook.setPublicAccess(publicAccess);
                presenter.showMessage(R.string.book_is_updated_text, true);
                presenter.refreshBookshelfView(presenter.model.isTablet());
                presenter.updateBookView(presenter.selectedBook, presenter.model.isTablet());
                // After a success the selected book is also passed to onBookDownloaded, after the
                // redraws above.
                presenter.onBookDownloaded(presenter.selectedBook, presenter.model.isTablet());
            }
        } else {
            presenter.showErrorMessage(message);
        }
    }
}
