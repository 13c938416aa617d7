/*
 * Supplies the shelf screen with its item list, its selection and its launch targets, taken from
 * the setup parameters and a ShelfStore. getItems merges stored items with the recent and selected
 * ones, dropping any whose id is already present in the list being merged into. The selection list
 * is the params' own list: selectItem and deselectItem change it in place and return it. Targets
 * are found by numeric id in the params' target list, 2 for camera and 1 for photos.
 * getPhotosPickTarget rewrites the photos target's intent to open Google Photos with a get-content
 * action.
 */
package app.keystore;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Concrete model backed by ShelfStore and the setup parameters
final class BookshelfModel2 implements ShelfContract.ShelfModel {
    private final boolean selectionMode;
    private final ShelfStore packageChecker;
    private final long cutoffTime;
    private final List<IntentTarget> targets;
    private final List<BookItem> selectedItems;
    private final List<BookItem> recentItems;

    BookshelfModel2(Context context, ShelfSetup.ShelfParams params) {
        packageChecker = new ShelfStore(context);
        targets = params.targets;
        selectedItems = params.selectedItems;
        recentItems = params.recentItems;
        cutoffTime = params.cutoffTime;
        selectionMode = params.isSelectionMode();
    }

    @Override
    public final List<BookItem> getItems() {
        // The inner merge puts selected items whose ids are not among the recent items ahead of
        // the recent ones. The outer merge then puts any of those not already stored ahead of the
        // stored items.
        return mergeItems(packageChecker.loadItems(), mergeItems(recentItems, selectedItems));
    }

    @Override
    public final boolean canUsePhotosApp() {
        // Needs both a photos target in the params and the Photos package installed.
        return hasPhotosTarget() && packageChecker.isInstalled("com.google.android.apps.photos");
    }

    @Override
    public final IntentTarget getCameraTarget() {
        return findTarget(2);
    }

    @Override
    public final IntentTarget getPhotosTarget() {
        return findTarget(1);
    }

    @Override
    public final IntentTarget getPhotosPickTarget() {
        IntentTarget target = getPhotosTarget();

        if (target == null) return null;

        Intent intent = target.intent;

        // This changes the intent held by the shared target object, so getPhotosTarget afterwards
        // returns the same target carrying the rewritten package and action.
        intent.setPackage("com.google.android.apps.photos");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        return target;
    }

    @Override
    public final List<BookItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public final List<BookItem> selectItem(BookItem item) {
        // Duplicates are not checked, and the caller receives the live list, not a copy.
        selectedItems.add(item);

        return selectedItems;
    }

    @Override
    public final List<BookItem> deselectItem(BookItem item) {
        // List.remove drops only the first element equal to item.
        selectedItems.remove(item);

        return selectedItems;
    }

    @Override
    public final long getCutoffTime() {
        return cutoffTime;
    }

    @Override
    public final boolean isSelectionMode() {
        return selectionMode;
    }

    private static List<BookItem> mergeItems(List<BookItem> a, List<BookItem> b) {
        // Result is b's items with unseen ids, in b's order, followed by all of a. For example,
        // a=[x,y] and b=[p,x,q] give [p,q,x,y]. Duplicates already inside a or inside b are kept.
        Set<String> uris = new HashSet<>(a.size());

        // Fill set
        for (BookItem item : a) {
            uris.add(item.id);
        }

        // Prepend the items of b whose id is not in a yet
        List<BookItem> result = new ArrayList<>(a.size() + b.size());
        result.addAll(a);

        // Walking b backwards while inserting at index 0 keeps b's original relative order at the
        // front.
        for (int i = b.size() - 1; i >= 0; i--) {
            BookItem item = b.get(i);

            if (!uris.contains(item.id)) {
                result.add(0,item);
            }
        }

        return result;
    }

    /**
     * Returns the first target with a matching id, or null when there is none.
     */
    private IntentTarget findTarget(int id) {
        for (IntentTarget target : targets) {
            if (target.id == id) {
                return target;
            }
        }

        return null;
    }

    @Override
    public final boolean hasCameraTarget() {
        return findTarget(2) != null;
    }

    @Override
    public final boolean hasPhotosTarget() {
        return findTarget(1) != null;
    }
}
