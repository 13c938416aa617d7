/*
 * Shows book comments, building one comment row view per position and binding it with the
 * listener, the position and the comment. Counts and items come from the comments list rather than
 * ArrayAdapter's own storage, which the constructors leave empty.
 */
package com.valnotra.android.reader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valnotra.android.reader.interfaces.BookCommentsCallbackListener;
import com.valnotra.android.reader.model.response.library.BookCommentEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.BookStoreCommentsListItemView;
import com.valnotra.android.reader.views.BookStoreCommentsListItemView_;

import java.util.ArrayList;

public class BookCommentsAdapter extends ArrayAdapter<BookCommentEntity> {

	private BookCommentsCallbackListener listener;

	/**
	 * Held by reference, not copied, so changes the caller makes to this list appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<BookCommentEntity> comments;

	private Context context;

	/**
	 * Leaves the listener null, so rows are bound with a null listener.
	 */
	public BookCommentsAdapter(Context context, ArrayList<BookCommentEntity> comments) {
		super(context, 0);
		this.context = context;
		this.comments = comments;
	}

	public BookCommentsAdapter(Context context, BookCommentsCallbackListener listener,
			ArrayList<BookCommentEntity> comments) {
		// Both the base adapter and row inflation use the activity returned by
		// ValnotraUtils.getActivity rather than the passed context.
		super(ValnotraUtils.getActivity(context), 0);
		this.context = ValnotraUtils.getActivity(context);
		this.listener = listener;
		this.comments = comments;
	}

	@Override
	public BookCommentEntity getItem(int position) {
		return comments.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookStoreCommentsListItemView itemView;
		if (convertView == null) {
			// Recycled rows are cast back and rebound, so each row reflects the comment at its
			// current position.
			itemView = BookStoreCommentsListItemView_.build(this.context);
		} else {
			itemView = (BookStoreCommentsListItemView) convertView;
		}
		itemView.bind(this.listener, position, getItem(position));
		return itemView;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
