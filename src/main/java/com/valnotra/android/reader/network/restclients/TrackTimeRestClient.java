package com.valnotra.android.reader.network.restclients;

import com.valnotra.android.reader.model.request.reader.TrackTimeRequestEntity;

/**
 * Reports reading time for a book, by number; the outcome is the status code that its error
 * handler keeps.
 */
public interface TrackTimeRestClient {

	void trackTime(int id, TrackTimeRequestEntity entity);

}
