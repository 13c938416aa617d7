/*
 * Contract for the bookshelf model that a bookshelf view binds to through onViewBind. It covers
 * requests for book lists, filter facets, book details, reading positions and app-update
 * information, and adding and removing books on virtual bookshelves in plain and cloud variants.
 * It also covers the on-device side: the local book database, storage space and deletion,
 * downloads and uploads, expiration dates and keys, and analytics and crash logging. Because it
 * extends BaseModelInterface, implementers also take on presenter registration, logging, app-quit
 * and sign-out handling.
 */
package com.valnotra.android.reader.model.bookshelf;

import android.content.Context;
import android.os.Bundle;

import com.valnotra.android.reader.model.BaseModelInterface;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntityReadingPosition;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfView;

import java.util.ArrayList;
import java.util.List;

public interface BookshelfModelInterface extends BaseModelInterface {

    void onViewBind(
            BookshelfView bookshelfView
    );

    /**
     * Reads the flag that ignoreGetBookReadingPositionResponse sets, so callers can check whether
     * a reading-position response is still wanted before acting on it.
     */
    boolean getBookReadingPositionResponseNotIgnored();

    void ignoreGetBookReadingPositionResponse();

    void sendGetBookDetailRequest(
            int bookId
    );

    void sendGetBookshelfFilterFacetsRequest(
            int bookshelfId
    );

    /**
     * Full-search overload that carries the query, the selected tag and category facets, the
     * target bookshelf, paging by page and offset, and a clearBooks flag for the existing results.
     */
    void sendGetBooksRequest(
            String searchQuery,
            ArrayList<BookshelfFacetsEntity.FacetTag> tags,
            ArrayList<BookshelfFacetsEntity.FacetCategory> categories,
            VirtualBookshelfEntity bookshelf,
            int page,
            int offset,
            boolean clearBooks
    );

    /**
     * Paging-only overload that takes no query or facet arguments and instead receives the books
     * already shown.
     */
    void sendGetBooksRequest(
            int page,
            int offset,
            List<BookshelfEntity> currentBooks
    );

    /**
     * The four add and remove methods share one shape: the books to move plus the virtual
     * bookshelves they go to or leave; the cloud variants are separate entry points.
     */
    void addBooksToBookshelves(List<BookshelfEntity> list, List<VirtualBookshelfEntity> bookshelves);

    void addCloudBooksToBookshelves(List<BookshelfEntity> list, List<VirtualBookshelfEntity> bookshelves);

    void removeBooksFromBookshelves(List<BookshelfEntity> list, List<VirtualBookshelfEntity> bookshelves);

    void removeCloudBooksFromBookshelves(List<BookshelfEntity> list, List<VirtualBookshelfEntity> bookshelves);

    void sendGetAppUpdateInformationRequest(
            int versionCode
    );

    void onInitView(
            int orientation
    );

    /**
     * Needs a Context along with the book and its reading position, so callers must supply one
     * that is still valid.
     */
    void launchReader(
            Context context,
            BookshelfEntity book,
            BookshelfEntityReadingPosition readingPosition
    );

    boolean isTablet();

    void logEventToFirebaseAnalytics(
            String label,
            Bundle params
    );

    void logExceptionToCrashlytics(
            Exception e
    );

    void requestBookForDownload(
            BookshelfEntity book
    );

    /**
     * The boolean sets or clears the download-request mark on the given book; it does not start a
     * download itself.
     */
    void setBookRequestedForDownload(
            BookshelfEntity bookshelfEntity,
            boolean requested
    );

    /**
     * Looks a stored book up by both id and vbid, so a match needs both values.
     */
    BookshelfEntity getBookFromDB(
            int id,
            int vbid
    );

    void addBookToDB(
            BookshelfEntity book
    );


    void deleteBookFromDB(
            BookshelfEntity book
    );

    ArrayList<BookshelfEntity> getOnDeviceBooks();

    boolean isNetworkAvailable();

    boolean storageFreeSpaceIsEnough(
            BookshelfEntity book
    );

    /**
     * The flag limits the result to books marked as requested for download when true.
     */
    ArrayList<BookshelfEntity> getDBBooksToBeUploaded(
            boolean onlyRequestedForDownload
    );

    /**
     * The timer is identified by an int chosen by the caller.
     */
    void startBookDownloadTimer(
            int timerId
    );

    void sendGetBookReadingPositionRequest(
            BookshelfEntity book
    );

    void startBookKeysOptimization();

    void updateBookExpirationDate(
            BookshelfEntity book
    );

    void createBookKeyAndExpirationDate(
            BookshelfEntity book
    );

    void deleteBookFromStorage(
            BookshelfEntity book
    );

    ArrayList<BookshelfEntity> getOnDeviceLastReadBooks();

    void syncBook(
            BookshelfEntity book
    );

    void startBookUpload();

    /**
     * The method name keeps this spelling, so implementers and callers must use it exactly as
     * written.
     */
    void toggleBookPrivicy(
            BookshelfEntity book
    );

    void stopBookDownload(
            BookshelfEntity book
    );
}
