package com.valnotra.android.reader.network.restclients;

import com.valnotra.android.reader.model.request.bookshelf.BaseRequestEntity;

/**
 * Joins a library by its slug; the outcome is the status code that its error handler keeps.
 */
public interface JoinLibraryRestClient {

	void joinLibrary(String slug, BaseRequestEntity body);

}
