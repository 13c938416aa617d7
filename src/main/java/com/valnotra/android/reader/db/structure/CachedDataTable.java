/*
 * Holds one cached action: its method mode, book number, target item column id and read time. The
 * no-argument constructor leaves colID and itemColID at -1, bookNumber and readTime at 0, and mode
 * at COMMENT_INSERT. The four-argument constructor sets every field except colID, which stays -1
 * until something assigns it.
 */
package com.valnotra.android.reader.db.structure;

import com.valnotra.android.reader.Constants.MethodMode;

public class CachedDataTable {

    public int colID = -1;

    public MethodMode mode = MethodMode.COMMENT_INSERT;

    public int bookNumber = 0;

    public int itemColID = -1;

    public int readTime = 0;

    private static final String cachedDataMode = "cached_data_mode";
    private static final String cachedDataBookNumber = "cached_data_booknumber";
    private static final String cachedDataItemColID = "cached_data_item_colid";

    public CachedDataTable() { }

    public CachedDataTable(MethodMode mode, int bookNumber, int itemColID, int readTime) {
        this.mode = mode;
        this.bookNumber = bookNumber;
        this.itemColID = itemColID;
        this.readTime = readTime;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("CachedDataTable. ");
        sb.append("mode: ").append(mode).append("; ");
        sb.append("Book Number: ").append(bookNumber).append("; ");
        sb.append("Item: " ).append(itemColID).append("; ");
        sb.append("Read Time: ").append(readTime);
        return new String(sb);
    }
}
