/*
 * Refreshes the cloud book list. Selection mode is left first, and the selection is cleared
 * through BookshelfPresenter$16. With a network, the cloud list is reloaded; without one, the
 * no-internet state is shown.
 */
package com.valnotra.android.reader.presenters.bookshelf;

public final class BookshelfPresenter$1 implements Runnable {
    private BookshelfPresenter presenter;

    public BookshelfPresenter$1(BookshelfPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        if (presenter.selectionMode) {
            presenter.selectionMode = false;
            presenter.execute(new BookshelfPresenter$16(presenter));
        }
        if (presenter.model.isNetworkAvailable()) {
            presenter.showCloudLoading();
            // The page number is reset and the cloud list is emptied before loadCloudBooks(true),
            // so the reload does not build on earlier results.
            BookshelfPresenter.resetPageNumber(presenter);
            BookshelfPresenter.clearCloudBooks(presenter);
            presenter.loadCloudBooks(true);
            return;
        }
        presenter.showNoInternet();
    }
}
