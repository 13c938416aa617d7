package com.valnotra.android.reader.db.structure;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntityReadingPosition;
import com.valnotra.android.reader.utils.ValnotraUtils;

/**
 * Reading position kept on the device. Its Zulu timestamp decides whether a newer position
 * replaces it.
 */
public class BookCachedReadingPosition {

    public final int chapterIndex;
    public final double position;
    public final String positionTS;
    final public double percentage;

    public BookCachedReadingPosition(int chapterIndex, double position, String updatedAt, double percentage) {
        this.chapterIndex = chapterIndex;
        this.position = position;
        this.positionTS = ValnotraUtils.getStringClone(updatedAt);
        this.percentage = percentage;
    }

    public boolean isOverriddenByBookReadingPosition(BookshelfEntityReadingPosition bookReadingPosition) {

        // If compareZuluTime throws, or the argument is null, the result stays 0. So an unreadable
        // timestamp or a tie never counts as overriding.
        int isEarlier = 0;
        try {
            isEarlier = ValnotraUtils.compareZuluTime(bookReadingPosition.getUpdatedAt(), this.positionTS);
        } catch (Exception e) { }

        // if the updated at of the bookReadingPosition is AFTER this read,
        // that means, it has OVERRIDDEN THIS CACHED READING POSITION
        return (isEarlier > 0);
    }


    public boolean isOverriddenByBookCachedReadingPosition(BookCachedReadingPosition bookCachedReadingPosition) {

        // The same rule as above applies here. A failed comparison or an equal timestamp returns
        // false, so only a strictly later timestamp wins.
        int isEarlier = 0;
        try {
            isEarlier = ValnotraUtils.compareZuluTime(bookCachedReadingPosition.positionTS, this.positionTS);
        } catch (Exception e) { }

        // if the updated at of the bookcachedreadingposition is AFTER this read,
        // that means, it has OVERRIDDEN THIS CACHED READING POSITION
        return (isEarlier > 0);
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Cached Book Reading Position: ");
        sb.append(position).append(", Chapter Index: ").append(chapterIndex).append(", Percentage: ").append(percentage);
        sb.append(", Updated At: ").append(positionTS);
        return new String(sb);
    }
}
