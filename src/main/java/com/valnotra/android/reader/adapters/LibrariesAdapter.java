/*
 * Fills a grid with libraries, binding one generated grid item view per position and reading the
 * count and items from a list the caller supplies.
 */
package com.valnotra.android.reader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.views.library.LibraryItemGridView;
import com.valnotra.android.reader.views.library.LibraryItemGridView_;

import java.util.List;

public class LibrariesAdapter extends ArrayAdapter<LibraryEntity> {

	/**
	 * Shared with the caller, not copied; edits to it show once notifyDataSetChanged runs.
	 */
	private List<LibraryEntity> librariesList;

	private Context context;

	public LibrariesAdapter(Context context, List<LibraryEntity> librariesList) {
		super(context, 0);
		this.librariesList = librariesList;
		this.context = context;
	}

	/**
	 * Swaps the list without notifying, so the caller must call notifyDataSetChanged afterward.
	 */
	public void setLibrariesList(List<LibraryEntity> librariesList) {
		this.librariesList = librariesList;
	}

	@Override
	public int getCount() {
		return librariesList.size();
	}

	@Override
	public LibraryEntity getItem(int position) {
		return librariesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LibraryItemGridView view = null;
		// A new view is built only when no recycled one is offered; either way it is rebound to
		// the library at this position.
		if (convertView == null) {
			view = LibraryItemGridView_.build(this.context);
		} else {
			view = (LibraryItemGridView) convertView;
		}
		view.bind(getItem(position));
		return view;
	}
}
