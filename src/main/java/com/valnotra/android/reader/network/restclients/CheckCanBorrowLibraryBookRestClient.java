package com.valnotra.android.reader.network.restclients;

import com.valnotra.android.reader.model.response.library.CheckCanBorrowLibraryBookEntity;

/**
 * Asks whether the user may borrow a library's book, and why not when not.
 */
public interface CheckCanBorrowLibraryBookRestClient {

	CheckCanBorrowLibraryBookEntity borrowLibraryBook(String slug, int bookId, String device, String token);

}
