/*
 * Models one book on the bookshelf, adding to BookshelfResponseEntity an organisation slug, a book
 * ID, a full-version store ID, an enhancement type, Kindle, download-request and selection flags,
 * a reading position and chapter weights. Objects come either from server JSON through the
 * @JsonCreator constructor or from a local database row through fromCursor. fromCursor first
 * builds a plain BookshelfResponseEntity, wraps it with the copy constructor and then fills the
 * subclass fields column by column. Reading-position getters fall back to 0 or an empty string
 * while no BookshelfEntityReadingPosition exists, and the setters create one on first use.
 */
package com.valnotra.android.reader.model.response.bookshelf;

import android.database.Cursor;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON keys are skipped instead of making Jackson fail, so the server can send fields this
 * class does not map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookshelfEntity extends BookshelfResponseEntity {

    @SuppressWarnings("unused")
    private static final String TAG = BookshelfEntity.class.getSimpleName();

    /**
     * Set from the JSON key public_access. The copy constructor forces it to false and fromCursor
     * never reads it, so objects rebuilt from the database report false until setPublicAccess is
     * called.
     */
    private boolean publicAccess = false;


    /**
     * Not part of the JSON; only fromCursor, through the column
     * common_book_requested_for_download, and the setter change it.
     */
    private boolean requestedForDownload = false;

    /**
     * Both the JSON constructor and fromCursor overwrite this initial value; only an object made
     * by the copy constructor alone keeps it.
     */
    private String organisationSlug = "";

    private int bookID;
    /**
     * Filled from the JSON key preview_for_id, not store_id, which goes to the parent, and from
     * the cursor column common_book_full_version_store_id. It stays 0 when neither applies.
     */
    private int fullVersionBookStoreID = 0;

    /**
     * Raw server string; getEnhancementType maps it to an int code on every call, and
     * getRawEnhancementType returns it unchanged.
     */
    private String enhancementType = null;

    private boolean canBeSentToKindle;

    // interactive book reading position data
    private BookshelfEntityReadingPosition readingPosition;
    /**
     * The array is stored by reference in the constructor and setter, so later changes to the
     * caller's array show through getChapterWeights.
     */
    private int[] chapterWeights;
    private String lastReadAt;

    /**
     * Unlike lastReadAt, this value is stored as given, without passing through
     * ValnotraUtils.getStringClone.
     */
    private String updatedAt;


    // CONSTRUCTOR

    @JsonCreator
    public BookshelfEntity(@JsonProperty("id") int webid,
                           @JsonProperty("number") int bookstoreID,
                           @JsonProperty("summary") String description,
                           @JsonProperty("title") String title,
                           @JsonProperty("cover") String imageURL,
                           @JsonProperty("authors") Author[] authors,
                           @JsonProperty("tags") String[] tags,
                           @JsonProperty("categories") Category[] categories,
                           @JsonProperty("bookshelves") VirtualBookshelfEntity[] virtualBookshelves,
                           @JsonProperty("organization_slug") String organizationSlug,
                           @JsonProperty("book_id") int bookID,
                           @JsonProperty("store_id") int fullVersionStoreId,
                           @JsonProperty("read_time") String readTime,
                           @JsonProperty("loaned") boolean loaned,
                           @JsonProperty("expires_at") String expiresAt,
                           @JsonProperty("public_access") boolean publicAccess,
                           @JsonProperty("download_size") int download_size,
                           @JsonProperty("format") String format,
                           @JsonProperty("can_be_sent_to_kindle") boolean can_be_sent_to_kindle,
                           @JsonProperty("preview_for_id") int fullVersionBookStoreID,
                           @JsonProperty("enhancement_type") String enhancementType,
                           @JsonProperty("reading_position") BookshelfEntityReadingPosition readingPosition,
                           @JsonProperty("chapter_weights") int[] chapterWeights,
                           @JsonProperty("last_read_at") String lastReadAt,
                           @JsonProperty("updated_at") String updatedAt) {

        // The JSON store_id reaches the parent as fullVersionStoreId. The tenth parent argument is
        // passed as null and the last as false, so those parent values never come from the JSON.
        super(webid, bookstoreID, description, title, imageURL, authors, tags, categories, virtualBookshelves, null,
                fullVersionStoreId, readTime, loaned, expiresAt, false);

        this.publicAccess = publicAccess;
        // File size and format are applied through inherited setters rather than through the super
        // call.
        this.setBookFileSize(download_size);
        this.setBookFormat(format);
        this.canBeSentToKindle = can_be_sent_to_kindle;
        // The slug and lastReadAt pass through ValnotraUtils.getStringClone, while
        // enhancementType, readingPosition, chapterWeights and updatedAt are kept as received.
        this.organisationSlug = ValnotraUtils.getStringClone(organizationSlug);
        this.bookID = bookID;
        this.fullVersionBookStoreID = fullVersionBookStoreID;
        this.enhancementType = enhancementType;
        this.readingPosition = readingPosition;
        this.chapterWeights = chapterWeights;
        this.lastReadAt = ValnotraUtils.getStringClone(lastReadAt);
        this.updatedAt = updatedAt;

    }


    /**
     * Copies the parent fields from an existing BookshelfResponseEntity. Every subclass field
     * keeps its default: IDs 0, no enhancement type, no reading position and no chapter weights.
     * fromCursor then overwrites these from the row.
     */
    public BookshelfEntity(BookshelfResponseEntity aBook) {

        super(aBook.getBookLocalStorageUUID(), aBook.getBookNumber(), aBook.getBookCopyID(),
                aBook.getBookSummary(), aBook.getBookTitle(), aBook.getBookCoverImage(),
                aBook.getStoreID(), aBook.getReadTime(), aBook.getExpiresAt(),
                aBook.isLoaned(), aBook.isCanBorrow(), aBook.getBookFormat(), aBook.isDownloaded(),
                aBook.isUploaded(), aBook.isEncrypted(), aBook.getBookFileSize(),
                aBook.getBookFileName(), aBook.getBookOriginalFileName(),
                aBook.isImported(), aBook.isVisible());

        // These three values were already handed to the parent constructor and are applied once
        // more through the setters.
        this.setDownloaded(aBook.isDownloaded());
        this.setBookFormat(aBook.getBookFormat());
        this.setIsEncrypted(aBook.isEncrypted());

        // fromCursor later restores canBeSentToKindle from its column, but publicAccess stays
        // false for objects built from the database.
        this.publicAccess = false;
        this.canBeSentToKindle = false;

    }


    // PUBLIC ACCESSORS

    public boolean isPublicAccess() {
        return publicAccess;
    }

    public void setPublicAccess(boolean publicAccess) {
        this.publicAccess = publicAccess;
    }

    public boolean isCanBeSentToKindle() {
        return canBeSentToKindle;
    }

    public void setCanBeSentToKindle(boolean canBeSentToKindle) {
        this.canBeSentToKindle = canBeSentToKindle;
    }

    public boolean isRequestedForDownload() {
        return requestedForDownload;
    }

    public void setRequestedForDownload(boolean requestedForDownload) {
        this.requestedForDownload = requestedForDownload;
    }

    /**
     * Held only in memory: no constructor, cursor column or toString reads or writes it.
     */
    private boolean selected = false;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getOrganisationSlug(){
        return organisationSlug;
    }

    public int getBookID() {
        return bookID;
    }

    public int getFullVersionBookID() {
        return fullVersionBookStoreID;
    }

    /**
     * Computed on each call from the raw string, so it follows any change to enhancementType, with
     * no cached copy to refresh.
     */
    public int getEnhancementType() {
        return ValnotraUtils.getBookEnhancementType(enhancementType);
    }

    /**
     * True only when the mapped enhancement code equals 3003. A null raw type is handled by
     * ValnotraUtils' mapping.
     */
    public boolean isInteractive() {
        int enhancementTypeInt = getEnhancementType();

        return (3003 == enhancementTypeInt);
    }

    public String getRawEnhancementType() {
        return this.enhancementType;
    }

    /**
     * Returns an empty string while no reading position exists; otherwise it returns a
     * ValnotraUtils.getStringClone of the position's updatedAt.
     */
    public String getReadingPositionUpdatedAt() {
        if (this.readingPosition == null) {
            return "";
        } else {
            return ValnotraUtils.getStringClone(this.readingPosition.getUpdatedAt());
        }
    }

    /**
     * Creates the reading position on first use. BookshelfEntityReadingPosition.setUpdatedAt also
     * recomputes its formatted date from the new value.
     */
    public void setReadingPositionUpdatedAt(String updatedAt) {
        if (this.readingPosition == null) {
            this.readingPosition = new BookshelfEntityReadingPosition();
        }
        this.readingPosition.setUpdatedAt(updatedAt);
    }

    /**
     * Parses lastReadAt with ValnotraUtils.parseZuluToDate on every call; the result is not
     * stored.
     */
    public String getLastReadAtFormatted() {
        return ValnotraUtils.getStringClone(ValnotraUtils.parseZuluToDate(this.lastReadAt));
    }

    /**
     * Like the other position setters, this creates a BookshelfEntityReadingPosition with zeroed
     * values when none exists, then sets only the page position.
     */
    public void setBookReadingPosition(double position){
        if (this.readingPosition == null) {
            this.readingPosition = new BookshelfEntityReadingPosition();
        }
        this.readingPosition.setPagePositionInBook(position);
    }

    /**
     * Returns 0 when no reading position has been received or set.
     */
    public double getBookReadingPosition(){
        if(this.readingPosition == null){
            return 0;
        }
        else {
            return readingPosition.getPagePositionInBook();
        }
    }

    public double getBookReadingPositionPercentage(){
        if(this.readingPosition == null){
            return 0;
        }
        else {
            return readingPosition.getPercentage();
        }
    }

    public void setBookReadingPositionPercentage(double aPercentage){
        if (this.readingPosition == null) {
            this.readingPosition = new BookshelfEntityReadingPosition();
        }
        readingPosition.setPercentage(aPercentage);
    }

    /**
     * There is no setter for the chapter index, so it comes only from the JSON reading_position. A
     * position created lazily by the setters keeps chapter index 0.
     */
    public int getBookReadingPositionChapterIndex(){
        if(this.readingPosition == null){
            return 0;
        }
        else {
            return readingPosition.getChapterIndex();
        }
    }

    /**
     * Returns the stored array itself, not a copy. It is null when neither the JSON nor the caller
     * supplied weights.
     */
    public int[] getChapterWeights() {
        return chapterWeights;
    }

    public void setChapterWeights(int[] chapterWeights) {
        this.chapterWeights = chapterWeights;
    }

    public String getLastReadAt() {
        return lastReadAt;
    }

    public void setLastReadAt(String lastReadAt) {
        this.lastReadAt = ValnotraUtils.getStringClone(lastReadAt);
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }


    // STATIC METHODS

    public static BookshelfEntity fromCursor(Cursor cursor, int[] chapterWeights) {

        // Builds in two steps. The shared columns go into a BookshelfResponseEntity, which the
        // copy constructor wraps, and then the subclass fields are written straight from further
        // columns of the same row.
        BookshelfResponseEntity retBook;
        BookshelfEntity retObj;

        // Boolean columns are stored as integers, and each reads as true only when it is exactly
        // 1, so a stored 2 reads as false here.
        retBook = new BookshelfResponseEntity(
                cursor.getString(cursor.getColumnIndex("common_book_local_storage_id")),
                cursor.getInt(cursor.getColumnIndex("common_book_number")),
                cursor.getInt(cursor.getColumnIndex("common_book_copy_id")),
                cursor.getString(cursor.getColumnIndex("common_book_description")),
                cursor.getString(cursor.getColumnIndex("common_book_title")),
                cursor.getString(cursor.getColumnIndex("common_book_image_url")),
                cursor.getInt(cursor.getColumnIndex("common_book_store_id")),
                cursor.getString(cursor.getColumnIndex("common_book_read_time")),
                cursor.getString(cursor.getColumnIndex("common_book_expires_at")),
                (cursor.getInt(cursor.getColumnIndex("common_book_loaned")) == 1),
                (cursor.getInt(cursor.getColumnIndex("common_book_can_borrow")) == 1),
                cursor.getString(cursor.getColumnIndex("common_book_format")),
                (cursor.getInt(cursor.getColumnIndex("common_book_status")) == 1),
                (cursor.getInt(cursor.getColumnIndex("common_book_upload_status")) == 1),
                (cursor.getInt(cursor.getColumnIndex("common_book_encrypted")) == 1),
                cursor.getInt(cursor.getColumnIndex("common_book_file_size")),
                cursor.getString(cursor.getColumnIndex("common_book_file_name")),
                cursor.getString(cursor.getColumnIndex("common_book_original_file_name")),
                (cursor.getInt(cursor.getColumnIndex("common_book_is_imported")) == 1),
                (cursor.getInt(cursor.getColumnIndex("common_book_is_visible")) == 1));

        retObj = new BookshelfEntity(retBook);

        retObj.canBeSentToKindle = (cursor.getInt(cursor
                .getColumnIndex("common_book_can_be_sent_to_kindle"))==1);
        // This column uses != 0 rather than == 1, so any non-zero value, for example 2, counts as
        // requested.
        retObj.requestedForDownload = (cursor.getInt(cursor.
                getColumnIndex("common_book_requested_for_download"))!=0);
        // The stored int code is turned into a Constants.EPUB_BOOK_TYPE by fromCode.
        retObj.setEpubBookType(Constants.EPUB_BOOK_TYPE.fromCode(cursor.getInt(cursor.
                getColumnIndex("common_book_epub_type"))));
        retObj.organisationSlug = ValnotraUtils.getStringClone(
                cursor.getString(cursor.getColumnIndex("common_book_org_slug")));

        retObj.bookID = cursor.getInt(cursor.getColumnIndex("common_book_book_id"));
        retObj.fullVersionBookStoreID = cursor.getInt(cursor.
                getColumnIndex("common_book_full_version_store_id"));
        retObj.enhancementType = ValnotraUtils.getStringClone(
                cursor.getString(cursor.getColumnIndex("common_book_enhancement_type")));

        // This first position setter creates the reading position, so every object returned by
        // fromCursor has one, even when the stored read point is 0.
        retObj.setBookReadingPosition(cursor.getDouble(cursor.
                getColumnIndex("common_book_read_point")));
        // The common_book_last_read column feeds the reading position's updatedAt, while
        // common_book_last_read_at_date_time below feeds lastReadAt.
        retObj.setReadingPositionUpdatedAt(cursor.getString(cursor.
                getColumnIndex("common_book_last_read")));
        retObj.setBookReadingPositionPercentage(cursor.getDouble(cursor.
                getColumnIndex("common_book_read_point_percentage")));
        retObj.setLastReadAt(cursor.getString(cursor.
                getColumnIndex("common_book_last_read_at_date_time")));
        // Chapter weights are not read from the row; the caller passes them in, and the array is
        // kept by reference.
        retObj.setChapterWeights(chapterWeights);

        // This column name, unlike the others here, has no common_book_ prefix.
        retObj.setUpdatedAt(cursor.getString(cursor.getColumnIndex(
                "updated_at")));

        return retObj;
    }


    // OVERWRITTEN METHODS FROM MASTER CLASS

    @Override
    public String toString() {
        // publicAccess, selected and updatedAt are left out of this text.
        StringBuilder retVal = new StringBuilder();

        retVal.append(super.toString())
                .append("; Org Slug: ")
                .append(this.getOrganisationSlug())
                .append("; Book ID: ")
                .append(this.bookID)
                .append("; Full Version Book Srore ID: ")
                .append(this.fullVersionBookStoreID)
                .append("; Can Be Sent To Kindle: ")
                .append(this.canBeSentToKindle)
                .append("; Requested For Download: ")
                .append(this.requestedForDownload)
                .append("; Enh. Type: ")
                .append(this.enhancementType)
                .append("; Reading Position: ")
                .append(this.readingPosition)
                .append("; Chapter Weights: ")
                .append(ValnotraUtils.arrayOfIntToString(this.chapterWeights))
                .append("; Last Read At: ")
                .append(this.lastReadAt);

        // Copies the builder's characters into a new String, giving the same content as the
        // builder's own toString.
        return new String(retVal);
    }

}
