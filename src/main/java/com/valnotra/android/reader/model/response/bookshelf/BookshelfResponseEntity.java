/*
 * Holds one bookshelf book, built either from the server's JSON through the Jackson creator or
 * from a stored database row through the second constructor. The two sources fill different
 * fields. JSON supplies catalogue data such as authors, tags, categories, bookshelves, owner and
 * loan state, while the row supplies format, file name and size and the downloaded, uploaded,
 * encrypted, imported and visible flags. Setters fill in the rest afterwards. Identity rests on
 * the server's book number and copy id, with the local storage UUID as a fallback when both are
 * zero or less, and equals and hashCode share that rule.
 */
package com.valnotra.android.reader.model.response.bookshelf;

import android.text.TextUtils;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.model.response.profile.ProfileDataResponseEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A book of the user's bookshelf as the server sends it, plus the local state (file, download,
 * encryption) that the database keeps. Serializable because books travel in Intents and Bundles.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookshelfResponseEntity implements Serializable {

    /**
     * Starts as "", so a book built from JSON has a non-null UUID. equals and hashCode read it
     * only when both server ids are zero or less.
     */
    private String bookLocalStorageUUID = "";
    private int bookNumber;
    private int bookCopyID;
    private String bookSummary;
    private String bookTitle;
    private String bookCoverImage;
    /**
     * Authors, tags, categories and owner come only from JSON. The database constructor leaves
     * them null, so callers must check for null.
     */
    private Author[] bookAuthors;
    private String[] bookTags;
    private Category[] bookCategories;
    /**
     * Starts as an empty array, so a book's bookshelves can be iterated without a null check right
     * after either constructor.
     */
    private VirtualBookshelfEntity[] virtualBookshelves = new VirtualBookshelfEntity[0];
    private ProfileDataResponseEntity bookOwner;
    private int storeID;
    /**
     * Read time and expiry stay as the server's text. Nothing here parses them.
     */
    private String readTime;
    private String expiresAt;
    private boolean loaned;
    private boolean canBorrow;
    /**
     * Set only by the database constructor or setBookFormat and null for a JSON-built book. isPDF
     * and the EPUB checks compare it with the lowercase literals "pdf" and "epub".
     */
    private String bookFormat;
    private boolean downloaded;
    private boolean uploaded;
    private boolean encrypted;
    private int bookFileSize;
    private String bookFileName;
    private String bookOriginalFileName;
    private boolean imported;
    /**
     * True by default, so a JSON-built book is visible. Only the database constructor or
     * setIsVisible can hide it.
     */
    private boolean visible = true;
    /**
     * Neither constructor sets this, so both EPUB layout checks return false until setEpubBookType
     * is called.
     */
    private Constants.EPUB_BOOK_TYPE epubBookType = Constants.EPUB_BOOK_TYPE.NOT_FIGURED_OUT;

    /*
     * Constructor: JSON (also the base of BookshelfEntity's JSON constructor)
     */
    @JsonCreator
    public BookshelfResponseEntity(@JsonProperty("id") int webid,
                                   @JsonProperty("number") int bookstoreID,
                                   @JsonProperty("summary") String description,
                                   @JsonProperty("title") String title,
                                   @JsonProperty("cover") String imageURL,
                                   @JsonProperty("authors") Author[] authors,
                                   @JsonProperty("tags") String[] tags,
                                   @JsonProperty("categories") Category[] categories,
                                   @JsonProperty("bookshelves") VirtualBookshelfEntity[] virtualBookshelves,
                                   @JsonProperty("user") ProfileDataResponseEntity bookOwner,
                                   @JsonProperty("store_id") int storeID,
                                   @JsonProperty("read_time") String readTime,
                                   @JsonProperty("loaned") boolean loaned,
                                   @JsonProperty("expires_at") String expiresAt,
                                   @JsonProperty("can_borrow") boolean canBorrow) {
        // The server's "id" becomes the copy id and "number" becomes the book number. equals,
        // hashCode and hasBookIDFromServer all rely on this mapping.
        this.bookCopyID = webid;
        this.bookNumber = bookstoreID;
        this.bookSummary = ValnotraUtils.getStringClone(description);
        this.bookTitle = ValnotraUtils.getStringClone(title);
        this.bookCoverImage = ValnotraUtils.getStringClone(imageURL);
        this.bookAuthors = authors;
        this.bookTags = tags;
        this.bookCategories = categories;
        // A missing or null "bookshelves" keeps the empty-array default instead of storing null.
        if (virtualBookshelves != null)
            this.virtualBookshelves = virtualBookshelves;
        this.bookOwner = bookOwner;
        this.storeID = storeID;
        this.readTime = ValnotraUtils.getStringClone(readTime);
        this.loaned = loaned;
        this.expiresAt = ValnotraUtils.getStringClone(expiresAt);
        this.canBorrow = canBorrow;
    }

    /*
     * Constructor: a row of the local database (BookshelfEntity.fromCursor and its copy constructor)
     */
    public BookshelfResponseEntity(String localStorageUUID, int bookNumber, int bookCopyID,
                                   String summary, String title, String coverImage,
                                   int storeID, String readTime, String expiresAt,
                                   boolean loaned, boolean canBorrow, String format, boolean downloaded,
                                   boolean uploaded, boolean encrypted, int fileSize,
                                   String fileName, String originalFileName,
                                   boolean imported, boolean visible) {
        // This constructor sets the format, file and flag fields that the JSON constructor leaves
        // alone. It skips authors, tags, categories and owner, and keeps the empty bookshelf array
        // and the NOT_FIGURED_OUT EPUB type.
        this.bookLocalStorageUUID = ValnotraUtils.getStringClone(localStorageUUID);
        this.bookNumber = bookNumber;
        this.bookCopyID = bookCopyID;
        this.bookSummary = ValnotraUtils.getStringClone(summary);
        this.bookTitle = ValnotraUtils.getStringClone(title);
        this.bookCoverImage = ValnotraUtils.getStringClone(coverImage);
        this.storeID = storeID;
        this.readTime = ValnotraUtils.getStringClone(readTime);
        this.expiresAt = ValnotraUtils.getStringClone(expiresAt);
        this.loaned = loaned;
        this.canBorrow = canBorrow;
        this.bookFormat = ValnotraUtils.getStringClone(format);
        this.downloaded = downloaded;
        this.uploaded = uploaded;
        this.encrypted = encrypted;
        this.bookFileSize = fileSize;
        this.bookFileName = ValnotraUtils.getStringClone(fileName);
        this.bookOriginalFileName = ValnotraUtils.getStringClone(originalFileName);
        this.imported = imported;
        this.visible = visible;
    }


    // PUBLIC ACCESSORS

    public String getBookLocalStorageUUID() {
        return bookLocalStorageUUID;
    }

    /**
     * Changing the UUID, the book number or the copy id changes hashCode. A book held in a
     * HashSet, or used as a HashMap key, must be removed before the change and added back after
     * it, or lookups will miss it.
     */
    public void setBookLocalStorageUUID(String bookLocalStorageUUID) {
        this.bookLocalStorageUUID = ValnotraUtils.getStringClone(bookLocalStorageUUID);
    }

    public int getBookNumber() {
        return bookNumber;
    }

    public void setBookNumber(int bookNumber) {
        this.bookNumber = bookNumber;
    }

    public int getBookCopyID() {
        return bookCopyID;
    }

    /**
     * A book added on the device has number 0 until the server has taken its upload.
     */
    public boolean hasBookIDFromServer() {
        // Looks at the book number only. A book with copy id 7 and number 0 returns false here,
        // even though equals compares it by its ids.
        return bookNumber > 0;
    }

    public void setBookCopyID(int bookCopyID) {
        this.bookCopyID = bookCopyID;
    }

    public String getBookSummary() {
        return bookSummary;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = ValnotraUtils.getStringClone(bookTitle);
    }

    public String getBookCoverImage() {
        return bookCoverImage;
    }

    public void setBookCoverImage(String bookCoverImage) {
        this.bookCoverImage = ValnotraUtils.getStringClone(bookCoverImage);
    }

    public Author[] getBookAuthors() {
        return bookAuthors;
    }

    public void setBookAuthors(Author[] bookAuthors) {
        this.bookAuthors = bookAuthors;
    }

    public String[] getBookTags() {
        return bookTags;
    }

    public void setBookTags(String[] bookTags) {
        this.bookTags = bookTags;
    }

    public Category[] getBookCategories() {
        return bookCategories;
    }

    public void setBookCategories(Category[] bookCategories) {
        this.bookCategories = bookCategories;
    }

    /**
     * Not null after either constructor. Only setVirtualBookshelves can replace the array.
     */
    public VirtualBookshelfEntity[] getVirtualBookshelves() {
        return virtualBookshelves;
    }

    public void setVirtualBookshelves(VirtualBookshelfEntity[] virtualBookshelves) {
        this.virtualBookshelves = virtualBookshelves;
    }

    public ProfileDataResponseEntity getBookOwner() {
        return bookOwner;
    }

    public void setBookOwner(ProfileDataResponseEntity bookOwner) {
        this.bookOwner = bookOwner;
    }

    public int getStoreID() {
        return storeID;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = ValnotraUtils.getStringClone(readTime);
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public boolean isLoaned() {
        return loaned;
    }

    public boolean isCanBorrow() {
        return canBorrow;
    }

    public String getBookFormat() {
        return bookFormat;
    }

    public void setBookFormat(String bookFormat) {
        this.bookFormat = ValnotraUtils.getStringClone(bookFormat);
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setIsEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public int getBookFileSize() {
        return bookFileSize;
    }

    public void setBookFileSize(int bookFileSize) {
        this.bookFileSize = bookFileSize;
    }

    public String getBookFileName() {
        return bookFileName;
    }

    public void setBookFileName(String bookFileName) {
        this.bookFileName = ValnotraUtils.getStringClone(bookFileName);
    }

    public String getBookOriginalFileName() {
        return bookOriginalFileName;
    }

    public void setBookOriginalFileName(String bookOriginalFileName) {
        this.bookOriginalFileName = ValnotraUtils.getStringClone(bookOriginalFileName);
    }

    public boolean isImported() {
        return imported;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setIsVisible(boolean visible) {
        this.visible = visible;
    }

    public Constants.EPUB_BOOK_TYPE getEpubBookFormat() {
        return epubBookType;
    }

    public void setEpubBookType(Constants.EPUB_BOOK_TYPE epubBookType) {
        this.epubBookType = epubBookType;
    }

    public boolean isPDF() {
        // Exact, case-sensitive match, so "PDF" or a null format gives false. Calling equals on
        // the literal keeps a null format from throwing.
        return "pdf".equals(bookFormat);
    }

    /**
     * An EPUB's layout is known only once a reader has opened it (updateEpubBookType); until then
     * it is neither reflowable nor fixed.
     */
    public boolean isReflowableLayoutEpub() {
        return "epub".equals(bookFormat) && epubBookType == Constants.EPUB_BOOK_TYPE.EPUB_REFLOWABLE;
    }

    /**
     * Returns false for any format other than "epub", even when epubBookType is EPUB_FIXED.
     */
    public boolean isFixedLayoutEpub() {
        return "epub".equals(bookFormat) && epubBookType == Constants.EPUB_BOOK_TYPE.EPUB_FIXED;
    }

    /**
     * The bookshelf finds a book again in its lists by equals: the same server ids, or, for a book
     * imported and not yet uploaded (no ids), the same local storage UUID.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BookshelfResponseEntity)) {
            return false;
        }
        BookshelfResponseEntity book = (BookshelfResponseEntity) other;
        // When both of this book's ids are zero or less, it equals only another book whose ids are
        // also zero or less and whose UUID matches. TextUtils.equals counts two null UUIDs as a
        // match. For example, number 0, copy 0, UUID "a" equals another 0/0/"a", but not number 0,
        // copy 3, UUID "a".
        if (bookNumber <= 0 && bookCopyID <= 0) {
            return book.bookNumber <= 0 && book.bookCopyID <= 0 && TextUtils.equals(bookLocalStorageUUID, book.bookLocalStorageUUID);
        }
        // Otherwise both ids must match and the UUID is ignored: number 12, copy 34 equals any
        // other 12/34 whatever their local UUIDs.
        return bookNumber == book.bookNumber && bookCopyID == book.bookCopyID;
    }

    @Override
    public int hashCode() {
        // Uses the same split as equals, so equal books hash alike. A local-only book hashes its
        // UUID, and String.valueOf turns a null UUID into "null" instead of throwing. Any other
        // book hashes 31 * number + copy id, so number 12 and copy 34 give 406.
        return bookNumber <= 0 && bookCopyID <= 0 ? String.valueOf(bookLocalStorageUUID).hashCode() : 31 * bookNumber + bookCopyID;
    }

    @Override
    public String toString() {
        // Log summary covering identity, title, format, file and state flags. Authors, tags,
        // categories, bookshelves and owner are left out.
        return "Book: Local ID: " + this.bookLocalStorageUUID
                + "; Number: " + this.bookNumber
                + "; Copy ID: " + this.bookCopyID
                + "; Title: " + this.bookTitle
                + "; Format: " + this.bookFormat
                + "; Downloaded: " + this.downloaded
                + "; Uploaded: " + this.uploaded
                + "; Encrypted: " + this.encrypted
                + "; File: " + this.bookFileName
                + "; Expires At: " + this.expiresAt;
    }


    // NESTED TYPES

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Author implements Serializable {

        private int id;
        private String name;
        private String born_on;
        private String died_on;

        /**
         * Jackson builds each entry of "authors" through this creator. born_on and died_on stay as
         * the server's text without parsing.
         */
        @JsonCreator
        public Author(@JsonProperty("id") int id,
                      @JsonProperty("name") String name,
                      @JsonProperty("born_on") String born_on,
                      @JsonProperty("died_on") String died_on) {
            this.id = id;
            this.name = ValnotraUtils.getStringClone(name);
            this.born_on = ValnotraUtils.getStringClone(born_on);
            this.died_on = ValnotraUtils.getStringClone(died_on);
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getBorn_on() {
            return born_on;
        }

        public String getDied_on() {
            return died_on;
        }
    }

    /**
     * Must stay Serializable, as Author must. A book's serialized form includes these arrays, so
     * an element type that is not serializable would make serializing the whole book throw
     * NotSerializableException.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Category implements Serializable {

        private int id;
        private String name;
        private String term;
        private String dc_subjects;
        private String lcc_subjects;

        @JsonCreator
        public Category(@JsonProperty("id") int id,
                        @JsonProperty("name") String name,
                        @JsonProperty("term") String term,
                        @JsonProperty("dc_subjects") String dc_subjects,
                        @JsonProperty("lcc_subjects") String lcc_subjects) {
            // The dc_subjects and lcc_subjects values are kept as single strings exactly as the
            // server sends them.
            this.id = id;
            this.name = ValnotraUtils.getStringClone(name);
            this.term = ValnotraUtils.getStringClone(term);
            this.dc_subjects = ValnotraUtils.getStringClone(dc_subjects);
            this.lcc_subjects = ValnotraUtils.getStringClone(lcc_subjects);
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTerm() {
            return term;
        }

        public String getDc_subjects() {
            return dc_subjects;
        }

        public String getLcc_subjects() {
            return lcc_subjects;
        }
    }
}
