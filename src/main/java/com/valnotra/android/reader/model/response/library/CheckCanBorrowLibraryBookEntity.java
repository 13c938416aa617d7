/*
 * Carries the answer to whether a book can be borrowed: a flag and a message, read by Jackson
 * through the annotated constructor.
 */
package com.valnotra.android.reader.model.response.library;

import com.valnotra.android.reader.utils.ValnotraUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckCanBorrowLibraryBookEntity
{
    private String  message;
    private boolean canBorrow;

    /**
     * Jackson matches these parameters by their JSON names, so putting can_borrow before message
     * does not depend on key order in the response.
     */
    @JsonCreator
    public CheckCanBorrowLibraryBookEntity (
            @JsonProperty("can_borrow") boolean canBorrow,
            @JsonProperty("message") String message) {
        this.message   = ValnotraUtils.getStringClone(message);
        this.canBorrow = canBorrow;
    }

    /**
     * With Jackson's default settings a missing can_borrow key is read as false.
     */
    public boolean canBorrow () {
        return this.canBorrow;
    }

    public String getMessage () {
        return this.message;
    }

    /*
     * (Overriden from Object)
     * Converts the response to a String.
     */
    @Override
    public String toString() {
        return new String("Check Can Borrow repsonse: " +
                ", Can borrow: " + this.canBorrow +
                ", Message: " + this.message);
    }

}
