/*
 * Declares the calls the bookshelf presenter makes on its screen. Through these calls it shows
 * cloud and on-device book lists, loading and error states, dialogs, a book details overlay and
 * selection-mode actions, and it asks the screen about the page size, the selected tab and
 * update-check state. Because the interface extends ActivityContextProvider, every implementation
 * must also supply whatever that interface requires.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;

import java.util.ArrayList;
import java.util.List;

import app.keystore.ActivityContextProvider;

public interface BookshelfView extends ActivityContextProvider {

    int getBooksPerPage();

    void setOnCloudBooksListUpdateErrorVisible();

    void setOnCloudNoInternetConnectionFooterVisible();

    void setOnCloudBooksListUpdateIndicatorVisible();

    void displayCloudBooksListEmptyPanel();

    void displayOnDeviceBooksListEmptyPanel();

    void removeCloudInformationViews();

    void removeOnDeviceInformationViews();

    void uncheckFilterCheckbox();

    void switchToCloudTab();

    void displayCloudBooks(List<BookshelfEntity> cloudBooks);

    /**
     * The full on-device list and the last-read list are passed separately, so one call can fill
     * two areas of the screen.
     */
    void displayOnDeviceBooks(List<BookshelfEntity> books, List<BookshelfEntity> lastReadBooks);

    void displayLastReadCloudBooks(List<BookshelfEntity> lastReadCloudBooks);

    /**
     * The same cloud-availability flag is also passed to the edit-dialog and details-overlay calls
     * below.
     */
    void onDeleteBook(BookshelfEntity entity, boolean isCloudAvailable);

    void setSearchVieldEnabled(boolean enabled);

    void postShowWaitDialog(boolean fromCloud, int titleId);

    void postDismissWaitDialog();

    void showMessage(int messageId, boolean isError);

    void showMessage(String error, boolean isError);

    void updateBookInCloud(BookshelfEntity entity, boolean isTablet);

    void updateBookOnDevice(BookshelfEntity entity, boolean isTablet);

    void displayNoInternetConnectionPanel();

    void displayAddBookDialog();

    void displayEditBookDialog(BookshelfEntity entity, boolean isCloudAvailable, boolean fromCloud);

    void onVirtualBookshelfSelected(VirtualBookshelfEntity virtualBookshelf);

    void onSearchTextChanged(boolean queryIsEmpty);

    boolean isCloudTabSelected();

    void displayBookDetailsOverlay(BookshelfEntity entity, boolean isCloudAvailable, boolean fromCloud);

    void hideBookDetailsOverlay(boolean animated);

    /**
     * Returns a boolean so the caller can tell whether the back press was consumed by the overlay.
     */
    boolean applyBackKeyPressOnBookDetailsOverlay(boolean animated);

    /**
     * The selection state arrives as three values: whether selection mode is on, how many items
     * are selected and the current virtual bookshelf.
     */
    void updateSelectionModeActions(boolean selectionModeActivated, int selectedItemsNumber, VirtualBookshelfEntity virtualBookshelf);

    boolean isAppUpdateCheckRequired();

    void setAppUpdateIsChecked();

    void onGetAppUpdateCheckResult(Constants.UPDATE_CHECK_RESULT result);

    /**
     * Unlike the tablet variant below, the phone filter dialog also receives a count of selected
     * items alongside the facets and current selections.
     */
    void showFilterDialogPhone(BookshelfFacetsEntity facets, int selectedNumbersOfItems, ArrayList<BookshelfFacetsEntity.FacetTag> selectedTags, ArrayList<BookshelfFacetsEntity.FacetCategory> selectedCategories);

    void showFilterDialogTablet(BookshelfFacetsEntity facets, ArrayList<BookshelfFacetsEntity.FacetTag> selectedTags, ArrayList<BookshelfFacetsEntity.FacetCategory> selectedCategories);

}
