/*
 * Jackson request body holding a single name value, written under the JSON key name.
 */
package com.valnotra.android.reader.model.request.bookshelf;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BookshelfRequestEntity {

    @JsonProperty("name")
    private String name;

    @JsonCreator
    public BookshelfRequestEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
