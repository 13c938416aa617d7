/*
 * Connects the shelf model to its view. render pushes the selection mode, items, click listeners
 * and selected count into the view, and pings every live visibility observer. User actions come
 * back through onClick, onCameraRequested and onToggleSelection. A toggle must pass the model's
 * cutoff check before it changes the model's selection and the count. It then reports the single
 * item to VisibilityNotifier as added or removed, and every launch hands the model's target plus
 * the notifier to view.launchTarget.
 */
package app.keystore;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// Presenter holding logic
final class ShelfPresenter implements View.OnClickListener, Selection.SelectionCallbacks {
    final ShelfContract.ShelfView view;
    final ShelfContract.ShelfModel model;
    final VisibilityNotifier visibility;

    private final Selection.SelectionCallbacks self = this;

    ShelfPresenter(ShelfContract.ShelfModel model, ShelfContract.ShelfView view, VisibilityNotifier visibility) {
        this.model = model;
        this.view = view;
        this.visibility = visibility;
    }

    public final void render() {
        // An active filter in the view forces selection mode on even when the model's own flag is
        // off.
        boolean selectionMode = model.isSelectionMode() || view.isFilterActive();

        view.setSelectionMode(selectionMode);

        List<BookItem> items = model.getItems();
        List<BookItem> selectedItems = model.getSelectedItems();

        view.showItems(items, selectedItems, selectionMode, model.hasCameraTarget(), self);

        // Notify visibility observers
        for(WeakReference<VisibilityNotifier.VisibilityObserver> observer : visibility.observers) {
            VisibilityNotifier.VisibilityObserver o = observer.get();

            if(o != null) {
                o.onVisible();
            }
        }

        // Google Photos picker, only when the app is installed
        if (model.canUsePhotosApp()) {
            view.setPhotosClickListener(this);
        }

        // Generic photos picker
        if (model.hasPhotosTarget()) {
            // The view's camera-click listener launches the generic photos target, which shares
            // its intent with the pick target once getPhotosPickTarget has rewritten it.
            view.setCameraClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ShelfPresenter.this.view.launchTarget(model.getPhotosTarget(), visibility);
                }
            });
        }

        view.updateCount(model.getSelectedItems().size());
    }

    @Override
    public final void onClick(View view) {
        // Only reached through the listener set in render, which requires canUsePhotosApp, so a
        // photos target exists whenever this runs.
        this.view.launchTarget(model.getPhotosPickTarget(), visibility);
    }

    @Override
    public final void onCameraRequested() {
        if(model.hasCameraTarget()) {
            this.view.launchTarget(model.getCameraTarget(), visibility);
        }
    }

    @Override
    public final boolean onToggleSelection(BookToggle.ToggleState state) {
        boolean result = true;
        BookItem bookItem = state.item;
        long limit = model.getCutoffTime();

        // A limit of -1 turns the check off for any item. Otherwise the item needs cutoffTime <=
        // limit; with limit 100, an item at 120 is refused, showLimitReached is called and false
        // is returned.
        if((bookItem != null && bookItem.cutoffTime <= limit) || limit == -1) {
            // Toggle the selection state
            state.selected = !state.isSelected();

            // Modify model and return list of items
            List<BookItem> selectedItems =  state.isSelected()
                    ? model.selectItem(bookItem)
                    : model.deselectItem(bookItem);

            // The count comes from the list the model returns, which is its live selection after
            // the change.
            view.updateCount(selectedItems.size());

            // Notify observers
            List<BookItem> added = new ArrayList<>();
            // The notifier takes a list, so the single toggled item is wrapped in a one-element
            // list.
            added.add(bookItem);

            if(state.isSelected()) {
                visibility.notifyAdded(added);
            } else {
                visibility.notifyRemoved(added);
            }
        } else {
            // false tells the caller the toggle was refused and the state was left unchanged.
            result = false;
            view.showLimitReached();
        }

        return result;
    }
}
