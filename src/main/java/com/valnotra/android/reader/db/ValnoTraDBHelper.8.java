package com.valnotra.android.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.db.structure.CachedDataTable;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.skytree.epub.PagingInformation;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * SQLite helper holding per-book paging layouts, cached reading data awaiting sync, chapter
 * weights, and virtual bookshelves with their book links.
 */
public class ValnoTraDBHelper extends SQLiteOpenHelper {
    /**
     * The lock is static, so all helper instances serialize cached-data, chapter-weight and
     * bookshelf access. The paging queries do not take it.
     */
    private static final Object syncObject;
    // PAGING
    public ArrayList<PagingInformation> fetchPagingInformations(
            PagingInformation aPagingInformation) {
        try {
            ArrayList<PagingInformation> anInformations = new ArrayList<PagingInformation>();

            // Width and height match within 2 units, so a layout stored at width 1080 is reused
            // for a request between 1078 and 1082. Numbers go through Locale.US formatting so the
            // digits stay ASCII, while the font name is bound as a parameter. Rows come back in
            // ChapterIndex order, so list position follows chapter order.
            String aQuery = String
                    .format(Locale.US,
                            "SELECT * FROM Paging WHERE BookCode=%d AND  FontName=? AND FontSize=%d AND LineSpacing=%d AND ABS(Width-%d)<=2 AND ABS(Height-%d)<=2 AND IsPortrait=%d AND IsDoublePagedForLandscape=%d Order By ChapterIndex",
                            aPagingInformation.bookCode,
                            aPagingInformation.fontSize,
                            aPagingInformation.lineSpacing,
                            aPagingInformation.width,
                            aPagingInformation.height,
                            aPagingInformation.isPortrait ? 1 : 0,
                            aPagingInformation.isDoublePagedForLandscape ? 1 : 0);
            Cursor aCursor = this.getReadableDatabase().rawQuery(aQuery,
                    new String[] { String.valueOf(aPagingInformation.fontName) });
            while (aCursor.moveToNext()) {
                PagingInformation anInformation = new PagingInformation();

                // Columns are read by position from SELECT *, so the Paging table's column order
                // must match these assignments exactly. Adding or reordering columns shifts every
                // field.
                anInformation.bookCode = aCursor.getInt(0);
                anInformation.code = aCursor.getInt(1);
                anInformation.chapterIndex = aCursor.getInt(2);
                anInformation.numberOfPagesInChapter = aCursor.getInt(3);

                anInformation.fontName = aCursor.getString(4);
                anInformation.fontSize = aCursor.getInt(5);
                anInformation.lineSpacing = aCursor.getInt(6);
                anInformation.width = aCursor.getInt(7);
                anInformation.height = aCursor.getInt(8);
                anInformation.verticalGapRatio = aCursor.getDouble(9);
                anInformation.horizontalGapRatio = aCursor.getDouble(10);
                anInformation.isPortrait = aCursor.getInt(11) != 0;
                anInformation.isDoublePagedForLandscape = aCursor.getInt(12) != 0;
                anInformations.add(anInformation);
            }
            aCursor.close();
            return anInformations;
        } catch (Exception e) {
            // Any failure returns null, while no matching rows return an empty list.
            return null;
        }

    }

