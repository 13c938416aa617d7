/*
 * Declares the two sides a presenter joins: a model that supplies items, the selected items, the
 * cutoff, the selection mode and the camera and photos intent targets, and a view that shows
 * items, wires the photos and camera buttons, launches a target and shows the count or a limit
 * message.
 */
package app.keystore;

import android.view.View;

import java.util.List;

// The model and view sides that ShelfPresenter joins
interface ShelfContract {

    interface ShelfModel {
        List<BookItem> getItems();

        boolean canUsePhotosApp();

        IntentTarget getCameraTarget();

        IntentTarget getPhotosTarget();

        IntentTarget getPhotosPickTarget();

        List<BookItem> getSelectedItems();

        List<BookItem> selectItem(BookItem item);

        List<BookItem> deselectItem(BookItem item);

        long getCutoffTime();

        boolean isSelectionMode();

        boolean hasCameraTarget();

        boolean hasPhotosTarget();
    }

    interface ShelfView {
        boolean isFilterActive();

        void setSelectionMode(boolean selectionMode);

        /**
         * Also receives the callbacks that the list uses for camera requests and selection
         * toggles.
         */
        void showItems(List<BookItem> items, List<BookItem> selectedItems, boolean selectionMode,
                       boolean hasCameraTarget, Selection.SelectionCallbacks callbacks);

        void setPhotosClickListener(View.OnClickListener listener);

        void setCameraClickListener(View.OnClickListener listener);

        void launchTarget(IntentTarget target, VisibilityNotifier visibility);

        void updateCount(int count);

        void showLimitReached();
    }
}
