package app.keystore;

import com.valnotra.android.reader.views.BookItemView_;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the download progress of each book and hands it to the book views that show it. Every
 * field is guarded by lock.
 */
public final class BookDownloadProgressManager {

    private static BookDownloadProgressManager instance;

    public final Object lock = new Object();
    /**
     * Books that have views in progressByBook.
     */
    public final Set<Integer> registeredBooks = new HashSet<Integer>();
    /**
     * The shelf views showing each book's progress.
     */
    public final Map<Integer, Set<BookItemView_>> progressByBook = new HashMap<Integer, Set<BookItemView_>>();
    /**
     * The views of the book details dialog, each with the book it shows.
     */
    private final Map<BookItemView_, Integer> dialogViews = new HashMap<BookItemView_, Integer>();
    public final Tracker tracker = new Tracker();

    public static synchronized BookDownloadProgressManager getInstance() {
        if (instance == null) {
            instance = new BookDownloadProgressManager();
        }
        return instance;
    }

    private BookDownloadProgressManager() {
    }

    /**
     * Registers the view for the book and returns the book's current progress.
     */
    public int getBookProgress(BookItemView_ view, int bookNumber) {
        synchronized (lock) {
            Set<BookItemView_> views = progressByBook.get(bookNumber);
            if (views == null) {
                views = new HashSet<BookItemView_>();
                progressByBook.put(bookNumber, views);
            }
            views.add(view);
            registeredBooks.add(bookNumber);
            return tracker.getProgress(bookNumber);
        }
    }

    public int getDialogProgress(BookItemView_ view, int bookNumber) {
        synchronized (lock) {
            dialogViews.put(view, bookNumber);
            return tracker.getProgress(bookNumber);
        }
    }

    public void unregisterView(BookItemView_ view) {
        synchronized (lock) {
            dialogViews.remove(view);
            Iterator<Map.Entry<Integer, Set<BookItemView_>>> entries = progressByBook.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<Integer, Set<BookItemView_>> entry = entries.next();
                entry.getValue().remove(view);
                if (entry.getValue().isEmpty()) {
                    registeredBooks.remove(entry.getKey());
                    entries.remove();
                }
            }
        }
    }

    /**
     * Called from the download thread; each view posts the value to the UI thread itself. A view
     * that was rebound to another book answers false and is dropped.
     */
    public void updateProgress(int bookNumber, int progress) {
        synchronized (lock) {
            tracker.setProgress(bookNumber, progress);
            Set<BookItemView_> views = progressByBook.get(bookNumber);
            if (views != null) {
                Iterator<BookItemView_> it = views.iterator();
                while (it.hasNext()) {
                    if (!it.next().postUpdateProgress(bookNumber, progress)) {
                        it.remove();
                    }
                }
                if (views.isEmpty()) {
                    progressByBook.remove(bookNumber);
                    registeredBooks.remove(bookNumber);
                }
            }
            Iterator<Map.Entry<BookItemView_, Integer>> dialogs = dialogViews.entrySet().iterator();
            while (dialogs.hasNext()) {
                Map.Entry<BookItemView_, Integer> entry = dialogs.next();
                if (entry.getValue() == bookNumber && !entry.getKey().postUpdateProgress(bookNumber, progress)) {
                    dialogs.remove();
                }
            }
        }
    }

    /**
     * Progress of the running downloads, by book number.
     */
    public static final class Tracker {
        private final Map<Integer, Integer> progress = new HashMap<Integer, Integer>();

        int getProgress(int bookNumber) {
            Integer value = progress.get(bookNumber);
            return value == null ? 0 : value;
        }

        void setProgress(int bookNumber, int value) {
            progress.put(bookNumber, value);
        }

        /**
         * A stop request was taken back: the book downloads on, so it stays tracked.
         */
        public void cancelStop(int bookNumber) {
            if (!progress.containsKey(bookNumber)) {
                progress.put(bookNumber, 0);
            }
        }

        /**
         * The download ended (done, stopped or failed): no progress is left to show.
         */
        public void finish(int bookNumber) {
            progress.remove(bookNumber);
        }
    }
}
