/*
 * Phone panel for editing a book's tags and categories. initDialog records the parent overlay and
 * the book, shows a cancelable wait dialog, and fetches the book and the category list through the
 * REST client. setAdapterToListView then fills the tag field and a checkbox list that marks the
 * book's categories. Checkbox clicks write into the shared category objects, and hiding the panel
 * through setVisibility posts a TagCategoryEvent carrying the book number, the tag text and the
 * checked category ids. prefs, restClient and the child view fields must be assigned before
 * initDialog runs.
 */
package com.valnotra.android.reader.views.dialogs;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.TagCategoryEvent;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.BookDetailsOverlayPhone;
import com.valnotra.android.reader.views.GothamFontCheckBox;
import com.valnotra.android.reader.views.GothamFontEdittext;
import com.valnotra.android.reader.views.GothamFontTextView;

public class DialogBookEditPhone extends FrameLayout {
    /**
     * Used as the log tag when extracting REST error details.
     */
    public static final String TAG = DialogBookEditPhone.class.getSimpleName();
    GothamFontEdittext mTagsEditText;
    GothamFontEdittext etTags;
    GothamFontTextView tvBookTitle;
    GothamFontTextView tvBookAuthor;
    ListView listviewCategories;
    /**
     * Its category array is the state that setVisibility reads; the adapter is replaced after each
     * successful load.
     */
    CategoryListAdapter categoryAdapter;

    ValnotraPrefs_ prefs;
    ValnotraRestClient restClient;
    private BookshelfEntity bookItem;
    private ExtendedWaitDialogWrapper waitDialog;
    /**
     * Set by initDialog and cleared only when setAdapterToListView passes its finishing and
     * visibility checks. It therefore stays true after an error or when the panel was hidden
     * during loading.
     */
    private boolean bLoading = false;
    /**
     * Receives the back action if the wait dialog is cancelled; when null, cancelling does nothing
     * further.
     */
    private BookDetailsOverlayPhone mParent;

