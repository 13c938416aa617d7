/*
 * Shows book reviews, building one review row view per position and binding it with the listener,
 * the position and the review. getCount and getItem read the reviews list, not ArrayAdapter's own
 * storage, which the constructors leave empty.
 */
package com.valnotra.android.reader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valnotra.android.reader.interfaces.BookReviewsCallbackListener;
import com.valnotra.android.reader.model.response.library.BookReviewEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.BookStoreReviewsListItemView;
import com.valnotra.android.reader.views.BookStoreReviewsListItemView_;

import java.util.ArrayList;

public class BookReviewsAdapter extends ArrayAdapter<BookReviewEntity> {

	/**
	 * Stays null when the two-argument constructor is used, and rows are then bound with null.
	 */
	private BookReviewsCallbackListener listener = null;

	/**
	 * Kept by reference, so the caller's later edits to this list appear once notifyDataSetChanged
	 * runs.
	 */
	private ArrayList<BookReviewEntity> reviews;

	private Context context;

	public BookReviewsAdapter(Context context, BookReviewsCallbackListener listener, ArrayList<BookReviewEntity> reviews) {
		// Both the base adapter and row inflation use the activity from
		// ValnotraUtils.getActivity, not the passed context.
		super(ValnotraUtils.getActivity(context), 0);
		this.context = ValnotraUtils.getActivity(context);
		this.listener = listener;
		this.reviews = reviews;
	}

	public BookReviewsAdapter(Context context, ArrayList<BookReviewEntity> reviews) {
		super(context, 0);
		this.context = context;
		this.reviews = reviews;
	}

	@Override
	public BookReviewEntity getItem(int position) {
		return reviews.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookStoreReviewsListItemView itemView;
		if (convertView == null) {
			itemView = BookStoreReviewsListItemView_.build(this.context);
		} else {
			itemView = (BookStoreReviewsListItemView) convertView;
		}
		itemView.bind(this.listener, position, getItem(position));
		return itemView;
	}

	@Override
	public int getCount() {
		return reviews.size();
	}

	/**
	 * Ids are positions, so they are not tied to a particular review.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
