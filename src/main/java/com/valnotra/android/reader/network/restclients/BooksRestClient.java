/*
 * Declares updates to one library book by number or to many in bulk, each sent with device and
 * token.
 */
package com.valnotra.android.reader.network.restclients;

import com.valnotra.android.reader.model.request.bookshelf.BulkUpdateBooksRequestEntity;
import com.valnotra.android.reader.model.request.bookshelf.UpdateBookRequestEntity;

public interface BooksRestClient {

	void updateBook(int number, String device, String token, UpdateBookRequestEntity body);

	void bulkUpdate(String device, String token, BulkUpdateBooksRequestEntity body);

}
