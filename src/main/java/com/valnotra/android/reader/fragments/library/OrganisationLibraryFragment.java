/*
 * Displays one organisation library as a scrolling list: the library's lists (shown only when
 * there is no filter, search or ordering) followed by rows of books, with a side drawer of lists
 * and categories, header search, ordering buttons and page-by-page loading. Three request events
 * fetch the lists, the categories and the books. Their responses arrive through Otto subscriber
 * objects that afterViews creates, onResume registers and onPause unregisters. Every change of
 * list, category, query or ordering updates the shared fields chosenList, chosenCategory,
 * stringQuery or orderingScheme, resets paging to page 1, clears libraryBooksList and calls
 * loadCategorizedContentWithOrdering. Book responses are appended and the whole list is rebuilt
 * through initListView once the library lists have arrived.
 */
package com.valnotra.android.reader.fragments.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.ValnoTraApplication;
import com.valnotra.android.reader.activities.HomeActivity;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.adapters.LibraryCategoriesAdapter;
import com.valnotra.android.reader.adapters.LibraryContentAdapter;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.CancelSearchEvent;
import com.valnotra.android.reader.bus.events.LibraryBookCategoryChangeEvent;
import com.valnotra.android.reader.bus.events.LibraryBookClickedEvent;
import com.valnotra.android.reader.bus.events.LibraryBookDetailsBackButtonClicked;
import com.valnotra.android.reader.bus.events.ShowLibraryCategoriesMenuEvent;
import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.GetLibraryBooksRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.GetLibraryCategoriesRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.GetLibraryListsRequestEvent;
import com.valnotra.android.reader.fragments.core.BaseWaitDialogFragment;
import com.valnotra.android.reader.model.container.LibraryContentItem;
import com.valnotra.android.reader.model.response.library.BookCategoryEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.model.response.library.LibraryListEntity;
import com.valnotra.android.reader.utils.AsynchronousOperationDelayTimer;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.library.LibraryContentListItemView;
import com.valnotra.android.reader.views.reader.ValnotraEditText;

import java.util.ArrayList;
import java.util.Arrays;

import com.squareup.otto.Subscribe;

/**
 * Acts as the resend listener for its three request events and as the see-more listener for list
 * rows, where a see-more click switches the content to that single list.
 */
public class OrganisationLibraryFragment extends BaseWaitDialogFragment implements BaseRequestEvent.OnResendRequestListener, LibraryContentListItemView.OnSeeMoreClickListener {
	public static final String TAG = OrganisationLibraryFragment.class.getSimpleName();
	private GetLibraryBooksRequestEvent getLibraryBooksRequestEvent;
	private GetLibraryListsRequestEvent getLibraryListsRequestEvent;
	private GetLibraryCategoriesRequestEvent getLibraryCategoriesRequestEvent;
	/**
	 * Starts empty rather than null and gathers the books of every loaded page in order; each
	 * filter, search or ordering change clears it before page 1 is requested.
	 */
	private ArrayList<LibraryBookEntity> libraryBooksList = new ArrayList<LibraryBookEntity>();
	/**
	 * Stays null until the lists response arrives; drawer opening, drawer building and list
	 * building all wait on it.
	 */
	private ArrayList<LibraryListEntity> libraryListsList;
	/**
	 * Holds only categories that have at least one book, so drawer positions after the lists
	 * follow this filtered order.
	 */
	private ArrayList<BookCategoryEntity> libraryCategoriesList;
	protected LibraryEntity library;
	protected DrawerLayout drawer;
	protected LinearLayout phoneSearchResultPanel;
	protected GothamFontTextView phoneSearchResultText;
	protected LinearLayout noInternetConnectionPanel;
	protected ImageView organisationLibraryLogo;
	protected GothamFontTextView organisationLibraryName;
	protected ListView libraryContentListView;
	protected GothamFontTextView libraryNoResultsText;
	protected ExpandableListView categoriesMenuList;
	protected View filteringPanel;
	protected ImageView orderingArrowImg1, orderingArrowImg2, orderingArrowImg3, orderingArrowImg4, orderingArrowImg5;
	protected TextView issuedOnOrderingText, ratingOrderingText, titleOrderingText, dateCreatedOrderingText, popularityOrderingText;
	private LibraryContentAdapter libraryContentAdapter;
	/**
	 * True while a page requested by scrolling is pending, which stops onScroll from asking for
	 * another one.
	 */
	private boolean isPageLoading = false;
	/**
	 * The 1-based page number sent with each book request. Scrolling increments it, and every
	 * filter change resets it to 1.
	 */
	private int pageCounter = 1;
	private ValnotraEditText headerSearchField;
	/**
	 * An empty string means no filter. onCategoryChanged keeps chosenList and chosenCategory from
	 * both being non-empty at once.
	 */
	private String chosenCategory = "";
	private String stringQuery = "";
	private String chosenList = "";
	/**
	 * Cached so that onCreateView returns the same inflated view each time it is called.
	 */
	private View thisView;
	/**
	 * Stays true until initListView first runs; the lists response builds the list view only while
	 * it is still true.
	 */
	private boolean listViewNotInitialized = true;
	private CheckBox sortButton;
	private AsynchronousOperationDelayTimer mFragmentTimer;
	private Ordering orderingScheme = Ordering.DEFAULT;
	/**
	 * Each constant carries the ordering string sent with the book request. DEFAULT sends an empty
	 * string and is the only ordering under which initListView shows list items.
	 */
	enum Ordering {
		DEFAULT(""),
		TITLE_ASC("title-asc"),
		TITLE_DESC("title-desc"),
		CREATED_AT_ASC("created_at-asc"),
		CREATED_AT_DESC("created_at-desc"),
		ISSUED_ON_ASC("issued_on-asc"),
		ISSUED_ON_DESC("issued_on-desc"),
		RATING_ASC("rating-asc"),
		RATING_DESC("rating-desc"),
		POPULARITY_ASC("popularity-asc"),
		POPULARITY_DESC("popularity-desc"),
		PRICE_ASC("price-asc"),
		PRICE_DESC("price-desc");

