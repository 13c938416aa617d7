/*
 * Holds app-wide enums and static values for the reader code: book-type classifications, enums
 * that map stored integer codes back to constants, a file-extension set, a permission list,
 * storage paths and link prefixes for redeeming. Most members are constants, but storagePath and
 * cachePath start null and can be reassigned, so they must be set before any code reads them.
 */
package com.valnotra.android.reader;

import android.os.Environment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Constants { //different enums and constants 
  
  public enum BOOK_TYPE {
    PDF_LOCAL,
    PDF_FROM_BOOKSHELF, 
    EPUB_FIXED_LOCAL,
    EPUB_FIXED_FROM_BOOKSHELF,
    EPUB_REFLOWABLE_LOCAL,
    EPUB_REFLOWABLE_FROM_BOOKSHELF, OTHER;
  }
  
  public enum BOOK_TYPE_GENERIC {
    PDF,
    EPUB_FIXED,
    EPUB_REFLOWABLE;
    
    /**
     * Drops whether a book is local or from the bookshelf and keeps only its format. A null input
     * returns null. OTHER falls through to PDF, as both PDF kinds do.
     */
    public static BOOK_TYPE_GENERIC fromBookType(BOOK_TYPE bookType) {
      if (bookType == null) {
        return null;
      }
      if (bookType == BOOK_TYPE.EPUB_FIXED_FROM_BOOKSHELF || bookType == BOOK_TYPE.EPUB_FIXED_LOCAL) {
        return BOOK_TYPE_GENERIC.EPUB_FIXED;
      } else if (bookType == BOOK_TYPE.EPUB_REFLOWABLE_FROM_BOOKSHELF || bookType == BOOK_TYPE.EPUB_REFLOWABLE_LOCAL) {
        return BOOK_TYPE_GENERIC.EPUB_REFLOWABLE;
      }
      return BOOK_TYPE_GENERIC.PDF;
    }
  }
  
  public enum EPUB_BOOK_TYPE {
    NOT_FIGURED_OUT(0),
    EPUB_FIXED(1),
    EPUB_REFLOWABLE(2);
    
    /**
     * Stored integer that fromCode matches against to turn a saved number back into a constant.
     */
    public int code;
    
    private EPUB_BOOK_TYPE(int newCode) {
      code = newCode;
    }
    
    /**
     * Checks each constant in turn. A code with no match, such as 3, returns null rather than
     * throwing, so callers must check for null.
     */
    public static EPUB_BOOK_TYPE fromCode(int code) {
      for (EPUB_BOOK_TYPE value : EPUB_BOOK_TYPE.values()) {
        if (value.code == code) {
          return value;
        }
      }
      return null;
    }
  }
  
  public enum MethodMode {
    COMMENT_INSERT(0),
    COMMENT_UPDATE(1),
    COMMENT_DELETE(2),
    BOOKMARK_INSERT(3),
    /**
     * Codes do not follow declaration order: BOOKMARK_UPDATE is 6 while BOOKMARK_DELETE is 4.
     * Lookups must use code, never ordinal(), because ordinal() returns 4 for BOOKMARK_UPDATE.
     */
    BOOKMARK_UPDATE(6),
    BOOKMARK_DELETE(4),
    READTIME_INSERT(5);
    
    public int code;
    
    private MethodMode(int newCode) {
      code = newCode;
    }
    
    /**
     * Matches by code, so fromCode(6) gives BOOKMARK_UPDATE. An unknown code such as 7 returns
     * null.
     */
    public static MethodMode fromCode(int code) {
      for (MethodMode value : MethodMode.values()) {
        if (value.code == code) {
          return value;
        }
      }
      return null;
    }
  }
  
  /**
   * Copied into a HashSet so membership checks do not scan a list. It holds a single lowercase
   * extension, so any comparison is case-sensitive.
   */
  public static final Set<String> supportedExtensions = new HashSet<String>(Arrays.asList("mobi"));
  
  public static final List<String> facebookPublishPermissions = Arrays.asList("publish_actions");
  
  public static enum BOOK_DETAILS_FRAGMENT_TYPE {
    STORE, 
    LIBRARY;
  }
  
  public static enum UPDATE_CHECK_RESULT {
    NO_UPDATE_NEEDED, 
    RECOMMENDED_UPDATE, 
    REQUIRED_UPDATE;
  }
  
  /**
   * Computed once, when the class loads, from the external storage root. The trailing slash lets a
   * file name be appended directly.
   */
  public static final String downloadDirectory = Environment.getExternalStorageDirectory().getPath() + "/Download/";
  /**
   * Nothing here assigns these two fields, so code that reads them must cope with null until they
   * are set.
   */
  public static String storagePath = null;
  public static String cachePath = null;
  
  /**
   * Lists each path under both http and https, and some with a www host, so a check against this
   * array must try every entry.
   */
  public static final String[] redeemUrlPrefixes = {
    "http://valnotra.com/book-card/", 
    "http://valnotra.com/redeem/",
    "http://www.valnotra.com/redeem/", 
    "https://valnotra.com/book-card/", 
    "https://valnotra.com/redeem/",
    "https://www.valnotra.com/redeem/"};
  
  /**
   * Names of the serial queues of @Background methods: work under one name runs in order.
   */
  public static final class ObservableNames {
    public static final String SUBMIT_CARD_DETAILS = "submit_card_details";
  }
  
}
