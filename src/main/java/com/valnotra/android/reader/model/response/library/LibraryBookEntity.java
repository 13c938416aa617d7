/*
 * Holds one book as shown in a library, with its display fields, authors, categories, store data
 * and flags for library membership and purchase. Jackson builds full entries from JSON. A second
 * constructor makes a book from display fields only, and a third makes a stub that leaves
 * everything else at its default. After construction, inLibrary and the borrowing state can still
 * change through setters, and the enhancement type string is turned into an int code each time it
 * is read.
 */
package com.valnotra.android.reader.model.response.library;

import com.valnotra.android.reader.utils.ValnotraUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LibraryBookEntity implements Serializable
{
    private int id;
    private String title;
    private String summary;
    private String cover;
    /**
     * Authors and categories arrive as nested JSON arrays, parsed by the JSON constructors of
     * LibraryBookAuthorEntity and BookCategoryEntity and stored as the same array references.
     */
    private LibraryBookAuthorEntity[] authors;
    private BookCategoryEntity[] categories;
    private String issuedOn;
    private String price;
    private String rating;
    private String publisher;
    private boolean inLibrary;
    private boolean purchased;
    private String webStoreUrl;
    private int previewId;
    /**
     * These initializers run before every constructor body, so JSON and basic books are not stubs,
     * start as borrowable and have no reason set; only the stub constructor changes isStub.
     */
    private boolean isStub = false;
    private String enhancementType = null;
    private boolean canBeBorrowed = true;
    private String reason = null;

    /*
     * Constructor: JSON
     */
    @JsonCreator
    public LibraryBookEntity(
            @JsonProperty("id") int id,
            @JsonProperty("title") String title,
            @JsonProperty("summary") String summary,
            @JsonProperty("cover") String cover,
            @JsonProperty("authors") LibraryBookAuthorEntity[] authors,
            @JsonProperty("categories") BookCategoryEntity[] categories,
            @JsonProperty("issued_on") String issuedOn,
            @JsonProperty("price") String price,
            @JsonProperty("rating") String rating,
            @JsonProperty("in_library") boolean inLibrary,
            @JsonProperty("purchased") boolean purchased,
            @JsonProperty("web_store_url") String webStoreUrl,
            @JsonProperty("preview_id") int previewId,
            @JsonProperty("enhancement_type") String enhancementType) {
        this.id              = id;
        this.title           = ValnotraUtils.getStringClone(title);
        this.summary         = ValnotraUtils.getStringClone(summary);
        this.cover           = ValnotraUtils.getStringClone(cover);
        this.authors         = authors;
        this.categories      = categories;
        this.issuedOn        = ValnotraUtils.getStringClone(issuedOn);
        this.price           = ValnotraUtils.getStringClone(price);
        this.rating          = ValnotraUtils.getStringClone(rating);
        this.inLibrary       = inLibrary;
        this.purchased       = purchased;
        this.webStoreUrl     = ValnotraUtils.getStringClone(webStoreUrl);
        this.previewId       = previewId;
        // The enhancement type is kept as the raw string; getEnhancementType converts it on each
        // call.
        this.enhancementType = enhancementType;
    }

    /*
     * Constructor: Basic info
     */
    public LibraryBookEntity (String title, String summary, String cover, LibraryBookAuthorEntity[] authors, BookCategoryEntity[] categories) {
        // Only display fields are set: id and previewId stay 0, the flags keep their defaults, the
        // other strings stay null, and values are kept as passed, without getStringClone.
        this.title      = title;
        this.summary    = summary;
        this.cover      = cover;
        this.authors    = authors;
        this.categories = categories;
    }

    /*
     * Constructor: Stub
     * Creates a stub book based on input
     */
    public LibraryBookEntity (boolean isStub) {
        // Every other field keeps its default, so a stub has id 0, null title and arrays, and
        // canBeBorrowed true.
        this.isStub = isStub;
    }

    /*
     * isStub()
     */
    public boolean isStub () {
        return this.isStub;
    }

    /*
     * GETTER: Id
     */
    public int getId () {
        return this.id;
    }

    /*
     * GETTER: Title
     */
    public String getTitle () {
        return this.title;
    }

    /*
     * GETTER: Summary
     */
    public String getSummary () {
        return this.summary;
    }

    /*
     * GETTER: Cover
     */
    public String getCover () {
        return this.cover;
    }

    /*
     * GETTER: Authors
     */
    public LibraryBookAuthorEntity[] getAuthors () {
        return this.authors;
    }

    /*
     * GETTER: Categories
     */
    public BookCategoryEntity[] getCategories () {
        return this.categories;
    }

    /*
     * GETTER: Issued on
     */
    public String getIssuedOn () {
        return this.issuedOn;
    }

    /*
     * GETTER: Price
     */
    public String getPrice () {
        return this.price;
    }

    /*
     * GETTER: Rating
     */
    public String getRating () {
        return this.rating;
    }

    /*
     * GETTER: Publisher
     */
    public String getPublisher () {
        return this.publisher;
    }

    /*
     * GETTER/SETTER: In Libraries
     */
    public boolean isInLibrary () {
        return this.inLibrary;
    }
    /**
     * Lets the membership flag change after parsing, so isInLibrary can differ from the in_library
     * value that was received.
     */
    public void setIsInLibrary (boolean inLibrary) {
        this.inLibrary = inLibrary;
    }

    /* GETTER: Purchased */
    public boolean isPurchased () {
        return this.purchased;
    }

    /* GETTER: Web Store URL */
    public String getWebStoreUrl () {
        return this.webStoreUrl;
    }

    /* GETTER: Preview Id */
    public int getPreviewId () {
        return this.previewId;
    }

    /* GETTER: Enh. type */
    public int getEnhancementType () {
        // Calls ValnotraUtils.getBookEnhancementType on the stored string on every call, so the
        // int code follows the current raw value; getRawEnhancementType returns the unconverted
        // string.
        return ValnotraUtils.getBookEnhancementType(enhancementType);
    }

    public String getRawEnhancementType () {
        return this.enhancementType;
    }

    /**
     * Borrowing state is not read from JSON: it starts true and changes only through this setter,
     * and the matching reason is set separately through setReasonWhyCannotBorrow, which passes it
     * through getStringClone.
     */
    public void setCanBeBorrowed (boolean allow) {
        this.canBeBorrowed = allow;
    }

    public boolean canBeBorrowed () {
        return this.canBeBorrowed;
    }

    public void setReasonWhyCannotBorrow (String m) {
        this.reason = ValnotraUtils.getStringClone(m);
    }

    public String getReasonWhyCannotBorrow () {
        return this.reason;
    }

    /*
     * (Overriden from Object)
     * Converts the book to a String.
     */
    @Override
    public String toString() {
        // Authors and categories are reported by length, or NULL when absent, so their contents
        // are not printed.
        return new String("Library Category: " +
                "Id: " + this.id +
                ", Title: " + this.title +
                ", Summary: " + this.summary +
                ", Cover: " + this.cover +
                ", Authors: " + (this.authors == null ? "NULL" : this.authors.length) +
                ", Categories: " + (this.categories == null ? "NULL" : this.categories.length) +
                ", Issued On: " + this.issuedOn +
                ", Price: " + this.price +
                ", Rating: " + this.rating +
                ", Publisher: " + this.publisher +
                ", In Library: " + this.inLibrary +
                ", Purchased: " + this.purchased +
                ", Web Store Url: " + this.webStoreUrl +
                ", Preview Id: " + this.previewId +
                ", Enh. Type: " + this.enhancementType);
    }

}
