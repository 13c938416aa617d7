/*
 * Reloads the on-device shelf. Selection mode is left, the cloud list is emptied and redrawn, and
 * the model supplies both the full on-device list and the last-read list. Under presenter.lock the
 * filter gets the full list and reapplies its stored tags, categories and title query. On the
 * first load, an empty shelf switches to the cloud tab and nothing more happens. Otherwise, when
 * the view has changed, search is enabled, the first cloud page may be requested, and a book
 * waiting to be opened is looked up by its store ID.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.keystore.BookshelfFilter;

public final class BookshelfPresenter$11 implements Runnable {
    private BookshelfPresenter presenter;

    public BookshelfPresenter$11(BookshelfPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        if (presenter.selectionMode) {
            presenter.selectionMode = false;
            presenter.execute(new BookshelfPresenter$16(presenter));
        }
        List list = presenter.cloudBooks;
        if (list != null) {
            presenter.cloudBooks.clear();
            presenter.showCloudBooks(true, true);
        }
        presenter.showDefaultWaitDialog();
        ArrayList<BookshelfEntity> onDeviceBooks = presenter.model.getOnDeviceBooks();
        ArrayList<BookshelfEntity> onDeviceLastReadBooks = presenter.model.getOnDeviceLastReadBooks();
        onDeviceBooks.size();
        synchronized (presenter.lock) {
            presenter.dismissWaitDialog();
            BookshelfFilter filter = presenter.onDeviceBookFilter;
            // allBooks is set before filterBooks runs, so the filter works on the fresh list while
            // keeping the user's current filter choices.
            filter.allBooks = onDeviceBooks;
            filter.filterBooks(filter.selectedTags, filter.selectedCategories, filter.titleQuery);
            // onDeviceBooks holds the last-read list here, not the full list that went to the
            // filter.
            presenter.onDeviceBooks = onDeviceLastReadBooks;
            // On the first load an empty shelf is not drawn; any later load draws the shelf even
            // when it is empty.
            if (!presenter.firstLoad || onDeviceBooks.size() > 0) {
                presenter.showOnDeviceBooks();
            }
            if (presenter.firstLoad) {
                presenter.firstLoad = false;
                // firstLoad is cleared before this check, so the switch to the cloud tab can
                // happen at most once. Returning here skips enabling search, the cloud request and
                // opening a book.
                if (presenter.onDeviceBookFilter.allBooks != null && presenter.onDeviceBookFilter.allBooks.size() == 0) {
                    presenter.switchToCloudTab();
                    return;
                }
            }
            if (presenter.isViewChanged()) {
                presenter.enableSearchField();
            }
            // Cloud books are requested only if none are pending and the network is up, 20 per
            // page, and the on-device list is passed along.
            if (presenter.isViewChanged() && presenter.pendingBooks == null && presenter.model.isNetworkAvailable()) {
                presenter.model.sendGetBooksRequest(presenter.pageIndex, 20, presenter.onDeviceBookFilter.allBooks);
            }
            if (presenter.isViewChanged() && presenter.listOffset > 0) {
                // listOffset holds a store ID here. It is reset to 0 before the search, so each
                // pending open is tried only once.
                int storeId = presenter.listOffset;
                presenter.listOffset = 0;
                boolean found = false;
                if (presenter.onDeviceBookFilter.allBooks != null) {
                    Iterator<BookshelfEntity> iterator = presenter.onDeviceBookFilter.allBooks.iterator();
                    while (iterator.hasNext()) {
                        BookshelfEntity entity = iterator.next();
                        if (entity.getStoreID() == storeId) {
                            // With listOffset 42, a book whose store ID is 42 is opened only if it
                            // is downloaded. A book that is not downloaded still counts as found,
                            // so no exception is logged.
                            if (entity.isDownloaded()) {
                                presenter.selectBook(entity);
                            }
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    presenter.model.logExceptionToCrashlytics(new Exception("Bookshelf: Cannot found book to be opened with id "
                            .concat(String.valueOf(storeId))));
                }
            }
        }
    }
}
