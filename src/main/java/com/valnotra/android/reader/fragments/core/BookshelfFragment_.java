/*
 * Attaches itself to a per-instance view notifier during onCreate, reads its one argument, and
 * inflates fragment_bookshelf when the base supplies no view. On onViewCreated it binds the tab
 * layout, pager and details overlay and wires four buttons to base-class handlers. Every
 * overridden view method wraps the matching base method in a Runnable handed to UiThreadExecutor
 * with zero delay, so the base work always runs on the UI thread, after the caller has returned.
 * Arguments to those methods are captured as final locals and passed through unchanged, and
 * onDestroyView drops every bound view reference.
 */
package com.valnotra.android.reader.fragments.core;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.views.bookshelf.BookshelfViewPager;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookshelf fragment that binds its views and reads the store ID of the book to open from its
 * arguments. The presenter calls the view methods from its worker thread, so they are posted to
 * the UI thread here.
 */
public final class BookshelfFragment_ extends BookshelfFragment implements HasViews, OnViewChangedListener {

    /**
     * Bundle key shared by the builder's bookToReadStoreID setter and injectFragmentArguments_;
     * both sides must use the same string or the value is lost.
     */
    public static final String BOOK_TO_READ_STORE_ID_ARG = "bookToReadStoreID";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier as the current one so that the registration inside
        // init_ lands on it, then restores whatever notifier was current before; the swap brackets
        // super.onCreate, so anything registered during it also attaches here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        // Returns null until onCreateView has set contentView_ and again after onDestroyView, so
        // lookups made outside that span find nothing.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base onCreateView result wins; fragment_bookshelf is inflated only when it returns
        // null, and it is not attached to the container because the fragment manager adds the view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        }
        return contentView_;
    }

    @Override
    public final void onDestroyView() {
        // Clears the three bound fields together with the root view once the base has torn down,
        // so the fragment, which outlives its view, holds nothing from the destroyed hierarchy
        // until onViewChanged binds new views.
        super.onDestroyView();
        contentView_ = null;
        tabLayout = null;
        viewPager = null;
        bookDetailsOverlay = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before super.onCreate runs, so bookToReadStoreID already holds its
        // value during the base class's onCreate.
        injectFragmentArguments_();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the base onViewCreated, by which point contentView_ is set and
        // every lookup can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Typical use is BookshelfFragment_.builder().bookToReadStoreID(id).build(); leaving out the
     * setter leaves bookToReadStoreID at its field default.
     */
    public static BookshelfFragment_.FragmentBuilder_ builder() {
        return new BookshelfFragment_.FragmentBuilder_();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // The casts throw ClassCastException if a layout gives one of these ids to a view of
        // another type; a missing id only leaves the field null.
        tabLayout = (TabLayout) hasViews.internalFindViewById(R.id.bookshelf_tab_layout);
        viewPager = (BookshelfViewPager) hasViews.internalFindViewById(R.id.bookshelf_view_pager);
        bookDetailsOverlay = (FrameLayout) hasViews.internalFindViewById(R.id.bookshelf_book_details_overlay);
        View view_book_details_dialog_read_button = hasViews.internalFindViewById(R.id.book_details_dialog_read_button);
        View view_bookshelf_add_book_to_device_button = hasViews.internalFindViewById(R.id.bookshelf_add_book_to_device_button);
        View view_btnAccess = hasViews.internalFindViewById(R.id.btnAccess);
        View view_book_details_dialog_edit_button = hasViews.internalFindViewById(R.id.book_details_dialog_edit_button);
        // Each button is wired only when the current layout contains it, so a layout without one
        // of these ids simply has no handler for that button.
        if (view_book_details_dialog_read_button!= null) {
            view_book_details_dialog_read_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BookshelfFragment_.this.onReadButtonClick();
                }
            });
        }
        if (view_bookshelf_add_book_to_device_button!= null) {
            view_bookshelf_add_book_to_device_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BookshelfFragment_.this.onAddBookToDeviceButtonClick();
                }
            });
        }
        if (view_btnAccess!= null) {
            view_btnAccess.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BookshelfFragment_.this.onTogglePrivacyButtonClick();
                }
            });
        }
        if (view_book_details_dialog_edit_button!= null) {
            view_book_details_dialog_edit_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BookshelfFragment_.this.onEditBookDeviceClick();
                }
            });
        }
        // initViews runs last so it sees every field bound.
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // getInt is called only when the key is present, so a bundle without it keeps the
            // field's existing value rather than resetting it to 0.
            if (args_.containsKey(BOOK_TO_READ_STORE_ID_ARG)) {
                bookToReadStoreID = args_.getInt(BOOK_TO_READ_STORE_ID_ARG);
            }
        }
    }

    /**
     * Both parameters are final so the Runnable can capture them; the base method then runs later
     * on the UI thread with the values as they were at the call.
     */
    @Override
    public final void postShowWaitDialog(final boolean isCancellable, final int waitDialogId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.postShowWaitDialog(isCancellable, waitDialogId);
            }
        }
        , 0L);
    }

    /**
     * Dismissal is posted just as showing is, so a show and a dismiss requested from a worker
     * thread both run on the UI thread and neither runs in place.
     */
    @Override
    public final void postDismissWaitDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.postDismissWaitDialog();
            }
        }
        , 0L);
    }

    /**
     * The enum value is handed to the base method untouched; this wrapper adds only the thread
     * switch.
     */
    @Override
    public final void onGetAppUpdateCheckResult(final Constants.UPDATE_CHECK_RESULT result) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.onGetAppUpdateCheckResult(result);
            }
        }
        , 0L);
    }

    /**
     * Both showMessage overloads, by resource id and by string, are wrapped separately; a new
     * overload in the base class needs its own wrapper here, or it would run on the caller's
     * thread.
     */
    @Override
    public final void showMessage(final int textResourceId, final boolean dismissRequired) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.showMessage(textResourceId, dismissRequired);
            }
        }
        , 0L);
    }

    @Override
    public final void showMessage(final String message, final boolean dismissRequired) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.showMessage(message, dismissRequired);
            }
        }
        , 0L);
    }

    /**
     * Only the book reference is captured, so if the book object is changed between this call and
     * the posted run, the base method sees the changed object.
     */
    @Override
    public final void displayBookDetailsOverlay(final BookshelfEntity bookItem, final boolean isTablet, final boolean isCloud) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.displayBookDetailsOverlay(bookItem, isTablet, isCloud);
            }
        }
        , 0L);
    }

    @Override
    public final void updateBookInCloud(final BookshelfEntity bookItem, final boolean isTablet) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.updateBookInCloud(bookItem, isTablet);
            }
        }
        , 0L);
    }

    /**
     * updateBookOnDevice and updateBookInCloud take the same pair of arguments and differ only in
     * which base method they reach.
     */
    @Override
    public final void updateBookOnDevice(final BookshelfEntity bookItem, final boolean isTablet) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.updateBookOnDevice(bookItem, isTablet);
            }
        }
        , 0L);
    }

    @Override
    public final void hideBookDetailsOverlay(final boolean isTablet) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.hideBookDetailsOverlay(isTablet);
            }
        }
        , 0L);
    }

    @Override
    public final void displayCloudBooks(final List<BookshelfEntity> cloudBooksList) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.displayCloudBooks(cloudBooksList);
            }
        }
        , 0L);
    }

    @Override
    public final void displayLastReadCloudBooks(final List<BookshelfEntity> lastReadCloudBooks) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.displayLastReadCloudBooks(lastReadCloudBooks);
            }
        }
        , 0L);
    }

    /**
     * Both lists travel in one task, so the base method always receives the pair from the same
     * call.
     */
    @Override
    public final void displayOnDeviceBooks(final List<BookshelfEntity> onDeviceBooksList, final List<BookshelfEntity> onDeviceRecentBooksList) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.displayOnDeviceBooks(onDeviceBooksList, onDeviceRecentBooksList);
            }
        }
        , 0L);
    }

    @Override
    public final void switchToCloudTab() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.switchToCloudTab();
            }
        }
        , 0L);
    }

    @Override
    public final void displayEditBookDialog(final BookshelfEntity bookItem, final boolean isTablet, final boolean isBookFromCloud) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.displayEditBookDialog(bookItem, isTablet, isBookFromCloud);
            }
        }
        , 0L);
    }

    @Override
    public final void onDeleteBook(final BookshelfEntity book, final boolean isOnDevice) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.onDeleteBook(book, isOnDevice);
            }
        }
        , 0L);
    }

    /**
     * Facets and both selection lists are passed on exactly as given, null included.
     */
    @Override
    public final void showFilterDialogTablet(final BookshelfFacetsEntity facets, final ArrayList<BookshelfFacetsEntity.FacetTag> selectedTags, final ArrayList<BookshelfFacetsEntity.FacetCategory> selectedCategories) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.showFilterDialogTablet(facets, selectedTags, selectedCategories);
            }
        }
        , 0L);
    }

    /**
     * queryIsEmpty is copied into the task as a primitive, so it keeps the value it had at the
     * moment of the call.
     */
    @Override
    public final void onSearchTextChanged(final boolean queryIsEmpty) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.onSearchTextChanged(queryIsEmpty);
            }
        }
        , 0L);
    }

    /**
     * Takes nothing; only the call itself is moved to the UI thread.
     */
    @Override
    public final void displayAddBookDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.displayAddBookDialog();
            }
        }
        , 0L);
    }

    /**
     * type is forwarded as an int unchanged, and nothing here checks its value.
     */
    @Override
    public final void showFilterDialogPhone(final BookshelfFacetsEntity facetsEntity, final int type, final ArrayList<BookshelfFacetsEntity.FacetTag> selectedTags, final ArrayList<BookshelfFacetsEntity.FacetCategory> selectedCategories) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.showFilterDialogPhone(facetsEntity, type, selectedTags, selectedCategories);
            }
        }
        , 0L);
    }

    @Override
    public final void setOnCloudBooksListUpdateIndicatorVisible() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.setOnCloudBooksListUpdateIndicatorVisible();
            }
        }
        , 0L);
    }

    @Override
    public final void setOnCloudBooksListUpdateErrorVisible() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.setOnCloudBooksListUpdateErrorVisible();
            }
        }
        , 0L);
    }

    @Override
    public final void setOnCloudNoInternetConnectionFooterVisible() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.setOnCloudNoInternetConnectionFooterVisible();
            }
        }
        , 0L);
    }

    @Override
    public final void removeCloudInformationViews() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.removeCloudInformationViews();
            }
        }
        , 0L);
    }

    @Override
    public final void removeOnDeviceInformationViews() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.removeOnDeviceInformationViews();
            }
        }
        , 0L);
    }

    @Override
    public final void displayCloudBooksListEmptyPanel() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.displayCloudBooksListEmptyPanel();
            }
        }
        , 0L);
    }

    @Override
    public final void displayOnDeviceBooksListEmptyPanel() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.displayOnDeviceBooksListEmptyPanel();
            }
        }
        , 0L);
    }

    @Override
    public final void setSearchVieldEnabled(final boolean enabled) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.setSearchVieldEnabled(enabled);
            }
        }
        , 0L);
    }

    /**
     * Unchecking the filter box is posted as well, so the caller cannot tell when it has happened.
     */
    @Override
    public final void uncheckFilterCheckbox() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.uncheckFilterCheckbox();
            }
        }
        , 0L);
    }

    @Override
    public final void displayNoInternetConnectionPanel() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.displayNoInternetConnectionPanel();
            }
        }
        , 0L);
    }

    @Override
    public final void onVirtualBookshelfSelected(final VirtualBookshelfEntity virtualBookshelfEntity) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.onVirtualBookshelfSelected(virtualBookshelfEntity);
            }
        }
        , 0L);
    }

    /**
     * The mode flag, the count and the virtual bookshelf are forwarded together, so the base
     * method updates the actions from one set of values.
     */
    @Override
    public final void updateSelectionModeActions(final boolean selectionMode, final int selectedBooksCount, final VirtualBookshelfEntity virtualBookshelfEntity) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookshelfFragment_.super.updateSelectionModeActions(selectionMode, selectedBooksCount, virtualBookshelfEntity);
            }
        }
        , 0L);
    }

    /**
     * build always creates a BookshelfFragment_, typed as the base class, and hands it the
     * builder's bundle, which injectFragmentArguments_ reads in onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BookshelfFragment>
    {

        @Override
        public BookshelfFragment build() {
            BookshelfFragment_ fragment_ = new BookshelfFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the id under BOOK_TO_READ_STORE_ID_ARG; calling it twice keeps the last value.
         */
        public BookshelfFragment_.FragmentBuilder_ bookToReadStoreID(int bookToReadStoreID) {
            args.putInt(BOOK_TO_READ_STORE_ID_ARG, bookToReadStoreID);
            return this;
        }
    }

}
