/*
 * Removes a book's downloaded copy from the device while keeping its cloud entry. Entities with
 * neither a positive book number nor a positive copy ID are ignored. Under presenter.lock, the
 * first equal on-device book is deleted from storage and from the filter's full list only if it is
 * both uploaded and downloaded. Otherwise a message says it is still being uploaded or downloaded.
 * The matching cloud and last-read entries are then marked as not downloaded and not requested.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

import java.util.Iterator;

public final class BookshelfPresenter$14 implements Runnable {
    private BookshelfPresenter presenter;
    private BookshelfEntity entity;
    private boolean showRemovedMessage;

    public BookshelfPresenter$14(BookshelfPresenter presenter, BookshelfEntity entity, boolean showRemovedMessage) {
        this.presenter = presenter;
        this.entity = entity;
        this.showRemovedMessage = showRemovedMessage;
    }

    @Override
    public final void run() {
        presenter.hideBookDetailsOverlay(presenter.model.isTablet());
        // The run stops only when both IDs are zero or below. A book number of 0 with a copy ID of
        // 5 still goes on.
        if (entity.getBookNumber() <= 0 && entity.getBookCopyID() <= 0) {
            return;
        }
        synchronized (presenter.lock) {
            if (presenter.onDeviceBookFilter.allBooks != null && entity != null) {
                Iterator<BookshelfEntity> iterator = presenter.onDeviceBookFilter.allBooks.iterator();
                while (iterator.hasNext()) {
                    BookshelfEntity book = iterator.next();
                    if (book != null && book.equals(entity)) {
                        // The upload state is checked first: a book that is not uploaded gets the
                        // uploading message, and one that is uploaded but not downloaded gets the
                        // downloading message.
                        if (book.isUploaded()) {
                            if (book.isDownloaded()) {
                                presenter.model.deleteBookFromStorage(entity);
                                presenter.model.setBookRequestedForDownload(book, false);
                                // Right after this removal the loop leaves through the break
                                // below, so the iterator is not used after the list has changed.
                                presenter.onDeviceBookFilter.allBooks.remove(book);
                                presenter.notifyBookDeleted(book, true);
                                if (showRemovedMessage) {
                                    presenter.showMessage(R.string.book_is_removed_text, false);
                                }
                            } else {
                                presenter.showMessage(R.string.book_is_being_downloaded_text, false);
                            }
                        } else {
                            presenter.showMessage(R.string.book_is_being_uploaded_text, false);
                        }
                        break;
                    }
                }
            }
            // Cloud entries are only flagged, not removed, so the book stays in the cloud list.
            // These flags are updated even when the on-device branch showed a message instead of
            // deleting.
            if (presenter.cloudBooks != null && entity != null) {
                Iterator iterator = presenter.cloudBooks.iterator();
                while (iterator.hasNext()) {
                    BookshelfEntity book = (BookshelfEntity) iterator.next();
                    if (book != null && book.equals(entity)) {
                        book.setDownloaded(false);
                        book.setRequestedForDownload(false);
                        break;
                    }
                }
            }
            if (presenter.lastReadCloudBooks != null && entity != null) {
                Iterator iterator = presenter.lastReadCloudBooks.iterator();
                while (iterator.hasNext()) {
                    BookshelfEntity book = (BookshelfEntity) iterator.next();
                    if (book != null && book.equals(entity)) {
                        book.setDownloaded(false);
                        book.setRequestedForDownload(false);
                        break;
                    }
                }
            }
        }
    }
}
