/*
 * Holds one owned book as the server returns it: its number, text fields, tags, loan state,
 * expiry, public access flag and download size. Authors and categories stay in the bookshelf types
 * BookshelfResponseEntity.Author and Category. Those are the input types of
 * LibraryBookAuthorEntity.toAuthorsArray and BookCategoryEntity.toCategoriesArray, so these arrays
 * can be turned into library entities. Jackson sets every field once through the annotated
 * constructor, and nothing here changes them later.
 */
package com.valnotra.android.reader.model.response.library;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OwnerShipResponseEntity
{
    /**
     * Number and store id are separate ints; with Jackson's default settings a missing number or
     * store_id key is read as 0.
     */
    private int bookNumber;
    private String bookSummary;
    private String bookTitle;
    private String bookCover;
    /**
     * Tags are a plain string array and are null when the JSON has no tags key.
     */
    private String[] bookTags;
    private BookshelfResponseEntity.Author[] bookAuthors;
    private BookshelfResponseEntity.Category[] bookCategories;
    private int bookStoreID;
    private String bookReadTime;
    /**
     * Loan flag and expiry come from the loaned and expires_at keys; the expiry stays an unparsed
     * string, and the two default to false and null when absent.
     */
    private boolean bookIsLoaned;
    private String bookExpiresAt;
    private boolean bookIsPublic;
    private int bookDownloadSize;

    @JsonCreator
    public OwnerShipResponseEntity(
            @JsonProperty("number") int bookNumber,
            @JsonProperty("summary") String bookSummary,
            @JsonProperty("title") String bookTitle,
            @JsonProperty("cover") String bookCover,
            @JsonProperty("tags") String[] bookTags,
            @JsonProperty("authors") BookshelfResponseEntity.Author[] bookAuthors,
            @JsonProperty("categories") BookshelfResponseEntity.Category[] bookCategories,
            @JsonProperty("store_id") int bookStoreID,
            @JsonProperty("read_time") String bookReadTime,
            @JsonProperty("loaned") boolean bookIsLoaned,
            @JsonProperty("expires_at") String bookExpiresAt,
            @JsonProperty("public_access") boolean bookIsPublic,
            @JsonProperty("download_size") int bookDownloadSize) {
        // Unlike the other entities, strings and arrays are stored directly without
        // ValnotraUtils.getStringClone.
        this.bookNumber = bookNumber;
        this.bookSummary = bookSummary;
        this.bookTitle       = bookTitle;
        this.bookCover   = bookCover;
        this.bookTags       = bookTags;
        this.bookAuthors     = bookAuthors;
        this.bookCategories          = bookCategories;
        this.bookStoreID             = bookStoreID;
        this.bookReadTime          = bookReadTime;
        this.bookIsLoaned              = bookIsLoaned;
        this.bookExpiresAt           = bookExpiresAt;
        this.bookIsPublic         = bookIsPublic;
        this.bookDownloadSize       = bookDownloadSize;
    }



    public int getBookNumber() {
        return this.bookNumber;
    }

    public String getBookSummary() {
        return this.bookSummary;
    }

    public String getBookTitle() {
        return this.bookTitle;
    }

    public String getBookCover() {
        return this.bookCover;
    }

    public String[] getBookTags(){
        return this.bookTags;
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements show up in this
     * entity; LibraryBookAuthorEntity.toAuthorsArray can turn it into library authors.
     */
    public BookshelfResponseEntity.Author[] getBookAuthors() {
        return this.bookAuthors;
    }

    public BookshelfResponseEntity.Category[] getBookCategories() {
        return this.bookCategories;
    }

    public int getBookStoreID(){
        return this.bookStoreID;
    }

    public String getBookReadTime(){
        return this.bookReadTime;
    }

    public boolean getBookIsLoaned(){
        return this.bookIsLoaned;
    }
    public String getBookExpiresAt(){
        return this.bookExpiresAt;
    }

    public boolean getBookIsPublic(){
        return this.bookIsPublic;
    }
    public int getBookDownloadSize(){
        return this.bookDownloadSize;
    }


    /*
     * (Overriden from Object)
     * Converts the ownership to a String.
     */
    @Override
    public String toString() {
        // Only scalar fields are printed; tags, authors and categories are left out of this text.
        return new String("OwnerShip: " +
                ", Book number: " + this.bookNumber +
                ", Summary: " + this.bookSummary +
                ", Title: " + this.bookTitle +
                ", Cover: " + this.bookCover +
                ", Store ID: " + this.bookStoreID +
                ", Read time: " + this.bookReadTime +
                ", Loaned: " + this.bookIsLoaned +
                ", Expires at: " + this.bookExpiresAt +
                ", Public: " + this.bookIsPublic +
                ", Size: " + this.bookDownloadSize);
    }
}
