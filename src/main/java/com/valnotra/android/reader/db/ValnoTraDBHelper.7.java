package com.valnotra.android.reader.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.book.main.CustomHighlight;
import com.valnotra.android.reader.book.main.CustomHighlights;
import com.valnotra.android.reader.model.response.reader.BookHighlight;
import com.skytree.epub.PagingInformation;
import java.util.Locale;

/**
 * Every method locks on the shared syncObject. This allows insertBulkHighlights and
 * insertPagingInformation to call other locked methods while already holding the lock, because
 * Java monitors are reentrant.
 */
public class ValnoTraDBHelper extends SQLiteOpenHelper {

    /**
     * Static, so all instances of the helper share one lock, not just the calls on one instance.
     */
    private static final Object syncObject;

    // region BOOK HIGHLIGHTS

    /**
     * Returns the highlight code for the pdf highlight with the given information
     */
    public int getPdfHighlightCode(final CustomHighlight highlight) {
        // Stays -1 when no row matches or when any step throws.
        int result = -1;

        synchronized (syncObject) {
            final SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = null;

            try {
                // A PDF highlight is found by book, page and its top and bottom positions, each
                // within 0.001. The tolerance lets float positions match after being stored and
                // read back. Locale.US keeps the decimal point a '.' so the SQL stays valid in
                // comma-decimal locales.
                cursor = database.rawQuery("SELECT Code FROM Highlight WHERE "
                        + String.format(Locale.US, "%s=%d and %s=%d and ABS(%s-%f)<=0.001 and ABS(%s-%f)<=0.001",
                        "BookCode", highlight.bookCode, "PageIndex", highlight.pageIndex,
                        "PosTop", highlight.posTop, "PosBottom", highlight.posBottom), null);

                if (cursor.moveToFirst()) {
                    result = cursor.getInt(cursor.getColumnIndex("Code"));
                }
            } catch (final Exception e) {
                e.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {

                }
            }
        }

        return result;
    }

    /**
     * Returns the highlight code for the epub highlight with the given information
     */
    public int getEpubHighlightCode(final CustomHighlight highlight) {
        int result = -1;

        synchronized (syncObject) {
            final SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = null;

            try {
                // An EPUB highlight is found only by an exact match of all six integer location
                // fields within the book.
                cursor = database.rawQuery("SELECT Code FROM Highlight WHERE "
                                + String.format(Locale.US, "%s=%d and %s=%d and %s=%d and %s=%d and %s=%d and %s=%d",
                        "BookCode", highlight.bookCode, "ChapterIndex", highlight.chapterIndex, "StartIndex", highlight.startIndex, "EndIndex",
                        highlight.endIndex, "StartOffset", highlight.startOffset, "EndOffset", highlight.endOffset),
                        null);

                if (cursor.moveToFirst()) {
                    result = cursor.getInt(cursor.getColumnIndex("Code"));
                }
            } catch (final Exception e) {
                e.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {

                }
            }
        }

        return result;
    }

