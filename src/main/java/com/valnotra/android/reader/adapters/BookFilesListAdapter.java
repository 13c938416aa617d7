/*
 * Lists book files, one row view per entry, each entry carrying a name, a numeric type and a
 * selected flag. Rows read from fileList; addAll replaces that list's contents and triggers a
 * redraw.
 */
package com.valnotra.android.reader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valnotra.android.reader.views.BookFileListItem;
import com.valnotra.android.reader.views.BookFileListItem_;

import java.util.ArrayList;
import java.util.Collection;

public class BookFilesListAdapter extends ArrayAdapter<BookFilesListAdapter.BookFileInfo> {

	private Context context;

	/**
	 * Held by reference from the constructor, so addAll also clears and refills the caller's list.
	 */
	private ArrayList<BookFileInfo> fileList;

	public BookFilesListAdapter(Context context, ArrayList<BookFileInfo> fileList) {
		super(context, 0);
		this.context = context;
		this.fileList = fileList;
	}

	@Override
	public int getCount() {
		return this.fileList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookFileListItem itemView;
		if (convertView == null) {
			itemView = BookFileListItem_.build(this.context);
		} else {
			itemView = (BookFileListItem) convertView;
		}
		itemView.bind(this.fileList.get(position));
		return itemView;
	}

	@Override
	public void addAll(Collection<? extends BookFileInfo> collection) {
		// super.addAll appends to ArrayAdapter's own storage, which getCount and getView never
		// read; the displayed rows are those copied into fileList below.
		super.addAll(collection);
		this.fileList.clear();
		this.fileList.addAll(collection);
		notifyDataSetChanged();
	}

	public static class BookFileInfo {
		/**
		 * Starts false and can only be set to true, through select.
		 */
		private boolean selected;
		public final String fileName;
		public final int fileType;

		public BookFileInfo(String fileName, int fileType) {
			this.fileName = new String(fileName);
			this.fileType = fileType;
		}

		public void select() {
			this.selected = true;
		}

		public boolean isSelected() {
			return this.selected;
		}
	}

}
