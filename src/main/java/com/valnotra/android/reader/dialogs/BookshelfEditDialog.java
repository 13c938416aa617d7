/*
 * Dialog for editing one bookshelf book's tags and categories. initDialogUI shows the title,
 * authors and cover from the entity passed in and starts sendGetBookRequest, which reloads the
 * book and the category list and hands them to setAdapterToListView to fill the tag text and
 * checkbox list. Edits live in etTags and in the FacetCategory objects the adapter shares.
 * onDestroyView copies the tag text to closingTags, and onDestroy posts tags and checked
 * categories as a TagCategoryEvent on the bus unless the book was deleted.
 */
package com.valnotra.android.reader.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.SaveTagsEvent;
import com.valnotra.android.reader.bus.events.TagCategoryEvent;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity.FacetCategory;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity.Author;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity.Category;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.utils.AsynchronousOperationDelayTimer;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontCheckBox;
import com.valnotra.android.reader.views.GothamFontEdittext;
import com.valnotra.android.reader.views.GothamFontTextView;

import com.squareup.otto.Subscribe;

public class BookshelfEditDialog extends DialogFragment {
	public static final String TAG = BookshelfEditDialog.class.getSimpleName();
	
	ImageView coverImage;

	GothamFontTextView tvBookTitle;

	GothamFontTextView tvBookAuthor;

	ListView listviewCategories;

	GothamFontButton deleteBtn;

	GothamFontEdittext etTags;

	CategoryListAdapter categoryAdapter;

	/**
	 * Bus subscriber created in initDialogUI, registered in onResume and unregistered in
	 * onDestroy; it copies non-empty SaveTagsEvent tags into etTags.
	 */
	private Object addTagsListener;

	ValnotraRestClient restClient;

	ValnotraPrefs_ prefs;

	BookshelfEntity bookItem;

	boolean fromCloudTab;

	/**
	 * Set by clickDelete so onDestroy skips posting edits for a book being deleted.
	 */
	boolean bookDeleted = false;

	/**
	 * True from the start of the book request until setAdapterToListView runs; if the request
	 * throws, it stays true and addTags and clickDelete keep returning early.
	 */
	boolean bLoading = false;

	/**
	 * Tag text captured in onDestroyView, since the bound etTags is cleared before onDestroy runs.
	 */
	String closingTags;

	private AsynchronousOperationDelayTimer mAsyncTimer;

	void addTags() {
		if (bLoading)
			return;
		// Opens the tags dialog only when isIntervalElapsed reports true; it is added through the
		// child manager and seeded with the current etTags text as its tags argument.
		if (mAsyncTimer.isIntervalElapsed()) {
			BookshelfAddTagsDialog dialog = BookshelfAddTagsDialog_.builder()
					.tags(etTags.getText().toString()).build();
			getChildFragmentManager().beginTransaction().add(dialog, null).commit();
		}
	}

	void addCategories() {
	}

	void clickDelete() {
		if (bLoading)
			return;
		if (getActivity() == null)
			return;
		// Shown on the activity's fragment manager, not the child manager, so the dismiss that
		// follows does not remove it along with this dialog.
		DeleteBookDialog dialog = new DeleteBookDialog_();
		dialog.show(getActivity().getSupportFragmentManager(),
				"delete_book_dialog");
		bookDeleted = true;
		dismiss();
	}

