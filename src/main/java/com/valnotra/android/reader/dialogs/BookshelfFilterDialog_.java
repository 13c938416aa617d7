/*
 * Follows the same lifecycle as the phone variant but has no filter type, so showsTags and
 * showsCategories keep the base answers and the dialog lists tags and categories together. Its
 * arguments are read during onCreate, its layout is inflated in onCreateView, and onViewCreated
 * triggers the binding of the title, list and close button, followed by a posted
 * setAdapterToListView. On close both kinds come only from checked rows, so nothing from the
 * previous filter survives unless it is still checked.
 */
package com.valnotra.android.reader.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

/**
 * Subclass that binds the filter layout and reads the facets and the current filter from the
 * fragment arguments.
 */
public final class BookshelfFilterDialog_ extends BookshelfFilterDialog implements HasViews, OnViewChangedListener {

    /**
     * Keys shared with the builder; a bundle built for BookshelfFilterDialogPhone_ uses the same
     * three strings plus filterType, which this class does not read.
     */
    public static final String FACETS_ARG = "facets";
    public static final String SELECTED_TAG_ARG = "selectedTag";
    public static final String SELECTED_CATEGORY_ARG = "selectedCategory";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ registers the fragment, then restores
        // the one that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the base returns no view; the base call still runs
        // first for its transparent window background.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bookshelf_filter_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared so the fragment keeps no reference into the destroyed view tree.
        dialogTitle = null;
        filterListView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, and through it the list build, every time a new view is created
        // for this fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BookshelfFilterDialog_.FragmentBuilder_ builder() {
        return new BookshelfFilterDialog_.FragmentBuilder_();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        dialogTitle = hasViews.internalFindViewById(R.id.bookshelf_book_dialog_title);
        filterListView = hasViews.internalFindViewById(R.id.filter_phone_listview);
        // Without this button the filter can never be posted; the view is looked up and wired only
        // if the layout has it.
        View view = hasViews.internalFindViewById(R.id.bookshelf_filter_close_btn);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookshelfFilterDialog_.this.closeDialog();
                }
            });
        }
        // Runs after binding; each run clears and rebuilds items, so a second view creation does
        // not duplicate rows.
        setAdapterToListView();
    }

    @SuppressWarnings("unchecked")
    private void injectFragmentArguments_() {
        // With no arguments, facets, selectedTag and selectedCategory stay null, giving an empty
        // list and, on close, an event with two empty lists.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(FACETS_ARG)) {
                facets = (BookshelfFacetsEntity) args_.getSerializable(FACETS_ARG);
            }
            if (args_.containsKey(SELECTED_TAG_ARG)) {
                selectedTag = (ArrayList<BookshelfFacetsEntity.FacetTag>) args_.getSerializable(SELECTED_TAG_ARG);
            }
            if (args_.containsKey(SELECTED_CATEGORY_ARG)) {
                selectedCategory = (ArrayList<BookshelfFacetsEntity.FacetCategory>) args_.getSerializable(SELECTED_CATEGORY_ARG);
            }
        }
    }

    @Override
    final void setAdapterToListView() {
        // Run on the UI thread, as the views it fills belong to it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Must name the base method explicitly, or the posted task would call this
                // override and post itself again.
                BookshelfFilterDialog_.super.setAdapterToListView();
            }
        }, 0L);
    }

    /**
     * build sets the builder's bundle as the new fragment's arguments; the setters may be called
     * in any order before it.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<BookshelfFilterDialog_.FragmentBuilder_, BookshelfFilterDialog> {
        @Override
        public BookshelfFilterDialog build() {
            BookshelfFilterDialog_ fragment_ = new BookshelfFilterDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public BookshelfFilterDialog_.FragmentBuilder_ facets(BookshelfFacetsEntity facets) {
            args.putSerializable(FACETS_ARG, facets);
            return this;
        }

        public BookshelfFilterDialog_.FragmentBuilder_ selectedTag(ArrayList<BookshelfFacetsEntity.FacetTag> selectedTag) {
            args.putSerializable(SELECTED_TAG_ARG, selectedTag);
            return this;
        }

        public BookshelfFilterDialog_.FragmentBuilder_ selectedCategory(ArrayList<BookshelfFacetsEntity.FacetCategory> selectedCategory) {
            args.putSerializable(SELECTED_CATEGORY_ARG, selectedCategory);
            return this;
        }
    }
}
