/*
 * Bundles the intent targets, the selected and recent items, the cutoff and the selection-mode
 * flag into one parameter object with final fields.
 */
package app.keystore;

import java.util.List;

// What BookshelfModel2 is built from
final class ShelfSetup {

    static final class ShelfParams {
        final List<IntentTarget> targets;
        final List<BookItem> selectedItems;
        final List<BookItem> recentItems;
        // -1 turns the per-item limit off
        final long cutoffTime;
        private final boolean selectionMode;

        /**
         * Each list is stored as passed, without a copy, so a caller that later changes a list
         * also changes what these params hold.
         */
        ShelfParams(List<IntentTarget> targets, List<BookItem> selectedItems, List<BookItem> recentItems,
                    long cutoffTime, boolean selectionMode) {
            this.targets = targets;
            this.selectedItems = selectedItems;
            this.recentItems = recentItems;
            this.cutoffTime = cutoffTime;
            this.selectionMode = selectionMode;
        }

        boolean isSelectionMode() {
            return selectionMode;
        }
    }
}
