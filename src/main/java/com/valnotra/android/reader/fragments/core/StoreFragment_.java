/*
 * Connects StoreFragment to its layout and arguments, in three steps. builder() packs a book item
 * and a flag into the argument bundle, and onCreate reads them back into fields before the
 * superclass runs. After the view exists, onViewCreated fires onViewChanged, which looks up each
 * view, attaches the click handlers and then calls init(); onDestroyView clears every view field
 * bound there. The UI-updating overrides pass their superclass call to UiThreadExecutor with zero
 * delay, so callers on any thread reach the views only on the main thread.
 */
package com.valnotra.android.reader.fragments.core;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.events.requests.store.GetStoreContentRequestEvent;
import com.valnotra.android.reader.model.response.library.BookCategoryEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

/**
 * Adds prefs, argument injection, view binding, click wiring and main-thread dispatch to
 * StoreFragment. Create instances through builder() so that this subclass is the one used.
 */
public final class StoreFragment_ extends StoreFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys. injectFragmentArguments_ and FragmentBuilder_ repeat the same keys as string
     * literals, so a renamed key must be changed in all three places.
     */
    public static final String BOOK_STORE_ITEM_ARG = "bookStoreItem";
    public static final String SHOULD_OPEN_BOOK_DIALOG_DETAILS_ARG = "shouldOpenBookDialogDetails";

    /**
     * Root view returned by onCreateView and searched by internalFindViewById; it is null before
     * the view is created and again after onDestroyView.
     */
    private View contentView_;

    /**
     * Holds the listeners registered while onCreate runs and tells them when the view is ready.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one, so that
        // registerOnViewChangedListener in init_ adds this fragment to it. The notifier that was
        // current before is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no view yet, or after it was destroyed, each lookup returns null, and the bindings
        // in onViewChanged then store null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast: if the id names a view of a different type, a ClassCastException is
        // raised where the caller assigns the result.
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may build the view itself. fragment_store is inflated only when it
        // returns null, with attachToRoot false because the framework adds the view to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_store, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The superclass is torn down first, so it still sees the bound views; after that every
        // view field is cleared so none outlives its view.
        super.onDestroyView();
        contentView_ = null;
        drawer = null;
        categoriesMenuList = null;
        phoneSearchResultPanel = null;
        phoneSearchResultText = null;
        noInternetConnectionPanel = null;
        filteringPanel = null;
        dateAddedOrderingButton = null;
        ratingOrderingButton = null;
        priceOrderingButton = null;
        titleOrderingButton = null;
        dateAddedOrderingText = null;
        ratingOrderingText = null;
        priceOrderingText = null;
        titleOrderingText = null;
        orderingArrowImg1 = null;
        orderingArrowImg2 = null;
        orderingArrowImg3 = null;
        orderingArrowImg4 = null;
        titleLanguageFilterText = null;
        titlePaidFilterText = null;
        orderingRadioGroup = null;
        storeBooksGridView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Set before super.onCreate, so prefs is ready when StoreFragment.onCreate runs.
        prefs = new ValnotraPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before super.onCreate, so they are set before init() runs.
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no bundle or a missing key, the field keeps its default, null for the book item and
        // false for the flag.
        if (args!= null) {
            if (args.containsKey("bookStoreItem")) {
                // The entry is cast to LibraryBookEntity; any other object stored under this key
                // fails here with a ClassCastException.
                bookStoreItem = ((LibraryBookEntity) args.getSerializable("bookStoreItem"));
            }
            if (args.containsKey("shouldOpenBookDialogDetails")) {
                shouldOpenBookDialogDetails = args.getBoolean("shouldOpenBookDialogDetails");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so during that call the view fields are still unbound
        // and init() has not yet run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StoreFragment_.FragmentBuilder_ builder() {
        // Typical use: builder().bookStoreItem(book).shouldOpenBookDialogDetails(true).build().
        return new StoreFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup for an id missing from the layout returns null, the cast lets it through, and
        // the null checks below then skip that view's listener.
        drawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        categoriesMenuList = ((ExpandableListView) hasViews.internalFindViewById(R.id.drawer_list));
        phoneSearchResultPanel = ((LinearLayout) hasViews.internalFindViewById(R.id.phone_search_result_panel));
        phoneSearchResultText = ((GothamFontTextView) hasViews.internalFindViewById(R.id.phone_search_result_text));
        noInternetConnectionPanel = ((LinearLayout) hasViews.internalFindViewById(R.id.store_no_internet_connection));
        filteringPanel = hasViews.internalFindViewById(R.id.store_filtering_panel);
        dateAddedOrderingButton = ((RadioButton) hasViews.internalFindViewById(R.id.store_date_added_ordering_button));
        ratingOrderingButton = ((RadioButton) hasViews.internalFindViewById(R.id.store_rating_ordering_button));
        priceOrderingButton = ((RadioButton) hasViews.internalFindViewById(R.id.store_price_ordering_button));
        titleOrderingButton = ((RadioButton) hasViews.internalFindViewById(R.id.store_title_ordering_button));
        dateAddedOrderingText = ((TextView) hasViews.internalFindViewById(R.id.store_date_added_ordering_text));
        ratingOrderingText = ((TextView) hasViews.internalFindViewById(R.id.store_rating_ordering_text));
        priceOrderingText = ((TextView) hasViews.internalFindViewById(R.id.store_price_ordering_text));
        titleOrderingText = ((TextView) hasViews.internalFindViewById(R.id.store_title_ordering_text));
        orderingArrowImg1 = ((ImageView) hasViews.internalFindViewById(R.id.store_ordering_arrow_img1));
        orderingArrowImg2 = ((ImageView) hasViews.internalFindViewById(R.id.store_ordering_arrow_img2));
        orderingArrowImg3 = ((ImageView) hasViews.internalFindViewById(R.id.store_ordering_arrow_img3));
        orderingArrowImg4 = ((ImageView) hasViews.internalFindViewById(R.id.store_ordering_arrow_img4));
        titleLanguageFilterText = ((TextView) hasViews.internalFindViewById(R.id.store_language_filter_text));
        titlePaidFilterText = ((TextView) hasViews.internalFindViewById(R.id.store_paid_filter_text));
        orderingRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.store_ordering_radio_group));
        storeBooksGridView = ((GridView) hasViews.internalFindViewById(R.id.store_books_grid_view));
        {
            // The retry text is not kept in a field; it only gets a click handler that calls
            // onRetryConnectionClick.
            View view = hasViews.internalFindViewById(R.id.store_retry_connection_text);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StoreFragment_.this.onRetryConnectionClick();
                    }
                });
            }
        }
        // The ordering buttons carry their arrows as drawables; the ordering texts have separate
        // arrow images. Each kind calls its own ordering method.
        if (dateAddedOrderingButton!= null) {
            dateAddedOrderingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreFragment_.this.orderContentByDate1();
                }
            });
        }
        if (ratingOrderingButton!= null) {
            ratingOrderingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreFragment_.this.orderContentByRating1();
                }
            });
        }
        if (priceOrderingButton!= null) {
            priceOrderingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreFragment_.this.orderContentByPrice1();
                }
            });
        }
        if (titleOrderingButton!= null) {
            titleOrderingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreFragment_.this.orderContentByTitle1();
                }
            });
        }
        if (dateAddedOrderingText!= null) {
            dateAddedOrderingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreFragment_.this.orderContentByDate2();
                }
            });
        }
        if (ratingOrderingText!= null) {
            ratingOrderingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreFragment_.this.orderContentByRating2();
                }
            });
        }
        if (priceOrderingText!= null) {
            priceOrderingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreFragment_.this.orderContentByPrice2();
                }
            });
        }
        if (titleOrderingText!= null) {
            titleOrderingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreFragment_.this.orderContentByTitle2();
                }
            });
        }
        if (titleLanguageFilterText!= null) {
            titleLanguageFilterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreFragment_.this.onLanguageFilterClick();
                }
            });
        }
        if (titlePaidFilterText!= null) {
            titlePaidFilterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreFragment_.this.onPaidFilterClick();
                }
            });
        }
        if (storeBooksGridView!= null) {
            storeBooksGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked book is read from the grid's adapter at the tapped position; the
                    // cast expects the adapter's items to be LibraryBookEntity objects.
                    StoreFragment_.this.openBookDetaisDialog(((LibraryBookEntity) parent.getAdapter().getItem(position)));
                }
            });
        }
        // Called last so that every field and listener above is set first. It runs again each time
        // a new view is created, because onViewChanged follows every onViewCreated.
        init();
    }

    /**
     * This and the overrides below hand the call to the main thread, so the bus handlers, which
     * run on the network threads, may call them directly.
     */
    @Override
    public void updateBookItem(final LibraryBookEntity item) {
        // The superclass call is handed to UiThreadExecutor instead of being made here. Its effect
        // may therefore come after this method returns, so callers must not expect the item to be
        // updated at once.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StoreFragment_.super.updateBookItem(item);
            }
        }, 0L);
    }

    @Override
    protected void postUpdateStoreListInAdapter(final ArrayList<LibraryBookEntity> list) {
        // The task keeps the same list object, so changes the caller makes to it before the task
        // runs are what the superclass sees.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StoreFragment_.super.postUpdateStoreListInAdapter(list);
            }
        }, 0L);
    }

    @Override
    protected void initDrawerList(final BookCategoryEntity[] result) {
        // The category array is passed by reference as well; the drawer list is built on the main
        // thread from whatever it holds when the task runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StoreFragment_.super.initDrawerList(result);
            }
        }, 0L);
    }

    @Override
    protected void initBooksList(final GetStoreContentRequestEvent.Response result) {
        // The whole response object is forwarded, and the superclass reads the books from it on
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StoreFragment_.super.initBooksList(result);
            }
        }, 0L);
    }

    @Override
    protected void hidePhoneSearchPanel() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StoreFragment_.super.hidePhoneSearchPanel();
            }
        }, 0L);
    }

    @Override
    protected void postSetNoInternetConnectionPanelVisibility(final int visibility) {
        // The visibility value is passed to the superclass unchanged; only the thread it runs on
        // changes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StoreFragment_.super.postSetNoInternetConnectionPanelVisibility(visibility);
            }
        }, 0L);
    }

    @Override
    protected void showWaitDialog(final boolean withPanel, final int eventRequestOrigin) {
        // Both arguments are captured as final values for the task. The request origin is passed
        // on unchanged to the superclass dialog logic.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StoreFragment_.super.showWaitDialog(withPanel, eventRequestOrigin);
            }
        }, 0L);
    }

    @Override
    protected void dismissDialog() {
        // Dismissal is also queued, so a show followed by a dismiss from another thread reaches
        // the main thread in that order.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StoreFragment_.super.dismissDialog();
            }
        }, 0L);
    }

    @Override
    protected void showToastMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StoreFragment_.super.showToastMessage(message);
            }
        }, 0L);
    }

    /**
     * Collects values in the base builder's args bundle. build() then makes a StoreFragment_,
     * which is the class that reads those arguments back in onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<StoreFragment_.FragmentBuilder_, StoreFragment>
    {


        @Override
        public StoreFragment build() {
            StoreFragment_ fragment_ = new StoreFragment_();
            // The bundle is attached to a fresh instance before it is returned;
            // injectFragmentArguments_ reads it back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public StoreFragment_.FragmentBuilder_ bookStoreItem(LibraryBookEntity bookStoreItem) {
            // Stored as Serializable under the key that injectFragmentArguments_ reads. Returns
            // this so calls can be chained.
            args.putSerializable("bookStoreItem", bookStoreItem);
            return this;
        }

        public StoreFragment_.FragmentBuilder_ shouldOpenBookDialogDetails(boolean shouldOpenBookDialogDetails) {
            // If this method is never called the key is absent, and the field keeps its default of
            // false.
            args.putBoolean("shouldOpenBookDialogDetails", shouldOpenBookDialogDetails);
            return this;
        }

    }

}