		private String orderingScheme;

		Ordering(String orderingScheme) {
			this.orderingScheme = orderingScheme;
		}

		public final String getOrderingScheme() {
			return orderingScheme;
		}
	}

	/**
	 * These fields hold anonymous Otto subscribers created in afterViews. onResume registers them
	 * and onPause unregisters them, so responses and UI events are handled only while the fragment
	 * is resumed.
	 */
	private Object getLibraryBooksResponseListener;
	private Object getLibraryListsResponseListener;
	private Object getLibraryCategoriesResponseListener;
	private Object clearSearchFieldEventListener;
	private Object onLibraryBookClickEventListener;
	private Object onLibraryBookCategoryChangeListener;
	private Object onBookDetailsBackButtonClickedListener;
	private Object menuButtonEventListener;
	/**
	 * Index 0 holds the primary row layout, used on phones and on landscape tablets; index 1 holds
	 * the secondary layout for portrait tablets and stays null on phones.
	 */
	private ValnotraUtils.BooksInRowDisplayInfo displayInfos[];
	private BookDetailsFragment bookDetailsFragment;
	/**
	 * The item total at which the last page load was triggered. onScroll ignores calls while the
	 * total is unchanged, so each growth of the list allows one more page request; reset to 0
	 * whenever paging restarts.
	 */
	int m_PreviousTotalCount = 0;

	class EndlessScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: with firstVisibleItem 10 and visibleItemCount 5, lastInScreen is 15, so a
			// list of 15 items is scrolled to its end and the next page is requested.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			if (m_PreviousTotalCount == totalItemCount)
				return;
			// A total of 0 is excluded so that an empty list never triggers paging.
			if (!isPageLoading && (totalItemCount != 0) && (lastInScreen >= totalItemCount)) {
				m_PreviousTotalCount = totalItemCount;
				isPageLoading = true;
				pageCounter++;
				showWaitDialog(1153);
				loadCategorizedContentWithOrdering();
			}
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        getLibraryListsRequestEvent = new GetLibraryListsRequestEvent(this);
		getLibraryCategoriesRequestEvent = new GetLibraryCategoriesRequestEvent(this);
		getLibraryBooksRequestEvent = new GetLibraryBooksRequestEvent(this);

		// The row layout depends on the screen size, which is measured once here.
		ValnotraUtils.DisplaySize displaySize = ValnotraUtils.getDisplaySize(getActivity());

