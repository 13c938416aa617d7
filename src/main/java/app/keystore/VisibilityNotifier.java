/*
 * Keeps its observers behind weak references, so being listed here does not keep them alive. Each
 * notify call walks the list in order and skips entries whose observer was already collected.
 */
package app.keystore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// Tells weakly held observers that the shelf became visible and which items were added or removed
final class VisibilityNotifier {

    interface VisibilityObserver {
        void onVisible();

        void onItemsAdded(List<BookItem> items);

        void onItemsRemoved(List<BookItem> items);
    }

    /**
     * The notify methods skip cleared entries but do not remove them from this list.
     */
    final List<WeakReference<VisibilityObserver>> observers = new ArrayList<>();

    void notifyAdded(List<BookItem> items) {
        for (WeakReference<VisibilityObserver> observer : observers) {
            VisibilityObserver o = observer.get();
            if (o != null) {
                o.onItemsAdded(items);
            }
        }
    }

    void notifyRemoved(List<BookItem> items) {
        for (WeakReference<VisibilityObserver> observer : observers) {
            VisibilityObserver o = observer.get();
            if (o != null) {
                o.onItemsRemoved(items);
            }
        }
    }
}