    /**
     * On the tag field, the back key's down event clears focus and is consumed, so the first back
     * press ends editing. Its up event and all other keys return false and pass on.
     */
    public void initViews() {
        if (mTagsEditText != null) {
            mTagsEditText.setOnKeyListener(new OnKeyListener() {
                
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            mTagsEditText.clearFocus();
                            return true;
                        }
                    }
                    return false;
                }
            }); 
        }
    }
    
    public DialogBookEditPhone(Context context)
    {
        super(context);
    }

    public DialogBookEditPhone(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DialogBookEditPhone(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setVisibility(int visibility)
    {
        // Any non-VISIBLE value, INVISIBLE or GONE, publishes the edits before hiding; showing the
        // panel only calls through to the superclass.
        if (visibility != VISIBLE) {
            // on hiding, publish the edited tags and checked categories
            if (categoryAdapter != null && categoryAdapter.getCategories() != null) {
                Editable eTags = etTags.getText();
                String tags = eTags.toString();
                StringBuilder strCategories = new StringBuilder();
                for (BookshelfFacetsEntity.FacetCategory category: categoryAdapter.getCategories()) {
                    if (category.isChecked()) {
                        if (strCategories.length() > 0) {
                            strCategories.append(", ");
                        }
                        strCategories.append(category.getId());
                    }
                }
                // bookItem may by now be the server copy assigned in sendGetBookRequest; its book
                // number identifies which book the edit belongs to.
                BusProvider.getInstance().post(new TagCategoryEvent(bookItem.getBookNumber(),
                        tags, strCategories.toString()));
            }
            // A loaded adapter is swapped for an empty one, so stale categories are neither shown
            // nor posted again; a null adapter stays null.
            if (categoryAdapter != null) {
                categoryAdapter = new CategoryListAdapter();
            }
            listviewCategories.setAdapter(categoryAdapter);
        }

        super.setVisibility(visibility);
    }
    
    void addCategories() {
    }
    
    void addTags() {
        if (bLoading) {
            return;
        }
    }
     /**
      * The book must be stored before sendGetBookRequest, which reads it. An existing adapter is
      * emptied first, so the list shows nothing until the new categories arrive.
      */
     public void initDialog(BookDetailsOverlayPhone baseView, BookshelfEntity bookItem){
         mParent = baseView;
         this.bookItem = bookItem;
         if (categoryAdapter != null) {
             categoryAdapter = new CategoryListAdapter();
         }
         listviewCategories.setAdapter(categoryAdapter);

        bLoading = true;
        waitDialog = ValnotraUtils.getWaitDialog(ValnotraUtils.getActivity(getContext()),
                true, 1161);
        // Cancelling the wait dialog leaves book details through the parent overlay's back
        // handler.
        waitDialog.setOnCancelListener(new ExtendedWaitDialogWrapper.OnWaitDialogCancelListener() {

            @Override
            public void onWaitDialogCancel(int requestCode) {
                if (mParent == null) {
                    return;
                }
                mParent.onBookDetailsBackBtnClick();
            }
        });
        // Dismissed later by either setAdapterToListView or showErrorNotification.
        waitDialog.show();
        sendGetBookRequest();
        tvBookTitle.setText(this.bookItem.getBookTitle());
        StringBuilder sb = new StringBuilder();
        // Authors are joined with ", "; a null array leaves the author line empty.
        if (this.bookItem.getBookAuthors() != null) {
            for (BookshelfResponseEntity.Author author : this.bookItem.getBookAuthors()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(author.getName());
            }
        }
        tvBookAuthor.setText(sb);
     }

    /**
     * Fetches the server's version of the book, then the full category list, and passes the
     * categories on. Any exception from either request is turned into an error toast.
     */
    void sendGetBookRequest() {
        String deviceID;
        int bookCopyID;
        String bookLocalstorageUUID;
        String valnotraAccessToken;

        try {
            // The copy id and local storage UUID are captured first because the response replaces
            // bookItem; they are then written back onto the new object.
            bookCopyID = bookItem.getBookCopyID();
            bookLocalstorageUUID = bookItem.getBookLocalStorageUUID();
            int bookNumber = this.bookItem.getBookNumber();
            deviceID = ValnotraUtils.getDeviceID(getContext());
            valnotraAccessToken = prefs.valnotraAccessToken().get();
            bookItem = restClient.getUserBook(bookNumber,
                    deviceID,
                    valnotraAccessToken
                    );
            bookItem.setBookCopyID(bookCopyID);
            bookItem.setBookLocalStorageUUID(bookLocalstorageUUID);

            // Device id and token are read again for the second request.
            deviceID = ValnotraUtils.getDeviceID(getContext());
            valnotraAccessToken = prefs.valnotraAccessToken().get();
            BookshelfFacetsEntity.FacetCategory[] categories = restClient.getCategories(
                    deviceID,
                    valnotraAccessToken
                    );
            setAdapterToListView(categories);
        }
        catch (Exception e){
            // The wait dialog is dismissed there, so a failure does not leave the panel blocked.
            // If only the category request failed, bookItem remains the new server copy.
            showErrorNotification(ValnotraUtils.extractRestExceptionInfo(TAG, e));
        }
    }
    
    /**
     * A null context or a finishing activity ends the method before anything is touched; a null
     * error dismisses the dialog without showing a toast.
     */
    void showErrorNotification(String error) {
        if (getContext() == null
                || ValnotraUtils.getActivity(getContext()).isFinishing()) return;

        if(waitDialog != null)
            waitDialog.dismiss();

        if (getContext() == null
                || error == null) {
            return;
        }
        Toast errorToast = Toast.makeText(
                ValnotraUtils.getActivity(getContext()), error, Toast.LENGTH_SHORT);
        errorToast.show();
    }
    
    /**
     * Runs after both requests. If the panel was hidden in the meantime, it stops after dismissing
     * the wait dialog, leaving bLoading set and the list unchanged.
     */
    void setAdapterToListView(BookshelfFacetsEntity.FacetCategory[] categories) {
        if (getContext() == null || ValnotraUtils.getActivity(getContext()).isFinishing()) return;

        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        bLoading = false;
        StringBuilder sb = new StringBuilder();
        // Tags are joined like authors, so ["sci", "fav"] gives "sci, fav"; a null tag array
        // clears the field.
        if (bookItem.getBookTags() != null) {
            for (String tag : bookItem.getBookTags()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(tag);
            }
            
        }
        etTags.setText(sb);
        // With no categories from the server, or none on the book, only the tags are filled and
        // the list keeps its previous adapter.
        if (categories == null) {
            return;
        }
        BookshelfResponseEntity.Category[] bookCategories = bookItem.getBookCategories();
        if (bookCategories == null) {
            return;
        }
        // Each server category is checked exactly when some book category has the same id. For
        // example, server ids 1, 2 and 3 with book id 2 leave only category 2 checked.
        for (BookshelfFacetsEntity.FacetCategory category: categories) {
            category.setIsChecked(false);
            for (BookshelfResponseEntity.Category bookCategory: bookCategories) {
                if (bookCategory.getId() == category.getId()) {
                    category.setIsChecked(true);
                    break;
                }
            }
        }
        // The adapter holds this same array, so checkbox clicks update the very objects that
        // setVisibility later reads.
        categoryAdapter = new CategoryListAdapter();
        categoryAdapter.setCategories(categories);
        listviewCategories.setAdapter(categoryAdapter);
    }

    /**
     * Adapter over the category array. Its inflater is taken from the host activity when the
     * adapter is created, so that activity must be reachable from the context at that point.
     */
    class CategoryListAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) ValnotraUtils.
                getActivity(getContext()).getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        BookshelfFacetsEntity.FacetCategory[] categories = null;

        public void setCategories(BookshelfFacetsEntity.FacetCategory[] categories) {
            this.categories = categories;
        }

        public BookshelfFacetsEntity.FacetCategory[] getCategories() {
            return categories;
        }
        @Override
        public int getCount() {
            return (categories == null) ? 0 : categories.length;
        }

        /**
         * getItem and getItemId return fixed values; checked state is read back through
         * getCategories instead.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            View v = view;
            // Recycled rows are reused. Text, checked state and listener are reset on every call,
            // so a reused row reflects the category at position i.
            if (v == null) {
                v = inflater.inflate(R.layout.bookshelf_edit_item_phone,
                        parent, false);
            }
            final BookshelfFacetsEntity.FacetCategory category = categories[i];
            final GothamFontCheckBox checkbox = (GothamFontCheckBox) v.findViewById(R.id.default_checkbox);
            checkbox.setText(category.getName());
            checkbox.setChecked(category.isChecked());
            // Copies the checkbox's new state into the category, which is what gets posted when
            // the panel hides.
            checkbox.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (checkbox.isChecked()) {
                        category.setIsChecked(true);
                    } else {
                        category.setIsChecked(false);
                    }
                }
            });
            return v;
        }
    }

}
