/*
 * Cloud tab of the bookshelf. It hands its bound views to BaseBookshelfTabFragment through
 * accessor overrides and asks the BookshelfPresenter for the next page when the list is scrolled
 * to its end. It also switches among a full-screen no-connection panel, the empty panel and three
 * footer states under the book list. The presenter's pageOffset, isLoading and pageNumber fields
 * are read and written here, so paging state is shared with the presenter. Every retry handler
 * first hides all information views and then asks the presenter to refresh.
 */
package com.valnotra.android.reader.fragments.bookshelf;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter;
import com.valnotra.android.reader.views.BookItemView;
import com.valnotra.android.reader.views.GothamFontTextView;

public class BookshelfCloudTabFragment extends BaseBookshelfTabFragment
{

    /**
     * Returned by getLogTag so the base class logs under this class's simple name.
     */
    private static final String TAG = BookshelfCloudTabFragment.class.getSimpleName();

    protected LinearLayout layoutEmpty;

    protected GothamFontTextView searchNoResultsBadge;

    protected RecyclerView booksRecyclerView;

    protected LinearLayout noInternetConnectionPanel;

    /**
     * Set visible together with whichever footer indicator is shown, and hidden whenever all
     * footers are cleared.
     */
    protected FrameLayout booksListFooter;

    protected ProgressBar booksListUpdateIndicator;

    protected LinearLayout noInternetConnectionFooter;

    protected LinearLayout booksListErrorIndicator;

    /**
     * Made visible only under the update or error footer, and only when the list holds no books.
     */
    protected View spaceFillinfView;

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
        // The cast requires the RecyclerView to use a LinearLayoutManager; any other manager type
        // throws ClassCastException here.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) booksRecyclerView.getLayoutManager();
        int visibleItemCount = linearLayoutManager.getChildCount();
        int totalItemCount = linearLayoutManager.getItemCount();
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

        BookshelfPresenter presenter = getPresenter();
        // A page loads only when the last item is on screen, the item count differs from the
        // offset already requested, nothing is loading, and the list is neither empty nor fully
        // visible. Example: 20 items with 10 visible from position 10 gives 10+10 >= 20, so a load
        // starts and pageOffset becomes 20. Later scroll events at 20 items fail the first test
        // until the list grows.
        if (presenter.pageOffset != totalItemCount && !presenter.isLoading && totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount
            && visibleItemCount != totalItemCount)
        {
            if (presenter.model.isNetworkAvailable())
            {
                // Setting pageOffset and isLoading before the request stops the next scroll
                // callback from requesting the same page again.
                presenter.pageOffset = totalItemCount;
                presenter.isLoading = true;
                presenter.pageNumber++;
                presenter.showCloudLoading();
                presenter.loadCloudBooks(false);
            }
            else
            {
                // Offline, no paging state changes, so the next scroll to the end tries the load
                // again.
                presenter.showCloudNoInternet();
            }
        }

