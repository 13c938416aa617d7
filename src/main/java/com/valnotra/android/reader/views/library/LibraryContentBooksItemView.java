/*
 * Lays out one row of book tiles, taking tiles from a shared cache or building new ones, and
 * rebinds the same tiles when the row is reused. The first bind with a non-null list creates,
 * places and sizes the tiles. Later binds only rebind or hide them, so the row keeps the tile
 * count of its first list.
 */
package com.valnotra.android.reader.views.library;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class LibraryContentBooksItemView extends LinearLayout {

    private final static String TAG = LibraryContentBooksItemView.class.getSimpleName();

    protected LinearLayout libraryListItemBooksContainer;

    protected View phoneGapView;

    /**
     * Null until the first bind; its size then fixes how many tiles this row owns.
     */
    private ArrayList<LibraryBookItemView> bookViews;

    private Context context;

    public LibraryContentBooksItemView(Context context) {
        super(context);
        this.context = context;
    }

    public void bind(ArrayList<LibraryBookEntity> list, ValnotraUtils.BooksInRowDisplayInfo displayInfo,
                     ArrayDeque<LibraryBookItemView> bookViewCache) {

        // A null list leaves the row exactly as it was.
        if (list == null) return;

        // The list size is the tile count; stub entries still take a slot.
        int booksInRow = list.size();

        if (bookViews == null) {

            boolean isTablet = ValnotraUtils.isTablet(context);
            LibraryBookItemView bookItemView;

            if (isTablet) {
                phoneGapView.setVisibility(GONE);
            }

            bookViews = new ArrayList<LibraryBookItemView>(booksInRow);

            for (int i = 0; i < booksInRow; i++) {

                // Reuses a cached tile when one is available; poll returns null on an empty deque,
                // and a new tile is built then.
                bookItemView = bookViewCache.poll();
                if (bookItemView == null) {
                    bookItemView = LibraryBookItemView_.build(getContext());
                }

                if (isTablet) {
                    libraryListItemBooksContainer.addView(bookItemView);
                } else {

                    // On phones the first tile goes to position 0 and every later one is inserted
                    // at position 2, ahead of tiles added there before. With three books, the
                    // children from position 2 on read book 2, then book 1.
                    int index;
                    if (i == 0) {
                        index = 0;
                    } else {
                        index = 2;
                    }

                    libraryListItemBooksContainer.addView(bookItemView, index);
                }

                bookViews.add(bookItemView);

                bookItemView.setLayoutParams(new LinearLayout.LayoutParams(displayInfo.bookParentViewWidth
                        , displayInfo.bookViewHeight));

                bookItemView.setPadding(displayInfo.bookParentPadding, 0, displayInfo.bookParentPadding, 0);

                LibraryBookEntity bookItem = list.get(i);

                // A stub tile is INVISIBLE rather than GONE, so it keeps its width and the other
                // tiles keep their columns.
                if (!bookItem.isStub()) {
                    bookItemView.bind(bookItem, false);
                } else {
                    bookItemView.setVisibility(INVISIBLE);
                }

            }

        } else {

            LibraryBookEntity bookItem;
            // Later lists must be no longer than the first, since bookViews has one entry per tile
            // built then.
            for (int i = 0; i < booksInRow; i++) {
                bookItem = list.get(i);
                if (!bookItem.isStub()) {
                    bookViews.get(i).bind(bookItem, false);
                    // Restores a tile that an earlier bind hid as a stub.
                    bookViews.get(i).setVisibility(VISIBLE);
                } else {
                    bookViews.get(i).setVisibility(INVISIBLE);
                }
            }

        }
    }

}
