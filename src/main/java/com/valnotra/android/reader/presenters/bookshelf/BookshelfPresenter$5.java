/*
 * Opens the edit dialog for the selected book while the presenter is active, passing whether the
 * device is a tablet and whether the cloud tab is selected. A NullPointerException raised here is
 * swallowed.
 */
package com.valnotra.android.reader.presenters.bookshelf;

public final class BookshelfPresenter$5 implements Runnable {
    private BookshelfPresenter presenter;

    public BookshelfPresenter$5(BookshelfPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        if (presenter.isActive()) {
            try {
                synchronized (presenter.lock) {
                    presenter.getView().displayEditBookDialog(presenter.selectedBook, presenter.model.isTablet(), presenter.getView().isCloudTabSelected());
                }
            } catch (NullPointerException ignored) { }
        }
    }
}