    /**
     * Only chapter-0 rows are returned, one per stored layout of the book. Each row serves as the
     * key for the full per-chapter lookup. There is no try/catch here, so database errors
     * propagate to the caller.
     */
    public ArrayList<PagingInformation> fetchPagingInformations(int aBookCode) {
        ArrayList<PagingInformation> anInformations = new ArrayList<PagingInformation>();

        String aQuery = String.format(Locale.US,
                "SELECT * FROM Paging WHERE BookCode=%d AND ChapterIndex=0",
                aBookCode);
        Cursor aCursor = this.getReadableDatabase().rawQuery(aQuery, null);
        while (aCursor.moveToNext()) {
            PagingInformation anInformation = new PagingInformation();

            anInformation.bookCode = aCursor.getInt(0);
            anInformation.code = aCursor.getInt(1);
            anInformation.chapterIndex = aCursor.getInt(2);
            anInformation.numberOfPagesInChapter = aCursor.getInt(3);

            anInformation.fontName = aCursor.getString(4);
            anInformation.fontSize = aCursor.getInt(5);
            anInformation.lineSpacing = aCursor.getInt(6);
            anInformation.width = aCursor.getInt(7);
            anInformation.height = aCursor.getInt(8);
            anInformation.verticalGapRatio = aCursor.getDouble(9);
            anInformation.horizontalGapRatio = aCursor.getDouble(10);
            anInformation.isPortrait = aCursor.getInt(11) != 0;
            anInformation.isDoublePagedForLandscape = aCursor.getInt(12) != 0;
            anInformations.add(anInformation);
        }
        aCursor.close();
        return anInformations;
    }

    // Returns the first stored layout of the book whose number of chapters matches
    public ArrayList<PagingInformation> fetchPagingInformationsForScan(
            int aBookCode, int aLastChapterIndex) {
        // Each chapter-0 row names one layout, and fetching with it returns all chapter rows of
        // that layout. For example, a layout with 12 chapter rows is returned when
        // aLastChapterIndex is 12. When no layout matches, the result is null.
        ArrayList<PagingInformation> anInformations = this
                .fetchPagingInformations(aBookCode);
        for (int i = 0; i < anInformations.size(); ++i) {
            ArrayList<PagingInformation> anInformations2 = this
                    .fetchPagingInformations(anInformations.get(i));
            if (anInformations2.size() == aLastChapterIndex) {
                return anInformations2;
            }
        }
        return null;
    }

    // READ DATA / Bookmark sync

