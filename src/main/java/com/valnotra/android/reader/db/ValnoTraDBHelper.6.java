package com.valnotra.android.reader.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.book.main.CustomHighlight;
import com.valnotra.android.reader.book.main.CustomHighlights;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.skytree.epub.Highlight;
import com.skytree.epub.Highlights;
import com.skytree.epub.PageInformation;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads bookmarks and highlights from the local database. Every read holds syncObject, so these
 * reads never run in parallel with each other, and each one opens the readable database inside the
 * lock.
 */
public class ValnoTraDBHelper extends SQLiteOpenHelper {
    private static final Object syncObject;

    /**
     * Returns the live bookmarks of one book in reading order, or an empty list if there are none.
     */
    public ArrayList<PageInformation> fetchAllBookmarksSortedForBook(int bookCode, Constants.BOOK_TYPE_GENERIC bookType) {

        ArrayList<PageInformation> result = null;
        synchronized (syncObject) {
            SQLiteDatabase db = getReadableDatabase();

            result = new ArrayList<PageInformation>();

            String query_bookmarks = "";
            Cursor cursor = null;

            try {
                // Fixed-layout books (PDF and fixed EPUB) are ordered by page index. Reflowable
                // EPUBs have no stable page index, so they are ordered by chapter plus position.
                if ((Constants.BOOK_TYPE_GENERIC.PDF == bookType) || (Constants.BOOK_TYPE_GENERIC.EPUB_FIXED == bookType)) {
                    query_bookmarks = String.format(Locale.US,
                            "SELECT * from Bookmark where BookCode=%d AND bookmark_deleted=0 ORDER BY PageIndex",
                            bookCode);
                } else if (Constants.BOOK_TYPE_GENERIC.EPUB_REFLOWABLE == bookType) {
                    // Sorts by the sum of the two columns. Chapter 2 at position 0.5 sorts as 2.5
                    // and comes before chapter 3 at 0.1 (3.1). This matches reading order only
                    // while PagePositionInChapter stays below 1.
                    query_bookmarks = String.format(Locale.US,
                            "SELECT * from Bookmark where BookCode=%d AND bookmark_deleted=0 ORDER BY (%s + %s)",
                            bookCode,
                            "ChapterIndex",
                            "PagePositionInChapter");
                }

                cursor = db.rawQuery(query_bookmarks, null);

                // Soft-deleted rows are excluded by the query. If an exception occurs, the rows
                // read so far are kept and returned, so callers can get a partial list but never
                // null.
                while (cursor.moveToNext()) {
                    PageInformation pageInfo = new PageInformation();

                    pageInfo.bookCode = cursor.getInt(cursor.getColumnIndex("BookCode"));
                    pageInfo.code = cursor.getInt(cursor.getColumnIndex("Code"));
                    pageInfo.chapterIndex = cursor.getInt(cursor.getColumnIndex("ChapterIndex"));
                    pageInfo.pagePositionInChapter = cursor.getDouble(cursor.getColumnIndex("PagePositionInChapter"));
                    pageInfo.pagePositionInBook = cursor.getDouble(cursor.getColumnIndex("PagePositionInBook"));
                    pageInfo.datetime = cursor.getString(cursor.getColumnIndex("CreatedDate"));

                    pageInfo.pageIndex = cursor.getInt(cursor.getColumnIndex("PageIndex"));
                    pageInfo.pageIndexInBook = cursor.getInt(cursor.getColumnIndex("PageIndexInBook"));

                    pageInfo.numberOfPagesInChapter = cursor.getInt(cursor.getColumnIndex("NumberOfPagesInChapter"));
                    pageInfo.numberOfPagesInBook = cursor.getInt(cursor.getColumnIndex("NumberOfPagesInBook"));

                    pageInfo.chapterTitle = ValnotraUtils.getStringClone(cursor.getString(cursor.getColumnIndex("Description")));

                    result.add(pageInfo);
                }

                result.size();
            } catch (Exception ex) {
                ex.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }

    /**
     * Returns null when no row has this code or the read fails. Only Code is filtered, so a
     * bookmark marked deleted is still returned.
     */
    public PageInformation fetchBookmarkByCode(int bookmarkCode) {

        PageInformation result = null;
        synchronized (syncObject) {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = null;

            try {
                String query_bookmarks = String.format(Locale.US,
                        "SELECT * from Bookmark where Code=%d",
                        bookmarkCode);

                cursor = db.rawQuery(query_bookmarks, null);

                if (cursor.moveToFirst()) {
                    result = new PageInformation();

                    result.bookCode = cursor.getInt(cursor.getColumnIndex("BookCode"));
                    result.code = cursor.getInt(cursor.getColumnIndex("Code"));
                    result.chapterIndex = cursor.getInt(cursor.getColumnIndex("ChapterIndex"));
                    result.pagePositionInChapter = cursor.getDouble(cursor.getColumnIndex("PagePositionInChapter"));
                    result.pagePositionInBook = cursor.getDouble(cursor.getColumnIndex("PagePositionInBook"));
                    result.datetime = cursor.getString(cursor.getColumnIndex("CreatedDate"));

                    result.pageIndex = cursor.getInt(cursor.getColumnIndex("PageIndex"));
                    result.pageIndexInBook = cursor.getInt(cursor.getColumnIndex("PageIndexInBook"));

                    result.numberOfPagesInChapter = cursor.getInt(cursor.getColumnIndex("NumberOfPagesInChapter"));
                    result.numberOfPagesInBook = cursor.getInt(cursor.getColumnIndex("NumberOfPagesInBook"));

                    result.chapterTitle = ValnotraUtils.getStringClone(cursor.getString(cursor.getColumnIndex("Description")));
                }
            } catch (Exception ex) {
                ex.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }

    /**
     * getBookmarkCode returns -1 for a page with no bookmark, so a first call inserts a bookmark
     * and a second call marks it deleted. The return value is the code of the inserted or deleted
     * bookmark.
     */
    public int toggleBookmark(PageInformation pageInfo) {
        int pageBookmarkCode = getBookmarkCode(pageInfo);
        if (pageBookmarkCode == -1)
            pageBookmarkCode = insertBookmark(pageInfo);
        else
            markBookmarkAsDeletedByCode(pageBookmarkCode);

        return pageBookmarkCode;
    }

    /**
     * Same toggle as toggleBookmark, but the existing bookmark is looked up with the PDF variant
     * of the code lookup.
     */
    public int toggleBookmarkPDF(PageInformation pageInfo) {
        int pageBookmarkCode = getBookmarkCodePDF(pageInfo);
        if (pageBookmarkCode == -1)
            pageBookmarkCode = insertBookmark(pageInfo);
        else
            markBookmarkAsDeletedByCode(pageBookmarkCode);

        return pageBookmarkCode;
    }

    public boolean isBookmarked(PageInformation pageInfo) {
        return getBookmarkCode(pageInfo) != -1;
    }

    public boolean isBookmarkedPDF(PageInformation pageInfo) {
        return getBookmarkCodePDF(pageInfo) != -1;
    }

    /**
     * Returns the live highlights of one chapter. The result is never null, and if a read fails,
     * the highlights read so far are kept.
     */
    public Highlights fetchHighlightsForChapter(int bookCode, int chapterIndex) {

        Highlights result = null;

        synchronized (syncObject) {
            SQLiteDatabase db = getReadableDatabase();

            result = new Highlights();

            Cursor cursor = null;

            try {
                String query_highlights =
                        String.format(
                                Locale.US,
                                "SELECT * FROM Highlight where BookCode=%d and ChapterIndex=%d and highlight_deleted=0 ORDER BY ChapterIndex",
                                bookCode,
                                chapterIndex);

                cursor = db.rawQuery(query_highlights, null);

                while (cursor.moveToNext()) {
                    Highlight highlight = new Highlight();

                    // bookCode and chapterIndex come from the arguments instead of the row. The
                    // WHERE clause guarantees the row holds the same values.
                    highlight.bookCode = bookCode;
                    highlight.code = cursor.getInt(cursor.getColumnIndex("Code"));
                    highlight.chapterIndex = chapterIndex;
                    highlight.startIndex = cursor.getInt(cursor.getColumnIndex("StartIndex"));
                    highlight.startOffset = cursor.getInt(cursor.getColumnIndex("StartOffset"));
                    highlight.endIndex = cursor.getInt(cursor.getColumnIndex("EndIndex"));
                    highlight.endOffset = cursor.getInt(cursor.getColumnIndex("EndOffset"));
                    highlight.color = cursor.getInt(cursor.getColumnIndex("Color"));
                    highlight.text = cursor.getString(cursor.getColumnIndex("Text"));
                    highlight.note = cursor.getString(cursor.getColumnIndex("Note"));
                    highlight.isNote = cursor.getInt(cursor.getColumnIndex("IsNote")) != 0;
                    highlight.datetime = cursor.getString(cursor.getColumnIndex("CreatedDate"));
                    highlight.style = cursor.getInt(cursor.getColumnIndex("Style"));
                    // PagePosition is read as float, so it keeps only float precision, unlike the
                    // double positions read for bookmarks.
                    highlight.pagePositionInBook = cursor.getFloat(cursor.getColumnIndex("PagePosition"));

                    result.addHighlight(highlight);
                }

                result.getSize();
            } catch (Exception ex) {
                ex.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }

    // Fetch only highlights which are visible.
    public ArrayList<Highlight> fetchVisibleHighlights(int bookCode, int chapterIndex, int start, int end) {
        ArrayList<Highlight> result = null;

        synchronized (syncObject) {
            SQLiteDatabase db = getReadableDatabase();

            result = new ArrayList<Highlight>();

            Cursor cursor = null;
            // Returns a highlight when its range overlaps [start, end]. It does not have to lie
            // inside that range.
            String query = "SELECT * FROM Highlight WHERE BookCode = ? AND ChapterIndex = ? AND highlight_deleted = 0 AND StartOffset <= ? AND EndOffset >= ? ORDER BY StartOffset";
            // Unlike the other reads here, nothing is caught, so a database error reaches the
            // caller.
            cursor = db.rawQuery(query, new String[]{String.valueOf(bookCode), String.valueOf(chapterIndex), String.valueOf(end), String.valueOf(start)});

            while (cursor.moveToNext()) {
                Highlight highlight = new Highlight();
                highlight.bookCode = bookCode;
                highlight.code = cursor.getInt(cursor.getColumnIndex("Code"));
                highlight.chapterIndex = chapterIndex;
                highlight.startIndex = cursor.getInt(cursor.getColumnIndex("StartIndex"));
                highlight.startOffset = cursor.getInt(cursor.getColumnIndex("StartOffset"));
                highlight.endIndex = cursor.getInt(cursor.getColumnIndex("EndIndex"));
                highlight.endOffset = cursor.getInt(cursor.getColumnIndex("EndOffset"));
                highlight.color = cursor.getInt(cursor.getColumnIndex("Color"));

                highlight.text = cursor.getString(cursor.getColumnIndex("Text"));

                highlight.note = cursor.getString(cursor.getColumnIndex("Note"));
                highlight.isNote = cursor.getInt(cursor.getColumnIndex("IsNote")) != 0;
                highlight.datetime = cursor.getString(cursor.getColumnIndex("CreatedDate"));

                highlight.style = cursor.getInt(cursor.getColumnIndex("Style"));
                highlight.pagePositionInBook = cursor.getFloat(cursor.getColumnIndex("PagePosition"));

                //Only send the part which is visible.
                if (highlight.startOffset < start) {
                    highlight.startOffset = start;
                }
                if (highlight.endOffset > end) {
                    highlight.endOffset = end;
                }

                result.add(highlight);
            }

            cursor.close();
        }
        return result;
    }

    /**
     * Returns null when no row matches or the read fails. Deleted highlights are not filtered out.
     */
    public CustomHighlight fetchHighlightByCode(int highlightCode) {

        CustomHighlight result = null;

        synchronized (syncObject) {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = null;

            try {
                String query_highlights =
                        String.format(
                                Locale.US,
                                "SELECT * FROM Highlight where Code=%d",
                                highlightCode);

                cursor = db.rawQuery(query_highlights, null);

                // Code is unique per highlight, so only the first row is used.
                while (cursor.moveToNext()) {
                    CustomHighlight highlight = new CustomHighlight();

                    // colID and code both hold the Code column.
                    highlight.colID = cursor.getInt(cursor.getColumnIndex("Code"));
                    highlight.bookCode = cursor.getInt(cursor.getColumnIndex("BookCode"));
                    highlight.code = cursor.getInt(cursor.getColumnIndex("Code"));
                    highlight.chapterIndex = cursor.getInt(cursor.getColumnIndex("ChapterIndex"));
                    highlight.startIndex = cursor.getInt(cursor.getColumnIndex("StartIndex"));
                    highlight.startOffset = cursor.getInt(cursor.getColumnIndex("StartOffset"));
                    highlight.endIndex = cursor.getInt(cursor.getColumnIndex("EndIndex"));
                    highlight.endOffset = cursor.getInt(cursor.getColumnIndex("EndOffset"));
                    highlight.color = cursor.getInt(cursor.getColumnIndex("Color"));
                    highlight.text = cursor.getString(cursor.getColumnIndex("Text"));
                    highlight.note = cursor.getString(cursor.getColumnIndex("Note"));
                    highlight.isNote = cursor.getInt(cursor.getColumnIndex("IsNote")) != 0;
                    highlight.datetime = cursor.getString(cursor.getColumnIndex("CreatedDate"));
                    highlight.style = cursor.getInt(cursor.getColumnIndex("Style"));
                    highlight.pageIndex = cursor.getInt(cursor.getColumnIndex("PageIndex"));
                    highlight.posLeft = cursor.getFloat(cursor.getColumnIndex("PosLeft"));
                    highlight.posRight = cursor.getFloat(cursor.getColumnIndex("PosRight"));
                    highlight.posTop = cursor.getFloat(cursor.getColumnIndex("PosTop"));
                    highlight.posBottom = cursor.getFloat(cursor.getColumnIndex("PosBottom"));
                    highlight.dstLeft = cursor.getFloat(cursor.getColumnIndex("DstLeft"));
                    highlight.dstRight = cursor.getFloat(cursor.getColumnIndex("DstRight"));
                    highlight.dstTop = cursor.getFloat(cursor.getColumnIndex("DstTop"));
                    highlight.dstBottom = cursor.getFloat(cursor.getColumnIndex("DstBottom"));
                    // Only the stored value 1 counts as true here, while IsNote treats any nonzero
                    // value as true.
                    highlight.fromRadaeePDF = cursor.getInt(cursor.getColumnIndex("FromRadaeePDF")) == 1;
                    highlight.pagePositionInBook = cursor.getFloat(cursor.getColumnIndex("PagePosition"));

                    result = highlight;

                    break;
                }
            } catch (Exception ex) {
                ex.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }

    /**
     * Returns the live highlights of one book from one source. Rows with FromRadaeePDF=1 are
     * ordered by PageIndex. Rows with FromRadaeePDF=0 are ordered by PagePosition. A row holding
     * any other value in that column is never returned by either query.
     */
    public CustomHighlights fetchAllHighlightsForBook(int bookCode, boolean fromRadaeePDF) {

        CustomHighlights result = null;

        synchronized (syncObject) {
            SQLiteDatabase db = getReadableDatabase();

            result = new CustomHighlights();

            Cursor cursor = null;

            try {
                String query_highlights = fromRadaeePDF ?
                        String.format(
                                Locale.US,
                                "SELECT * FROM Highlight where FromRadaeePDF=1 AND BookCode=%d and highlight_deleted=0 ORDER BY PageIndex",
                                bookCode) :
                        String.format(
                                Locale.US,
                                "SELECT * FROM Highlight where FromRadaeePDF=0 AND BookCode=%d and highlight_deleted=0 ORDER BY PagePosition",
                                bookCode);

                cursor = db.rawQuery(query_highlights, null);

                while (cursor.moveToNext()) {
                    CustomHighlight highlight = new CustomHighlight();

                    highlight.colID = cursor.getInt(cursor.getColumnIndex("Code"));
                    // bookCode comes from the argument, which the WHERE clause makes equal to the
                    // row's value.
                    highlight.bookCode = bookCode;
                    highlight.code = cursor.getInt(cursor.getColumnIndex("Code"));
                    highlight.chapterIndex = cursor.getInt(cursor.getColumnIndex("ChapterIndex"));
                    highlight.startIndex = cursor.getInt(cursor.getColumnIndex("StartIndex"));
                    highlight.startOffset = cursor.getInt(cursor.getColumnIndex("StartOffset"));
                    highlight.endIndex = cursor.getInt(cursor.getColumnIndex("EndIndex"));
                    highlight.endOffset = cursor.getInt(cursor.getColumnIndex("EndOffset"));
                    highlight.color = cursor.getInt(cursor.getColumnIndex("Color"));
                    highlight.text = cursor.getString(cursor.getColumnIndex("Text"));
                    highlight.note = cursor.getString(cursor.getColumnIndex("Note"));
                    highlight.isNote = cursor.getInt(cursor.getColumnIndex("IsNote")) != 0;
                    highlight.datetime = cursor.getString(cursor.getColumnIndex("CreatedDate"));
                    highlight.style = cursor.getInt(cursor.getColumnIndex("Style"));
                    highlight.pageIndex = cursor.getInt(cursor.getColumnIndex("PageIndex"));
                    highlight.posLeft = cursor.getFloat(cursor.getColumnIndex("PosLeft"));
                    highlight.posRight = cursor.getFloat(cursor.getColumnIndex("PosRight"));
                    highlight.posTop = cursor.getFloat(cursor.getColumnIndex("PosTop"));
                    highlight.posBottom = cursor.getFloat(cursor.getColumnIndex("PosBottom"));
                    highlight.dstLeft = cursor.getFloat(cursor.getColumnIndex("DstLeft"));
                    highlight.dstRight = cursor.getFloat(cursor.getColumnIndex("DstRight"));
                    highlight.dstTop = cursor.getFloat(cursor.getColumnIndex("DstTop"));
                    highlight.dstBottom = cursor.getFloat(cursor.getColumnIndex("DstBottom"));
                    highlight.fromRadaeePDF = cursor.getInt(cursor.getColumnIndex("FromRadaeePDF")) == 1;
                    highlight.pagePositionInBook = cursor.getFloat(cursor.getColumnIndex("PagePosition"));
                    // quoteUrl is filled only by this method. Highlights from the other fetch
                    // methods leave it unset.
                    highlight.quoteUrl = cursor.getString(cursor.getColumnIndex("highlight_quote_url"));

                    result.add(highlight);
                }

                result.size();
            } catch (Exception ex) {
                ex.getMessage();
            } finally {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }
}
