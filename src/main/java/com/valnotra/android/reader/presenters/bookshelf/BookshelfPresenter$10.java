/*
 * Applies the result of a book update. On success the wait dialog is dismissed, and books with a
 * positive number have their cloud and on-device presentation refreshed. Then, under
 * presenter.lock, the matching element in each of the four book lists is swapped for the new
 * entity. On failure only the message is shown, and the lists stay as they were.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

import java.util.List;

public final class BookshelfPresenter$10 implements Runnable {
    private BookshelfPresenter presenter;
    private boolean succeeded;
    private BookshelfEntity entity;
    private String message;

    public BookshelfPresenter$10(BookshelfPresenter presenter, boolean succeeded, BookshelfEntity entity, String message) {
        this.presenter = presenter;
        this.succeeded = succeeded;
        this.entity = entity;
        this.message = message;
    }

    @Override
    public final void run() {
        if (succeeded) {
            presenter.dismissWaitDialog();
            // A book number of zero or below ends the run once the dialog is gone, so no view or
            // list is touched.
            if (entity.getBookNumber() <= 0) {
                return;
            }
            presenter.updateBookInCloud(entity, presenter.model.isTablet());
            presenter.updateBookOnDevice(entity, presenter.model.isTablet());
            // The same lock guards these lists in the other presenter tasks (loading, deleting,
            // download requests, selection), so none of them sees a half-replaced list.
            synchronized (presenter.lock) {
                // Replace the stale copy of the book in every list that holds it
                List list = presenter.cloudBooks;
                if (list != null) {
                    // Matching uses BookshelfEntity.equals, and only the first match is swapped
                    // because of the break. Removing and then inserting at the same index keeps
                    // the position: with [A, B, C] and an entity equal to B, remove(1) gives [A,
                    // C] and add(1, entity) gives [A, entity, C].
                    for (int i = 0; i < presenter.cloudBooks.size(); i++) {
                        if (((BookshelfEntity) presenter.cloudBooks.get(i)).equals(entity)) {
                            presenter.cloudBooks.remove(i);
                            presenter.cloudBooks.add(i, entity);
                            break;
                        }
                    }
                }
                if (presenter.lastReadCloudBooks != null) {
                    for (int i = 0; i < presenter.lastReadCloudBooks.size(); i++) {
                        if (((BookshelfEntity) presenter.lastReadCloudBooks.get(i)).equals(entity)) {
                            presenter.lastReadCloudBooks.remove(i);
                            presenter.lastReadCloudBooks.add(i, entity);
                            break;
                        }
                    }
                }
                // The filter's full list is updated as well, so the next filterBooks call works on
                // the new entity.
                if (presenter.onDeviceBookFilter.allBooks != null) {
                    for (int i = 0; i < presenter.onDeviceBookFilter.allBooks.size(); i++) {
                        if (presenter.onDeviceBookFilter.allBooks.get(i).equals(entity)) {
                            presenter.onDeviceBookFilter.allBooks.remove(i);
                            presenter.onDeviceBookFilter.allBooks.add(i, entity);
                            break;
                        }
                    }
                }
                if (presenter.onDeviceBooks != null) {
                    for (int i = 0; i < presenter.onDeviceBooks.size(); i++) {
                        if (((BookshelfEntity) presenter.onDeviceBooks.get(i)).equals(entity)) {
                            presenter.onDeviceBooks.remove(i);
                            presenter.onDeviceBooks.add(i, entity);
                            break;
                        }
                    }
                }
            }
            return;
        }
        presenter.showMessage(message);
    }
}
