/*
 * Fills one horizontal row of book cells, each a FrameLayout wrapping a BookItemView. The first
 * cell uses parentInnerWidth with no left margin. Later cells use parentWidth and give their book
 * a parentPadding left margin, so the padding falls only between books. Clicks go through the
 * ViewHolder, which rebinds the clicked position and then passes that book and the row's mode to
 * the listener.
 */
package com.valnotra.android.reader.adapters.bookshelf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.views.BookItemView;
import com.valnotra.android.reader.views.BookItemView_;

import java.util.List;

import common.BookClickListener;
import app.keystore.BookGridLayout;

public class BookshelfItemAdapter extends RecyclerView.Adapter<BookshelfItemAdapter.ViewHolder> {

    private List<BookshelfEntity> rowBooks;
    private Context context;
    private BookGridLayout.BookLayoutInfo displayInfo;
    private BookClickListener listener;
    private boolean firstRow;
    private BookItemView.MODE mode;

    /**
     * Registers itself as the click handler once, when the holder is created, so binding does not
     * attach handlers again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Rebinds the clicked cell before the listener runs; the book is then looked up by
            // adapter position.
            notifyItemChanged(getLayoutPosition());
            final BookshelfEntity book = rowBooks.get(getAdapterPosition());

            if (listener != null) {
                listener.onBookClicked(book, mode);
            }
        }
    }

    public BookshelfItemAdapter(Context context,
                                BookGridLayout.BookLayoutInfo displayInfo,
                                List<BookshelfEntity> rowBooks,
                                boolean firstRow,
                                BookClickListener listener,
                                BookItemView.MODE m) {
        this.context = context;
        this.displayInfo = displayInfo;
        this.rowBooks = rowBooks;
        this.firstRow = firstRow;
        this.listener = listener;
        this.mode = m;
    }

    @Override
    public BookshelfItemAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every cell starts parentInnerWidth wide; onBindViewHolder then sets the real width for
        // its position.
        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(
                displayInfo.parentInnerWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(viewParams);
        BookItemView itemView = BookItemView_.build(context);
        frame.addView(itemView);

        ViewHolder vh = new ViewHolder(frame);

        return vh;
    }

    @Override
    public void onBindViewHolder(BookshelfItemAdapter.ViewHolder viewHolder, int i) {
        final BookshelfEntity book = rowBooks.get(i);

        FrameLayout bookCell = (FrameLayout)viewHolder.itemView;
        ViewGroup.LayoutParams cellLayoutParams = bookCell.getLayoutParams();
        // Width and margin are both set on every bind because a holder can move between position 0
        // and later positions. Position 0 gets parentInnerWidth with no margin; the others get
        // parentWidth with a parentPadding left margin.
        cellLayoutParams.width = i == 0 ?
                displayInfo.parentInnerWidth :
                displayInfo.parentWidth;

        // The book view is the frame's only child, added in onCreateViewHolder.
        BookItemView bookItemView = (BookItemView)((ViewGroup)bookCell).getChildAt(0);

        FrameLayout.LayoutParams itemViewLayoutParams = (FrameLayout.LayoutParams)bookItemView.getLayoutParams();
        itemViewLayoutParams.setMargins(i == 0 ? 0 : displayInfo.parentPadding, 0, 0, 0);
        bookItemView.bind(this, book, mode);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return rowBooks.size();
    }
}
