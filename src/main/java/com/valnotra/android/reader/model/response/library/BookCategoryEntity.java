/*
 * Holds one library category as a tree node with an id, a name, a term, two subject strings, a
 * book count and child categories. Jackson builds it from JSON through the annotated constructor
 * and nests children recursively. The shelf-copy constructor and toCategoriesArray instead turn
 * BookshelfResponseEntity.Category nodes into childless nodes with a zero count. Equality goes by
 * id alone.
 */
package com.valnotra.android.reader.model.response.library;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookCategoryEntity implements Serializable
{
    private String id;
    private String name;
    private String term;
    private String dcSubjects;
    private String lccSubjects;
    /**
     * Stays 0 for shelf copies and for the name/children constructor; with Jackson's default
     * settings a missing books_count is also read as 0.
     */
    private int    booksCount;
    /**
     * Each child is parsed by the same JSON constructor, so the tree can be any depth; null means
     * no children were given.
     */
    private BookCategoryEntity[] children;

    /*
     * Constructor: JSON
     */
    @JsonCreator
    public BookCategoryEntity (
            @JsonProperty("id") String id,
            @JsonProperty("name") String name,
            @JsonProperty("term") String term,
            @JsonProperty("dc_subjects") String dcSubjects,
            @JsonProperty("lcc_subjects") String lccSubjects,
            @JsonProperty("books_count") int booksCount,
            @JsonProperty("children") BookCategoryEntity[] children) {
        // Each string goes through ValnotraUtils.getStringClone, while the children array is kept
        // as the reference Jackson built.
        this.id           = ValnotraUtils.getStringClone(id);
        this.name         = ValnotraUtils.getStringClone(name);
        this.term         = ValnotraUtils.getStringClone(term);
        this.dcSubjects   = ValnotraUtils.getStringClone(dcSubjects);
        this.lccSubjects  = ValnotraUtils.getStringClone(lccSubjects);
        this.booksCount   = booksCount;
        this.children     = children;
    }

    /*
     * Constructor: Name/Children
     */
    public BookCategoryEntity (String name, BookCategoryEntity[] children) {
        // Only name and children are set: id, term and both subject fields stay null, booksCount
        // stays 0, and the values are kept as passed, without getStringClone.
        this.name     = name;
        this.children = children;
    }

    /*
     * Constructor: Shelf Category copy.
     */
    public BookCategoryEntity (BookshelfResponseEntity.Category shelfNode) {
        // String.valueOf turns the shelf id into text, so a shelf id of 42 is stored as "42" and
        // can then be matched by equals.
        this.id          = String.valueOf(shelfNode.getId());
        this.name        = ValnotraUtils.getStringClone(shelfNode.getName());
        this.term        = ValnotraUtils.getStringClone(shelfNode.getTerm());
        this.dcSubjects  = ValnotraUtils.getStringClone(shelfNode.getDc_subjects());
        this.lccSubjects = ValnotraUtils.getStringClone(shelfNode.getLcc_subjects());
        this.booksCount  = 0;
        this.children    = null;
    }

    /*
     * Converts an array of Categories from Bookshelf response
     * to internal Categories array.
     * Returns null for a null input.
     */
    public static BookCategoryEntity[] toCategoriesArray (BookshelfResponseEntity.Category[] nodes) {
        // The result keeps length and order, so nodes[2] becomes clone[2]; an empty input gives an
        // empty array, and a null element throws NullPointerException inside the copy constructor.
        if (nodes == null)
            return null;
        BookCategoryEntity[] clone = new BookCategoryEntity[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            clone[i] = new BookCategoryEntity(nodes[i]);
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
    public String getName () {
        return this.name;
    }

    /*
     * GETTER: Term
     */
    public String getTerm () {
        return this.term;
    }

    /*
     * GETTER: DC Subjects
     */
    public String getDcSubjects () {
        return this.dcSubjects;
    }

    /*
     * GETTER: LCC Subjects
     */
    public String getLccSubjects () {
        return this.lccSubjects;
    }

    public int getBooksCount () {
        return this.booksCount;
    }

    /*
     * GETTER: Child Nodes
     */
    public BookCategoryEntity[] getChildren () {
        return this.children;
    }

    /*
     * (Overriden from Object)
     * Converts the node to a String.
     */
    @Override
    public String toString() {
        // Children are reported only as a count, or NULL when absent, so nested nodes are not
        // printed.
        return new String("Library Category: " +
                "Id: " + this.getId() +
                ", Name: " + this.getName() +
                ", Term: " + this.getTerm() +
                ", DcSubjects: " + this.getDcSubjects() +
                ", LccSubjects: " + this.getLccSubjects() +
                ", Books: " + this.booksCount +
                ", Children: " + (this.getChildren() == null ? "NULL" : this.getChildren().length));
    }

    /*
     * (Overriden from Object)
     * Compares this node with another by Id.
     */
    @Override
    public boolean equals (Object other) {
        if (!(other instanceof BookCategoryEntity))
            return false;

        // Only ids are compared, so a shelf copy and a JSON node with the same id text are equal
        // even if their other fields differ.
        String ID = ((BookCategoryEntity) other).id;

        // A null id on either side gives false, even when an entity is compared with itself.
        if (ID == null || this.id == null)
            return false;

        return this.id.equals(ID);
    }

}
