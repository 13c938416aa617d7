/*
 * Jackson request body that carries device and token under JSON keys of the same names. Both are
 * set only in the constructor and only read afterwards.
 */
package com.valnotra.android.reader.model.request.bookshelf;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BookshelfListRequestEntity {

    @JsonProperty("device")
    private String device;

    @JsonProperty("token")
    private String token;

    @JsonCreator
    public BookshelfListRequestEntity(String device, String token) {
        this.device = device;
        this.token = token;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }
}
