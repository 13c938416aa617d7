/*
 * Applies a download status change for one book number, under the presenter lock, to each
 * in-memory copy of that book. The copies are in the cloud list, the last-read cloud list, the
 * filtered on-device list and the on-device list. In each list only the first entry with a
 * matching book number changes. Status 101 marks the copy downloaded with the given format and
 * encryption flag. Status 103 clears its download-request flag, and in the on-device lists it
 * first cancels the request. Any other status changes nothing. The cloud copy is redrawn, and then
 * the presenter reacts to the on-device copy.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

import java.util.List;

public final class BookshelfPresenter$28 implements Runnable {
    private BookshelfPresenter presenter;
    private int bookNumber;
    private int status;
    private String format;
    private boolean encrypted;

    public BookshelfPresenter$28(BookshelfPresenter presenter, int bookNumber, int status, String format, boolean encrypted) {
        this.presenter = presenter;
        this.bookNumber = bookNumber;
        this.status = status;
        this.format = format;
        this.encrypted = encrypted;
    }

    @Override
    public final void run() {
        synchronized (presenter.lock) {
            BookshelfEntity cloudBook = null;
            if (presenter.cloudBooks != null && presenter.cloudBooks.size() > 0) {
                for (BookshelfEntity book : presenter.cloudBooks) {
                    if (book.getBookNumber() == bookNumber) {
                        cloudBook = book;
                        switch (status) {
                            case 101:
                                cloudBook.setDownloaded(true);
                                cloudBook.setBookFormat(format);
                                cloudBook.setIsEncrypted(encrypted);
                                break;
                            case 103:
                                cloudBook.setRequestedForDownload(false);
                                break;
                        }
                        break;
                    }
                }
            }
            BookshelfEntity lastReadCloudBook = null;
            if (presenter.lastReadCloudBooks != null && presenter.lastReadCloudBooks.size() > 0) {
                for (BookshelfEntity book : presenter.lastReadCloudBooks) {
                    if (book.getBookNumber() == bookNumber) {
                        lastReadCloudBook = book;
                        switch (status) {
                            case 101:
                                lastReadCloudBook.setDownloaded(true);
                                lastReadCloudBook.setBookFormat(format);
                                lastReadCloudBook.setIsEncrypted(encrypted);
                                break;
                            case 103:
                                lastReadCloudBook.setRequestedForDownload(false);
                                break;
                        }
                        break;
                    }
                }
            }
            // The last-read copy wins when the book is in both cloud lists. For example, a book in
            // both cloudBooks and lastReadCloudBooks is redrawn from the lastReadCloudBooks entry.
            BookshelfEntity resultBook = lastReadCloudBook != null ? lastReadCloudBook : cloudBook;
            if (resultBook != null) {
                presenter.updateBookView(resultBook, presenter.model.isTablet());
            }
            List<BookshelfEntity> books = presenter.onDeviceBookFilter.allBooks;
            // resultBook is reused for the on-device search, so the cloud match plays no part in
            // the final step.
            resultBook = null;
            if (books != null && presenter.onDeviceBookFilter.allBooks.size() > 0) {
                for (BookshelfEntity book : presenter.onDeviceBookFilter.allBooks) {
                    if (book.getBookNumber() == bookNumber) {
                        resultBook = book;
                        switch (status) {
                            case 101:
                                resultBook.setDownloaded(true);
                                resultBook.setBookFormat(format);
                                resultBook.setIsEncrypted(encrypted);
                                break;
                            case 103:
                                presenter.cancelDownloadRequest(resultBook);
                                resultBook.setRequestedForDownload(false);
                                break;
                        }
                        break;
                    }
                }
            }
            // When the book is in both on-device lists, this match overrides the filtered-list
            // match for the final step. For status 103, cancelDownloadRequest then runs once per
            // list.
            if (presenter.onDeviceBooks != null && presenter.onDeviceBooks.size() > 0) {
                for (BookshelfEntity book : presenter.onDeviceBooks) {
                    if (book.getBookNumber() == bookNumber) {
                        resultBook = book;
                        switch (status) {
                            case 101:
                                resultBook.setDownloaded(true);
                                resultBook.setBookFormat(format);
                                resultBook.setIsEncrypted(encrypted);
                                break;
                            case 103:
                                presenter.cancelDownloadRequest(resultBook);
                                resultBook.setRequestedForDownload(false);
                                break;
                        }
                        break;
                    }
                }
            }
            // Cloud-only books stop here after their redraw above, and nothing further happens
            // once the presenter is inactive.
            if (resultBook == null || !presenter.isActive()) {
                return;
            }
            switch (status) {
                case 101:
                    presenter.onBookDownloaded(resultBook, presenter.model.isTablet());
                    break;
                case 103:
                    presenter.updateBookList(resultBook, true);
                    // The bookshelf is refreshed only when the cloud tab is not selected. A
                    // NullPointerException from the view is ignored, and the status changes
                    // already made are kept.
                    try {
                        if (presenter.isActive() && !presenter.getView().isCloudTabSelected()) {
                            presenter.refreshBookshelfView(presenter.model.isTablet());
                        }
                    } catch (NullPointerException ignored) {

                    }
                    break;
            }
        }
    }

}
