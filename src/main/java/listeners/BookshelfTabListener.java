package listeners;

import common.BookClickListener;

/**
 * A bookshelf tab hands itself to its row adapter, so it takes the adapter's book clicks.
 */
public interface BookshelfTabListener extends BookClickListener {
}
