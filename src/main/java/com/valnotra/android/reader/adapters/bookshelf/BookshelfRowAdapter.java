/*
 * Builds the vertical list of bookshelf rows, where each row holds its own horizontal RecyclerView
 * driven by a BookshelfItemAdapter. setBooksLists turns the flat book lists into rows. First comes
 * an optional "Current Read" row with all current books, then the user's books cut into rows of
 * booksPerRow, with "My Books" as the title of the first of those rows only. The display info
 * chosen there is shared by every row adapter. Whether the current-read row exists decides the
 * mode and background of row 0 in onBindViewHolder.
 */
package com.valnotra.android.reader.adapters.bookshelf;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.BookItemView;

import java.util.ArrayList;
import java.util.List;

import common.BookClickListener;
import app.keystore.BookGridLayout;

public class BookshelfRowAdapter extends RecyclerView.Adapter<BookshelfRowAdapter.ViewHolder> {

    /**
     * Row types reported by getItemViewType; both types inflate the same layout.
     */
    public final static int LAST_READ = 0;
    public final static int REGULAR = 1;

    private ArrayList<BookshelfRowItemsList> rowBooksLists;
    private Activity activity;
    private BookGridLayout booksDisplayHelper;
    private BookGridLayout.BookLayoutInfo displayInfo;
    private BookClickListener listener;
    /**
     * True when there is at least one current book, which means row 0 is the Current Read row.
     */
    private boolean lastReadBooksVisible;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView rowTextView;
        public LinearLayout rowContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            rowTextView = (TextView) itemView.findViewById(R.id.rowTextView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            rowContainer = (LinearLayout) itemView.findViewById(R.id.books_row_container);
        }
    }

    public BookshelfRowAdapter(Activity activity, List<BookshelfEntity> myBooksList, List<BookshelfEntity> currentBooksList, BookClickListener listener) {
        this.activity = activity;
        rowBooksLists = new ArrayList<>();
        this.listener = listener;
        setBooksLists(myBooksList, currentBooksList);
    }

    public void setBooksLists(List<BookshelfEntity> myBooksList, List<BookshelfEntity> currentBooksList) {
        // The grid helper and the display info are rebuilt from the resource dimensions on every
        // call.
        int paddingPixels = (int)activity.getResources().getDimension(R.dimen.bookshelf_container_side_padding);
        int minParentWidth = (int)activity.getResources().getDimension(R.dimen.bookshelf_recyclerview_item_min_width);
        booksDisplayHelper = new BookGridLayout(activity, paddingPixels, minParentWidth);

        clearRowBooksLists();

        boolean tablet = ValnotraUtils.isTablet(booksDisplayHelper.activity);
        // Landscape tablets use infos[1]; everything else uses infos[0].
        displayInfo = tablet && booksDisplayHelper.getDisplaySize().isLandscape()
                ? booksDisplayHelper.infos[1]
                : booksDisplayHelper.infos[0];
        int booksPerRow = displayInfo.booksPerRow;

        lastReadBooksVisible = ValnotraUtils.intListSize(currentBooksList) > 0;

        // Rounds up. For example, 7 books with booksPerRow 3 give 7 / 3 = 2 plus 1 for the
        // remainder, so 3 rows of 3, 3 and 1 books. An empty list gives no rows, and booksPerRow
        // must be above zero because it is a divisor.
        int myBooksRowsNum = myBooksList.size() / booksPerRow + (myBooksList.size() % booksPerRow == 0 ? 0 : 1);

        // add first row with last read books if have at least one
        if(lastReadBooksVisible) {
            // All current books go into this single row, however many there are.
            BookshelfRowItemsList cList = new BookshelfRowItemsList(BookshelfRowAdapter.LAST_READ, "Current Read", currentBooksList);
            rowBooksLists.add(cList);
        }

        for(int i = 0; i < myBooksRowsNum; i++) {
            List<BookshelfEntity> rowBooks = new ArrayList<>();
            // Takes the slice from i * booksPerRow up to the next row boundary, and stops early on
            // the last, partial row.
            for(int j = i * booksPerRow; j < (i+1) * booksPerRow && j < myBooksList.size(); j++) {
                BookshelfEntity book = myBooksList.get(j);
                rowBooks.add(book);
            }

            String title = i == 0 ? "My Books" : "";
            BookshelfRowItemsList item = new BookshelfRowItemsList(BookshelfRowAdapter.REGULAR, title, rowBooks);
            rowBooksLists.add(item);
        }

        // Observers are notified once, after the rows list has been fully rebuilt.
        notifyDataSetChanged();

    }


    @Override
    public BookshelfRowAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.bookshelf_row_adapter, viewGroup, false);

        BookshelfRowAdapter.ViewHolder vh = new BookshelfRowAdapter.ViewHolder(itemLayoutView);
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        return rowBooksLists.get(position).getType();
    }

    @Override
    public void onBindViewHolder(BookshelfRowAdapter.ViewHolder viewHolder, int i) {
        BookshelfRowItemsList currentList = rowBooksLists.get(i);

        viewHolder.rowTextView.setText(currentList.getTitle());

        // A new layout manager and a new item adapter are created on every bind, so a reused row
        // keeps nothing from its previous position.
        viewHolder.recyclerView.setLayoutManager(
                new LinearLayoutManager(viewHolder.recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));

        // Row 0 uses current-reading mode only when the Current Read row exists; otherwise row 0
        // is the first My Books row.
        BookshelfItemAdapter adapter = new BookshelfItemAdapter(activity, displayInfo, currentList.getRowBooks(),
                i == 0, listener, lastReadBooksVisible && i == 0 ?
                BookItemView.MODE.CURRENT_READING_SECTION :
                BookItemView.MODE.MY_BOOKS_SECTION);

        viewHolder.recyclerView.setAdapter(adapter);

        // The same test paints the current-reading row light grey. Every other row is reset to
        // transparent because holders are reused.
        viewHolder.rowContainer.setBackgroundColor(lastReadBooksVisible && i == 0 ? 0xFFE6E9ED : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return rowBooksLists.size();
    }

    private void clearRowBooksLists() {
        rowBooksLists.clear();
    }
}
