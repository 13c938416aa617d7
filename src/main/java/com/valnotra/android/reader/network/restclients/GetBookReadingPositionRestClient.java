package com.valnotra.android.reader.network.restclients;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntityReadingPosition;

/**
 * Fetches the reading position that the server keeps for a book, by number.
 */
public interface GetBookReadingPositionRestClient {

	BookshelfEntityReadingPosition getBookReadingPosition(int number, String device, String token);

}
