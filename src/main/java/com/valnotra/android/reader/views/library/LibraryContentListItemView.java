/*
 * Shows one titled library list as a row of book tiles with a see-more button, reusing its tiles
 * across binds. The first bind takes a LibraryListEntity, shows the button and sets its right
 * margin from screen and tile sizes. The second takes a plain book list and a title, and hides the
 * button. Both create tiles from the shared cache only on the first call and later only rebind or
 * hide them. The tile count is always displayInfo.booksPerRow, fixed by whichever bind ran first.
 */
package com.valnotra.android.reader.views.library;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.model.response.library.LibraryListEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontTextView;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class LibraryContentListItemView extends LinearLayout {

    private final static String TAG = LibraryContentListItemView.class.getSimpleName();

    /**
     * Told which list the user wants to see in full.
     */
    public interface OnSeeMoreClickListener {
        void onSeeMoreClick(LibraryListEntity entity);
    }

    protected GothamFontTextView listTitle;

    protected LinearLayout libraryListItemBooksContainer;

    protected View phoneGapView;

    protected GothamFontButton seeMoreButton;

    /**
     * Null until the first bind; later binds reuse these tiles and rely on having at least
     * booksPerRow of them.
     */
    private ArrayList<LibraryBookItemView> bookViews;

    /**
     * Kept for the see-more callback; the title-and-list bind sets it to null.
     */
    private LibraryListEntity list;
    private OnSeeMoreClickListener listener;

    private Context context;

    public LibraryContentListItemView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * After the title-and-list bind, list is null and the listener receives null.
     */
    protected void onSeeMoreButtonClick() {
        if (listener != null) listener.onSeeMoreClick(list);
    }

    public void bind(LibraryListEntity list, ValnotraUtils.BooksInRowDisplayInfo displayInfo, ValnotraUtils.DisplaySize displaySize,
                     OnSeeMoreClickListener listener, ArrayDeque<LibraryBookItemView> bookViewCache) {

        // A null list leaves the view and its stored listener unchanged.
        if (list == null) return;

        this.listener = listener;
        this.list = list;

        int booksInRow = displayInfo.booksPerRow;
        int bookParentViewWidth = displayInfo.bookParentViewWidth;
        int deviceWidth = displaySize.width;
        // Available row width is the screen width minus the list padding dimension on both sides.
        // For example, a width of 1200 and a padding of 24 give 1152.
        int requiredWidthForListContainer = deviceWidth - (int) (context.getResources()
                .getDimension(R.dimen.organisation_library_list_padding_size) * 2);

        boolean isTablet = ValnotraUtils.isTablet(context);

        listTitle.setText(list.getName());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listTitle.getLayoutParams();
        // The layout params are edited in place, so the title's left margin follows the tile
        // padding.
        layoutParams.leftMargin = displayInfo.bookParentPadding;
        // Set to VISIBLE every time, since the other bind may have hidden it on this reused view.
        seeMoreButton.setVisibility(VISIBLE);
        layoutParams = (LinearLayout.LayoutParams) seeMoreButton.getLayoutParams();

        if (isTablet) {
            // Pushes the button in from the right by the space the tiles leave unused, plus the
            // cover margin and the tile padding. With 1152 available, five tiles of 200, a margin
            // of 10 and a padding of 8, this gives 1152 - 1000 + 10 + 8 = 170.
            layoutParams.rightMargin = requiredWidthForListContainer - (bookParentViewWidth * booksInRow)
                    + (int) context.getResources().getDimension(R.dimen.organisation_library_book_cover_margin_size)
                    + displayInfo.bookParentPadding;

            phoneGapView.setVisibility(GONE);

        } else {
            // Phones use only the cover margin and the tile padding, without the unused-width
            // term.
            layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.organisation_library_book_cover_margin_size) + displayInfo.bookParentPadding;
        }

        if (bookViews == null) {

            bookViews = new ArrayList<LibraryBookItemView>(booksInRow);
            LibraryBookItemView bookItemView;

            for (int i = 0; i < booksInRow; i++) {

                // Takes a cached tile if one is free; on an empty deque a new tile is built.
                bookItemView = bookViewCache.poll();
                if (bookItemView == null) {
                    bookItemView = LibraryBookItemView_.build(getContext());
                }

                if (isTablet) {
                    libraryListItemBooksContainer.addView(bookItemView);
                } else {

                    // On phones the first tile is placed at position 0 and each later tile at
                    // position 2, ahead of those placed there earlier.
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

                // Slots beyond the books array stay INVISIBLE so the row keeps its width. With
                // four slots and three books, the fourth tile is hidden.
                if (i < list.getBooks().length) {
                    bookItemView.bind(list.getBooks()[i], false);
                } else {
                    bookItemView.setVisibility(INVISIBLE);
                }
            }

        } else {

            // Tiles already exist here, so each is rebound or hidden, and VISIBLE undoes an
            // earlier hide.
            for (int i = 0; i < booksInRow; i++) {

                if (i < list.getBooks().length) {
                    bookViews.get(i).bind(list.getBooks()[i], false);
                    bookViews.get(i).setVisibility(VISIBLE);
                } else {
                    bookViews.get(i).setVisibility(INVISIBLE);
                }
            }

        }
    }

    /**
     * Shows a plain book list under a given title. The see-more button is hidden and the stored
     * list is cleared, so no LibraryListEntity is tied to this view.
     */
    public void bind(ArrayList<LibraryBookEntity> list, ValnotraUtils.BooksInRowDisplayInfo displayInfo,
                     OnSeeMoreClickListener listener, String title, ArrayDeque<LibraryBookItemView> bookViewCache) {

        if (list == null) return;

        // The count comes from displayInfo, not from the list, so the list must hold at least
        // booksPerRow entries for list.get(i) below.
        int booksInRow = displayInfo.booksPerRow;

        this.listener = listener;
        this.list = null;

        listTitle.setText(title);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listTitle.getLayoutParams();
        layoutParams.leftMargin = displayInfo.bookParentPadding;
        // INVISIBLE keeps the button's space, so the title row keeps the same layout as in the
        // other bind.
        seeMoreButton.setVisibility(INVISIBLE);

        if (bookViews == null) {

            // Here the gap view is hidden only when the tiles are first created, not on every bind
            // as in the other bind.
            boolean isTablet = ValnotraUtils.isTablet(context);
            LibraryBookItemView bookItemView;

            if (isTablet) {
                phoneGapView.setVisibility(GONE);
            }

            bookViews = new ArrayList<LibraryBookItemView>(booksInRow);

            for (int i = 0; i < booksInRow; i++) {

                bookItemView = bookViewCache.poll();
                if (bookItemView == null) {
                    bookItemView = LibraryBookItemView_.build(getContext());
                }

                if (isTablet) {
                    libraryListItemBooksContainer.addView(bookItemView);
                } else {

                    // Same phone placement as above: position 0 for the first tile and position 2
                    // for each later one.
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

                // A stub entry leaves its slot blank but still sized.
                if (!bookItem.isStub()) {
                    bookItemView.bind(bookItem, false);
                } else {
                    bookItemView.setVisibility(INVISIBLE);
                }

            }

        } else {

            LibraryBookEntity bookItem;
            // Rebinds existing tiles in slot order; stubs hide their tile and real books show it
            // again.
            for (int i = 0; i < booksInRow; i++) {
                bookItem = list.get(i);
                if (!bookItem.isStub()) {
                    bookViews.get(i).bind(bookItem, false);
                    bookViews.get(i).setVisibility(VISIBLE);
                } else {
                    bookViews.get(i).setVisibility(INVISIBLE);
                }
            }

        }
    }

}
