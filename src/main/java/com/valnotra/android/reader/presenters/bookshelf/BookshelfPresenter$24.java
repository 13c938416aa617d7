/*
 * Processes a batch of cloud books under the presenter lock. Each entity gets a key and expiration
 * date from the model. It is then merged with its local database record, so download state,
 * format, encryption and download-request flags come from the device. New books are added to the
 * database, hidden ones are stored again as visible, and one delayed download check starts if any
 * book is not yet downloaded. Upload is then started and the batch is appended to cloudBooks and
 * shown. A null batch shows the cloud error instead.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.bus.events.StartBooksDownloadEvent;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

import java.util.ArrayList;
import java.util.Arrays;

public final class BookshelfPresenter$24 implements Runnable {
    private BookshelfPresenter presenter;
    private BookshelfEntity[] entities;

    public BookshelfPresenter$24(BookshelfPresenter presenter, BookshelfEntity[] entities) {
        this.presenter = presenter;
        this.entities = entities;
    }

    @Override
    public final void run() {
        synchronized (presenter.lock) {
            // Sync state is reset first, whether or not the batch is null.
            presenter.resetSyncState();
            if (entities != null) {
                // Becomes true when any entity is new on the device or its local record is not
                // downloaded, so the timer is started once per batch rather than once per book.
                boolean shouldStartDownloadTimer = false;
                BookshelfEntity[] receivedEntities = entities;
                int count = receivedEntities.length;

                for (int index = 0; index < count; ++index) {
                    BookshelfEntity entity = receivedEntities[index];
                    presenter.model.createBookKeyAndExpirationDate(entity);

                    try {
                        // The local record is looked up by both copy ID and book number.
                        BookshelfEntity book = presenter.model.getBookFromDB(entity.getBookCopyID(), entity.getBookNumber());
                        if (book != null) {
                            // Keep the local title when the server only has the placeholder title
                            if (entity.getBookTitle().equals("bf" + book.getBookLocalStorageUUID())) {
                                entity.setBookTitle(book.getBookTitle());
                            }
                            entity.setDownloaded(book.isDownloaded());
                            entity.setBookFormat(book.getBookFormat());
                            entity.setIsEncrypted(book.isEncrypted());
                            entity.setRequestedForDownload(book.isRequestedForDownload());

                            // A hidden local record is overwritten with the merged server entity
                            // marked visible.
                            if (!book.isVisible()) {
                                entity.setIsVisible(true);
                                presenter.model.addBookToDB(entity);
                            }

                            if (!book.isDownloaded()) {
                                shouldStartDownloadTimer = true;
                            }
                        } else {
                            presenter.model.addBookToDB(entity);
                            shouldStartDownloadTimer = true;
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                if (shouldStartDownloadTimer) {
                    presenter.model.startBookDownloadTimer(StartBooksDownloadEvent.CHECK_DELAYED);
                }
                presenter.model.startBookUpload();

                // Page 1 replaces the cloud list and other pages append to it. If the list was
                // never created, nothing is shown.
                if (presenter.pageNumber == 1) {
                    presenter.cloudBooks = new ArrayList<BookshelfEntity>();
                }
                if (presenter.cloudBooks != null) {
                    presenter.cloudBooks.addAll(Arrays.asList(entities));
                    presenter.showCloudBooks(true, false);
                }
            } else {
                presenter.showCloudError();
            }
        }
    }
}
