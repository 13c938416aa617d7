/*
 * Concrete cloud tab fragment that binds the layout's views and click handlers to
 * BookshelfCloudTabFragment and pushes its display methods onto the main thread. onCreate
 * registers this object on its own OnViewChangedNotifier, and onCreateView inflates
 * fragment_bookshelf_cloud_tab when the parent supplies no view. onViewCreated then fires
 * onViewChanged, which looks up each view, attaches listeners and finally calls initViews.
 * onDestroyView clears the root and every bound field. FragmentBuilder_ creates instances carrying
 * an arguments bundle.
 */
package com.valnotra.android.reader.fragments.bookshelf;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookshelfCloudTabFragment_
    extends BookshelfCloudTabFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView. It is null before that call and after onDestroyView, and in
     * both cases internalFindViewById returns null.
     */
    private View contentView_;
    /**
     * Per-instance notifier; only listeners registered while it is the current notifier receive
     * this fragment's view-changed event.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Installing this fragment's notifier makes the registration in init_ land on it. The
        // previous notifier is restored after super.onCreate so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        // Lookups before the view exists or after it is destroyed yield null rather than throwing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view built by the parent class is preferred. The cloud tab layout is inflated only
        // when the parent returns null, and it is not attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bookshelf_cloud_tab, container, false);
        }
        return contentView_;
    }

    @Override
    public final void onDestroyView() {
        // Fields are cleared after super.onDestroyView so this fragment no longer holds references
        // into the destroyed view hierarchy.
        super.onDestroyView();
        contentView_ = null;
        selectionModeActions = null;
        selectedCount = null;
        removeSelectedFromBookshelvesAction = null;
        bookshelfEmptyText = null;
        bookshelfEmptyAddBooks = null;
        layoutEmpty = null;
        searchNoResultsBadge = null;
        booksRecyclerView = null;
        noInternetConnectionPanel = null;
        booksListFooter = null;
        booksListUpdateIndicator = null;
        noInternetConnectionFooter = null;
        booksListErrorIndicator = null;
        spaceFillinfView = null;
    }

    /**
     * Registers on whichever notifier is current, which onCreate arranges to be
     * onViewChangedNotifier_.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding in onViewChanged happens only after the parent's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is absent from the layout; casts are applied only
        // to fields declared with specific widget types.
        selectionModeActions = hasViews.internalFindViewById(R.id.bookshelf_selection_mode_actions);
        selectedCount = ((TextView) hasViews.internalFindViewById(R.id.bookshelf_selection_mode_actions_count));
        removeSelectedFromBookshelvesAction = hasViews.internalFindViewById(R.id.bookshelf_selection_mode_actions_bookshelves_remove);
        bookshelfEmptyText = ((TextView) hasViews.internalFindViewById(R.id.bookshelf_empty_text));
        bookshelfEmptyAddBooks = hasViews.internalFindViewById(R.id.bookshelf_empty_add_books);
        layoutEmpty = ((LinearLayout) hasViews.internalFindViewById(R.id.bookshelf_empty));
        searchNoResultsBadge = ((GothamFontTextView) hasViews.internalFindViewById(R.id.search_books_no_results));
        booksRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.cloud_books_recycler_view));
        noInternetConnectionPanel = ((LinearLayout) hasViews.internalFindViewById(R.id.bookshelf_cloud_tab_no_internet_connection));
        booksListFooter = ((FrameLayout) hasViews.internalFindViewById(R.id.bookshelf_cloud_tab_footer));
        booksListUpdateIndicator = ((ProgressBar) hasViews.internalFindViewById(R.id.books_list_updated_indicator));
        noInternetConnectionFooter = ((LinearLayout) hasViews.internalFindViewById(R.id.bookshelf_cloud_tab_no_internet_connection_footer));
        booksListErrorIndicator = ((LinearLayout) hasViews.internalFindViewById(R.id.bookshelf_cloud_tab_error_footer));
        spaceFillinfView = hasViews.internalFindViewById(R.id.space_filling_view);
        View view_clear_selection = hasViews.internalFindViewById(R.id.bookshelf_selection_mode_actions_clear);
        View view_add_selected_to_bookshelves = hasViews.internalFindViewById(R.id.bookshelf_selection_mode_actions_bookshelves_add);
        View view_retry_connection = hasViews.internalFindViewById(R.id.bookshelf_cloud_tab_retry_connection_button);
        View view_retry_connection_footer = hasViews.internalFindViewById(R.id.bookshelf_cloud_tab_retry_connection_footer_button);
        View view_retry_connection_on_error_footer = hasViews.internalFindViewById(R.id.bookshelf_cloud_tab_retry_connection_onerror_footer_button);
        // Listeners are attached only to views that exist, so a layout without a button leaves
        // that action unwired instead of failing.
        if (bookshelfEmptyAddBooks!= null) {
            bookshelfEmptyAddBooks.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookshelfCloudTabFragment_.this.clickAddBooksToBookshelf();
                }

            }
            );
        }
        if (view_clear_selection!= null) {
            view_clear_selection.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookshelfCloudTabFragment_.this.clickClearSelection();
                }

            }
            );
        }
        if (view_add_selected_to_bookshelves!= null) {
            view_add_selected_to_bookshelves.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookshelfCloudTabFragment_.this.addSelectedToBookshelves();
                }

            }
            );
        }
        if (removeSelectedFromBookshelvesAction!= null) {
            removeSelectedFromBookshelvesAction.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookshelfCloudTabFragment_.this.removeSelectedFromBookshelves();
                }

            }
            );
        }
        // The three retry buttons map to the full-panel, no-connection footer and error footer
        // handlers, which differ in the flag passed to refreshBooks.
        if (view_retry_connection!= null) {
            view_retry_connection.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookshelfCloudTabFragment_.this.onRetryConnectionClick();
                }

            }
            );
        }
        if (view_retry_connection_footer!= null) {
            view_retry_connection_footer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookshelfCloudTabFragment_.this.onRetryConnectionFooterClick();
                }

            }
            );
        }
        if (view_retry_connection_on_error_footer!= null) {
            view_retry_connection_on_error_footer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookshelfCloudTabFragment_.this.onErrorRetryConnectionFooterClick();
                }

            }
            );
        }
        // Called last so initViews sees every field and listener already bound.
        initViews();
    }

    @Override
    public final void onVirtualBookshelfSelected(final VirtualBookshelfEntity virtualBookshelf) {
        // Posted to the main thread twice with no delay, so the parent's version runs only after
        // two turns of the main loop. The inner check skips the update if the view was destroyed
        // in between.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        if (contentView_ == null) {
                            return;
                        }
                        BookshelfCloudTabFragment_.super.onVirtualBookshelfSelected(virtualBookshelf);
                    }

                }
                , 0L);
            }

        }
        , 0L);
    }

    @Override
    public final void updateSelectionMode(final boolean selectionModeIsActive, final int selectedCount, final VirtualBookshelfEntity bookshelfToAddBooksTo) {
        // Like the display methods below, this returns at once and runs the parent's version later
        // on the main thread. Callers on any thread may use it, but the change is not yet visible
        // when the call returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookshelfCloudTabFragment_.super.updateSelectionMode(selectionModeIsActive, selectedCount, bookshelfToAddBooksTo);
            }

        }
        , 0L);
    }

    @Override
    public final void displayEmptyBookshelfPanel() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookshelfCloudTabFragment_.super.displayEmptyBookshelfPanel();
            }

        }
        , 0L);
    }

    @Override
    public final void removeInformationViews() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookshelfCloudTabFragment_.super.removeInformationViews();
            }

        }
        , 0L);
    }

    @Override
    public final void displayNoInternetConnectionPanel() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookshelfCloudTabFragment_.super.displayNoInternetConnectionPanel();
            }

        }
        , 0L);
    }

    @Override
    public final void setBooksListUpdateIndicatorVisible() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookshelfCloudTabFragment_.super.setBooksListUpdateIndicatorVisible();
            }

        }
        , 0L);
    }

    @Override
    public final void setBooksListErrorIndicatorVisible() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookshelfCloudTabFragment_.super.setBooksListErrorIndicatorVisible();
            }

        }
        , 0L);
    }

    @Override
    public final void setNoInternetConnectionFooterVisible() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookshelfCloudTabFragment_.super.setNoInternetConnectionFooterVisible();
            }

        }
        , 0L);
    }

    /**
     * Builder whose build() returns this subclass typed as BookshelfCloudTabFragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BookshelfCloudTabFragment>
    {


        @Override
        public BookshelfCloudTabFragment build() {
            BookshelfCloudTabFragment_ fragment_ = new BookshelfCloudTabFragment_();
            // args is the Bundle collected by the FragmentBuilder base class, and it becomes the
            // fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
