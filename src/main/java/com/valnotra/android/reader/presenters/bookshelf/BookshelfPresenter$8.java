/*
 * Runs as a task that copies a stored book's server identifiers into the presenter's matching
 * cloud and on-device entries, then has each updated entry redrawn. Holding presenter.lock for the
 * whole run keeps the list fields from being swapped during the scan, since BookshelfPresenter$9
 * replaces them under the same lock. Each list is searched by local storage UUID. A match in one
 * list does not stop the search in the other, so one book can be updated twice.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

import java.util.Iterator;

public final class BookshelfPresenter$8 implements Runnable {
    private BookshelfPresenter presenter;
    private BookshelfEntity entity;

    public BookshelfPresenter$8(BookshelfPresenter presenter, BookshelfEntity entity) {
        this.presenter = presenter;
        this.entity = entity;
    }

    @Override
    public final void run() {
        // Both searches run inside one lock, so no other task using presenter.lock can see a book
        // updated in one list and not yet in the other.
        synchronized (presenter.lock) {
            // Only the first book with the same local storage UUID is updated; nothing happens if none matches
            updateCloudBook:
            if (presenter.cloudBooks != null) {
                Iterator iterator = presenter.cloudBooks.iterator();
                BookshelfEntity cloudBook;
                // The do-while skips null entries and stops at the first UUID match; running out
                // of elements breaks out of the labelled block, which skips the update below.
                do {
                    if (!iterator.hasNext()) {
                        break updateCloudBook;
                    }

                    cloudBook = (BookshelfEntity) iterator.next();
                } while (cloudBook == null
                        || !cloudBook.getBookLocalStorageUUID().equals(entity.getBookLocalStorageUUID()));

                // The copy ID and book number come from the entity this task was built with; the
                // uploaded flag is set to true whatever its earlier value.
                cloudBook.setBookCopyID(entity.getBookCopyID());
                cloudBook.setBookNumber(entity.getBookNumber());
                cloudBook.setUploaded(true);
                // The tablet flag is read from the model at call time and passed along with the
                // updated entry.
                BookshelfPresenter.updateBookInCloud(presenter, cloudBook, presenter.model.isTablet());
            }

            // The on-device scan is independent of the cloud scan above and runs even when the
            // cloud list is null or had no match.
            updateOnDeviceBook:
            if (presenter.onDeviceBookFilter.allBooks != null) {
                Iterator<BookshelfEntity> iterator = presenter.onDeviceBookFilter.allBooks.iterator();
                BookshelfEntity onDeviceBook;
                do {
                    if (!iterator.hasNext()) {
                        break updateOnDeviceBook;
                    }

                    onDeviceBook = iterator.next();
                } while (onDeviceBook == null
                        || !onDeviceBook.getBookLocalStorageUUID().equals(entity.getBookLocalStorageUUID()));

                onDeviceBook.setBookCopyID(entity.getBookCopyID());
                onDeviceBook.setBookNumber(entity.getBookNumber());
                onDeviceBook.setUploaded(true);
                BookshelfPresenter.updateBookOnDevice(presenter, onDeviceBook, presenter.model.isTablet());
            }
        }
    }
}
