/*
 * Backs an expandable category list in which each group is a category and its children are that
 * category's getChildren array. Group and child rows use the same item view; group rows also
 * toggle a divider and, for categories with children past the first three positions, show a
 * dropdown arrow and a bold title. listLength is passed in separately from the list and is used
 * only to choose which group shows the divider.
 */
package com.valnotra.android.reader.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.library.BookCategoryEntity;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.StoreCategoriesListItemView;
import com.valnotra.android.reader.views.StoreCategoriesListItemView_;

import java.util.ArrayList;

public class LibraryCategoriesAdapter extends BaseExpandableListAdapter {

	private ArrayList<BookCategoryEntity> libraryCategories;

	private int listLength;

	private Context context;

	public LibraryCategoriesAdapter(Context context, ArrayList<BookCategoryEntity> libraryCategories, int length) {
		this.context = context;
		this.libraryCategories = libraryCategories;
		this.listLength = length;
	}

	@Override
	public int getGroupCount() {
		return libraryCategories.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getChildren must return an array, empty when a category has none; a null would throw
		// here.
		return libraryCategories.get(groupPosition).getChildren().length;
	}

	@Override
	public BookCategoryEntity getGroup(int groupPosition) {
		return libraryCategories.get(groupPosition);
	}

	@Override
	public BookCategoryEntity getChild(int groupPosition, int childPosition) {
		return libraryCategories.get(groupPosition).getChildren()[childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child gets id 0, consistent with hasStableIds returning false.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		BookCategoryEntity category = getGroup(groupPosition);
		StoreCategoriesListItemView itemView = null;
		if (convertView == null) {
			itemView = StoreCategoriesListItemView_.build(context);
		} else {
			itemView = (StoreCategoriesListItemView) convertView;
		}
		itemView.bind(category.getName());
		GothamFontTextView categoryItemTitle = (GothamFontTextView) itemView.findViewById(R.id.category_item_name);
		View categoryDivider = itemView.findViewById(R.id.category_item_divider);

		// Only the group at listLength - 1 shows the divider; with listLength 5 that is group 4,
		// whatever getGroupCount returns.
		if(groupPosition == listLength-1) {
			categoryDivider.setVisibility(View.VISIBLE);
		}
		else {
			categoryDivider.setVisibility(View.GONE);
		}
		// Drawables and style are reset first because a recycled row may still carry the arrow and
		// bold title from another group.
		categoryItemTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		categoryItemTitle.setTypeface(categoryItemTitle.getTypeface(), Typeface.NORMAL);
		// the first three groups and groups without children get no dropdown arrow
		if (category.getChildren().length == 0 || groupPosition == 0 || groupPosition == 1 || groupPosition == 2) {
		} else {
			// Example: group 3 with two children gets the arrow and a bold title; group 1, or any
			// group without children, keeps the plain look set above.
			categoryItemTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_arrow, 0);
			categoryItemTitle.setTypeface(categoryItemTitle.getTypeface(), Typeface.BOLD);
		}
		return itemView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		StoreCategoriesListItemView itemView = null;
		if (convertView == null) {
			itemView = StoreCategoriesListItemView_.build(context);
		} else {
			itemView = (StoreCategoriesListItemView) convertView;
		}
		itemView.bind(getGroup(groupPosition).getChildren()[childPosition].getName());

		GothamFontTextView categoryItemTitle = (GothamFontTextView) itemView.findViewById(R.id.category_item_name);
		// Clears any drawable left on the title, so child rows never show the arrow.
		categoryItemTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		return itemView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
