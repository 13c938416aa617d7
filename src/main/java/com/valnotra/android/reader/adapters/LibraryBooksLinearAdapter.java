/*
 * Feeds a RecyclerView of library books, giving every item the same fixed size from dimension
 * resources and equal left and right margins. Sizes are computed once in the constructor;
 * onCreateViewHolder applies them to each new item view, and onBindViewHolder binds the book at
 * the position.
 */
package com.valnotra.android.reader.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.library.LibraryBookItemView;
import com.valnotra.android.reader.views.library.LibraryBookItemView_;

import java.util.List;

public class LibraryBooksLinearAdapter
		extends RecyclerView.Adapter<LibraryBooksLinearAdapter.LibraryBooksViewHolder> {

	private Context context;

	private List<LibraryBookEntity> books;

	private int viewWidth;
	private int viewHeight;
	private int viewSideMargin;

	public LibraryBooksLinearAdapter(Context context, List<LibraryBookEntity> books) {
		this.context = context;
		this.books = books;
		viewWidth = (int)context.getResources().getDimension(R.dimen.library_listview_item_width);
		viewHeight = (int)context.getResources().getDimension(R.dimen.library_listview_item_height);
		// 10 dp on each side, converted to pixels, so two neighbouring items end up 20 dp apart.
		viewSideMargin = ValnotraUtils.dipToPixels(context, 10f);
	}

	@Override
	public LibraryBooksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LibraryBookItemView_.build(this.context);
		// RecyclerView.LayoutParams is used because the RecyclerView lays out the item directly
		// and expects that params type.
		final ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(viewWidth, viewHeight);
		params.setMargins(viewSideMargin, 0, viewSideMargin, 0);
		view.setLayoutParams(params);
		return new LibraryBooksViewHolder(view);
	}

	@Override
	public void onBindViewHolder(LibraryBooksViewHolder holder, int position) {
		holder.view.bind(this.books.get(position), true);
	}

	@Override
	public int getItemCount() {
		return books.size();
	}

	public class LibraryBooksViewHolder extends RecyclerView.ViewHolder {

		public LibraryBookItemView view;

		public LibraryBooksViewHolder(View view) {
			super(view);
			// The cast relies on the view being a LibraryBookItemView, as the views built in
			// onCreateViewHolder are.
			this.view = (LibraryBookItemView) view;
		}
	}

}
