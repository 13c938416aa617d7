/*
 * Fills a grid with store books, building one grid item view per position and binding it to the
 * book there. The adapter works on its own copy of the list given to the constructor or to
 * setStoreList.
 */
package com.valnotra.android.reader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.views.StoreItemGridView;
import com.valnotra.android.reader.views.StoreItemGridView_;

import java.util.ArrayList;
import java.util.List;

public class BookStoreAdapter extends ArrayAdapter<LibraryBookEntity> {

	private ArrayList<LibraryBookEntity> storeList;

	private Context context;

	public BookStoreAdapter(Context context, List<LibraryBookEntity> storeList) {
		super(context, 0);
		this.storeList = new ArrayList<LibraryBookEntity>(storeList);
		this.context = context;
	}

	/**
	 * Replaces the copy without calling notifyDataSetChanged, so the caller must call it for the
	 * grid to redraw; later edits to the passed list are not seen.
	 */
	public void setStoreList(List<LibraryBookEntity> storeList) {
		this.storeList = new ArrayList<LibraryBookEntity>(storeList);
	}

	@Override
	public int getCount() {
		return storeList.size();
	}

	@Override
	public LibraryBookEntity getItem(int position) {
		return storeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoreItemGridView view = null;
		if (convertView == null) {
			view = StoreItemGridView_.build(this.context);
		} else {
			view = (StoreItemGridView) convertView;
		}
		view.bind(getItem(position));
		return view;
	}
}
