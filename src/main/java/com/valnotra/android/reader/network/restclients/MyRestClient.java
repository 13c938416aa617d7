package com.valnotra.android.reader.network.restclients;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;

import org.springframework.util.MultiValueMap;

/**
 * Uploads a book file from the device as a multipart form (device, token and the file as
 * "resource") and returns the book that the server made of it.
 */
public interface MyRestClient {

	void setHeader(String name, String value);

	BookshelfEntity postBook(MultiValueMap<String, Object> data);

}
