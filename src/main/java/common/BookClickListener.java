package common;

import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.views.BookItemView;

/**
 * Told by the bookshelf adapters which book was tapped, and in which section.
 */
public interface BookClickListener {

    void onBookClicked(BookshelfEntity book, BookItemView.MODE mode);
}
