/*
 * Concrete BookshelfEditDialog that injects prefs, the REST client and the book and cloud-tab
 * arguments during onCreate, binds views and click handlers once the view exists, and moves work
 * between threads. onViewCreated fires onViewChanged, which looks views up in the root kept by
 * onCreateView, wires the add-tag, add-category and delete buttons, then calls initDialogUI. The
 * two request methods run the base logic on BackgroundExecutor, while setAdapterToListView and
 * showErrorNotification post the base logic to the UI thread, so background results reach views on
 * the UI thread. builder() fills the arguments read back here.
 */
package com.valnotra.android.reader.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontEdittext;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookshelfEditDialog_
    extends BookshelfEditDialog
    implements HasViews, OnViewChangedListener
{

    public final static String BOOK_ITEM_ARG = "currentItem";
    public final static String FROM_CLOUD_TAB_ARG = "fromCloudTab";
    /**
     * Per-instance notifier: onViewChanged is registered on it in onCreate and fired from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ runs, so
        // registerOnViewChangedListener attaches to it; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating bookshelf_edit_dialog, unattached, when the base class returns
        // no view.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bookshelf_edit_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public final void onDestroyView() {
        // Clears every bound view after the view is destroyed, including etTags, whose text
        // BookshelfEditDialog.onDestroyView has read first.
        super.onDestroyView();
        this.contentView_ = null;
        this.coverImage = null;
        this.tvBookTitle = null;
        this.tvBookAuthor = null;
        this.listviewCategories = null;
        this.deleteBtn = null;
        this.etTags = null;
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new ValnotraPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before super.onCreate, so bookItem is set before initDialogUI
        // later reads it.
        injectFragmentArguments_();
        restClient = new ValnotraRestClient_(getActivity());
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here, after contentView_ exists, so onViewChanged's lookups can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BookshelfEditDialog_.FragmentBuilder_ builder() {
        return new BookshelfEditDialog_.FragmentBuilder_();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        coverImage = ((ImageView) hasViews.internalFindViewById(R.id.bookshelf_item_book_cover));
        tvBookTitle = ((GothamFontTextView) hasViews.internalFindViewById(R.id.bookshelf_item_book_title));
        tvBookAuthor = ((GothamFontTextView) hasViews.internalFindViewById(R.id.bookshelf_item_book_author));
        listviewCategories = ((ListView) hasViews.internalFindViewById(R.id.filter_category_listview));
        deleteBtn = ((GothamFontButton) hasViews.internalFindViewById(R.id.btnDelete));
        // Click handlers are attached only for views that exist in the layout; a missing view is
        // skipped.
        etTags = ((GothamFontEdittext) hasViews.internalFindViewById(R.id.etTags));
        View view_bookshelf_edit_add_tag = hasViews.internalFindViewById(R.id.bookshelf_edit_add_tag);
        View view_bookshelf_edit_add_category = hasViews.internalFindViewById(R.id.bookshelf_edit_add_category);
        if (view_bookshelf_edit_add_tag!= null) {
            view_bookshelf_edit_add_tag.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BookshelfEditDialog_.this.addTags();
                }

            }
            );
        }
        if (view_bookshelf_edit_add_category!= null) {
            view_bookshelf_edit_add_category.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BookshelfEditDialog_.this.addCategories();
                }

            }
            );
        }
        if (deleteBtn!= null) {
            deleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BookshelfEditDialog_.this.clickDelete();
                }

            }
            );
        }
        // Called last so initDialogUI sees every bound view and the listeners are already in
        // place.
        initDialogUI();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(BOOK_ITEM_ARG)) {
                // bookItem is read back as a Serializable, the same form FragmentBuilder_.bookItem
                // stores it in.
                bookItem = ((BookshelfEntity) args_.getSerializable(BOOK_ITEM_ARG));
            }
            if (args_.containsKey(FROM_CLOUD_TAB_ARG)) {
                fromCloudTab = args_.getBoolean(FROM_CLOUD_TAB_ARG);
            }
        }
    }

    @Override
    final void showErrorNotification(final String msg) {
        // Posts the base toast logic to the UI thread with no delay, since background requests
        // call this on a worker thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookshelfEditDialog_.super.showErrorNotification(msg);
            }

        }
        , 0);
    }

    @Override
    final void setAdapterToListView(final BookshelfFacetsEntity.FacetCategory[] categories) {
        // The adapter and etTags are touched only on the UI thread; the request thread hands its
        // results over through this post.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookshelfEditDialog_.super.setAdapterToListView(categories);
            }

        }
        , 0);
    }

    @Override
    final void sendGetBookRequest() {
        // The base request runs on BackgroundExecutor, so this call returns at once and
        // initDialogUI goes on to fill the title, authors and cover.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BookshelfEditDialog_.super.sendGetBookRequest();
                } catch (Throwable e) {
                    // Anything thrown past the base method's own catch goes to the thread's
                    // default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    final void sendGetCategoryRequest() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BookshelfEditDialog_.super.sendGetCategoryRequest();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder< BookshelfEditDialog_ .FragmentBuilder_, BookshelfEditDialog>
    {


        @Override
        public BookshelfEditDialog build() {
            BookshelfEditDialog_ fragment_ = new BookshelfEditDialog_();
            // The builder's accumulated arguments become this fragment's arguments, read back in
            // onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public BookshelfEditDialog_ .FragmentBuilder_ bookItem(BookshelfEntity bookItem) {
            // Stored under the same key as BOOK_ITEM_ARG, so injectFragmentArguments_ finds it.
            args.putSerializable("currentItem", bookItem);
            return this;
        }

        public BookshelfEditDialog_ .FragmentBuilder_ fromCloudTab(boolean fromCloudTab) {
            // Same key as FROM_CLOUD_TAB_ARG; if it is never set, fromCloudTab keeps its default
            // false.
            args.putBoolean("fromCloudTab", fromCloudTab);
            return this;
        }

    }

}
