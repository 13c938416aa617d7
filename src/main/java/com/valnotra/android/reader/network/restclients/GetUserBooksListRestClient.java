package com.valnotra.android.reader.network.restclients;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

/**
 * Lists the user's books, one page at a time, optionally narrowed to ids, a title query,
 * categories and tags ("|"-separated), or one bookshelf.
 */
public interface GetUserBooksListRestClient {

	BookshelfEntity[] getUserBooksListV3(String device, String token, String ids, String query, String categories,
			String tags, Integer bookshelfId, int page, int perPage, String sort);

}
