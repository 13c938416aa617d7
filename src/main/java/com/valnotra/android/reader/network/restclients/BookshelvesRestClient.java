/*
 * Declares bookshelf calls: list the user's shelves, create one and get it back, and update or
 * delete one by id. Every call takes device and token.
 */
package com.valnotra.android.reader.network.restclients;

import com.valnotra.android.reader.model.request.bookshelf.BookshelfRequestEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;

import java.util.List;

public interface BookshelvesRestClient {

	List<VirtualBookshelfEntity> fetchBookshelves(String device, String token);

	VirtualBookshelfEntity createBookshelf(String device, String token, BookshelfRequestEntity body);

	void updateBookshelf(int id, String device, String token, BookshelfRequestEntity body);

	void deleteBookshelf(int id, String device, String token);

}
