package com.valnotra.android.reader.dialogs;

/**
 * The phone's filter dialog shows one kind of facet, picked by filterType; the other part of
 * the filter is kept as it was.
 */
public class BookshelfFilterDialogPhone extends BookshelfFilterDialog {

	public static final String TAG = BookshelfFilterDialogPhone.class.getSimpleName();

	protected int filterType = FILTER_BY_TAGS;

	@Override
	protected boolean showsTags() {
		return filterType != FILTER_BY_CATEGORIES;
	}

	@Override
	protected boolean showsCategories() {
		return filterType == FILTER_BY_CATEGORIES;
	}
}