    public void insertCachedData(CachedDataTable cachedDataTable) {
        // 데이터 저장
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            ContentValues aContentValues = null;
            try {
                // Read time is kept as at most one row per book: the old row is deleted before the
                // new one is inserted. A readTime of 0 or less therefore just clears the book's
                // read time. The early return still releases the lock.
                if (Constants.MethodMode.READTIME_INSERT == cachedDataTable.mode) { // READING
                                                                                    // TIME
                                                                                    // 데이터
                    aContentValues = new ContentValues();
                    aSQLiteDatabase.delete(
                            "cached_data",
                            String.format(
                                    Locale.US,
                                    "cached_data_booknumber=%d AND cached_data_mode=%d",
                                    cachedDataTable.bookNumber,
                                    Constants.MethodMode.READTIME_INSERT.code),
                            null);
                    if (cachedDataTable.readTime <= 0) // 뭔가 잘못됬을때는 리드타임데이터 삭제
                        return;
                }

                // Modes other than read time are appended without deduplication, so every call
                // adds a new row.
                aContentValues = new ContentValues();
                aContentValues.put(
                        "cached_data_mode",
                        cachedDataTable.mode.code);
                aContentValues.put("cached_data_booknumber",
                        cachedDataTable.bookNumber);
                aContentValues.put("cached_data_item_colid",
                        cachedDataTable.itemColID);
                aContentValues.put("cached_data_readtime",
                        cachedDataTable.readTime);
                aSQLiteDatabase.insert("cached_data", null,
                        aContentValues);
            } catch (Exception e) {
                // Failures are swallowed, and the caller cannot tell that nothing was stored.
                e.getMessage();
            }
        }
    }

    /**
     * Deletes a single row by its _id, which is the colID filled in by getAllCachedData.
     */
    public void deleteCachedData(CachedDataTable cachedDataTable) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            try {
                aSQLiteDatabase.delete("cached_data",
                        String.format(Locale.US, "_id=%d",
                                cachedDataTable.colID), null);
            } catch (Exception e) {
                e.getMessage();
            }
        }

    }

    public List<CachedDataTable> getAllCachedData() {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            Cursor aCursor = null;
            List<CachedDataTable> listCachedDataTable = new ArrayList<CachedDataTable>();
            try {
                aCursor = aSQLiteDatabase.query(
                        "cached_data", null, null, null,
                        null, null, null);

                while (aCursor.moveToNext()) {
                    CachedDataTable cachedDataTable = new CachedDataTable();
                    cachedDataTable.colID = aCursor.getInt(aCursor.getColumnIndex("_id"));
                    cachedDataTable.mode = Constants.MethodMode.fromCode(aCursor.getInt(aCursor.getColumnIndex("cached_data_mode")));
                    cachedDataTable.bookNumber = aCursor.getInt(aCursor.getColumnIndex("cached_data_booknumber"));
                    cachedDataTable.itemColID = aCursor.getInt(aCursor.getColumnIndex("cached_data_item_colid"));
                    cachedDataTable.readTime = aCursor.getInt(aCursor.getColumnIndex("cached_data_readtime"));

                    listCachedDataTable.add(cachedDataTable);
                }

                int aSize = listCachedDataTable.size();
                aSize = 0;
            } catch (Exception e) {
                e.getMessage();
            } finally {
                try {
                    // aCursor is still null if the query threw, and the resulting exception is
                    // ignored here.
                    aCursor.close();
                } catch (Exception ee) {
                }
            }
            return listCachedDataTable;
        }
    }

    public int getCachedReadTime(int aBookNumber) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            int rtn = 0;
            Cursor aCursor = aSQLiteDatabase
                    .query("cached_data",
                            null,
                            "cached_data_booknumber = ? AND cached_data_mode = ?",
                            new String[] {
                                    String.valueOf(aBookNumber),
                                    String.valueOf(Constants.MethodMode.READTIME_INSERT.code) },
                            null, null, null);
            // Returns 0 when the book has no read-time row.
            if (aCursor.moveToFirst())
                rtn = aCursor.getInt(aCursor.getColumnIndex("cached_data_readtime"));
            aCursor.close();
            return rtn;
        }
    }

    /**
     * A non-positive aReadTime removes the stored read time instead of saving it.
     */
    public void updateCachedReadTime(int aBookNumber, int aReadTime) {
        CachedDataTable cachedDataTable = new CachedDataTable(
                Constants.MethodMode.READTIME_INSERT, aBookNumber,
                -1, aReadTime);
        this.insertCachedData(cachedDataTable);
    }

    /**
     * True only when a comment insert or update row is pending for this book and item. Any query
     * error also yields false.
     */
    public boolean isHighlightInCachedData(int aBookNumber, int anItemColId) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            Cursor aCursor = null;
            try {
                aCursor = aSQLiteDatabase.query(
                        "cached_data",
                        null,
                        String.format(
                                Locale.US,
                                "%s=%d AND %s=%d AND (%s=%d OR %s=%d)",
                                "cached_data_booknumber",
                                aBookNumber,
                                "cached_data_item_colid",
                                anItemColId,
                                "cached_data_mode",
                                Constants.MethodMode.COMMENT_INSERT.code,
                                "cached_data_mode",
                                Constants.MethodMode.COMMENT_UPDATE.code), null, null,
                        null, null);
                return aCursor.moveToNext();
            } catch (Exception e) {
                e.getMessage();
            } finally {
                try {
                    aCursor.close();
                } catch (Exception ee) {
                }
            }
            return false;
        }
    }

    /**
     * Only BOOKMARK_INSERT rows count. Any query error yields false.
     */
    public boolean isBookmarkInCachedData(int aBookNumber, int aColID) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            Cursor aCursor = null;
            try {
                aCursor = aSQLiteDatabase.query(
                        "cached_data", null, String.format(
                                Locale.US,
                                "%s=%d AND %s=%d AND %s=%d",
                                "cached_data_booknumber",
                                aBookNumber,
                                "cached_data_item_colid",
                                aColID,
                                "cached_data_mode",
                                Constants.MethodMode.BOOKMARK_INSERT.code), null,
                        null, null, null);
                return aCursor.moveToNext();
            } catch (Exception e) {
                e.getMessage();
            } finally {
                try {
                    aCursor.close();
                } catch (Exception ee) {
                }
            }
            return false;
        }
    }

    /**
     * Replaces all weights for the book: existing rows go first, then one row is written per entry
     * with ChapterIndex set to the array index. A null array leaves the book with no weights.
     */
    public void insertChapterWeightsForBook(int aBookId, int[] chapterWeights) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            ContentValues aContentValues = null;

            try {
                aSQLiteDatabase.delete("ChapterWeightsTable",
                        "BookCode = "
                                + String.valueOf(aBookId), null);

                if(chapterWeights!=null) {
                    for (int i = 0; i < chapterWeights.length; i++) {
                        int weight = chapterWeights[i];
                        aContentValues = new ContentValues();
                        aContentValues.put(
                                "BookCode",
                                aBookId);
                        aContentValues.put(
                                "ChapterIndex", i);
                        aContentValues.put(
                                "ChapterWeight",
                                weight);
                        aSQLiteDatabase.insert(
                                "ChapterWeightsTable", null,
                                aContentValues);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Returns null, not an empty array, when the book has no rows or the query fails. When indexes
     * run from 0 without gaps, result[i] is the weight of chapter i.
     */
    public int[] getChapterWeightsForBook(int aBookId) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            Cursor aCursor = null;
            int[] result = null;
            try {
                String query = "select * from ChapterWeightsTable where BookCode=" + aBookId
                        + " order by ChapterIndex";
                aCursor = aSQLiteDatabase.rawQuery(query, null);
                if (aCursor.getCount() > 0) {
                    result = new int[aCursor.getCount()];
                    int i = 0;
                    while (aCursor.moveToNext()) {
                        result[i++] = aCursor
                                .getInt(aCursor
                                        .getColumnIndex("ChapterWeight"));
                    }
                }

            } catch (Exception e) {
                e.getMessage();
            } finally {
                try {
                    aCursor.close();
                } catch (Exception ee) {
                }
            }
            return result;
        }
    }

    public List<VirtualBookshelfEntity> fetchBookshelves() {
        return fetchBookshelves(null);
    }

    /**
     * A null idList selects every shelf. Soft-deleted shelves are included. Sorting on remote_id
     * and _id after name keeps the order stable when names are equal.
     */
    private List<VirtualBookshelfEntity> fetchBookshelves(List<Integer> idList) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            List<VirtualBookshelfEntity> entities = new ArrayList<VirtualBookshelfEntity>();

            String selection = null;
            if (idList != null) {
                selection = "_id IN (" + TextUtils.join(", ", idList) + ")";
            }

            Cursor cursor = aSQLiteDatabase.query("bookshelves", new String[] {
                    "_id",
                    "remote_id",
                    "name",
                    "updated_at",
                    "deleted_at"
                    }, selection, null, null, null, "name, remote_id, _id");

            try {
                while (cursor.moveToNext()) {
                    VirtualBookshelfEntity shelf = new VirtualBookshelfEntity();

                    shelf.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    shelf.setName(cursor.getString(cursor.getColumnIndex("name")));
                    shelf.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
                    shelf.setDeletedAt(cursor.getString(cursor.getColumnIndex("deleted_at")));

                    int remoteIdIndex = cursor.getColumnIndex("remote_id");
                    // remote_id is null for shelves not yet synced, and those shelves keep a null
                    // remote id.
                    if(!cursor.isNull(remoteIdIndex)) {
                        Integer remoteId = cursor.getInt(remoteIdIndex);
                        shelf.setRemoteId(remoteId);
                    }
                    entities.add(shelf);
                }
            } finally {
                cursor.close();
            }
            return entities;
        }
    }

    /**
     * Remote shelves are matched to local rows by remote_id. A local row is overwritten only when
     * its updated_at sorts before the remote one. That string comparison tracks time order only
     * while both sides use the fixed-width format of currentUTCTimestamp. Only name and updated_at
     * are copied, and deleted_at is left as it is.
     */
    public void syncBookshelves(List<VirtualBookshelfEntity> remoteShelvesList) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getWritableDatabase();

            // Add or update records
            List<Integer> remoteShelfIds = new ArrayList<>();

            for (VirtualBookshelfEntity remoteShelf : remoteShelvesList) {
                remoteShelfIds.add(remoteShelf.getRemoteId());
                // Every remote shelf must carry a non-null remote id and updated_at. Otherwise
                // toString() here or compareTo below throws.
                Cursor cursor = aSQLiteDatabase
                        .query("bookshelves", new String[]{"updated_at"},
                               "remote_id=?",
                               new String[]{remoteShelf.getRemoteId().toString()},
                               null, null, null);
                String updatedAt = null;
                try {
                    if (cursor.moveToNext()) {
                        updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
                    }
                } finally {
                    cursor.close();
                }
                if (updatedAt != null) {
                    if (updatedAt.compareTo(remoteShelf.getUpdatedAt()) < 0) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("name", remoteShelf.getName());
                        contentValues.put("updated_at", remoteShelf.getUpdatedAt());

                        aSQLiteDatabase.update(
                                "bookshelves",
                                contentValues,
                                "remote_id=?",
                                new String[]{remoteShelf.getRemoteId().toString()});
                    }
                } else {
                    // createBookshelf takes syncObject again. Java monitors are reentrant, so this
                    // nested call on the same thread does not block.
                    createBookshelf(remoteShelf);
                }
            }

            // Delete non-existent entities
            String selection = "remote_id IS NOT NULL" +
                    " AND remote_id NOT IN (" + TextUtils.join(", ", remoteShelfIds) + ")";
            aSQLiteDatabase
                    .delete("bookshelves", selection, null);
        }
    }

    /**
     * The entity receives the new row id. insert returns -1 on failure, so the id then becomes -1.
     */
    public void createBookshelf(VirtualBookshelfEntity shelf) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", shelf.getName());
            // A shelf without updated_at is stamped with the current UTC time.
            contentValues.put("updated_at", shelf.getUpdatedAt()!=null?shelf.getUpdatedAt():currentUTCTimestamp());
            if (shelf.getRemoteId() != null) {
                contentValues.put("remote_id", shelf.getRemoteId());
            }
            long id = aSQLiteDatabase.insert("bookshelves", null, contentValues);
            shelf.setId((int) id);
        }
    }

    /**
     * remote_id is written only when present, so an update never clears an existing remote id.
     */
    public void updateBookshelf(VirtualBookshelfEntity shelf) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", shelf.getName());
            contentValues.put("updated_at", shelf.getUpdatedAt()!=null?shelf.getUpdatedAt():currentUTCTimestamp());
            if (shelf.getRemoteId() != null) {
                contentValues.put("remote_id", shelf.getRemoteId());
            }
            aSQLiteDatabase.update(
                    "bookshelves",
                    contentValues,
                    "_id=?",
                    new String[] { shelf.getId().toString() });
        }
    }

    /**
     * Only deleted_at is set and the row stays, so fetchBookshelves still returns it.
     */
    public void softDeleteBookshelf(VirtualBookshelfEntity shelf) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("deleted_at", currentUTCTimestamp());
            aSQLiteDatabase.update(
                    "bookshelves",
                    contentValues,
                    "_id=?",
                    new String[] { shelf.getId().toString() });
        }
    }

    public void deleteBookshelf(VirtualBookshelfEntity shelf) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getWritableDatabase();
            aSQLiteDatabase
                    .delete(
                            "bookshelves",
                            "_id=?",
                            new String[] { shelf.getId().toString() });
        }
    }

    /**
     * Book copy ids of 0 or less are ignored. The book's shelf links are diffed: links already
     * present are kept, missing ones are inserted, and leftovers are deleted.
     */
    public void replaceBookBookshelves(BookshelfEntity book) {
        int bookCode = book.getBookCopyID();
        if (bookCode <= 0) { return; }

        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getWritableDatabase();
            VirtualBookshelfEntity[] newShelves = book.getVirtualBookshelves();

            List<Integer> oldShelfIds = new ArrayList<>();
            SparseArray<VirtualBookshelfEntity> existingShelves = new SparseArray<>();

            Cursor cursor = aSQLiteDatabase.query(
                    "bookshelf_books",
                    new String[]{"bookshelf_id"},
                    "book_id=?",
                    new String[]{String.valueOf(bookCode)},
                    null, null, null);
            try {
                while (cursor.moveToNext()) {
                    oldShelfIds.add(cursor.getInt(cursor.getColumnIndex("bookshelf_id")));
                }
            } finally {
                cursor.close();
            }

            // Only shelves with a remote id can be matched against the book's list.
            for (VirtualBookshelfEntity shelf : fetchBookshelves()) {
                // Shelves created locally have no remote id yet
                if (shelf.getRemoteId() != null) {
                    existingShelves.put(shelf.getRemoteId(), shelf);
                }
            }

            for (VirtualBookshelfEntity newShelf: newShelves) {
                // getRemoteId is unboxed for the SparseArray key, so every shelf listed on the
                // book must have a remote id. An unknown id creates a local shelf first so it has
                // a row id to link to.
                VirtualBookshelfEntity existingShelf = existingShelves.get(newShelf.getRemoteId());
                if (existingShelf == null) {
                    createBookshelf(newShelf);
                } else {
                    // Swapping in the stored entity makes getId below return the local _id.
                    newShelf = existingShelf;
                }

                int newShelfId = newShelf.getId();
                // The (Integer) cast makes this List.remove(Object), which removes the matching
                // shelf id. Without the cast, remove(int) would remove by list position. A true
                // result means the link already exists. Whatever is still in oldShelfIds after the
                // loop is a link the book no longer lists.
                boolean bookInExistingShelf = oldShelfIds.remove((Integer)newShelfId);
                if (!bookInExistingShelf) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("book_id", bookCode);
                    contentValues.put("bookshelf_id", newShelfId);

                    aSQLiteDatabase
                            .insert("bookshelf_books", null, contentValues);
                }
            }

            // Left over from oldShelfIds list
            aSQLiteDatabase
                    .delete(
                            "bookshelf_books",
                            "bookshelf_id IN (" + TextUtils.join(", ", oldShelfIds) + ")",
                            null);
        }
    }

    /**
     * Collects the shelf ids linked to the book. If there are none, the IN list is empty and the
     * result is an empty list.
     */
    public List<VirtualBookshelfEntity> fetchBookshelvesByBook(int bookId) {
        synchronized (syncObject) {
            SQLiteDatabase aSQLiteDatabase = this.getReadableDatabase();
            List<VirtualBookshelfEntity> shelves;
            List<Integer> shelfIds = new ArrayList<>();

            Cursor cursor = aSQLiteDatabase.query(
                    "bookshelf_books", new String[]{"bookshelf_id"},
                    "book_id=?", new String[]{String.valueOf(bookId)}, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    shelfIds.add(cursor.getInt(cursor.getColumnIndex("bookshelf_id")));
                }
            } finally {
                cursor.close();
            }

            shelves = fetchBookshelves(shelfIds);
            return shelves;
        }
    }


    public interface OnDBInstanceChange {
        void onDBInstanceChange(ValnoTraDBHelper dbHelper);
    }

    /**
     * The pattern is fixed-width, zero-padded UTC with Locale.US digits, so string order equals
     * time order, which syncBookshelves relies on. A new SimpleDateFormat is built per call
     * because instances are not safe to share between threads.
     */
    public String currentUTCTimestamp() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(tz);
        String nowAsISO = df.format(new Date());
        return nowAsISO;
    }
}
