/*
 * Represents one book author with an id, a name and birth and death dates kept as text. It is
 * built either from JSON by Jackson or by copying a BookshelfResponseEntity.Author. toAuthorsArray
 * applies that copy to a whole array, so shelf data can fill places that expect library authors,
 * such as the authors array of LibraryBookEntity.
 */
package com.valnotra.android.reader.model.response.library;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LibraryBookAuthorEntity implements Serializable
{
    private String id;
    private String name;
    /**
     * Both dates are stored as the strings received; nothing in this class parses them.
     */
    private String bornOn;
    private String diedOn;

    /*
     * Constructor: JSON
     */
    @JsonCreator
    public LibraryBookAuthorEntity(
            @JsonProperty("id") String id,
            @JsonProperty("name") String name,
            @JsonProperty("born_on") String bornOn,
            @JsonProperty("died_on") String diedOn) {
        this.id     = ValnotraUtils.getStringClone(id);
        this.name   = ValnotraUtils.getStringClone(name);
        this.bornOn = ValnotraUtils.getStringClone(bornOn);
        this.diedOn = ValnotraUtils.getStringClone(diedOn);
    }

    /*
     * Constructor: Shelf Author copy.
     */
    public LibraryBookAuthorEntity(BookshelfResponseEntity.Author shelfNode) {
        // String.valueOf gives the shelf id as text, so a shelf id of 7 becomes "7", the same form
        // the JSON constructor stores.
        this.id     = String.valueOf(shelfNode.getId());
        this.name   = ValnotraUtils.getStringClone(shelfNode.getName());
        this.bornOn = ValnotraUtils.getStringClone(shelfNode.getBorn_on());
        this.diedOn = ValnotraUtils.getStringClone(shelfNode.getDied_on());
    }

    /*
     * Converts an array of Authors from Bookshelf response
     * to internal Authors array.
     * Returns null for a null input.
     */
    public static LibraryBookAuthorEntity[] toAuthorsArray (BookshelfResponseEntity.Author[] nodes) {
        // Keeps length and order, so three shelf authors give a three-element array; an empty
        // input gives an empty array, and a null element throws NullPointerException in the copy
        // constructor.
        if (nodes == null)
            return null;
        LibraryBookAuthorEntity[] clone = new LibraryBookAuthorEntity[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            clone[i] = new LibraryBookAuthorEntity(nodes[i]);
        }
        return clone;
    }

    /*
     * GETTER: Id
     */
    public String getId () {
        return this.id;
    }

    /*
     * GETTER: Name
     */
    public String getName() {
        return this.name;
    }

    public String getBornOn() {
        return this.bornOn;
    }

    public String getDiedOn() {
        return this.diedOn;
    }

    /*
     * (Overriden from Object)
     * Converts the node to a String.
     */
    @Override
    public String toString() {
        return new String("Library Author: " +
                "Id: " + this.getId() +
                ", Name: " + this.getName() +
                ", BornOn: " + this.getBornOn() +
                ", DiedOn: " + this.getDiedOn());
    }

}
