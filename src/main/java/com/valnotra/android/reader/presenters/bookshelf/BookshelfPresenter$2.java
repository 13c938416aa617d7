/*
 * Deletes a book entirely. The overlay is hidden, and entities with neither a positive book number
 * nor a positive copy ID are ignored. The book is removed from the cloud, last-read, filter and
 * on-device lists, the deletion is announced with false, and the book is deleted from storage and
 * the database.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

public final class BookshelfPresenter$2 implements Runnable {
    private BookshelfPresenter presenter;
    private BookshelfEntity entity;

    public BookshelfPresenter$2(BookshelfPresenter presenter, BookshelfEntity entity) {
        this.presenter = presenter;
        this.entity = entity;
    }

    @Override
    public final void run() {
        presenter.hideBookDetailsOverlay(presenter.model.isTablet());
        if (entity.getBookNumber() <= 0 && entity.getBookCopyID() <= 0) {
            return;
        }
        presenter.removeBookFromCloudBooks(entity);
        presenter.removeBookFromLastReadList(entity);
        presenter.removeBookFromFilter(entity);
        presenter.removeBookFromOnDeviceBooks(entity);
        presenter.notifyBookDeleted(entity, false);
        presenter.model.deleteBookFromStorage(entity);
        presenter.model.deleteBookFromDB(entity);
    }
}
