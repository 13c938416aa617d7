/*
 * Declares borrowing a book by id from a library named by slug.
 */
package com.valnotra.android.reader.network.restclients;

import com.valnotra.android.reader.model.request.bookshelf.BaseRequestEntity;

public interface BorrowLibraryBookRestClient {

	void borrowLibraryBook(String slug, int bookId, BaseRequestEntity body);
}