	void showErrorNotification(String msg) {
		if (getActivity() == null || getActivity().isFinishing())
			return;
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	void initDialogUI() {
		mAsyncTimer = new AsynchronousOperationDelayTimer();

		addTagsListener = new Object() {
			@Subscribe
			public void onSaveTags(SaveTagsEvent event) {
				// Empty tags leave the current text untouched.
				if (event.getTags().length() > 0)
					etTags.setText(event.getTags());
			}
		};

		bLoading = true;
		// bLoading is set before the request so actions stay blocked until results arrive; the
		// title and authors below come from the entity passed in, not the reloaded one.
		sendGetBookRequest();

		ValnoTraApplication.setImagePicasso(bookItem.getBookCoverImage(), coverImage);

		tvBookTitle.setText(bookItem.getBookTitle());
		// Each author is followed by a separator, e.g. names A and B give "A, B, ".
		StringBuilder authors = new StringBuilder();
		if (bookItem.getBookAuthors() != null)
			for (Author a : bookItem.getBookAuthors())
				authors.append(a.getName() + ", ");
		tvBookAuthor.setText(authors);

	}

	// Runs on a background thread through the generated subclass.
	void sendGetBookRequest() {
        try {
            // The copy ID and storage UUID are taken from the entity passed in and copied onto the
            // entity fetched by book number, which replaces bookItem.
            int bookCopyID = bookItem.getBookCopyID();
            String storageUUID = bookItem.getBookLocalStorageUUID();
            bookItem = restClient.getUserBook(bookItem.getBookNumber(), ValnotraUtils.getDeviceID(getActivity()), prefs.valnotraAccessToken().get());
            bookItem.setBookCopyID(bookCopyID);
            bookItem.setBookLocalStorageUUID(storageUUID);
            // Categories are fetched only after the book call succeeds; an exception from either
            // call shows a toast and skips setAdapterToListView.
            FacetCategory []categorys = restClient.getCategories(ValnotraUtils.getDeviceID(getActivity()), prefs.valnotraAccessToken().get());
            setAdapterToListView(categorys);
        }
        catch(Exception e){
            showErrorNotification(ValnotraUtils.extractRestExceptionInfo(TAG,
                    e));
        }

	}

	void sendGetCategoryRequest() {
        try {
            FacetCategory[] categories = restClient.getCategories(ValnotraUtils.getDeviceID(getActivity()), prefs.valnotraAccessToken().get());
            setAdapterToListView(categories);
        }
        catch(Exception e){
            showErrorNotification(ValnotraUtils.extractRestExceptionInfo(TAG,
                    e));
        }
	}

	class CategoryListAdapter extends BaseAdapter {

		/**
		 * Holds the same FacetCategory objects passed to setAdapterToListView, so checkbox clicks
		 * change the state that onDestroy reads.
		 */
		FacetCategory categories[] = null;
		private LayoutInflater inflater;

		public CategoryListAdapter() {
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setCategories(FacetCategory[] categories) {
			this.categories = categories;
		}

		public FacetCategory[] getCategories() {
			return categories;
		}

		@Override
		public int getCount() {
			// No categories set yet gives an empty list.
			if (categories == null)
				return 0;
			return categories.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {

			if (rowView == null) {
				rowView = inflater.inflate(R.layout.bookshelf_filter_item,
						parent, false);

			}

			final FacetCategory category = categories[position];
			final GothamFontCheckBox checkbox = (GothamFontCheckBox) rowView
					.findViewById(R.id.default_checkbox);
			// setChecked does not fire an OnClickListener, so binding a recycled row does not
			// alter the model; the listener is replaced on each bind so a reused row writes to its
			// current category.
			checkbox.setText(category.getName());
			checkbox.setChecked(category.isChecked());

			checkbox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (checkbox.isChecked())
						category.setIsChecked(true);
					else
						category.setIsChecked(false);
				}
			});

			return rowView;
		}
	}

	// Runs on the UI thread through the generated subclass.
	void setAdapterToListView(FacetCategory[] categories) {
		// Skips all work once the activity is gone or finishing.
		if (getActivity() == null || getActivity().isFinishing())
			return;

		bLoading = false;
		
		// Tags of the reloaded book are each followed by ", ", e.g. tags x and y give "x, y, ".
		StringBuilder tags = new StringBuilder();

		if(bookItem.getBookTags() != null)
			for (String s : bookItem.getBookTags())
				tags.append(s + ", ");
		
		etTags.setText(tags);

		// With null categories the tag text is still set but no adapter is made, so
		// categoryAdapter stays null and onDestroy posts nothing.
		if (getActivity() == null || categories == null)
			return;

		// Each category is first unchecked, then checked if any book category has the same id;
		// e.g. list ids 1, 2, 3 with book category 2 checks only 2.
		for (FacetCategory category : categories) {
			category.setIsChecked(false);
			if(bookItem.getBookCategories() != null)
				for(Category catItem : bookItem.getBookCategories())
				{
					if(catItem.getId() == category.getId())
					{
						category.setIsChecked(true);
						break;
					}
				}
		}

		categoryAdapter = new CategoryListAdapter();
		categoryAdapter.setCategories(categories);

		listviewCategories.setAdapter(categoryAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialogTheme);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Requests no title on the dialog window as well, alongside the STYLE_NO_TITLE style set
		// in onCreate.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Registered on every resume; any exception from register is caught and ignored.
			BusProvider.getInstance().register(addTagsListener);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	@Override
	public void onDestroyView() {
		// etTags is null if the view was never bound, which leaves closingTags null and stops
		// onDestroy from posting.
		if (etTags != null)
			closingTags = etTags.getText().toString();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Posts only when the book was not deleted, the categories were loaded, and the tag text
		// was read from etTags.
		if (!bookDeleted && categoryAdapter != null && closingTags != null) {
			String tags = closingTags;
			FacetCategory[] items = categoryAdapter.getCategories();
			String categories = "";
			// Checked ids are each followed by a comma, e.g. ids 3 and 7 checked give "3,7,".
			for (FacetCategory item : items) {
				if (item.isChecked()) {
					categories += item.getId() + ",";
				}
			}
			BusProvider.getInstance().post(
					new TagCategoryEvent(bookItem.getBookNumber(), tags,
							categories));
		}
		super.onDestroy();
		try {
			// Otto's unregister throws IllegalArgumentException for an object that is not
			// registered, as when onResume never ran; that case is ignored.
			BusProvider.getInstance().unregister(addTagsListener);
		} catch (IllegalArgumentException e) {
			e.getMessage();
		}
	}
}
