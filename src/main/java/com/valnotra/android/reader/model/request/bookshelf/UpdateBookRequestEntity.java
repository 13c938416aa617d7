/*
 * Jackson request body that sends the bookshelf ids as one string under bookshelf_ids.
 */
package com.valnotra.android.reader.model.request.bookshelf;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateBookRequestEntity {

    @JsonProperty("bookshelf_ids")
    private String bookshelfIds;

    @JsonCreator
    public UpdateBookRequestEntity(String bookshelfIds) {
        this.bookshelfIds = bookshelfIds;
    }

    public String getBookshelfIds() {
        return bookshelfIds;
    }
}
