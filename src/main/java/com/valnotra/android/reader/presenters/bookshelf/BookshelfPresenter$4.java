/*
 * When the network is available, shows a progress dialog and asks the model to toggle the selected
 * book's privacy; otherwise shows a no-connection message. Only the model call holds the presenter
 * lock.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.R;

public final class BookshelfPresenter$4 implements Runnable {
    private BookshelfPresenter presenter;

    public BookshelfPresenter$4(BookshelfPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        if (presenter.model.isNetworkAvailable()) {
            presenter.showProgressDialog();
            synchronized (presenter.lock) {
                presenter.model.toggleBookPrivicy(presenter.selectedBook);
            }
        } else {
            presenter.showMessage(R.string.no_internet_connection_line1_text, false);
        }
    }
}
