/*
 * Re-sends download requests under presenter.lock. Each book in the filter's full list that is
 * marked as requested for download but is not yet downloaded is passed to the model again.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

final class BookshelfPresenter$15 implements Runnable {
    private BookshelfPresenter presenter;

    BookshelfPresenter$15(BookshelfPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        synchronized (presenter.lock) {
            if (presenter.onDeviceBookFilter.allBooks != null) {
                for (BookshelfEntity entity : presenter.onDeviceBookFilter.allBooks) {
                    if (entity.isRequestedForDownload() && !entity.isDownloaded()) {
                        presenter.model.requestBookForDownload(entity);
                    }
                }
            }
        }
    }
}