        // Recorded on every scroll, whether or not a page was requested.
        booksRecyclerViewScrollPosition = firstVisibleItem;
    }

    @Override
    public void onBookClicked(BookshelfEntity bookshelfEntity, BookItemView.MODE itemMode)
    {
        getPresenter().openBookDetails(bookshelfEntity, itemMode, true, true);
    }


    /**
     * Full-panel retry refreshes with false, whereas the footer retry passes true.
     */
    protected void onRetryConnectionClick()
    {
        removeInformationViews();

        getPresenter().refreshBooks(false);
    }

    @Override
    public void onSearchTextChanged(boolean queryIsEmpty)
    {

    }

    @Override
    public void displayEmptyBookshelfPanel()
    {
        // The base class handles the shared empty panel; the cloud-only panel and footers are
        // hidden after it.
        super.displayEmptyBookshelfPanel();

        noInternetConnectionPanel.setVisibility(View.GONE);
        booksListUpdateIndicator.setVisibility(View.GONE);
        noInternetConnectionFooter.setVisibility(View.GONE);
        booksListErrorIndicator.setVisibility(View.GONE);
        spaceFillinfView.setVisibility(View.GONE);
        booksListFooter.setVisibility(View.GONE);
    }

    @Override
    public void removeInformationViews()
    {
        super.removeInformationViews();

        noInternetConnectionPanel.setVisibility(View.GONE);
        booksListUpdateIndicator.setVisibility(View.GONE);
        noInternetConnectionFooter.setVisibility(View.GONE);
        booksListErrorIndicator.setVisibility(View.GONE);
        spaceFillinfView.setVisibility(View.GONE);
        booksListFooter.setVisibility(View.GONE);
    }

    /**
     * Hides the list itself, the empty layout and every footer, so the no-connection panel is the
     * only content left.
     */
    public void displayNoInternetConnectionPanel()
    {
        booksRecyclerView.setVisibility(View.GONE);
        noInternetConnectionPanel.setVisibility(View.VISIBLE);
        layoutEmpty.setVisibility(View.GONE);
        booksListUpdateIndicator.setVisibility(View.GONE);
        noInternetConnectionFooter.setVisibility(View.GONE);
        booksListErrorIndicator.setVisibility(View.GONE);
        spaceFillinfView.setVisibility(View.GONE);
        booksListFooter.setVisibility(View.GONE);
    }

    /**
     * Each footer setter shows the list and the footer container with exactly one footer child
     * visible. Here the filler view appears only when isBooksListEmpty() is true.
     */
    public void setBooksListUpdateIndicatorVisible()
    {
        booksRecyclerView.setVisibility(View.VISIBLE);
        noInternetConnectionPanel.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.GONE);
        booksListUpdateIndicator.setVisibility(View.VISIBLE);
        noInternetConnectionFooter.setVisibility(View.GONE);
        booksListErrorIndicator.setVisibility(View.GONE);
        spaceFillinfView.setVisibility(isBooksListEmpty() ? View.VISIBLE : View.GONE);
        booksListFooter.setVisibility(View.VISIBLE);
    }

    public void setBooksListErrorIndicatorVisible()
    {
        booksRecyclerView.setVisibility(View.VISIBLE);
        noInternetConnectionPanel.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.GONE);
        booksListUpdateIndicator.setVisibility(View.GONE);
        noInternetConnectionFooter.setVisibility(View.GONE);
        booksListErrorIndicator.setVisibility(View.VISIBLE);
        spaceFillinfView.setVisibility(isBooksListEmpty() ? View.VISIBLE : View.GONE);
        booksListFooter.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the update and error footers, this state hides the filler view whatever the list
     * holds.
     */
    public void setNoInternetConnectionFooterVisible()
    {
        booksRecyclerView.setVisibility(View.VISIBLE);
        noInternetConnectionPanel.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.GONE);
        booksListUpdateIndicator.setVisibility(View.GONE);
        noInternetConnectionFooter.setVisibility(View.VISIBLE);
        booksListErrorIndicator.setVisibility(View.GONE);
        spaceFillinfView.setVisibility(View.GONE);
        booksListFooter.setVisibility(View.VISIBLE);
    }


    protected void onRetryConnectionFooterClick()
    {
        removeInformationViews();

        getPresenter().refreshBooks(true);
    }

    protected void onErrorRetryConnectionFooterClick()
    {
        removeInformationViews();

        // Refreshes with true when books are already listed, as the footer retry does. With an
        // empty list it passes false, as the full-panel retry does.
        getPresenter().refreshBooks(!isBooksListEmpty());
    }

    @Override
    public void onVirtualBookshelfSelected(VirtualBookshelfEntity virtualBookshelf)
    {
        super.onVirtualBookshelfSelected(virtualBookshelf);
        // A null bookshelf selects the general empty message; any non-null one selects the
        // virtual-bookshelf text.
        int bookshelfEmptyTextResourceID = virtualBookshelf != null ? R.string.bookshelf_empty_virtual_bookshelf_text : R.string.bookshelf_empty_message;
        bookshelfEmptyText.setText(getResources().getString(bookshelfEmptyTextResourceID));
    }
}
