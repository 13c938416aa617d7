/*
 * Opens the selected book in the reader. The details overlay is hidden, a sample-read event is
 * logged when the book has a full-version ID, and the saved reading position is passed only if
 * highlightedIndex equals this book's number; otherwise null is passed.
 */
package com.valnotra.android.reader.presenters.bookshelf;

public final class BookshelfPresenter$13 implements Runnable {
    private BookshelfPresenter presenter;

    public BookshelfPresenter$13(BookshelfPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        presenter.hideBookDetailsOverlay(presenter.model.isTablet());
        synchronized (presenter.lock) {
            if (presenter.selectedBook.getFullVersionBookID() > 0) {
                presenter.model.logEventToFirebaseAnalytics("reader_read_sample", null);
            }
            try {
                if (presenter.highlightedIndex == presenter.selectedBook.getBookNumber()) {
                    presenter.model.launchReader(((BookshelfView) presenter.view).getActivityContext(),
                            presenter.selectedBook, presenter.readingPosition);
                } else {
                    presenter.model.launchReader(((BookshelfView) presenter.view).getActivityContext(),
                            presenter.selectedBook, null);
                }
                // reloadPending is set only when launchReader returns normally. A
                // NullPointerException skips it.
                presenter.reloadPending = true;
            } catch (NullPointerException e) {}
        }
    }
}