    /**
     * Marks the database entry for the highlight with the given code as deleted
     */
    public void markHighlightAsDeletedByCode(final int highlightCode) {
        synchronized (syncObject) {
            final SQLiteDatabase database = getReadableDatabase();

            try {
                final ContentValues cv = new ContentValues();
                // This is a soft delete: the row stays and only its flag becomes 1.
                // deleteHighlightByCode removes the row itself.
                cv.put("highlight_deleted", 1);
                database.update("Highlight",
                        cv, String.format(Locale.US, "%s=%d", "Code", highlightCode), null);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Deletes the given highlight from the database
     */
    public void deleteHighlightByCode(final int highlightCode) {
        synchronized (syncObject) {
            final SQLiteDatabase database = getReadableDatabase();

            try {
                database.execSQL(String.format(Locale.US, "DELETE FROM %s where %s=%d", "Highlight", "Code", highlightCode));
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Inserts a new highlight to the database
     */
    public int insertHighlight(final CustomHighlight highlight) {
        synchronized (syncObject) {
            final SQLiteDatabase database = getReadableDatabase();

            try {
                final ContentValues cv = new ContentValues();
                cv.put("BookCode", highlight.bookCode);
                cv.put("ChapterIndex", highlight.chapterIndex);
                cv.put("StartIndex", highlight.startIndex);
                cv.put("StartOffset", highlight.startOffset);
                cv.put("EndIndex", highlight.endIndex);
                cv.put("EndOffset", highlight.endOffset);
                cv.put("Color", highlight.color);
                cv.put("Text", highlight.text);
                cv.put("Note", highlight.note);
                cv.put("IsNote", highlight.isNote ? 1 : 0);
                cv.put("CreatedDate", highlight.datetime);
                cv.put("Style", highlight.style);
                cv.put("PageIndex", highlight.pageIndex);
                cv.put("PosLeft", highlight.posLeft);
                cv.put("PosRight", highlight.posRight);
                cv.put("PosTop", highlight.posTop);
                cv.put("PosBottom", highlight.posBottom);
                cv.put("DstLeft", highlight.dstLeft);
                cv.put("DstRight", highlight.dstRight);
                cv.put("DstTop", highlight.dstTop);
                cv.put("DstBottom", highlight.dstBottom);
                cv.put("FromRadaeePDF", highlight.fromRadaeePDF);
                cv.put("PagePosition", highlight.pagePositionInBook);
                // New rows always start as not deleted.
                cv.put("highlight_deleted", 0);
                cv.put("highlight_quote_url", highlight.quoteUrl);

                // insert returns the new row id, or -1 if it fails. The cast to int wraps ids
                // above the int range.
                long id = database.insert("Highlight", null, cv);

                return (int) id;
            } catch (final Exception e) {
                e.getMessage();
            }
        }

        return -1;
    }

    /**
     * Updates the given highlight to the database
     */
    public int updateHighlight(final CustomHighlight highlight) {
        synchronized (syncObject) {
            final SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = null;

            try {
                final ContentValues cv = new ContentValues();
                cv.put("Text", highlight.text);
                cv.put("Note", highlight.note);
                cv.put("highlight_quote_url", highlight.quoteUrl);

                String where;

                // PDF rows are matched on all four position edges here, while getPdfHighlightCode
                // checks only top and bottom. The location columns act as the key, so only Text,
                // Note and the quote url are updated.
                if (highlight.fromRadaeePDF) {
                    where = String.format(Locale.US, "%s=%d and %s=%d and ABS(%s-%f)<=0.001 and ABS(%s-%f)<=0.001 and ABS(%s-%f)<=0.001 and ABS(%s-%f)<=0.001",
                            "BookCode", highlight.bookCode, "PageIndex", highlight.pageIndex, "PosLeft",
                            highlight.posLeft, "PosTop", highlight.posTop, "PosRight", highlight.posRight,
                            "PosBottom", highlight.posBottom);
                } else {
                    where = String.format(Locale.US, "%s=%d and %s=%d and %s=%d and %s=%d and %s=%d and %s=%d",
                            "BookCode", highlight.bookCode, "ChapterIndex", highlight.chapterIndex, "StartIndex",
                            highlight.startIndex, "EndIndex", highlight.endIndex, "StartOffset", highlight.startOffset,
                            "EndOffset", highlight.endOffset);
                }
                database.update("Highlight", cv, where, null);

                // Reuses the same condition to return the code of the updated row. If several rows
                // match, the first one is returned; if none match, -1.
                cursor = database.rawQuery("SELECT Code FROM Highlight WHERE " + where, null);

                if (cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndex("Code"));
                }
            } catch (final Exception e) {
                e.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {

                }
            }
        }

        return -1;
    }

    /**
     * Inserts given list of highlights to the database
     * And deletes the database entries for the highlights that no longer exists
     */
    public void insertBulkHighlights(final Activity context, final int bookCode, final Constants.BOOK_TYPE_GENERIC bookType, final BookHighlight[] highlights) {
        synchronized (syncObject) {
            // Opens the database once before the work below; the handle itself is not used here.
            getReadableDatabase();

            try {
                final CustomHighlights localHighlights = fetchAllHighlightsForBook(bookCode, (Constants.BOOK_TYPE_GENERIC.PDF == bookType));

                // Walks backwards so that remove(i) does not shift the entries still to be
                // visited.
                for (int i = localHighlights.size() - 1; i >= 0; --i) {
                    final CustomHighlight highlight = localHighlights.get(i);

                    // Local highlights missing from the cached data are deleted from the table and
                    // dropped from the list, so nothing below can match them.
                    if (!isHighlightInCachedData(bookCode, highlight.colID)) {
                        deleteHighlightByCode(highlight.colID);
                        localHighlights.remove(i);
                    }
                }

                // Each incoming highlight updates a matching local one or is inserted as new. Only
                // PDF and EPUB_REFLOWABLE books can match, so other types always take the insert
                // branch.
                for (final BookHighlight h : highlights) {
                    boolean found = false;

                    for (final CustomHighlight ch : localHighlights) {
                        if (Constants.BOOK_TYPE_GENERIC.PDF == bookType && ch.matchesToPDFBookHighlight(h)) {
                            found = true;
                            break;
                        }
                        if (Constants.BOOK_TYPE_GENERIC.EPUB_REFLOWABLE == bookType && ch.matchesToEpubBookHighlight(h)) {
                            found = true;
                            break;
                        }
                    }

                    final CustomHighlight newEntry = h.toCustomHighlight();
                    // This flag picks the position-based or index-based match in updateHighlight.
                    newEntry.fromRadaeePDF = Constants.BOOK_TYPE_GENERIC.PDF == bookType;
                    newEntry.bookCode = bookCode;

                    if (found) {
                        updateHighlight(newEntry);
                    } else {
                        if (Constants.BOOK_TYPE_GENERIC.EPUB_REFLOWABLE == bookType) {
                            // Default colors apply only to newly inserted EPUB highlights. Updated
                            // rows keep their stored Color, because updateHighlight does not write
                            // that column.
                            newEntry.color = 0xffeee68e;
                        } else if (Constants.BOOK_TYPE_GENERIC.EPUB_FIXED == bookType) {
                            newEntry.color = 0xffffff00;
                        }

                        insertHighlight(newEntry);
                    }
                }
            } catch (final Exception e) {
                // An exception ends the rest of the batch, and rows already changed stay changed.
                e.getMessage();
            }
        }
    }
    // endregion BOOK HIGHLIGHTS

    // region PAGING INFORMATION

    /**
     * Removes the given paging information from the database
     */
    public void deletePagingInformation(final PagingInformation pagingInformation) {
        synchronized (syncObject) {
            final SQLiteDatabase database = getReadableDatabase();

            try {
                // Width and height match within 5 units, e.g. a stored width of 1080 matches 1075
                // to 1085. The gap ratios must equal the %f text exactly, which has six decimals,
                // e.g. 0.05 becomes 0.050000.
                final String query = "DELETE FROM %s WHERE %s=%d AND %s=%d AND %s='%s' AND %s=%d AND %s=%d AND ABS(%s-%d)<=%d AND ABS(%s-%d)<=%d AND %s=%f AND %s=%f AND %s=%d AND %s=%d";
                database.execSQL(String.format(Locale.US, query,
                        "Paging",
                        "BookCode", pagingInformation.bookCode,
                        "ChapterIndex", pagingInformation.chapterIndex,
                        // quotes are doubled so the font name stays inside the SQL string literal
                        "FontName", String.valueOf(pagingInformation.fontName).replace("'", "''"),
                        "FontSize", pagingInformation.fontSize,
                        "LineSpacing", pagingInformation.lineSpacing,
                        "Width", pagingInformation.width, 5,
                        "Height", pagingInformation.height, 5,
                        "HorizontalGapRatio", pagingInformation.horizontalGapRatio,
                        "VerticalGapRatio", pagingInformation.verticalGapRatio,
                        "IsPortrait", pagingInformation.isPortrait ? 1 : 0,
                        "IsDoublePagedForLandscape", pagingInformation.isDoublePagedForLandscape ? 1 : 0));
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * If there is a previous paging information for this chapter deletes it and adds the new one to the database
     */
    public void insertPagingInformation(final PagingInformation pagingInformation) {
        synchronized (syncObject) {
            final PagingInformation pI;

            // Replaces any earlier row for the same settings, so one lookup finds at most the
            // newest entry.
            if ((pI = fetchPagingInformation(pagingInformation)) != null) {
                // The delete uses the values read back from the stored row, so its criteria
                // describe that row and not the caller's object.
                deletePagingInformation(pI);
            }

            // The new row is added even when no earlier entry was found or the delete failed.
            final SQLiteDatabase database = getReadableDatabase();

            try {
                final ContentValues cv = new ContentValues();
                cv.put("BookCode", pagingInformation.bookCode);
                cv.put("ChapterIndex", pagingInformation.chapterIndex);
                cv.put("NumberOfPagesInChapter", pagingInformation.numberOfPagesInChapter);
                cv.put("FontName", pagingInformation.fontName);
                cv.put("FontSize", pagingInformation.fontSize);
                cv.put("LineSpacing", pagingInformation.lineSpacing);
                cv.put("Width", pagingInformation.width);
                cv.put("Height", pagingInformation.height);
                cv.put("VerticalGapRatio", pagingInformation.verticalGapRatio);
                cv.put("HorizontalGapRatio", pagingInformation.horizontalGapRatio);
                cv.put("IsPortrait", pagingInformation.isPortrait ? 1 : 0);
                cv.put("IsDoublePagedForLandscape", pagingInformation.isDoublePagedForLandscape ? 1 : 0);

                database.insert("Paging", null, cv);
            } catch (final Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Fetches the paging information of the given chapter
     */
    public PagingInformation fetchPagingInformation(final PagingInformation pagingInformation) {
        synchronized (syncObject) {
            final SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = null;
            PagingInformation pI;

            try {
                final String query = "SELECT * FROM %s WHERE %s=%d AND %s=%d AND %s='%s' AND %s=%d AND %s=%d AND ABS(%s-%d)<=%d AND ABS(%s-%d)<=%d AND %s=%f AND %s=%f AND %s=%d AND %s=%d";
                cursor = database.rawQuery(String.format(Locale.US, query,
                        "Paging",
                        "BookCode", pagingInformation.bookCode,
                        "ChapterIndex", pagingInformation.chapterIndex,
                        // quotes are doubled so the font name stays inside the SQL string literal
                        "FontName", String.valueOf(pagingInformation.fontName).replace("'", "''"),
                        "FontSize", pagingInformation.fontSize,
                        "LineSpacing", pagingInformation.lineSpacing,
                        "Width", pagingInformation.width, 5,
                        "Height", pagingInformation.height, 5,
                        "HorizontalGapRatio", pagingInformation.horizontalGapRatio,
                        "VerticalGapRatio", pagingInformation.verticalGapRatio,
                        "IsPortrait", pagingInformation.isPortrait ? 1 : 0,
                        "IsDoublePagedForLandscape", pagingInformation.isDoublePagedForLandscape ? 1 : 0), null);

                // Only the first matching row is read; an empty result returns null.
                if (cursor.moveToFirst()) {
                    pI = new PagingInformation();
                    pI.bookCode = cursor.getInt(cursor.getColumnIndex("BookCode"));
                    pI.code = cursor.getInt(cursor.getColumnIndex("Code"));
                    pI.chapterIndex = cursor.getInt(cursor.getColumnIndex("ChapterIndex"));
                    pI.numberOfPagesInChapter = cursor.getInt(cursor.getColumnIndex("NumberOfPagesInChapter"));
                    pI.fontName = cursor.getString(cursor.getColumnIndex("FontName"));
                    pI.fontSize = cursor.getInt(cursor.getColumnIndex("FontSize"));
                    pI.lineSpacing = cursor.getInt(cursor.getColumnIndex("LineSpacing"));
                    pI.width = cursor.getInt(cursor.getColumnIndex("Width"));
                    pI.height = cursor.getInt(cursor.getColumnIndex("Height"));
                    pI.verticalGapRatio = cursor.getDouble(cursor.getColumnIndex("VerticalGapRatio"));
                    pI.horizontalGapRatio = cursor.getDouble(cursor.getColumnIndex("HorizontalGapRatio"));
                    pI.isPortrait = cursor.getInt(cursor.getColumnIndex("IsPortrait")) != 0;
                    pI.isDoublePagedForLandscape = cursor.getInt(cursor.getColumnIndex("IsDoublePagedForLandscape")) != 0;
                } else
                    return null;
            } catch (final Exception e) {
                e.getMessage();
                // An error is reported to the caller the same way as "not found".
                pI = null;
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {

                }
            }

            return pI;
        }
    }
}
// endregion
