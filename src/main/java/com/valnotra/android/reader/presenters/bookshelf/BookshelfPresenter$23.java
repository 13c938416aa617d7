/*
 * Handles one page of a paged server book-list sync under the presenter lock. While pages arrive
 * with entities, each entity is synced into the model and added to pendingBooks, and then the next
 * page is requested. An empty or null page ends the paging. Each uploaded on-device book is then
 * checked against the accumulated list: encrypted matches get their expiration date updated, and
 * books with no match are deleted from storage and the database. A failed load clears pendingBooks
 * and reports the sync failure.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

import java.util.ArrayList;
import java.util.Arrays;

public final class BookshelfPresenter$23 implements Runnable {
    private BookshelfPresenter presenter;
    private boolean loaded;
    private BookshelfEntity[] entities;

    public BookshelfPresenter$23(BookshelfPresenter presenter, boolean loaded, BookshelfEntity[] entities) {
        this.presenter = presenter;
        this.loaded = loaded;
        this.entities = entities;
    }

    @Override
    public final void run() {
        synchronized (presenter.lock) {
            // Set only when at least one book is deleted, so the follow-up task below is queued at
            // most once per run.
            boolean bookRemovedFromDB = false;
            if (loaded) {
                if (entities != null && entities.length > 0) {
                    // Page 1 starts a fresh accumulation; later pages append to the list built so
                    // far.
                    if (1 == presenter.pageIndex) {
                        presenter.pendingBooks = new ArrayList<BookshelfEntity>();
                    }
                    BookshelfEntity[] syncedEntities = entities;
                    int count = syncedEntities.length;

                    for (int index = 0; index < count; ++index) {
                        BookshelfEntity entity = syncedEntities[index];

                        // A failure syncing one entity is caught, so the rest of the page is still
                        // synced, and the failed entity is still added to pendingBooks below.
                        try {
                            presenter.model.syncBook(entity);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                    presenter.pendingBooks.addAll(Arrays.asList(entities));

                    // Example: once page 1 is handled, pageIndex becomes 2 and page 2 is
                    // requested; this repeats until a response has no entities.
                    ++presenter.pageIndex;
                    presenter.model.sendGetBooksRequest(presenter.pageIndex, 20, presenter.onDeviceBookFilter.allBooks);
                } else if (presenter.onDeviceBookFilter.allBooks != null) {
                    // Uploaded books that are missing from the server list are removed from the device
                    for (int i = presenter.onDeviceBookFilter.allBooks.size() - 1; i >= 0; --i) {
                        BookshelfEntity book = presenter.onDeviceBookFilter.allBooks.get(i);
                        if (book.isUploaded()) {
                            boolean exist = false;
                            if (presenter.pendingBooks != null) {
                                for (BookshelfEntity serverBook : presenter.pendingBooks) {
                                    // Server and device books are matched by copy ID only.
                                    if (serverBook.getBookCopyID() == book.getBookCopyID()) {
                                        exist = true;
                                        break;
                                    }
                                }
                            }
                            if (exist) {
                                // update expiration date
                                if (book.isEncrypted()) {
                                    presenter.model.updateBookExpirationDate(book);
                                }
                            } else {
                                bookRemovedFromDB = true;
                                presenter.model.deleteBookFromStorage(book);
                                presenter.model.deleteBookFromDB(book);
                                // If the deleted book is the selected one, the bookshelf is
                                // redrawn and then the selection is cleared.
                                if (presenter.selectedBook != null && presenter.selectedBook.getBookCopyID() == book.getBookCopyID()) {
                                    presenter.refreshBookshelfView(presenter.model.isTablet());
                                    presenter.selectedBook = null;
                                }
                            }
                        }
                    }
                    // The follow-up task is queued only while the presenter is active, even if
                    // books were deleted.
                    if (bookRemovedFromDB && presenter.isActive()) {
                        presenter.execute(new BookshelfPresenter$11(presenter));
                    }
                }
            } else {
                // The pages accumulated so far are dropped before the failure is reported.
                presenter.pendingBooks = null;
                presenter.onBooksSyncFailed();
            }
        }
    }
}
