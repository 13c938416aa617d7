/*
 * Feeds library content items to an Android list view. Each item in the leading run of LIST items,
 * and the first non-LIST item after that run, is drawn with a list-style row view; every later
 * item is drawn with a book-grid row view. The constructor and setContentList both recount that
 * leading LIST run, because the count decides which position gets the header-style row. A deque of
 * prebuilt book item views is made once and passed as the same object to every bind call.
 */
package com.valnotra.android.reader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valnotra.android.reader.model.container.LibraryContentItem;
import com.valnotra.android.reader.model.container.LibraryContentItem.CONTENT_TYPE;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.ValnotraUtils.BooksInRowDisplayInfo;
import com.valnotra.android.reader.utils.ValnotraUtils.DisplaySize;
import com.valnotra.android.reader.views.library.LibraryBookItemView;
import com.valnotra.android.reader.views.library.LibraryBookItemView_;
import com.valnotra.android.reader.views.library.LibraryContentBooksItemView;
import com.valnotra.android.reader.views.library.LibraryContentBooksItemView_;
import com.valnotra.android.reader.views.library.LibraryContentListItemView;
import com.valnotra.android.reader.views.library.LibraryContentListItemView.OnSeeMoreClickListener;
import com.valnotra.android.reader.views.library.LibraryContentListItemView_;

import java.util.ArrayDeque;
import java.util.List;

public class LibraryContentAdapter extends ArrayAdapter<LibraryContentItem> {

    private static final String TAG = LibraryContentAdapter.class.getSimpleName();

    private Context context;
    private List<LibraryContentItem> itemsList;
    private BooksInRowDisplayInfo displayInfo;
    private DisplaySize displaySize;
    private OnSeeMoreClickListener listener;
    private String categoryName;
    /**
     * Length of the unbroken LIST run at the start of itemsList, so the item at this index is the
     * first non-LIST item and gets the header-style list row. It equals itemsList.size() when
     * every item is a LIST, and then no position gets that row.
     */
    private int listsNumber;

    private ArrayDeque<LibraryBookItemView> bookViewsDeque;

    public LibraryContentAdapter(Context context, List<LibraryContentItem> itemsList,
            DisplaySize displaySize, BooksInRowDisplayInfo displayInfo, OnSeeMoreClickListener listener,
                                 String categoryName) {
        super(context, 0);

        this.itemsList = itemsList;
        this.context = context;
        this.displayInfo = displayInfo;
        this.displaySize = displaySize;
        this.listener = listener;
        this.categoryName = ValnotraUtils.getStringClone(categoryName);

        updateListsNumber();

        // Pool size is booksPerRow times two times (display width / bookViewHeight in integer
        // division, plus one). For example, booksPerRow 3, width 1080 and bookViewHeight 400 give
        // 3 * 2 * (2 + 1) = 18 prebuilt views.
        int itemsNum = displayInfo.booksPerRow * 2 *
                (displaySize.width / displayInfo.bookViewHeight + 1);
        bookViewsDeque = new ArrayDeque<>(itemsNum);

        for(int i = 0; i < itemsNum; i++) {
            LibraryBookItemView item = LibraryBookItemView_.build(getContext());
            bookViewsDeque.add(item);
        }
    }

    /**
     * Replaces the content without notifying observers. The leading LIST count is recomputed
     * because the view types depend on it.
     */
    public void setContentList(List<LibraryContentItem> itemsList, String categoryName) {
        this.itemsList = itemsList;
        this.categoryName = ValnotraUtils.getStringClone(categoryName);
        updateListsNumber();
    }

    /**
     * Counts only the LIST run that starts at index 0. For types LIST, LIST, other, LIST the
     * result is 2, and the LIST at index 3 is not counted. An empty list gives 0.
     */
    private void updateListsNumber() {
        listsNumber = 0;
        int index = 0;
        // count list items
        while(index < itemsList.size()
                && CONTENT_TYPE.LIST == itemsList.get(index).contentType) {
            listsNumber++;
            index++;
        }
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public LibraryContentItem getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a list-style row and type 1 is a book-grid row; getView casts convertView to
        // the class that matches the same test.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // This must stay the same test as in getView: a LIST item or the header position gives
        // type 0. Keeping them identical is what makes a recycled convertView match the class
        // getView casts it to.
        return CONTENT_TYPE.LIST == getItem(position).contentType
                || position == listsNumber ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LibraryContentItem contentItem = getItem(position);

        LibraryContentListItemView listView = null;
        LibraryContentBooksItemView booksItemView = null;
        if(null == convertView) {
            // android recycles view properly in case of many view types
            // so it's sufficient to create new instance of corresponding
            // view type if convert view is null
            if(CONTENT_TYPE.LIST == contentItem.contentType || position == listsNumber) {
                listView = LibraryContentListItemView_.build(context);
            } else {
                booksItemView = LibraryContentBooksItemView_.build(context);
            }
        } else {
            if (CONTENT_TYPE.LIST == contentItem.contentType || position == listsNumber) {
                listView = (LibraryContentListItemView) convertView;
            } else {
                booksItemView = (LibraryContentBooksItemView) convertView;
            }
        }

        // A LIST item binds its nested list. The header position instead binds its books together
        // with the category name and the see-more listener.
        if(CONTENT_TYPE.LIST == contentItem.contentType) {
            listView.bind(getItem(position).list, displayInfo, displaySize,
                    listener, bookViewsDeque);
            return listView;
        } else if(position == listsNumber) {
            listView.bind(getItem(position).books, displayInfo,
                    listener, categoryName, bookViewsDeque);
            return listView;
        }

        // Any position past the header that is not a LIST is a plain book-grid row.
        booksItemView.bind(getItem(position).books, displayInfo, bookViewsDeque);
        return booksItemView;

    }


}
