/*
 * Rebuilds the last-read cloud book list under the presenter lock. Each server entity is merged
 * with its local database record, so download state, format, encryption and download-request flags
 * reflect the device. Listeners are notified whether or not the server returned entities.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

import java.util.ArrayList;
import java.util.Arrays;

public final class BookshelfPresenter$25 implements Runnable {
    private BookshelfPresenter presenter;
    private BookshelfEntity[] entities;

    public BookshelfPresenter$25(BookshelfPresenter presenter, BookshelfEntity[] entities) {
        this.presenter = presenter;
        this.entities = entities;
    }

    @Override
    public final void run() {
        synchronized (presenter.lock) {
            // The list is replaced on every call, so a null response leaves it empty rather than
            // keeping older entries.
            presenter.lastReadCloudBooks = new ArrayList<BookshelfEntity>();
            if (entities != null) {
                BookshelfEntity[] receivedEntities = entities;
                int count = receivedEntities.length;

                for (int index = 0; index < count; ++index) {
                    BookshelfEntity entity = receivedEntities[index];

                    try {
                        BookshelfEntity book = presenter.model.getBookFromDB(entity.getBookCopyID(), entity.getBookNumber());
                        // Entities with no local record are kept as the server sent them. Unlike
                        // the cloud-list handler, nothing is written to the database here.
                        if (book != null) {
                            // Keep the local title when the server only has the placeholder title
                            if (entity.getBookTitle().equals("bf" + book.getBookLocalStorageUUID())) {
                                entity.setBookTitle(book.getBookTitle());
                            }
                            entity.setDownloaded(book.isDownloaded());
                            entity.setBookFormat(book.getBookFormat());
                            entity.setIsEncrypted(book.isEncrypted());
                            entity.setRequestedForDownload(book.isRequestedForDownload());
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                presenter.lastReadCloudBooks.addAll(Arrays.asList(entities));
            }
            presenter.notifyBooksLoaded();
        }
    }

}
