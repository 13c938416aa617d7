/*
 * Jackson request body for a user search, with device, token, the query text and a result limit.
 */
package com.valnotra.android.reader.model.request.bookshelf;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UsersSearchRequestEntity {

    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonProperty("query")
    private String query;

    /**
     * The limit is not checked here, so zero or negative values are sent unchanged.
     */
    @JsonProperty("limit")
    private int limit;

    @JsonCreator
    public UsersSearchRequestEntity(String device, String token, String query, int limit) {
        this.device = device;
        this.token = token;
        this.query = query;
        this.limit = limit;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public String getQuery() {
        return query;
    }

    public int getLimit() {
        return limit;
    }
}
