/*
 * Subclass of OrganisationLibraryFragment that feeds it the library to show and binds its views
 * and clicks. The builder stores a LibraryEntity under "library" as a Serializable argument; in
 * onCreate, before the base onCreate runs, that argument is read back into the library field.
 * After the view exists, onViewChanged looks up the logo, name, drawer, category menu, content
 * list, search, filter and ordering views, attaches the retry handler and one click handler per
 * ordering header, and calls afterViews last. The list, drawer, paging and search-panel updates
 * are passed to the main thread, and onDestroyView drops every bound view.
 */
package com.valnotra.android.reader.fragments.library;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.library.BookCategoryEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.model.response.library.LibraryListEntity;
import com.valnotra.android.reader.views.GothamFontTextView;

import java.util.ArrayList;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrganisationLibraryFragment_ extends OrganisationLibraryFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The same text as the literal key that library() writes and injectFragmentArguments_ reads.
     */
    public static final String LIBRARY_ARG = "library";

    /**
     * Root view for the lookups; it is null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    /**
     * Notifier owned by this instance; onCreate makes it current only while registration happens.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener inside init_ attach to this fragment's
        // notifier; the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that the library field is already filled when the base
        // class creates itself.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A null root makes every lookup return null, which the listener setup in onViewChanged
        // allows for.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the view the parent built; this layout is inflated only when the parent returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_organisation_library, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases every bound view so none outlives its destroyed layout; onViewChanged looks
        // them up again when a new view is created.
        contentView_ = null;
        organisationLibraryLogo = null;
        organisationLibraryName = null;
        drawer = null;
        categoriesMenuList = null;
        noInternetConnectionPanel = null;
        libraryContentListView = null;
        libraryNoResultsText = null;
        phoneSearchResultPanel = null;
        phoneSearchResultText = null;
        filteringPanel = null;
        orderingArrowImg1 = null;
        orderingArrowImg2 = null;
        orderingArrowImg3 = null;
        orderingArrowImg4 = null;
        orderingArrowImg5 = null;
        issuedOnOrderingText = null;
        ratingOrderingText = null;
        titleOrderingText = null;
        dateCreatedOrderingText = null;
        popularityOrderingText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads the arguments here, which Android keeps across fragment recreation, so a recreated
        // fragment finds its library again.
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments, or no "library" key, the field keeps whatever it held before.
        if (args!= null) {
            if (args.containsKey("library")) {
                // The builder stores a LibraryEntity with putSerializable, so this cast matches
                // what library() put in.
                library = ((LibraryEntity) args.getSerializable("library"));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment, because init_ registered it with this notifier.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OrganisationLibraryFragment_.FragmentBuilder_ builder() {
        return new OrganisationLibraryFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup runs on every view creation; an id missing from the layout leaves its field
        // null.
        organisationLibraryLogo = (ImageView) hasViews.internalFindViewById(R.id.organisation_library_logo);
        organisationLibraryName = (GothamFontTextView) hasViews.internalFindViewById(R.id.organisation_library_name);
        drawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.organisation_library_drawer_layout));
        categoriesMenuList = ((ExpandableListView) hasViews.internalFindViewById(R.id.organisation_library_categories_menu));
        noInternetConnectionPanel = ((LinearLayout) hasViews.internalFindViewById(R.id.organisation_library_no_internet_connection));
        libraryContentListView = ((ListView) hasViews.internalFindViewById(R.id.organisation_library_list_view));
        libraryNoResultsText = (GothamFontTextView) hasViews.internalFindViewById(R.id.organisation_library_search_no_results);
        phoneSearchResultPanel = ((LinearLayout) hasViews.internalFindViewById(R.id.organisation_library_phone_search_result_panel));
        phoneSearchResultText = (GothamFontTextView) hasViews.internalFindViewById(R.id.organisation_library_phone_search_result_text);
        // Kept as a plain View with no cast, so any view type can serve as the filtering panel.
        filteringPanel = hasViews.internalFindViewById(R.id.organisation_library_filtering_panel);
        // Arrow images for the five ordering headers, bound by number.
        orderingArrowImg1 = (ImageView) hasViews.internalFindViewById(R.id.library_ordering_arrow_img1);
        orderingArrowImg2 = (ImageView) hasViews.internalFindViewById(R.id.library_ordering_arrow_img2);
        orderingArrowImg3 = (ImageView) hasViews.internalFindViewById(R.id.library_ordering_arrow_img3);
        orderingArrowImg4 = (ImageView) hasViews.internalFindViewById(R.id.library_ordering_arrow_img4);
        orderingArrowImg5 = (ImageView) hasViews.internalFindViewById(R.id.library_ordering_arrow_img5);
        issuedOnOrderingText = ((TextView) hasViews.internalFindViewById(R.id.library_issued_on_ordering_text));
        ratingOrderingText = ((TextView) hasViews.internalFindViewById(R.id.library_rating_ordering_text));
        titleOrderingText = ((TextView) hasViews.internalFindViewById(R.id.library_title_ordering_text));
        dateCreatedOrderingText = ((TextView) hasViews.internalFindViewById(R.id.library_date_created_ordering_text));
        popularityOrderingText = ((TextView) hasViews.internalFindViewById(R.id.library_popularity_ordering_text));

        // Retry is wired only when the layout contains this text view.
        View retryConnectionText = hasViews.internalFindViewById(R.id.organisation_library_retry_connection_text);
        if (retryConnectionText!= null) {
            retryConnectionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRetryConnectionClick();
                }
            });
        }
        // Each of the five ordering headers gets its own handler, and each handler calls exactly
        // one ordering method.
        if (issuedOnOrderingText!= null) {
            issuedOnOrderingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderContentByIssuedOn();
                }
            });
        }
        if (ratingOrderingText!= null) {
            ratingOrderingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderContentByRating();
                }
            });
        }
        if (titleOrderingText!= null) {
            titleOrderingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderContentByTitle();
                }
            });
        }
        if (dateCreatedOrderingText!= null) {
            dateCreatedOrderingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderContentByDateCreated();
                }
            });
        }
        if (popularityOrderingText!= null) {
            popularityOrderingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderContentByPopularity();
                }
            });
        }
        // Called only after every field above is bound and every listener attached, so afterViews
        // can use any of them, though each may still be null if its id is missing.
        afterViews();
    }

    @Override
    public final void showWaitDialog(final int code) {
        // Passes the call to the main thread through UiThreadExecutor with zero delay, so it can
        // be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OrganisationLibraryFragment_.super.showWaitDialog(code);
            }
        }
        , 0L);
    }

    @Override
    public final void dismissWaitDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OrganisationLibraryFragment_.super.dismissWaitDialog();
            }
        }
        , 0L);
    }

    @Override
    public final void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OrganisationLibraryFragment_.super.showMessage(message);
            }
        }
        , 0L);
    }

    @Override
    public final void showLongMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OrganisationLibraryFragment_.super.showLongMessage(message);
            }
        }
        , 0L);
    }

    @Override
    protected final void afterLoadNextPage() {
        // The next-page follow-up is run on the main thread, because it may touch the list views
        // bound above.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OrganisationLibraryFragment_.super.afterLoadNextPage();
            }
        }
        , 0L);
    }

    @Override
    protected final void hidePhoneSearchPanel() {
        // The panel is hidden on the main thread, whichever thread makes the call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OrganisationLibraryFragment_.super.hidePhoneSearchPanel();
            }
        }
        , 0L);
    }

    @Override
    final void initDrawerList(final ArrayList<LibraryListEntity> libraryListEntities, final ArrayList<BookCategoryEntity> categories) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OrganisationLibraryFragment_.super.initDrawerList(libraryListEntities, categories);
            }
        }
        , 0L);
    }

    @Override
    final void initListView(final ArrayList<LibraryListEntity> listsList, final ArrayList<LibraryBookEntity> booksList, final String listName, final String categoryName) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OrganisationLibraryFragment_.super.initListView(listsList, booksList, listName, categoryName);
            }
        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<OrganisationLibraryFragment_.FragmentBuilder_, OrganisationLibraryFragment>
    {


        @Override
        public OrganisationLibraryFragment build() {
            // Each build makes a new instance that carries the collected arguments, including the
            // library if library() was called.
            OrganisationLibraryFragment_ fragment_ = new OrganisationLibraryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the entity under the key that injectFragmentArguments_ later reads; a null entity
         * can be stored too and then comes back as null.
         */
        public OrganisationLibraryFragment_.FragmentBuilder_ library(LibraryEntity library) {
            args.putSerializable("library", library);
            return this;
        }

    }

}
