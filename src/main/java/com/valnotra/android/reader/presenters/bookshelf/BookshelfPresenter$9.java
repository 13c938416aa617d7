/*
 * Runs as a task that reloads both shelves. The cloud side either fetches details for one book or
 * starts a full reload from the first page. The on-device side is then refetched from the model
 * and re-filtered with the user's current filter. The shared presenter fields are replaced under
 * presenter.lock, so BookshelfPresenter$8 never scans a half-replaced list.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

import java.util.ArrayList;

import app.keystore.BookshelfFilter;

public final class BookshelfPresenter$9 implements Runnable {
    private BookshelfPresenter presenter;
    private int bookId;

    public BookshelfPresenter$9(BookshelfPresenter presenter, int bookId) {
        this.presenter = presenter;
        this.bookId = bookId;
    }

    @Override
    public final void run() {
        presenter.showCloudLoading();
        // Any id of zero or below means no single book was given, so the whole cloud list is
        // rebuilt instead.
        if (bookId > 0) {
            presenter.model.sendGetBookDetailRequest(bookId);
        } else {
            // The page number is reset and the old cloud list cleared before loadCloudBooks(true),
            // so the reload starts from the first page with no stale entries mixed in.
            BookshelfPresenter.resetPageNumber(presenter);
            BookshelfPresenter.clearCloudBooks(presenter);
            presenter.loadCloudBooks(true);
        }

        // Both lists are read from the model before taking the lock, so the lock is held only
        // while the shared fields change.
        ArrayList<BookshelfEntity> onDeviceBooks = presenter.model.getOnDeviceBooks();
        ArrayList<BookshelfEntity> onDeviceLastReadBooks = presenter.model.getOnDeviceLastReadBooks();
        synchronized (presenter.lock) {
            final BookshelfFilter filter = presenter.onDeviceBookFilter;
            filter.allBooks = onDeviceBooks;
            // The new list is filtered with the tags, categories and title query already stored on
            // the filter, so a refresh keeps whatever filter the user had applied.
            filter.filterBooks(filter.selectedTags, filter.selectedCategories, filter.titleQuery);
            presenter.onDeviceBooks = onDeviceLastReadBooks;
            presenter.showOnDeviceBooks();
            BookshelfPresenter.refreshOnDeviceBookViews(presenter);
        }
    }
}
