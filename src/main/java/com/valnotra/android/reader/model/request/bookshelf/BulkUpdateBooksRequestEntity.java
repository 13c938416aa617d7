/*
 * Jackson request body that moves books between bookshelves in one call. The book ids, the
 * bookshelves to add to and the bookshelves to remove from are each sent as one string under
 * snake_case keys.
 */
package com.valnotra.android.reader.model.request.bookshelf;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BulkUpdateBooksRequestEntity {

    /**
     * The ids are plain strings rather than lists, so callers must join several ids into one value
     * before building the request.
     */
    @JsonProperty("ids")
    private String ids;

    @JsonProperty("add_bookshelf_ids")
    private String addBookshelfIds;

    @JsonProperty("remove_bookshelf_ids")
    private String removeBookshelfIds;

    public BulkUpdateBooksRequestEntity(String ids, String addBookshelfIds, String removeBookshelfIds) {
        this.ids = ids;
        this.addBookshelfIds = addBookshelfIds;
        this.removeBookshelfIds = removeBookshelfIds;
    }

    public String getIds() {
        return ids;
    }

    public String getAddBookshelfIds() {
        return addBookshelfIds;
    }

    public String getRemoveBookshelfIds() {
        return removeBookshelfIds;
    }
}
