/*
 * Declares two calls by book number: buying a book with a purchase body, or adding it to the
 * library.
 */
package com.valnotra.android.reader.network.restclients;

import com.valnotra.android.reader.model.request.bookshelf.BaseRequestEntity;
import com.valnotra.android.reader.model.request.store.BuyBookRequestEntity;

public interface BuyBookRestClient {

	void buyBook(int number, BuyBookRequestEntity body);

	void addBookToLibrary(int number, BaseRequestEntity body);

}
