/*
 * Toggles the download request of the selected book under the presenter lock. If the book is
 * already requested, the flag is cleared in the model's stored record, on selectedBook, and on the
 * equal entry in each of the four book lists, and then the download is stopped. Otherwise, and
 * only when the model reports enough free space, the flag is set in the same places and the book
 * is requested for download. Without enough space a message is shown and no flag changes. In every
 * case the selected book's view is redrawn.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

public final class BookshelfPresenter$29 implements Runnable {
    private BookshelfPresenter presenter;

    public BookshelfPresenter$29(BookshelfPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        synchronized (presenter.lock) {
            // selectedBook is dereferenced without a check, so it must be set before this runs.
            if (presenter.selectedBook.isRequestedForDownload()) {
                // Cancel path: the stored flag and selectedBook are cleared first, then the list
                // copies, and the download is stopped last.
                presenter.model.setBookRequestedForDownload(presenter.selectedBook, false);
                presenter.selectedBook.setRequestedForDownload(false);
                if (presenter.cloudBooks != null && presenter.cloudBooks.size() > 0) {
                    for (BookshelfEntity book : presenter.cloudBooks) {
                        // List entries are matched with equals rather than by book number, and
                        // only the first equal entry in each list is changed.
                        if (book.equals(presenter.selectedBook)) {
                            book.setRequestedForDownload(false);
                            break;
                        }
                    }
                }
                if (presenter.lastReadCloudBooks != null && presenter.lastReadCloudBooks.size() > 0) {
                    for (BookshelfEntity book : presenter.lastReadCloudBooks) {
                        if (book.equals(presenter.selectedBook)) {
                            book.setRequestedForDownload(false);
                            break;
                        }
                    }
                }
                if (presenter.onDeviceBookFilter.allBooks != null && presenter.onDeviceBookFilter.allBooks.size() > 0) {
                    for (BookshelfEntity book : presenter.onDeviceBookFilter.allBooks) {
                        if (book.equals(presenter.selectedBook)) {
                            book.setRequestedForDownload(false);
                            break;
                        }
                    }
                }
                if (presenter.onDeviceBooks != null && presenter.onDeviceBooks.size() > 0) {
                    for (BookshelfEntity book : presenter.onDeviceBooks) {
                        if (book.equals(presenter.selectedBook)) {
                            book.setRequestedForDownload(false);
                            break;
                        }
                    }
                }
                presenter.model.stopBookDownload(presenter.selectedBook);
            } else {
                // The space check comes before any state is touched, so a refusal leaves every
                // flag as it was.
                if (presenter.model.storageFreeSpaceIsEnough(presenter.selectedBook)) {
                    presenter.model.setBookRequestedForDownload(presenter.selectedBook, true);
                    presenter.selectedBook.setRequestedForDownload(true);
                    // On this path the download is requested before the list copies are updated,
                    // while the cancel path stops the download only after every copy is cleared.
                    presenter.model.requestBookForDownload(presenter.selectedBook);
                    if (presenter.cloudBooks != null && presenter.cloudBooks.size() > 0) {
                        for (BookshelfEntity book : presenter.cloudBooks) {
                            if (book.equals(presenter.selectedBook)) {
                                book.setRequestedForDownload(true);
                                break;
                            }
                        }
                    }
                    if (presenter.lastReadCloudBooks != null && presenter.lastReadCloudBooks.size() > 0) {
                        for (BookshelfEntity book : presenter.lastReadCloudBooks) {
                            if (book.equals(presenter.selectedBook)) {
                                book.setRequestedForDownload(true);
                                break;
                            }
                        }
                    }
                    if (presenter.onDeviceBookFilter.allBooks != null && presenter.onDeviceBookFilter.allBooks.size() > 0) {
                        for (BookshelfEntity book : presenter.onDeviceBookFilter.allBooks) {
                            if (book.equals(presenter.selectedBook)) {
                                book.setRequestedForDownload(true);
                                break;
                            }
                        }
                    }
                    if (presenter.onDeviceBooks != null && presenter.onDeviceBooks.size() > 0) {
                        for (BookshelfEntity book : presenter.onDeviceBooks) {
                            if (book.equals(presenter.selectedBook)) {
                                book.setRequestedForDownload(true);
                                break;
                            }
                        }
                    }
                } else {
                    presenter.showMessage(R.string.not_enough_disk_space_text, false);
                }
            }
            // Runs on every path, including the no-space case, so the view shows whatever state
            // selectedBook ends in.
            presenter.updateBookView(presenter.selectedBook, presenter.model.isTablet());
        }
    }
}