		displayInfos = new ValnotraUtils.BooksInRowDisplayInfo[2];
		// A tablet's primary layout is sized for the longer side (landscape), while a phone's is
		// sized for the shorter side only.
		if (ValnotraUtils.isTablet(getActivity())) {
			displayInfos[0] = ValnotraUtils.getBooksInRowDisplayPrimaryInfo(getActivity(), Math.max(displaySize.width, displaySize.height));
		} else {
			displayInfos[0] = ValnotraUtils.getBooksInRowDisplayPrimaryInfo(getActivity(), Math.min(displaySize.width, displaySize.height));
		}
		if (ValnotraUtils.isTablet(getActivity())) {
			// The tablet's portrait layout is derived from the primary one using the shorter side.
			displayInfos[1] = ValnotraUtils.getBooksInRowDisplaySecondaryInfo(getActivity(), Math.min(displaySize.width, displaySize.height), displayInfos[0]);
		}
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates only on the first call, so the view and its state survive when the fragment's
        // view is recreated.
        if (thisView == null) {
			thisView = inflater.inflate(R.layout.fragment_organisation_library, container, false);
        }
		return thisView;
    }

	@Override
	public void onResume() {
		super.onResume();

		// Each listener is assigned in afterViews. After registering them, sendNetworkRequest
		// either resumes or sends the three requests.
		BusProvider.getInstance().register(menuButtonEventListener);
		BusProvider.getInstance().register(getLibraryListsResponseListener);
		BusProvider.getInstance().register(getLibraryCategoriesResponseListener);
		BusProvider.getInstance().register(getLibraryBooksResponseListener);

		BusProvider.getInstance().register(clearSearchFieldEventListener);
		BusProvider.getInstance().register(onLibraryBookClickEventListener);
		BusProvider.getInstance().register(onLibraryBookCategoryChangeListener);
		BusProvider.getInstance().register(onBookDetailsBackButtonClickedListener);

		sendNetworkRequest();
	}

	@Override
	public void onPause() {
		// Each unregister has its own try because Otto throws IllegalArgumentException for an
		// object that is not registered, and one failure must not leave the later listeners
		// registered.
		try {
			BusProvider.getInstance().unregister(menuButtonEventListener);
		} catch (IllegalArgumentException e) {
			e.getMessage();
		}
		try {
			BusProvider.getInstance().unregister(getLibraryListsResponseListener);
		} catch (IllegalArgumentException e) {
			e.getMessage();
		}
		try {
			BusProvider.getInstance().unregister(getLibraryCategoriesResponseListener);
		} catch (IllegalArgumentException e) {
			e.getMessage();
		}
		try {
			BusProvider.getInstance().unregister(getLibraryBooksResponseListener);
		} catch (IllegalArgumentException e) {
			e.getMessage();
		}
		try {
			BusProvider.getInstance().unregister(clearSearchFieldEventListener);
		} catch (IllegalArgumentException e) {
			e.getMessage();
		}
		try {
			BusProvider.getInstance().unregister(onLibraryBookClickEventListener);
		} catch (IllegalArgumentException e) {
			e.getMessage();
		}
		try {
			BusProvider.getInstance().unregister(onLibraryBookCategoryChangeListener);
		} catch (IllegalArgumentException e) {
			e.getMessage();
		}
		try {
			BusProvider.getInstance().unregister(onBookDetailsBackButtonClickedListener);
		} catch (IllegalArgumentException e) {
			e.getMessage();
		}

		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Activity activity = getActivity();
		if ((activity == null) || (activity.isFinishing() == true)) {
			return;
		}

		ValnotraUtils.getDisplaySize(activity);
		synchronized (this)
		{
			// The list is rebuilt only after both lists and books exist and the list view was
			// built once before.
			if(libraryListsList != null && libraryBooksList != null)
			{
				if(listViewNotInitialized == false)
				{
					// Nulling the adapter sends initListView down its create-adapter path, which
					// picks the row layout for the new orientation and converts the scroll
					// position. Resetting the count lets scrolling trigger paging again.
					m_PreviousTotalCount = 0;
					libraryContentAdapter = null;
					hidePhoneSearchPanel();
					initListView(libraryListsList, libraryBooksList, chosenList, chosenCategory);
				}
			}
		}

	}

	protected void afterViews()
	{
		// Toggles the drawer. It opens only after both lists and categories have loaded, because
		// its entries are built from both.
		menuButtonEventListener = new Object() {
			@Subscribe
			public void toggleSideCategoriesMenu(ShowLibraryCategoriesMenuEvent event) {
				if (drawer.isDrawerOpen(Gravity.START)) {
					drawer.closeDrawer(Gravity.START);
				} else {
					if (libraryListsList != null && libraryCategoriesList != null) {
						drawer.openDrawer(Gravity.START);
					}
				}
			}
		};

		getLibraryListsResponseListener = new Object() {
			@Subscribe
			public void onGetLibraryListsResponse(GetLibraryListsRequestEvent.Response response) {
				// When handleResponse returns false, the response is ignored.
				if(!getLibraryListsRequestEvent.handleResponse(response)) {
					return;
				}

				if(response.success == true)
				{
					synchronized (this)
					{
						// The drawer is built only once categories are also present. The list view
						// is built here only on its first build, and only if books exist.
						libraryListsList = new ArrayList<LibraryListEntity>(Arrays.asList(response.lists));
						initDrawerList(libraryListsList, libraryCategoriesList);
						if (libraryBooksList != null) {
							if (listViewNotInitialized == true) {
								dismissWaitDialog();
								initListView(libraryListsList, libraryBooksList, chosenList, chosenCategory);
							}
						}
					}
				}
				else
				{
					showMessage(response.message);
				}

			}
		};

		getLibraryCategoriesResponseListener = new Object() {
			@Subscribe
			public void onGetLibraryCategoriesResponse(GetLibraryCategoriesRequestEvent.Response response) {
				if(!getLibraryCategoriesRequestEvent.handleResponse(response)) {
					return;
				}

				if(response.success == true)
				{
					synchronized (this)
					{
						libraryCategoriesList = new ArrayList<BookCategoryEntity>();
						// Skips empty categories. Example: counts 3, 0 and 5 give two drawer
						// entries.
						for(int i=0; i<response.categories.length; i++)
						{
							if(response.categories[i].getBooksCount()>0)
							{
								libraryCategoriesList.add(response.categories[i]);
							}
						}
						initDrawerList(libraryListsList, libraryCategoriesList);
					}
				}
				else
				{
					showMessage(response.message);
				}

			}
		};

		getLibraryBooksResponseListener = new Object() {
			@Subscribe
			public void onGetLibraryBooksResponse(GetLibraryBooksRequestEvent.Response response) {
				if(!getLibraryBooksRequestEvent.handleResponse(response)) {
					return;
				}

				// Runs before this response's books are appended, so the search-result text shows
				// the size libraryBooksList has at that moment.
				afterLoadNextPage();

				if(response.success == true)
				{
					synchronized (this)
					{
						// Every successful page is appended, so rows accumulate across pages until
						// the next filter change clears the list.
						if (libraryBooksList == null) {
							if (listViewNotInitialized == true) {
								libraryBooksList = new ArrayList<LibraryBookEntity>(Arrays.asList(response.books));
							} else {
								libraryBooksList.addAll(Arrays.asList(response.books));
							}
						} else {
							libraryBooksList.addAll(Arrays.asList(response.books));
						}
						// The list is built only once the library lists are known, because list
						// items and drawer positions depend on them.
						if (libraryListsList != null) {
							dismissWaitDialog();
							initListView(libraryListsList, libraryBooksList, chosenList, chosenCategory);
						}
					}
				}
				else
				{
					showMessage(response.message);
				}
				// Cleared after both success and failure, so a later scroll can request a page
				// again.
				isPageLoading = false;
			}
		};

		// The group position follows the drawer order built by initDrawerList. Returning false
		// keeps the list view's default group-click handling.
		categoriesMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				onCategoryChanged(groupPosition);
				return false;
			}
		});

		clearSearchFieldEventListener = new Object() {
			@Subscribe
			public void cancelLibrarySearchField(CancelSearchEvent event) {
				try {
					// Cancelling the search drops the query and restarts paging, reloading page 1
					// with the current list, category and ordering.
					stringQuery = "";
					pageCounter = 1;
					m_PreviousTotalCount = 0;

					libraryBooksList.clear();
					hidePhoneSearchPanel();
					showWaitDialog(1149);
					loadCategorizedContentWithOrdering();
				} catch (Exception e) {
					e.getMessage();
				}
			}
		};

		headerSearchField = ((HomeActivity) getActivity()).getLibrarySearchField();
		headerSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any of these four keyboard actions starts a search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_NEXT
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_GO) {
					Activity activity = getActivity();
					if ((activity == null) || (activity.isFinishing() == true))
						return false;
					// The new query restarts paging from page 1 with an empty book list.
					stringQuery = headerSearchField.getText().toString();

					showWaitDialog(1150);

					libraryBooksList.clear();
					pageCounter = 1;
					m_PreviousTotalCount = 0;
					loadCategorizedContentWithOrdering();

					// Hides the soft keyboard once the search has been sent.
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(headerSearchField.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});

		onLibraryBookClickEventListener = new Object() {
			@Subscribe
			public void onLibraryBookClickEvent(LibraryBookClickedEvent event) {
				if(event != null) {
					if (event.book != null) {
						if ((getActivity() == null) || (getActivity().isFinishing() == true)) {
							return;
						}
						// A details fragment is added only when isIntervalElapsed returns true;
						// otherwise the click is dropped.
						if (mFragmentTimer.isIntervalElapsed()) {
							BookDetailsFragment fragment = BookDetailsFragment_.builder().library(library).bookItem(event.book).forLibrary(true).build();
							// The details fragment is added over the library with a back-stack
							// entry, so going back removes it and shows the library again.
							getActivity().getSupportFragmentManager().beginTransaction().add(R.id.main_activity_content, fragment, "library_book_details").addToBackStack("library_book_details").commit();
							bookDetailsFragment = (BookDetailsFragment) fragment;
						}
					}
				}
			}
		};

		onLibraryBookCategoryChangeListener = new Object() {
			@Subscribe
			public void onLibraryBookCategoryChange(LibraryBookCategoryChangeEvent event) {
				if(event != null) {
					if (event.categoryEntity != null) {
						HomeActivity_ activity = (HomeActivity_) getActivity();

						if((libraryCategoriesList != null) && (activity != null) && (activity.isFinishing() == false)) {
							for(BookCategoryEntity category : libraryCategoriesList)
							{
								if(category.equals(event.categoryEntity))
								{
									bookDetailsFragment = null;
									activity.showOrganisationLibraryHeaderBar(false);
									activity.showBookDetailsHeaderBar(false);
									// Converts the category into its drawer position: its index,
									// plus one slot per list, plus one for "All eBooks". Example:
									// with 2 lists, category 0 maps to position 3.
									onCategoryChanged(libraryCategoriesList.indexOf(category) + libraryListsList.size() + 1);
									break;
								}
							}

						}
					}
				}
			}
		};

		onBookDetailsBackButtonClickedListener = new Object() {
			@Subscribe
			public void onBookDetailsBackButtonClick(LibraryBookDetailsBackButtonClicked event) {
				HomeActivity_ activity = (HomeActivity_) getActivity();
				if((activity != null) && (activity.isFinishing() == false)) {
					// While details are shown, the back press goes to that fragment first. If it
					// does not consume the press, the reference is dropped. Either way the library
					// view stays.
					if (bookDetailsFragment != null) {
						if (bookDetailsFragment.onBackKeyPress() == true) {
							return;
						} else {
							bookDetailsFragment = null;
						}
						return;
					}

					// With no list or category chosen, back leaves the library. Otherwise it
					// returns to the "All eBooks" position, which equals the number of lists.
					if ((ValnotraUtils.getStringClone(chosenList).length() <= 0) && (ValnotraUtils.getStringClone(chosenCategory).length() <= 0)) {
						activity.showOrganisationLibraryHeaderBar(false);
						activity.popUpFragment();
					} else {
						onCategoryChanged(libraryListsList.size());
					}
				}
			}
		};

		// The sort button lives in the activity's header bar. Unchecking it hides the panel,
		// resets every arrow and sets the ordering to DEFAULT, which the next book request uses.
		sortButton = (CheckBox)((HomeActivity)getActivity()).getHeaderBar().findViewById(R.id.library_sort_button);
		sortButton.setVisibility(View.VISIBLE);
		sortButton.setChecked(false);
		sortButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (filteringPanel == null) {
					return;
				}

				if (isChecked) {
					filteringPanel.setVisibility(View.VISIBLE);
				} else {
					filteringPanel.setVisibility(View.GONE);
					clearAllFilters();
					orderingScheme = Ordering.DEFAULT;
				}
			}
		});

		// Created here because the book-click listener reads it.
		mFragmentTimer = new AsynchronousOperationDelayTimer();

		ValnoTraApplication.setImagePicasso(library.getLibraryLogo(), organisationLibraryLogo);
		organisationLibraryName.setText(library.getLibraryName());

		// Attaching the scroll listener turns reaching the end of the list into a request for the
		// next page.
		libraryContentListView.setOnScrollListener(new EndlessScrollListener());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The sort button and search field belong to the activity, so their listeners are cleared
		// here to stop them calling into this fragment after it is destroyed.
		if (sortButton != null) {
			sortButton.setOnCheckedChangeListener(null);
		}
		if (headerSearchField != null) {
			headerSearchField.setOnEditorActionListener(null);
		}
	}

	/**
	 * Drawer positions run as follows: the lists at 0 to n-1, "All eBooks" at n, then categories
	 * from n+1. Example with n = 2: positions 0 and 1 are lists, 2 is all books and 3 is the first
	 * category.
	 */
	private void onCategoryChanged(int categoryPos) {
		if (categoryPos < libraryListsList.size()) {
			// Option 1: library list selected:
			chosenCategory = "";
			chosenList = libraryListsList.get(categoryPos).getName();
		} else if (categoryPos == libraryListsList.size()) {
			// Option 2: all eBooks selected:
			chosenCategory = "";
			chosenList = "";
		} else {
			// Option 3: library category:
			chosenList = "";
			chosenCategory = libraryCategoriesList.get(categoryPos - libraryListsList.size() - 1).getName();
		}

		// Any new selection starts again from page 1 with an empty book list.
		pageCounter = 1;
		m_PreviousTotalCount = 0;

		showWaitDialog(1152);
		libraryBooksList.clear();
		loadCategorizedContentWithOrdering();
	}

	/**
	 * Sends the book request built from the current query, category, list, page and ordering. It
	 * always ends either by sending the request or by showing a message.
	 */
	private void loadCategorizedContentWithOrdering() {
		Activity activity = getActivity();
		if ((activity == null) || (activity.isFinishing() == true)) {
			return;
		}

		if (HttpUtils.isNetworkAvailable(activity)) {
			HomeActivity_ activityFull = (HomeActivity_) activity;
			// While the search view is hidden, the query is dropped so that a stale search does
			// not filter the content.
			if (activityFull.isSearchViewVisible() == false) {
				stringQuery = "";
			}

			getLibraryBooksRequestEvent.sendRequest(new GetLibraryBooksRequestEvent.Request(OrganisationLibraryFragment.class, library, stringQuery, chosenCategory, chosenList,
				pageCounter, orderingScheme.getOrderingScheme()));
		} else {
			// When a scroll-triggered page cannot be sent, the page number is stepped back and the
			// count is reset, so the next scroll asks for the same page again.
			if (isPageLoading) {
				isPageLoading = false;
				pageCounter--;
				m_PreviousTotalCount = 0;
			}
			showMessage("No Internet connection.");
		}
	}

	protected void afterLoadNextPage() {
		Activity activity = getActivity();
		if ((activity == null) || (activity.isFinishing() == true)) {
			return;
		}

		if ((phoneSearchResultPanel != null) && (phoneSearchResultPanel.getVisibility() == View.VISIBLE)) {
			// Fills the visible search-result panel with the current book count, for example "Your
			// search term yields 12 books".
			String searchTerm = String.format("Your search term yields %d books", libraryBooksList.size());
			phoneSearchResultText.setText(searchTerm);
		}
	}

	protected void hidePhoneSearchPanel() {
		Activity activity = getActivity();
		if ((activity == null) || (activity.isFinishing() == true)) {
			return;
		}

		if (phoneSearchResultPanel != null) {
			phoneSearchResultPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true only when it closed an open drawer, so callers can tell whether the back action
	 * was used.
	 */
	public boolean closeDrawerIfOpened() {
		if (drawer.isDrawerOpen(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
			return true;
		}
		return false;
	}

	void onRetryConnectionClick()
	{
		Activity activity = getActivity();
		if ((activity == null) || (activity.isFinishing() == true)) {
			return;
		}

		// Retries all three requests only when a network is available.
		if(HttpUtils.isNetworkAvailable(activity))
		{
			sendNetworkRequest();
		}
		else
		{
			showMessage("No Internet connection.");
		}
	}

	/**
	 * For each of the three requests, resumes it if it is already initialized, otherwise sends it
	 * when online, otherwise shows the no-connection panel and a toast. The wait dialog appears
	 * only when the lists or books request was newly sent.
	 */
	private void sendNetworkRequest() {
		Activity activity = getActivity();
		if ((activity == null) || (activity.isFinishing() == true))
			return;

		int flaga = 0;

		noInternetConnectionPanel.setVisibility(View.GONE);
		if (getLibraryListsRequestEvent.isInitialized()) {
			getLibraryListsRequestEvent.onResume();
		} else if (HttpUtils.isNetworkAvailable(activity)) {
			getLibraryListsRequestEvent.sendRequest(new GetLibraryListsRequestEvent.Request(OrganisationLibraryFragment.class, library));
			flaga = 1;
		} else {
			noInternetConnectionPanel.setVisibility(View.VISIBLE);
			noInternetConnectionPanel.bringToFront();
			Toast.makeText(activity, "No Internet connection.", Toast.LENGTH_SHORT).show();
		}
		if (getLibraryCategoriesRequestEvent.isInitialized()) {
			getLibraryCategoriesRequestEvent.onResume();
		} else if (HttpUtils.isNetworkAvailable(activity)) {
			getLibraryCategoriesRequestEvent.sendRequest(new GetLibraryCategoriesRequestEvent.Request(OrganisationLibraryFragment.class, library));
		} else {
			noInternetConnectionPanel.setVisibility(View.VISIBLE);
			noInternetConnectionPanel.bringToFront();
			Toast.makeText(activity, "No Internet connection.", Toast.LENGTH_SHORT).show();
		}
		if (getLibraryBooksRequestEvent.isInitialized()) {
			getLibraryBooksRequestEvent.onResume();
		} else if (HttpUtils.isNetworkAvailable(activity)) {
			// The initial book request has no query, category, list or ordering, and uses the
			// current page number.
			getLibraryBooksRequestEvent.sendRequest(new GetLibraryBooksRequestEvent.Request(OrganisationLibraryFragment.class, library, null, null, null, pageCounter, null));
			flaga = 1;
		} else {
			noInternetConnectionPanel.setVisibility(View.VISIBLE);
			noInternetConnectionPanel.bringToFront();
			Toast.makeText(activity, "No Internet connection.", Toast.LENGTH_SHORT).show();
		}

		if (flaga == 1) {
			showWaitDialog(1159);
		}
	}

	/**
	 * Builds the drawer only when both lists and categories are present. It holds one entry per
	 * list with no children, then "All eBooks", then the categories. This order is what
	 * onCategoryChanged and the category-change listener rely on.
	 */
	void initDrawerList(ArrayList<LibraryListEntity> libraryLists, ArrayList<BookCategoryEntity> libraryCategories) {
		if ((libraryLists == null) || (libraryCategories == null))
			return;

		Activity activity = getActivity();
		if ((activity == null) || (activity.isFinishing() == true))
			return;

		ArrayList<BookCategoryEntity> categories = new ArrayList<BookCategoryEntity>(libraryLists.size() + libraryCategories.size());

		if (libraryLists.size() > 0) {
			for (LibraryListEntity list : libraryLists) {
				categories.add(new BookCategoryEntity(list.getName(), new BookCategoryEntity[0]));
			}
		}
		categories.add(new BookCategoryEntity("All eBooks", new BookCategoryEntity[0]));
		categories.addAll(libraryCategories);

		// The adapter receives the list count so it can tell list entries from category entries.
		LibraryCategoriesAdapter adapter = new LibraryCategoriesAdapter(activity, categories, libraryLists.size());

		categoriesMenuList.setAdapter(adapter);
	}

	/**
	 * Rebuilds the whole content list. List items come first, but only when there is no list,
	 * category, query or non-default ordering. Then come rows of books, each holding booksPerRow
	 * books from the accumulated list.
	 */
	void initListView(ArrayList<LibraryListEntity> libraryLists, ArrayList<LibraryBookEntity> libraryBooks, String listName, String categoryName) {
		Activity activity = getActivity();
		if ((activity == null) || (activity.isFinishing() == true))
			return;

		try {
			listViewNotInitialized = false;

			int contentItemsCount = libraryLists.size();
			int booksCount = libraryBooks.size();

			ValnotraUtils.DisplaySize displaySize = ValnotraUtils.getDisplaySize(activity);
			boolean isLandscape = displaySize.isLandscapeOrientation();

			// Portrait tablets use the secondary layout; phones and landscape tablets use the
			// primary one.
			ValnotraUtils.BooksInRowDisplayInfo displayInfo = ValnotraUtils.isTablet(activity) && (isLandscape == false) ? displayInfos[1] : displayInfos[0];

			int booksInRowCount = displayInfo.booksPerRow;

			int listsItemsCount;
			if ((listName.length() == 0) && (categoryName.length() == 0) && (stringQuery.length() == 0) && (Ordering.DEFAULT == orderingScheme)) {
				listsItemsCount = contentItemsCount;
			} else {
				listsItemsCount = 0;
			}
			// This is a ceiling division. Example: 10 books at 4 per row give 2 full rows plus 1
			// partial row, so 3 rows.
			int booksItemsCount = (booksCount / booksInRowCount) + ((booksCount % booksInRowCount) == 0 ? 0 : 1);

			ArrayList<LibraryContentItem> contentItems = new ArrayList<LibraryContentItem>(listsItemsCount + booksItemsCount);

			for (int i = 0; i < listsItemsCount; i++) {
				contentItems.add(LibraryContentItem.newListItem(libraryLists.get(i)));
			}

			String title;
			// The title reads "All eBooks" when neither a list nor a category is chosen; otherwise
			// the chosen list or category name is used.
			if ((listName.length() == 0) && (categoryName.length() == 0)) {
				title = "All eBooks";
				listName = title;
			} else if (listName.length() > 0) {
				title = listName;
			} else {
				title = categoryName;
			}
			for (int i = 0; i < booksItemsCount; i++) {
				contentItems.add(LibraryContentItem.newBooksItem(libraryBooks, (i * booksInRowCount), booksInRowCount));
			}

			if (contentItems.size() > 0) {
				libraryContentListView.setVisibility(View.VISIBLE);
				libraryNoResultsText.setVisibility(View.GONE);
				if (libraryContentAdapter == null) {
					libraryContentAdapter = new LibraryContentAdapter(activity, contentItems, ValnotraUtils.getDisplaySize(activity), displayInfo, this, title);
					// The scroll position is captured before setAdapter resets it, so tablets can
					// restore it afterwards.
					int itemIndex = libraryContentListView.getFirstVisiblePosition();
					View topView = libraryContentListView.getChildAt(0);
					int topOffset = ((topView == null) ? 0 : (topView.getTop() - libraryContentListView.getPaddingTop()));
					libraryContentListView.setAdapter(libraryContentAdapter);

					if (ValnotraUtils.isTablet(activity)) {
						// Convert the book row position between the two books-per-row layouts
						if (itemIndex >= libraryLists.size()) {
							if (isLandscape == true) {
								itemIndex = libraryLists.size() + (int) (((float) (itemIndex - libraryLists.size()) * (float) displayInfos[1].booksPerRow) / (float) displayInfos[0].booksPerRow);
							} else {
								itemIndex = libraryLists.size() + (int) (((float) (itemIndex - libraryLists.size()) * (float) displayInfos[0].booksPerRow) / (float) displayInfos[1].booksPerRow);
							}
						}

						libraryContentListView.setSelectionFromTop(itemIndex, topOffset);
					}
				} else {
					// Reuses the adapter. Page 1 means a fresh selection, so the list jumps to the
					// top; later pages keep the current scroll position.
					libraryContentAdapter.setContentList(contentItems, title);
					libraryContentAdapter.notifyDataSetChanged();
					if (1 == pageCounter) {
						libraryContentListView.setSelectionAfterHeaderView();
					}
				}
			} else {
				// With no lists and no books to show, the no-results text replaces the list.
				libraryContentListView.setVisibility(View.GONE);
				libraryNoResultsText.setVisibility(View.VISIBLE);
			}

			// Closing the drawer here means a drawer selection ends with the drawer shut once its
			// content is shown.
			drawer.closeDrawer(Gravity.START);
			libraryContentListView.refreshDrawableState();
		} catch (Exception e) {
			e.getMessage();
		}
	}

	@Override
	public void onResendRequest()
	{

	}

	@Override
	public void onSeeMoreClick(LibraryListEntity libraryListEntity)
	{
		// Matches the list by name, then selects it through its drawer position, which equals its
		// index in libraryListsList.
		for (LibraryListEntity list : libraryListsList) {
			if (list.getName().equals(libraryListEntity.getName())) {
				onCategoryChanged(libraryListsList.indexOf(list));
				break;
			}
		}
	}

    /**
     * Resets each ordering arrow to its neutral image and each label to the default color. Each
     * pair is touched only when its arrow view is present.
     */
    private void clearAllFilters() {

		if (orderingArrowImg1 != null) {
			orderingArrowImg1.setImageResource(R.drawable.ordering_arrow_none_big);
			getResources();
			issuedOnOrderingText.setTextColor(0xFF4F5359);
		}
		if (orderingArrowImg2 != null) {
			orderingArrowImg2.setImageResource(R.drawable.ordering_arrow_none_big);
			getResources();
			ratingOrderingText.setTextColor(0xFF4F5359);
		}
		if (orderingArrowImg3 != null) {
			orderingArrowImg3.setImageResource(R.drawable.ordering_arrow_none_big);
			getResources();
			titleOrderingText.setTextColor(0xFF4F5359);
		}
		if (orderingArrowImg4 != null) {
			orderingArrowImg4.setImageResource(R.drawable.ordering_arrow_none_big);
			getResources();
			dateCreatedOrderingText.setTextColor(0xFF4F5359);
		}
		if (orderingArrowImg5 != null) {
			orderingArrowImg5.setImageResource(R.drawable.ordering_arrow_none_big);
			getResources();
			popularityOrderingText.setTextColor(0xFF4F5359);
		}
    }

	/**
	 * All five ordering methods follow one pattern: when the current ordering is this field's
	 * descending one it switches to ascending, and from any other state it switches to descending.
	 * Then page 1 is reloaded. Example: the first tap gives ISSUED_ON_DESC, the second
	 * ISSUED_ON_ASC and the third ISSUED_ON_DESC again.
	 */
	void orderContentByIssuedOn()
	{
		Activity activity = getActivity();
		if ((activity == null) || (activity.isFinishing() == true))
			return;

		if(HttpUtils.isNetworkAvailable(activity))
		{
			showWaitDialog(1154);
			clearAllFilters();
			getResources();
			// The selected field's label gets the highlight color after clearAllFilters has reset
			// every label.
			issuedOnOrderingText.setTextColor(0xFF393C40);
			if(orderingScheme.equals(Ordering.ISSUED_ON_DESC))
			{
				orderingArrowImg1.setImageResource(R.drawable.ordering_arrow_up_big);
				orderingScheme = Ordering.ISSUED_ON_ASC;
			}
			else
			{
				orderingArrowImg1.setImageResource(R.drawable.ordering_arrow_down_big);
				orderingScheme = Ordering.ISSUED_ON_DESC;
			}

			// A new ordering discards the loaded pages and requests page 1.
			libraryBooksList.clear();
			pageCounter = 1;
			m_PreviousTotalCount = 0;
			loadCategorizedContentWithOrdering();
		}
		else
		{
			Toast.makeText(activity, "No Internet connection.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Toggles rating ordering between descending and ascending, following the same pattern as
	 * orderContentByIssuedOn.
	 */
	void orderContentByRating()
	{
		Activity activity = getActivity();
		if ((activity == null) || (activity.isFinishing() == true))
			return;

		if(HttpUtils.isNetworkAvailable(activity))
		{
			showWaitDialog(1155);
			clearAllFilters();
			getResources();
			ratingOrderingText.setTextColor(0xFF393C40);
			if(orderingScheme.equals(Ordering.RATING_DESC))
			{
				orderingArrowImg2.setImageResource(R.drawable.ordering_arrow_up_big);
				orderingScheme = Ordering.RATING_ASC;
			}
			else
			{
				orderingArrowImg2.setImageResource(R.drawable.ordering_arrow_down_big);
				orderingScheme = Ordering.RATING_DESC;
			}

			libraryBooksList.clear();
			pageCounter = 1;
			m_PreviousTotalCount = 0;
			loadCategorizedContentWithOrdering();
		}
		else
		{
			Toast.makeText(activity, "No Internet connection.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Toggles title ordering between descending and ascending, following the same pattern as
	 * orderContentByIssuedOn.
	 */
	void orderContentByTitle()
	{
		Activity activity = getActivity();
		if ((activity == null) || (activity.isFinishing() == true))
			return;

		if(HttpUtils.isNetworkAvailable(activity))
		{
			showWaitDialog(1156);
			clearAllFilters();
			getResources();
			titleOrderingText.setTextColor(0xFF393C40);
			if(orderingScheme.equals(Ordering.TITLE_DESC))
			{
				orderingArrowImg3.setImageResource(R.drawable.ordering_arrow_up_big);
				orderingScheme = Ordering.TITLE_ASC;
			}
			else
			{
				orderingArrowImg3.setImageResource(R.drawable.ordering_arrow_down_big);
				orderingScheme = Ordering.TITLE_DESC;
			}

			libraryBooksList.clear();
			pageCounter = 1;
			m_PreviousTotalCount = 0;
			loadCategorizedContentWithOrdering();
		}
		else
		{
			Toast.makeText(activity, "No Internet connection.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Toggles creation-date ordering between descending and ascending, following the same pattern
	 * as orderContentByIssuedOn.
	 */
	void orderContentByDateCreated()
	{
		Activity activity = getActivity();
		if ((activity == null) || (activity.isFinishing() == true))
			return;

		if(HttpUtils.isNetworkAvailable(activity))
		{
			showWaitDialog(1157);
			clearAllFilters();
			getResources();
			dateCreatedOrderingText.setTextColor(0xFF393C40);
			if(orderingScheme.equals(Ordering.CREATED_AT_DESC))
			{
				orderingArrowImg4.setImageResource(R.drawable.ordering_arrow_up_big);
				orderingScheme = Ordering.CREATED_AT_ASC;
			}
			else
			{
				orderingArrowImg4.setImageResource(R.drawable.ordering_arrow_down_big);
				orderingScheme = Ordering.CREATED_AT_DESC;
			}

			libraryBooksList.clear();
			pageCounter = 1;
			m_PreviousTotalCount = 0;
			loadCategorizedContentWithOrdering();
		}
		else
		{
			Toast.makeText(activity, "No Internet connection.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Toggles popularity ordering between descending and ascending, following the same pattern as
	 * orderContentByIssuedOn.
	 */
	void orderContentByPopularity()
	{
		Activity activity = getActivity();
		if ((activity == null) || (activity.isFinishing() == true))
			return;

		if(HttpUtils.isNetworkAvailable(activity))
		{
			showWaitDialog(1158);
			clearAllFilters();
			getResources();
			popularityOrderingText.setTextColor(0xFF393C40);
			if(orderingScheme.equals(Ordering.POPULARITY_DESC))
			{
				orderingArrowImg5.setImageResource(R.drawable.ordering_arrow_up_big);
				orderingScheme = Ordering.POPULARITY_ASC;
			}
			else
			{
				orderingArrowImg5.setImageResource(R.drawable.ordering_arrow_down_big);
				orderingScheme = Ordering.POPULARITY_DESC;
			}

			libraryBooksList.clear();
			pageCounter = 1;
			m_PreviousTotalCount = 0;
			loadCategorizedContentWithOrdering();
		}
		else
		{
			Toast.makeText(activity, "No Internet connection.", Toast.LENGTH_SHORT).show();
		}
	}
}
