/*
 * The subclasses fill facets and the current selections from fragment arguments, bind dialogTitle
 * and filterListView, then call setAdapterToListView, which flattens the shown facets into items
 * and presets each one's checked flag. Checked state lives on the facet objects themselves: row
 * clicks in the adapter flip it and closeDialog reads it back, so no separate selection list is
 * kept while the dialog is open. showsTags and showsCategories are the only switches; they pick
 * the title, which facets become rows, and which part of the old filter closeDialog copies through
 * untouched.
 */
package com.valnotra.android.reader.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.BookshelfFilterEvent;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;
import com.valnotra.android.reader.views.GothamFontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkable list of the bookshelf's tags and categories. Closing it posts the checked ones as a
 * BookshelfFilterEvent, which the bookshelf model hands to the presenter's updateFacets.
 */
public class BookshelfFilterDialog extends DialogFragment {

	public static final String TAG = BookshelfFilterDialog.class.getSimpleName();

	public static final int FILTER_BY_TAGS = 100;
	public static final int FILTER_BY_CATEGORIES = 101;

	protected BookshelfFacetsEntity facets;
	/**
	 * Current filter from the caller; read to preset the checks and, for a kind that is not shown,
	 * copied unchanged into the result.
	 */
	protected ArrayList<BookshelfFacetsEntity.FacetTag> selectedTag;
	protected ArrayList<BookshelfFacetsEntity.FacetCategory> selectedCategory;

	protected GothamFontTextView dialogTitle;
	ListView filterListView;

	// One row per tag or category; each holds a FacetTag or a FacetCategory.
	private final List<Object> items = new ArrayList<Object>();

	/**
	 * Both hooks return true here, so this class shows every facet; overriding one to false hides
	 * that kind and keeps its old selection on close.
	 */
	protected boolean showsTags() {
		return true;
	}

	protected boolean showsCategories() {
		return true;
	}

	/**
	 * The adapter's inflater comes from getActivity(), so building it with no activity would fail;
	 * a finishing activity is skipped as well.
	 */
	void setAdapterToListView() {
		if (getActivity() == null || getActivity().isFinishing())
			return;
		dialogTitle.setText(showsTags() && showsCategories() ? "Filter by Tags and Categories"
				: showsTags() ? "Filter by Tags" : "Filter by Categories");
		// Cleared first so that a second call rebuilds the rows instead of appending duplicates.
		items.clear();
		if (facets != null) {
			// A facet starts checked when the current filter holds it: tags match by name,
			// categories by id.
			if (showsTags() && facets.getTags() != null) {
				for (BookshelfFacetsEntity.FacetTag tag : facets.getTags()) {
					tag.setIsChecked(containsTag(selectedTag, tag));
					items.add(tag);
				}
			}
			if (showsCategories() && facets.getCategories() != null) {
				for (BookshelfFacetsEntity.FacetCategory category : facets.getCategories()) {
					category.setIsChecked(containsCategory(selectedCategory, category));
					items.add(category);
				}
			}
		}
		filterListView.setAdapter(new FilterListAdapter());
	}

	void closeDialog() {
		// The dialog is dismissed before the event is built, and the event is posted even when
		// nothing is checked, carrying empty lists rather than null.
		if (getDialog() != null)
			getDialog().dismiss();
		ArrayList<BookshelfFacetsEntity.FacetTag> tags = new ArrayList<BookshelfFacetsEntity.FacetTag>();
		ArrayList<BookshelfFacetsEntity.FacetCategory> categories = new ArrayList<BookshelfFacetsEntity.FacetCategory>();
		// The part of the filter this dialog does not show is kept as it was.
		if (!showsTags() && selectedTag != null)
			tags.addAll(selectedTag);
		if (!showsCategories() && selectedCategory != null)
			categories.addAll(selectedCategory);
		// items holds only FacetTag or FacetCategory, so anything not a tag is cast to a category.
		// Example on the phone with tags shown: rows X checked and Y unchecked, with old
		// categories [A] hidden, posts tags [X] and categories [A].
		for (Object item : items) {
			if (item instanceof BookshelfFacetsEntity.FacetTag) {
				if (((BookshelfFacetsEntity.FacetTag) item).isChecked())
					tags.add((BookshelfFacetsEntity.FacetTag) item);
			} else if (((BookshelfFacetsEntity.FacetCategory) item).isChecked()) {
				categories.add((BookshelfFacetsEntity.FacetCategory) item);
			}
		}
		BusProvider.getInstance().post(new BookshelfFilterEvent(tags, categories));
	}

	/**
	 * A null list gives false; entries with a null name never match, and a tag whose own name is
	 * null matches nothing, because equalsIgnoreCase(null) is false.
	 */
	private static boolean containsTag(List<BookshelfFacetsEntity.FacetTag> list, BookshelfFacetsEntity.FacetTag tag) {
		if (list != null)
			for (BookshelfFacetsEntity.FacetTag selected : list)
				if (selected != null && selected.getName() != null && selected.getName().equalsIgnoreCase(tag.getName()))
					return true;
		return false;
	}

	/**
	 * A null list gives false; null entries are skipped and the first equal id returns true.
	 */
	private static boolean containsCategory(List<BookshelfFacetsEntity.FacetCategory> list, BookshelfFacetsEntity.FacetCategory category) {
		if (list != null)
			for (BookshelfFacetsEntity.FacetCategory selected : list)
				if (selected != null && selected.getId() == category.getId())
					return true;
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialogTheme);
	}

	/**
	 * Fragment.onCreateView returns null by default, so this method only makes the window
	 * transparent; the subclasses inflate the layout when they get null back.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	protected class FilterListAdapter extends BaseAdapter {

		private LayoutInflater inflater =
				(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the text, the indicator and the click listener are all reset
			// on each bind; the listener captures this row's item and its indicator.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.bookshelf_filter_item_phone, parent, false);
			GothamFontTextView title = (GothamFontTextView) convertView.findViewById(R.id.filter_list_item_name);
			final ImageView checked = (ImageView) convertView.findViewById(R.id.filter_list_item_radio_indicator);
			final Object item = items.get(position);
			final boolean isTag = item instanceof BookshelfFacetsEntity.FacetTag;
			title.setText(isTag ? ((BookshelfFacetsEntity.FacetTag) item).getName()
					: ((BookshelfFacetsEntity.FacetCategory) item).getName());
			checked.setVisibility(isChecked(item) ? View.VISIBLE : View.INVISIBLE);
			convertView.findViewById(R.id.filter_list_item_touch_area_container).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is flipped on the facet object itself, which closeDialog reads
					// later, and the indicator is updated directly without refreshing the whole
					// list.
					boolean check = !isChecked(item);
					if (isTag)
						((BookshelfFacetsEntity.FacetTag) item).setIsChecked(check);
					else
						((BookshelfFacetsEntity.FacetCategory) item).setIsChecked(check);
					checked.setVisibility(check ? View.VISIBLE : View.INVISIBLE);
				}
			});
			return convertView;
		}

		private boolean isChecked(Object item) {
			return (item instanceof BookshelfFacetsEntity.FacetTag) ? ((BookshelfFacetsEntity.FacetTag) item).isChecked()
					: ((BookshelfFacetsEntity.FacetCategory) item).isChecked();
		}
	}
}
