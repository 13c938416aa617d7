/*
 * Pairs a list name with the LibraryBookEntity objects it contains; Jackson builds each book with
 * that class's JSON constructor, and the getters return the stored name and array.
 */
package com.valnotra.android.reader.model.response.library;

import com.valnotra.android.reader.utils.ValnotraUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)

public class LibraryListEntity implements Serializable
{
    private String name;
    private LibraryBookEntity[] books;

    @JsonCreator
    public LibraryListEntity(@JsonProperty("name") String name, @JsonProperty("books") LibraryBookEntity[] books) {
        this.name  = ValnotraUtils.getStringClone(name);
        // The books array is kept as the reference Jackson built, and getBooks returns that same
        // array.
        this.books = books;
    }

    public String getName() {
        return this.name;
    }

    public LibraryBookEntity[] getBooks () {
        return this.books;
    }

    /*
     * (Overriden from Object)
     * Converts the list to a String.
     */
    @Override
    public String toString() {
        // Books are reported only as a count, or NULL when the array is absent.
        return new String("Library List: " +
                "Name: " + this.getName() +
                ", Books: " + (this.getBooks() == null ? "NULL" : this.getBooks().length));
    }

}
