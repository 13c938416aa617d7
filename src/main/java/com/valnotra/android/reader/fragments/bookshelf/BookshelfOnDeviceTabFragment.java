/*
 * On-device tab of the bookshelf. It hands its bound views to BaseBookshelfTabFragment and opens
 * book details on click. Unlike the cloud tab, it never requests further pages from scrolling and
 * leaves its list unchanged when asked to clear it.
 */
package com.valnotra.android.reader.fragments.bookshelf;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.views.BookItemView;
import com.valnotra.android.reader.views.GothamFontTextView;

public class BookshelfOnDeviceTabFragment extends BaseBookshelfTabFragment
{

    private static final String TAG = BookshelfOnDeviceTabFragment.class.getSimpleName();

    protected LinearLayout layoutEmpty;

    protected GothamFontTextView searchNoResultsBadge;

    protected RecyclerView booksRecyclerView;


    @Override
    void initViews()
    {
        super.initViews();

        getResources();
        // Fixed text set during view setup; onVirtualBookshelfSelected later replaces it with text
        // from string resources.
        bookshelfEmptyText.setText("No books currently on your device.");
    }

    @Override
    protected LinearLayout layoutEmpty()
    {
        return layoutEmpty;
    }

    @Override
    protected GothamFontTextView searchNoResultsBadge()
    {
        return searchNoResultsBadge;
    }

    @Override
    protected RecyclerView booksRecyclerView()
    {
        return booksRecyclerView;
    }

    @Override
    protected String getLogTag()
    {
        return TAG;
    }

    @Override
    protected void onRecyclerViewScrolled()
    {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) booksRecyclerView.getLayoutManager();
        // Only the scroll position is tracked; scrolling never triggers paging here.
        booksRecyclerViewScrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public void onBookClicked(BookshelfEntity bookshelfEntity, BookItemView.MODE itemMode)
    {
        // Passes false as the last flag, where the cloud tab passes true.
        getPresenter().openBookDetails(bookshelfEntity, itemMode, true, false);
    }

    /**
     * Overrides the inherited clearBooksList with no action, so clear requests leave this tab's
     * list as it is.
     */
    @Override
    public void clearBooksList()
    {

    }

    @Override
    public void onVirtualBookshelfSelected(VirtualBookshelfEntity virtualBookshelf)
    {
        super.onVirtualBookshelfSelected(virtualBookshelf);
        // A null bookshelf selects the on-device message instead of the general empty message used
        // by the cloud tab.
        int bookshelfEmptyTextResourceID = virtualBookshelf != null ? R.string.bookshelf_empty_virtual_bookshelf_text : R.string.no_books_on_device_text;
        bookshelfEmptyText.setText(getResources().getString(bookshelfEmptyTextResourceID));
    }
}
