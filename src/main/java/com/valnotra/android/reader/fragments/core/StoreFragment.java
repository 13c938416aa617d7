/*
 * Shows the bookstore as a paged grid of books, with a side drawer of categories, a header search
 * field, language and paid filters, and ordering controls. onResume registers the bus listeners
 * built in init and calls sendNetworkRequest. That method asks for the category list while it is
 * still missing, then asks for one content page using the current query, category, filter codes,
 * page number and ordering. The responses arrive on bus listeners that fill the drawer
 * (initDrawerList) or the grid (initBooksList). Paging state (pageCounter, m_PreviousTotalCount,
 * isPageLoading) is shared by the scroll listener and every reload path, and
 * loadCategorizedContent resets it whenever the query, category or order changes.
 */
package com.valnotra.android.reader.fragments.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.HomeActivity;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.adapters.BookStoreAdapter;
import com.valnotra.android.reader.adapters.StoreCategoriesAdapter;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.CancelSearchEvent;
import com.valnotra.android.reader.bus.events.LibraryBookCategoryChangeEvent;
import com.valnotra.android.reader.bus.events.ShowStoreCategoriesMenuEvent;
import com.valnotra.android.reader.bus.events.StoreLanguageFilterUpdateEvent;
import com.valnotra.android.reader.bus.events.StorePaidFilterUpdateEvent;
import com.valnotra.android.reader.bus.events.UpdateStoreBooksListEvent;
import com.valnotra.android.reader.bus.events.requests.StoreBookDetailsBackButtonClicked;
import com.valnotra.android.reader.bus.events.requests.store.GetAllStoreCategoriesRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.GetStoreContentRequestEvent;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.dialogs.StoreFilterDialogPhone;
import com.valnotra.android.reader.dialogs.StoreFilterDialogPhone_;
import com.valnotra.android.reader.fragments.BaseFragment;
import com.valnotra.android.reader.fragments.library.BookDetailsFragment;
import com.valnotra.android.reader.fragments.library.BookDetailsFragment_;
import com.valnotra.android.reader.model.response.library.BookCategoryEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.utils.AsynchronousOperationDelayTimer;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.reader.ValnotraEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.squareup.otto.Subscribe;

@SuppressLint("NewApi")
@EFragment(R.layout.fragment_store)
public class StoreFragment extends BaseFragment {
	public static final String TAG = StoreFragment.class.getSimpleName();

	/**
	 * Loads the next page when the last grid item comes into view. Example: with totalItemCount
	 * 20, firstVisibleItem 14 and visibleItemCount 6, 14 + 6 >= 20, so page 2 is requested and 20
	 * is remembered. Later callbacks with total 20 return early until the new items arrive.
	 */
	class EndlessScrollListener implements AbsListView.OnScrollListener {

		private EndlessScrollListener() {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// skip if the item count has not changed since the last page request
			if (m_PreviousTotalCount == totalItemCount) {
				return ;
			}

			// now check if we need to load next page
			if (!isPageLoading) {
				// An empty grid never triggers paging; the first page always comes from a reset
				// path such as onResume or loadCategorizedContent.
				if (totalItemCount == 0) {
					return ;
				}

				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					m_PreviousTotalCount = totalItemCount;
					// Set before the request goes out so that scroll callbacks during the request
					// cannot start a second one. It is cleared when any content response
					// arrives.
					isPageLoading = true;
					// Incremented before the call because sendNetworkRequest reads pageCounter
					// when it builds the content request.
					pageCounter++;

					// restoreFromCache is false, so a fresh request goes out instead of a cached
					// result being replayed.
					sendNetworkRequest(1178, false);
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
		}
	}

	/**
	 * Created on the first page-1 response in initBooksList and reused after that; null until
	 * then.
	 */
	private BookStoreAdapter storeAdapter;

	/**
	 * The listener fields below hold anonymous Otto subscribers. Keeping them in fields lets
	 * onPause unregister the same instances that registerBusEvents registered.
	 */
	private Object onBookDetailsBackButtonClickedListener;
	private Object clearSearchFieldEventListener;
	private Object menuButtonEventListener;
	private Object languageFilterUpdateListener;
	private Object paidFilterUpdateListener;
	private Object onStoreBookCategoryChangeListener;
	private Object updateStoreBooksListEventListener;

	@ViewById(R.id.drawer_layout)
	protected DrawerLayout drawer;

	@ViewById(R.id.drawer_list)
	protected ExpandableListView categoriesMenuList;

	@ViewById(R.id.phone_search_result_panel)
	protected LinearLayout phoneSearchResultPanel;

	@ViewById(R.id.phone_search_result_text)
	protected GothamFontTextView phoneSearchResultText;

	/**
	 * Shown by postSetNoInternetConnectionPanelVisibility when a request cannot be sent, and
	 * hidden again at the start of every sendNetworkRequest and by onRetryConnectionClick.
	 */
	protected LinearLayout noInternetConnectionPanel;

	@Pref
	protected ValnotraPrefs_ prefs;

	/**
	 * Titles and codes are parallel arrays read with the same item index. The index is persisted
	 * in prefs, the title is shown in the filter header, and the code is sent with the content
	 * request.
	 */
	private String[] langugeFilterTitles;
	private String[] langugeFilterCodes;
	private String[] paidFilterTitles;
	private String[] paidFilterCodes;
	/**
	 * Index 0 is shown with the unchecked text colour, and any other index with the checked
	 * colour.
	 */
	private int languageFilterItemIndex;
	private int paidFilterItemIndex;


	/**
	 * Belongs to the activity's header bar, not to this fragment's layout; checking it shows
	 * filteringPanel and unchecking hides it.
	 */
	private CheckBox sortButton;

	protected View filteringPanel;


	protected RadioButton dateAddedOrderingButton;

	protected RadioButton ratingOrderingButton;

	protected RadioButton priceOrderingButton;

	protected RadioButton titleOrderingButton;

	protected TextView dateAddedOrderingText;

	protected TextView ratingOrderingText;

	protected TextView priceOrderingText;

	protected TextView titleOrderingText;

	/**
	 * The ordering controls have two styles. When an arrow ImageView exists for a slot, the
	 * orderContentBy*2 methods update that image and its text colour. Otherwise the
	 * orderContentBy*1 methods put an arrow drawable on the radio button itself.
	 */
	protected ImageView orderingArrowImg1;
	protected ImageView orderingArrowImg2;
	protected ImageView orderingArrowImg3;
	protected ImageView orderingArrowImg4;
	protected TextView titleLanguageFilterText ;
	protected TextView titlePaidFilterText;
	protected RadioGroup orderingRadioGroup;

	protected GridView storeBooksGridView;

	/**
	 * Null until the first successful categories response. While it is null, sendNetworkRequest
	 * keeps asking for categories and the menu-button listener leaves the drawer alone. Drawer
	 * group positions index straight into this array.
	 */
	private BookCategoryEntity[] categoriesList;

	private ExtendedWaitDialogWrapper waitDialog;

	/**
	 * Holds every page loaded so far. Page 1 clears it, and later pages are appended. The same
	 * list instance is handed to the adapter.
	 */
	private ArrayList<LibraryBookEntity> storeContentList = new ArrayList<LibraryBookEntity>();

	/**
	 * Sync object responsible for synchronization of access to {@link BookStoreAdapter} data,
	 * also to assure data consistency while filling the adapter
	 */
	private Object storeContentListSyncObject = new Object();

	/**
	 * The page number sent with the next content request. It starts at 1, is reset to 1 by every
	 * reload path, and is incremented only by the scroll listener.
	 */
	private int pageCounter = 1;

	/**
	 * Category name sent with content requests; set from drawer clicks and category-change events,
	 * and cleared by the 'All eBooks' group.
	 */
	private String chosenCategory = "";

	/**
	 * Set from the header search field and cleared by the cancel event; when non-empty,
	 * initBooksList shows the search result count panel.
	 */
	private String stringQuery = "";

	/**
	 * Enum for keeping ordering values sent to server
	 *
	 */
	enum Ordering {
		DEFAULT							(""),
		TITLE_ASC						("title-asc"),
		TITLE_DESC						("title-desc"),
		ISSUED_ON_ASC					("issued_on-asc"),
		ISSUED_ON_DESC					("issued_on-desc"),
		RATING_ASC						("rating-asc"),
		RATING_DESC						("rating-desc"),
		POPULARITY_ASC					("popularity-asc"),
		POPULARITY_DESC					("popularity-desc"),
		PRICE_ASC						("price-asc"),
		PRICE_DESC						("price-desc");


		private String orderingScheme;

		Ordering(String orderingScheme) {
			this.orderingScheme = orderingScheme;
		}


		public final String getOrderingScheme() {
			return orderingScheme;
		}
	}

	/**
	 * Order of content in store fragment
	 */
	private Ordering orderingScheme = Ordering.DEFAULT;


	/**
	 * True from the moment the scroll listener asks for a page until a content response passes
	 * handleResponse. Reset paths do not touch it.
	 */
	private boolean isPageLoading = false;

	// keeps the totalItemCount and prevents repeating requests when this parameter don't change
	// between onScroll calls
	int m_PreviousTotalCount = 0;


	private ValnotraEditText headerSearchField;

	protected LibraryBookEntity bookStoreItem;

	/**
	 * Checked once at the end of init; when true, the details fragment for bookStoreItem is opened
	 * right after the views are wired.
	 */
	protected boolean shouldOpenBookDialogDetails;

	/**
	 * Limits how often openBookDetaisDialog opens details: it acts only when isIntervalElapsed()
	 * returns true.
	 */
	private AsynchronousOperationDelayTimer mFragmentTimer;

	/**
	 * The last details fragment added by displayBookDetailsFragment. It is cleared when its
	 * onBackKeyPress returns false.
	 */
	private BookDetailsFragment bookDetailsFragment;

	private Object getAllStoreCategoriesResponseListener;

	private Object getStoreContentResponseListener;

	/**
	 * Both request events are built once in onCreate and kept across pause and resume. Each one
	 * gates incoming responses through handleResponse, and sendNetworkRequest can replay it
	 * through onResume once isInitialized() is true.
	 */
	private GetAllStoreCategoriesRequestEvent getAllStoreCategoriesRequestEvent;

	private GetStoreContentRequestEvent getStoreContentRequestEvent;

	/**
	 * Runs once the views are bound. It loads the filter arrays and the persisted indices, wires
	 * the header sort button and search field, and builds every bus listener object. The listeners
	 * are only registered later, in onResume. If requested, it finally opens book details.
	 */
	@AfterViews
	void init() {
		langugeFilterTitles = getResources().getStringArray(R.array.store_filter_language_title_array);
		langugeFilterCodes = getResources().getStringArray(R.array.store_filter_language_code_array);
		paidFilterTitles = getResources().getStringArray(R.array.store_filter_paid_title_array);
		paidFilterCodes = getResources().getStringArray(R.array.store_filter_paid_code_array);

		// The persisted indices are used here as array indices without clamping; only the update
		// listeners clamp new values.
		languageFilterItemIndex = prefs.storeLanguageFilterValue().get();
		paidFilterItemIndex = prefs.storePaidFilterValue().get();
		setUpLanguageFilterTilteTextView(languageFilterItemIndex);
		setUpPaidFilterTitleTextView(paidFilterItemIndex);

		mFragmentTimer = new AsynchronousOperationDelayTimer();

		// The host activity must be a HomeActivity, because the sort button and the search field
		// are looked up in its header.
		sortButton = (CheckBox) ((HomeActivity) getActivity()).getHeaderBar().findViewById(R.id.bookstore_sort_button);
		sortButton.setVisibility(View.VISIBLE);
		sortButton.setChecked(false);
		sortButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (filteringPanel != null && filteringPanel != null) {
					if (isChecked) {
						filteringPanel.setVisibility(View.VISIBLE);
					} else {
						filteringPanel.setVisibility(View.GONE);
					}
				}
			}
		});

		// register the button listener to capture the menu button event and
		// display the categories menu list accordingly
		menuButtonEventListener = new Object() {

			@SuppressWarnings("unused")
			@Subscribe
			public void toggleSideCategoriesMenu(ShowStoreCategoriesMenuEvent studentEvent) {
				// Toggling does nothing until the categories have loaded and initDrawerList has
				// set categoriesList.
				if (categoriesList != null) {
					if (drawer.isDrawerOpen(Gravity.START)) {
						drawer.closeDrawer(Gravity.START);
					} else {
						drawer.openDrawer(Gravity.START);
					}
				}
			}
		};

		// search field user cancel' button click
		clearSearchFieldEventListener = new Object() {
			@SuppressWarnings("unused")
			@Subscribe
			public void cancelStoreSearchField(CancelSearchEvent studentEvent) {
				try {
					// Clears the query and resets paging so the next response is treated as page 1
					// and replaces the search results. The search panel is hidden right away
					// instead of waiting for the response. Any exception is swallowed.
					stringQuery = "";
					pageCounter = 1;
					m_PreviousTotalCount = 0;

					hidePhoneSearchPanel();

					sendNetworkRequest(1138, false);

				} catch (Exception ex) {
					// ignored
				}
			}

		};

		languageFilterUpdateListener = new Object() {
			@SuppressWarnings("unused")
			@Subscribe
			public void onLanguageFilterUpdate(StoreLanguageFilterUpdateEvent studentEvent) {
				if (studentEvent != null) {
					languageFilterItemIndex = studentEvent.languageFilterItemIndex;
					// Only indices past the end are clamped; for example, 7 with 5 titles becomes
					// 4.
					if (languageFilterItemIndex >= langugeFilterTitles.length) {
						languageFilterItemIndex = (langugeFilterTitles.length - 1);
					}
					// The index is persisted and the title updated before the network check, so
					// the choice is kept even when offline, but no reload happens then.
					prefs.storeLanguageFilterValue().put(languageFilterItemIndex);
					setUpLanguageFilterTilteTextView(languageFilterItemIndex);

					if (HttpUtils.isNetworkAvailable(getActivity())) {
						pageCounter = 1;
						m_PreviousTotalCount = 0;
						sendNetworkRequest(1139, false);

					} else {
						showToastMessage("No Internet connection.");
					}
				}

			}
		};

		paidFilterUpdateListener = new Object() {
			@SuppressWarnings("unused")
			@Subscribe
			public void onPaidFilterUpdate(StorePaidFilterUpdateEvent studentEvent) {
				if (studentEvent != null) {
					paidFilterItemIndex = studentEvent.paidFilterItemIndex;
					// Clamped the same way as the language index, then persisted and shown before
					// the network check.
					if (paidFilterItemIndex >= paidFilterTitles.length) {
						paidFilterItemIndex = (paidFilterTitles.length - 1);
					}
					prefs.storePaidFilterValue().put(paidFilterItemIndex);
					setUpPaidFilterTitleTextView(paidFilterItemIndex);
					if (HttpUtils.isNetworkAvailable(getActivity())) {
						// Both are reset, as in loadCategorizedContent.
						pageCounter = 1;
						m_PreviousTotalCount = 0;
						sendNetworkRequest(1140, false);
					} else {
						showToastMessage("No Internet connection.");
					}
				}

			}
		};

		storeBooksGridView.setOnScrollListener(new EndlessScrollListener());

		categoriesMenuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Groups with children use the clicked child's name; childless groups use their
				// own name. loadCategorizedContent then restarts paging from page 1. Returning
				// false keeps the list's default click handling.
				if (categoriesList[groupPosition].getChildren().length != 0) {
					chosenCategory = categoriesList[groupPosition].getChildren()[childPosition].getName();
				} else {
					chosenCategory = categoriesList[groupPosition].getName();
				}

				loadCategorizedContent(1168);

				// show filters panel
				filteringPanel.setVisibility(View.VISIBLE);

				return false;
			}
		});

		categoriesMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Only childless groups act here. Positions 0 and 1 are the two entries
				// initDrawerList puts in front, so 'Free eBooks' posts paid-filter index 1 and
				// 'All eBooks' clears the category and posts index 0. Both go through
				// paidFilterUpdateListener, which persists the index and reloads. 'Free eBooks'
				// keeps the current category.
				if (categoriesList[groupPosition].getChildren().length == 0) {
					if (0 == groupPosition) {
						// 'Free eBooks'
						BusProvider.getInstance().post(new StorePaidFilterUpdateEvent(1));
					} else if (1 == groupPosition) {
						// 'All eBooks'
						chosenCategory = "";
						BusProvider.getInstance().post(new StorePaidFilterUpdateEvent(0));
					} else {
						chosenCategory = categoriesList[groupPosition].getName();
						loadCategorizedContent(1169);

						// show filters panel
						filteringPanel.setVisibility(View.VISIBLE);
					}
				}
				// Returning false lets the list expand or collapse groups that have children.
				return false;
			}
		});

		onBookDetailsBackButtonClickedListener = new Object() {
			@SuppressWarnings("unused")
			@Subscribe
			public void onBookDetailsBackButtonClick(StoreBookDetailsBackButtonClicked result) {
				// When the details fragment's onBackKeyPress returns true, it handled the key
				// itself and the reference is kept. When it returns false, the reference is
				// dropped. Nothing else is done here.
				HomeActivity_ activity = (HomeActivity_) getActivity();
				if (activity != null) {
					if (activity.isFinishing()) {
						return ;
					}

					if (bookDetailsFragment != null) {
						if (!bookDetailsFragment.onBackKeyPress()) {
							bookDetailsFragment = null;
						} else {
							return ;
						}
					}
				}
			}
		};


		onStoreBookCategoryChangeListener = new Object() {
			@SuppressWarnings("unused")
			@Subscribe
			public void onLibraryBookCategoryChange(LibraryBookCategoryChangeEvent result) {
				// The event's entity is matched against the drawer entries with equals, and the
				// loop stops at the first match. The content is reloaded for that category, and a
				// back-button event is then posted so an open details fragment is left.
				if (result.categoryEntity == null) { // sanity
					return ;
				}

				// find the matching category and select it
				if (categoriesList != null) {
					for (int i = 0; i < categoriesList.length; i++) {
						BookCategoryEntity item = categoriesList[i];
						if (item.equals(result.categoryEntity)) {
							// set category
							chosenCategory = item.getName();
							loadCategorizedContent(1170);

							// show filters panel
							filteringPanel.setVisibility(View.VISIBLE);

							// leave book details
							BusProvider.getInstance().post(new StoreBookDetailsBackButtonClicked());
							break;
						}
					}
				}
			}
		};

		updateStoreBooksListEventListener = new Object() {
			@SuppressWarnings("unused")
			@Subscribe
			public void onUpdateStoreBooksListEvent(UpdateStoreBooksListEvent event) {
				// The replacement is skipped when the fragment is detached or its activity is
				// finishing, because updateBookItem touches the adapter.
				Activity activity = getActivity();
				if (activity == null) {
					return ;
				}

				if (activity.isFinishing()) {
					return ;
				}

				if (event.bookItem == null) {
					return ;
				}

				updateBookItem(event.bookItem);
			}
		};

		getAllStoreCategoriesResponseListener = new Object() {
			@SuppressWarnings("unused")
			@Subscribe
			public void onGetAllStoreCategoriesResponse(GetAllStoreCategoriesRequestEvent.Response event) {
				// When handleResponse returns false, the event is ignored and nothing changes.
				if (!getAllStoreCategoriesRequestEvent.handleResponse(event)) {
					return ;
				}

				if (event.success) {
					if (event.categories != null) {
						// A successful response with null categories leaves categoriesList null,
						// so the next sendNetworkRequest asks for categories again.
						initDrawerList(event.categories);
					}
				} else {
					showToastMessage(event.message);
				}
			}
		};

		getStoreContentResponseListener = new Object() {
			@SuppressWarnings("unused")
			@Subscribe
			public void onGetStoreContentResponse(GetStoreContentRequestEvent.Response event) {
				if (!getStoreContentRequestEvent.handleResponse(event)) {
					return ;
				}

				// Cleared on both success and failure. After a failed page the total item count is
				// unchanged, so the scroll listener stays idle until a reset clears
				// m_PreviousTotalCount.
				isPageLoading = false;

				if (event.success && (event.storeBooks != null)) {
					initBooksList(event);
				} else {
					showToastMessage(event.message);
				}

				// Closes the wait dialog that sendNetworkRequest showed; the categories response
				// leaves it open.
				dismissDialog();
			}
		};

		headerSearchField = ((HomeActivity) getActivity()).getStoreSearchField();
		headerSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				// Any of these four keyboard actions runs the search: the field text becomes
				// stringQuery, paging restarts at page 1, and the keyboard is hidden. Returning
				// true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_DONE		||
						actionId == EditorInfo.IME_ACTION_GO	||
						actionId == EditorInfo.IME_ACTION_SEARCH	||
						actionId == EditorInfo.IME_ACTION_NEXT) {

					Activity activity = getActivity();
					if (activity != null) {
						if (activity.isFinishing()) {
							return handled;
						}
						String query = headerSearchField.getText().toString();
						stringQuery = query;
						loadCategorizedContent(1142);

						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(headerSearchField.getWindowToken(), 0);

						handled = true;
					}
				}
				return handled;
			}
		});

		if (shouldOpenBookDialogDetails) {
			displayBookDetailsFragment(bookStoreItem);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (sortButton != null) {
			sortButton.setOnCheckedChangeListener(null);
		}
		if (headerSearchField != null) {
			headerSearchField.setOnEditorActionListener(null);
		}
	}

	private void setUpLanguageFilterTilteTextView(int languageFilterItemIndex) {
		// Index 0 gets the unchecked colour and every other index the checked one, so any non-zero
		// filter choice stands out.
		titleLanguageFilterText.setText(langugeFilterTitles[languageFilterItemIndex]);
		titleLanguageFilterText.setTextColor(getResources().getColor(languageFilterItemIndex == 0 ? R.color.store_ordering_button_text_color_unchecked : R.color.store_ordering_button_text_color_checked));
	}


	private void setUpPaidFilterTitleTextView(int paidFilterItemIndex) {
		titlePaidFilterText.setText(paidFilterTitles[paidFilterItemIndex]);
		titlePaidFilterText.setTextColor(getResources().getColor(paidFilterItemIndex == 0 ? R.color.store_ordering_button_text_color_unchecked : R.color.store_ordering_button_text_color_checked));
	}

	/**
	 * Returns early when the fragment is detached, the activity is finishing or the panel is
	 * missing.
	 */
	protected void hidePhoneSearchPanel () {
		Activity activity = getActivity();
		if (activity == null) {
			return ;
		}

		if (activity.isFinishing()) {
			return ;
		}

		if (phoneSearchResultPanel == null) {
			return ;
		}

		phoneSearchResultPanel.setVisibility(View.GONE);
	}

	/**
	 * Taps that arrive before the timer interval has elapsed are ignored, so quick repeated taps
	 * open details at most once per interval.
	 */
	void openBookDetaisDialog(LibraryBookEntity libraryBookEntity) {
		if(mFragmentTimer.isIntervalElapsed()) {
			displayBookDetailsFragment(libraryBookEntity);
		}
	}

	/**
	 * Every change of query, category, order or filter goes through here. pageCounter is set back
	 * to 1 so that initBooksList replaces the list, and m_PreviousTotalCount is set to 0 so the
	 * scroll listener does not skip the next total. The request code is passed on only to the wait
	 * dialog.
	 */
	void loadCategorizedContent(int requestCode) {
		pageCounter = 1;
		m_PreviousTotalCount = 0;
		sendNetworkRequest(requestCode, false);
	}

	@SuppressWarnings("deprecation")
	protected void showWaitDialog(boolean withPanel, int eventRequestOrigin) {
		Activity activity = getActivity();
		if (activity == null) {
			return ;
		}

		if (activity.isFinishing()) {
			return ;
		}


		dismissDialog();
		waitDialog = ValnotraUtils.getWaitDialog(getActivity(), withPanel, eventRequestOrigin);
		waitDialog.show();
	}

	/**
	 * When the activity is gone or finishing, the method returns before clearing waitDialog.
	 */
	protected void dismissDialog() {
		Activity activity = getActivity();
		if (activity == null) {
			return ;
		}

		if (activity.isFinishing()) {
			return ;
		}

		if(waitDialog != null) {
			waitDialog.dismiss();
		}

		waitDialog = null;
	}

	/**
	 * Resets all four ordering indicators before one is set active. Each slot picks its style by
	 * checking whether its arrow image is null, and the *2 style restores the text colour that the
	 * active slot is given.
	 */
	private void clearAllFilters() {
		if (orderingArrowImg1 == null) {
			dateAddedOrderingButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			orderingArrowImg1.setImageResource(R.drawable.ordering_arrow_none_big);
			dateAddedOrderingText.setTextColor(0xFF4F5359);
		}

		if (orderingArrowImg2 == null) {
			ratingOrderingButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			orderingArrowImg2.setImageResource(R.drawable.ordering_arrow_none_big);
			ratingOrderingText.setTextColor(0xFF4F5359);
		}

		if (orderingArrowImg3 == null) {
			priceOrderingButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			orderingArrowImg3.setImageResource(R.drawable.ordering_arrow_none_big);
			priceOrderingText.setTextColor(0xFF4F5359);
		}

		if (orderingArrowImg4 == null) {
			titleOrderingButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			orderingArrowImg4.setImageResource(R.drawable.ordering_arrow_none_big);
			titleOrderingText.setTextColor(0xFF4F5359);
		}
	}

	void orderContentByDate1() {
		if (HttpUtils.isNetworkAvailable(getActivity())) {
			clearAllFilters();

			// Toggles within one key: if the current order is already ISSUED_ON_DESC it becomes
			// ISSUED_ON_ASC with an up arrow; from any other order, ascending included, it becomes
			// ISSUED_ON_DESC. Taps from DEFAULT go DESC, ASC, DESC.
			if (orderingScheme.equals(Ordering.ISSUED_ON_DESC)) {
				dateAddedOrderingButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.ordering_arrow_up), null);
				orderingScheme = Ordering.ISSUED_ON_ASC;
			} else {
				dateAddedOrderingButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.ordering_arrow_down), null);
				orderingScheme = Ordering.ISSUED_ON_DESC;
			}

			loadCategorizedContent(1167);
		} else {
			showToastMessage("No Internet connection.");
		}
	}

	void orderContentByDate2() {
		if (HttpUtils.isNetworkAvailable(getActivity())) {
			clearAllFilters();

			// Marks this slot active with its text colour; the arrow image then follows the same
			// DESC/ASC toggle as orderContentByDate1.
			dateAddedOrderingText.setTextColor(0xFF393C40);
			if (orderingScheme.equals(Ordering.ISSUED_ON_DESC)) {
				orderingArrowImg1.setImageResource(R.drawable.ordering_arrow_up_big);
				orderingScheme = Ordering.ISSUED_ON_ASC;
			} else {
				orderingArrowImg1.setImageResource(R.drawable.ordering_arrow_down_big);
				orderingScheme = Ordering.ISSUED_ON_DESC;
			}

			loadCategorizedContent(1171);
		} else {
			showToastMessage("No Internet connection.");
		}
	}

	/**
	 * Same toggle as orderContentByDate1, keyed on RATING_DESC; offline, the order and the
	 * indicators stay unchanged.
	 */
	void orderContentByRating1() {
		if (HttpUtils.isNetworkAvailable(getActivity())) {
			clearAllFilters();

			if (orderingScheme.equals(Ordering.RATING_DESC)) {
				ratingOrderingButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.ordering_arrow_up), null);
				orderingScheme = Ordering.RATING_ASC;
			} else {
				ratingOrderingButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.ordering_arrow_down), null);
				orderingScheme = Ordering.RATING_DESC;
			}


			loadCategorizedContent(1172);
		} else {
			showToastMessage("No Internet connection.");
		}
	}

	/**
	 * Image-based rating variant: active text colour, then the RATING_DESC/RATING_ASC toggle.
	 */
	void orderContentByRating2() {
		if (HttpUtils.isNetworkAvailable(getActivity())) {
			clearAllFilters();

			ratingOrderingText.setTextColor(0xFF393C40);
			if (orderingScheme.equals(Ordering.RATING_DESC)) {
				orderingArrowImg2.setImageResource(R.drawable.ordering_arrow_up_big);
				orderingScheme = Ordering.RATING_ASC;
			} else {
				orderingArrowImg2.setImageResource(R.drawable.ordering_arrow_down_big);
				orderingScheme = Ordering.RATING_DESC;
			}


			loadCategorizedContent(1173);
		} else {
			showToastMessage("No Internet connection.");
		}
	}

	/**
	 * Same toggle keyed on PRICE_DESC, shown as a drawable on the radio button.
	 */
	void orderContentByPrice1() {
		if (HttpUtils.isNetworkAvailable(getActivity())) {
			clearAllFilters();

			if (orderingScheme.equals(Ordering.PRICE_DESC)) {
				priceOrderingButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.ordering_arrow_up), null);
				orderingScheme = Ordering.PRICE_ASC;
			} else {
				priceOrderingButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.ordering_arrow_down), null);
				orderingScheme = Ordering.PRICE_DESC;
			}

			loadCategorizedContent(1174);
		} else {
			showToastMessage("No Internet connection.");
		}
	}

	/**
	 * Image-based price variant, toggling between PRICE_DESC and PRICE_ASC.
	 */
	void orderContentByPrice2() {
		if (HttpUtils.isNetworkAvailable(getActivity())) {
			clearAllFilters();

			priceOrderingText.setTextColor(0xFF393C40);
			if (orderingScheme.equals(Ordering.PRICE_DESC)) {
				orderingArrowImg3.setImageResource(R.drawable.ordering_arrow_up_big);
				orderingScheme = Ordering.PRICE_ASC;
			} else {
				orderingArrowImg3.setImageResource(R.drawable.ordering_arrow_down_big);
				orderingScheme = Ordering.PRICE_DESC;
			}

			loadCategorizedContent(1175);
		} else {
			showToastMessage("No Internet connection.");
		}
	}

	/**
	 * Same toggle keyed on TITLE_DESC, shown as a drawable on the radio button.
	 */
	void orderContentByTitle1() {
		if (HttpUtils.isNetworkAvailable(getActivity())) {
			clearAllFilters();

			if (orderingScheme.equals(Ordering.TITLE_DESC)) {
				titleOrderingButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.ordering_arrow_up), null);
				orderingScheme = Ordering.TITLE_ASC;
			} else {
				titleOrderingButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.ordering_arrow_down), null);
				orderingScheme = Ordering.TITLE_DESC;
			}

			loadCategorizedContent(1176);
		} else {
			showToastMessage("No Internet connection.");
		}
	}

	/**
	 * Image-based title variant, toggling between TITLE_DESC and TITLE_ASC.
	 */
	void orderContentByTitle2() {
		if (HttpUtils.isNetworkAvailable(getActivity())) {
			clearAllFilters();

			titleOrderingText.setTextColor(0xFF393C40);
			if (orderingScheme.equals(Ordering.TITLE_DESC)) {
				orderingArrowImg4.setImageResource(R.drawable.ordering_arrow_up_big);
				orderingScheme = Ordering.TITLE_ASC;
			} else {
				orderingArrowImg4.setImageResource(R.drawable.ordering_arrow_down_big);
				orderingScheme = Ordering.TITLE_DESC;
			}

			loadCategorizedContent(1177);
		} else {
			showToastMessage("No Internet connection.");
		}
	}


	protected void onLanguageFilterClick() {
		if (HttpUtils.isNetworkAvailable(getActivity())) {
			Activity activity = getActivity();
			if (activity == null) {
				return ;
			}

			if (activity.isFinishing()) {
				return ;
			}

			// The dialog is built with the current index so it opens on the active choice. It is
			// added through the child fragment manager with no container or tag.
			StoreFilterDialogPhone storeFilterDialogPhone = StoreFilterDialogPhone_.builder().dialogType(100).itemIndex(languageFilterItemIndex).build();
			getChildFragmentManager().beginTransaction().add(storeFilterDialogPhone, null).commit();
		} else {
			showToastMessage("No Internet connection.");
		}
	}

	protected void onPaidFilterClick() {
		if (HttpUtils.isNetworkAvailable(getActivity())) {
			Activity activity = getActivity();
			if (activity == null) {
				return ;
			}

			if (activity.isFinishing()) {
				return ;
			}

			// Same as onLanguageFilterClick but for the paid filter, built with the current paid
			// index.
			StoreFilterDialogPhone storeFilterDialogPhone = StoreFilterDialogPhone_.builder().dialogType(101).itemIndex(paidFilterItemIndex).build();
			getChildFragmentManager().beginTransaction().add(storeFilterDialogPhone, null).commit();
		} else {
			showToastMessage("No Internet connection.");
		}
	}

	void onRetryConnectionClick() {
		if (HttpUtils.isNetworkAvailable(getActivity())) {
			// Hides the panel and sends fresh requests; sendNetworkRequest shows the panel again
			// if the network drops in between.
			noInternetConnectionPanel.setVisibility(View.GONE);
			sendNetworkRequest(1141, false);
		} else {
			showToastMessage("No Internet connection.");
		}
	}

	protected void initDrawerList(BookCategoryEntity[] result) {
		Activity activity = getActivity();
		if (activity == null) {
			return ;
		}

		if (activity.isFinishing()) {
			return ;
		}

		// Two childless entries are placed before the server categories, so drawer positions 0 and
		// 1 hit the special cases in onGroupClick. For example, 5 server categories give 7
		// entries, with the server ones at positions 2 to 6.
		List<BookCategoryEntity> listWithAdditionalCategories = new ArrayList<BookCategoryEntity>();

		BookCategoryEntity freeBooksCategory = new BookCategoryEntity("Free eBooks", new BookCategoryEntity[0]);
		listWithAdditionalCategories.add(freeBooksCategory);

		BookCategoryEntity allBooksCategory = new BookCategoryEntity("All eBooks", new BookCategoryEntity[0]);
		listWithAdditionalCategories.add(allBooksCategory);

		listWithAdditionalCategories.addAll(Arrays.asList(result));
		categoriesList = listWithAdditionalCategories.toArray(new BookCategoryEntity[listWithAdditionalCategories.size()]);

		StoreCategoriesAdapter drawerListAdapter = new StoreCategoriesAdapter(getActivity(),
				categoriesList);

		categoriesMenuList.setAdapter(drawerListAdapter);
	}

	@SuppressWarnings("deprecation")
	protected void initBooksList(GetStoreContentRequestEvent.Response result) {
		Activity activity = getActivity();
		if (activity == null) {
			return ;
		}

		if (activity.isFinishing()) {
			return ;
		}


		// Any content response closes the drawer, so picking a category returns the user to the
		// grid.
		drawer.closeDrawer(Gravity.START);


		// Uses the page number echoed in the response rather than the pageCounter field, so a
		// page-1 reply replaces the list even if the counter has already moved on.
		if (1 == result.pageCounter) {
			// it's the first page, so erase adapter data, and reinitialize
			synchronized (storeContentListSyncObject) {
				storeContentList.clear();
				storeContentList.addAll(Arrays.asList(result.storeBooks));

				// The adapter is created only on the first page-1 response; later responses hand
				// the same list back and notify it.
				if (storeAdapter == null) {
					storeAdapter = new BookStoreAdapter(getActivity(), storeContentList);
					storeBooksGridView.setAdapter(storeAdapter);
				} else {
					storeAdapter.setStoreList(storeContentList);
					storeAdapter.notifyDataSetChanged();
				}

				storeBooksGridView.refreshDrawableState();
			}
		} else {
			synchronized (storeContentListSyncObject) {
				// Later pages are appended, so the grid keeps growing as the user scrolls.
				storeContentList.addAll(Arrays.asList(result.storeBooks));

				if (storeAdapter != null) {
					storeAdapter.setStoreList(storeContentList);
					storeAdapter.notifyDataSetChanged();
				}
			}
		}

		// update search results info panel
		if ((phoneSearchResultPanel != null) && (phoneSearchResultText != null)) {
			if (stringQuery.length() > 0) {
				// there is search here
				phoneSearchResultText.setText(String.format("Your search term yields %d books", storeContentList.size()));
				phoneSearchResultPanel.setVisibility(View.VISIBLE);
			} else {
				phoneSearchResultPanel.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built once per fragment instance, so they survive view recreation and can replay their
		// results through onResume.
		getAllStoreCategoriesRequestEvent = new GetAllStoreCategoriesRequestEvent(null);
		getStoreContentRequestEvent = new GetStoreContentRequestEvent(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_store, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are registered before the request so its response reaches them.
		// restoreFromCache is true, so request events that already hold a result replay it instead
		// of fetching again.
		registerBusEvents();
		sendNetworkRequest(1137, true);
	}

	@Override
	public void onPause() {
		// Each unregister has its own try block because Otto throws IllegalArgumentException for
		// an object that is not registered; one failure must not skip the others.
		try {
			BusProvider.getInstance().unregister(menuButtonEventListener);
		} catch(IllegalArgumentException e) {
			// ignored
		}

		try {
			BusProvider.getInstance().unregister(clearSearchFieldEventListener);
		} catch(IllegalArgumentException e) {
			// ignored
		}

		try {
			BusProvider.getInstance().unregister(languageFilterUpdateListener);
		} catch(IllegalArgumentException e) {
			// ignored
		}

		try {
			BusProvider.getInstance().unregister(paidFilterUpdateListener);
		} catch(IllegalArgumentException e) {
			// ignored
		}

		try {
			BusProvider.getInstance().unregister(onBookDetailsBackButtonClickedListener);
		} catch(IllegalArgumentException e) {
			// ignored
		}


		try {
			BusProvider.getInstance().unregister(onStoreBookCategoryChangeListener);
		} catch(IllegalArgumentException e) {
			// ignored
		}

		try {
			BusProvider.getInstance().unregister(updateStoreBooksListEventListener);
		} catch(IllegalArgumentException e) {
			// ignored
		}

		try {
			BusProvider.getInstance().unregister(getAllStoreCategoriesResponseListener);
		} catch(IllegalArgumentException e) {
			// ignored
		}

		try {
			BusProvider.getInstance().unregister(getStoreContentResponseListener);
		} catch(IllegalArgumentException e) {
			// ignored
		}

		super.onPause();
	}

	private void registerBusEvents() {
		BusProvider.getInstance().register(menuButtonEventListener);
		BusProvider.getInstance().register(clearSearchFieldEventListener);
		BusProvider.getInstance().register(languageFilterUpdateListener);
		BusProvider.getInstance().register(paidFilterUpdateListener);
		BusProvider.getInstance().register(onBookDetailsBackButtonClickedListener);
		BusProvider.getInstance().register(onStoreBookCategoryChangeListener);
		BusProvider.getInstance().register(updateStoreBooksListEventListener);

		BusProvider.getInstance().register(getAllStoreCategoriesResponseListener);
		BusProvider.getInstance().register(getStoreContentResponseListener);
	}

	/**
	 * Works in two independent steps. Categories are handled only while categoriesList is null,
	 * and content is always handled. Each step replays the cached result when restoreFromCache is
	 * set and the event is initialized, otherwise sends a new request when online, and otherwise
	 * shows the offline panel and a toast.
	 */
	private void sendNetworkRequest(int requestCode, boolean restoreFromCache) {
		Activity activity = getActivity();
		if (activity == null) {
			return ;
		}

		if (activity.isFinishing()) {
			return ;
		}

		// The panel is hidden first; either branch below can show it again if the network is
		// unavailable.
		postSetNoInternetConnectionPanelVisibility(View.GONE);

		boolean networkRequestSent = false;

		if(categoriesList == null) {
			if(restoreFromCache && getAllStoreCategoriesRequestEvent.isInitialized()) {
				getAllStoreCategoriesRequestEvent.onResume();

			} else if (HttpUtils.isNetworkAvailable(activity)) {
				getAllStoreCategoriesRequestEvent.sendRequest(new GetAllStoreCategoriesRequestEvent.Request(StoreFragment_.class));
				networkRequestSent = true;

			} else {
				postSetNoInternetConnectionPanelVisibility(View.VISIBLE);
				showToastMessage("No Internet connection.");
			}
		}

		if(restoreFromCache && getStoreContentRequestEvent.isInitialized()) {
			getStoreContentRequestEvent.onResume();

		} else if (HttpUtils.isNetworkAvailable(activity)) {
			// The language and paid codes are read with the current indices from the parallel code
			// arrays. The page size comes from ValnotraUtils.getBooksPerPageNumber, and the
			// ordering string from the enum.
			getStoreContentRequestEvent.sendRequest(new GetStoreContentRequestEvent.Request(StoreFragment_.class, stringQuery, chosenCategory, langugeFilterCodes[languageFilterItemIndex],
					paidFilterCodes[paidFilterItemIndex], pageCounter, ValnotraUtils.getBooksPerPageNumber(getActivity()), orderingScheme.getOrderingScheme()));
			networkRequestSent = true;

		} else {
			postSetNoInternetConnectionPanelVisibility(View.VISIBLE);
			showToastMessage("No Internet connection.");
		}

		// The wait dialog appears only when a new request actually went out; replays from cache
		// and offline cases show none.
		if(networkRequestSent) {
			showWaitDialog(false, requestCode);
		}
	}

	protected void postSetNoInternetConnectionPanelVisibility(int visibility) {
		noInternetConnectionPanel.setVisibility(visibility);
		if(visibility == View.VISIBLE) {
			// Brought to the front when shown so it is drawn above the grid.
			noInternetConnectionPanel.bringToFront();
		}
	}

	public boolean closeDrawerIfOpened() {
		// Returns true when it closed the drawer, telling the caller the event was used; false
		// when the drawer was already closed.
		if (drawer.isDrawerOpen(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
			return true;
		} else {
			return false;
		}
	}

	@UiThread
	public void updateBookItem(LibraryBookEntity item) {
		if (storeContentList == null) {
			return ;
		}

		synchronized (storeContentListSyncObject) {
			for (int i = 0; i < storeContentList.size(); i++) {
				LibraryBookEntity bookItem = storeContentList.get(i);
				if (bookItem.getId() == item.getId()) {
					storeContentList.remove(i);
					storeContentList.add(i, item);

					postUpdateStoreListInAdapter(storeContentList);
					break;
				}
			}
		}
	}

	/**
	 * Called from updateBookItem after a match, while storeContentListSyncObject is still held; it
	 * re-points the adapter at the list and redraws it.
	 */
	@UiThread
	protected void postUpdateStoreListInAdapter(ArrayList<LibraryBookEntity> list) {
		// update the ui
		storeAdapter.setStoreList(list);
		storeAdapter.notifyDataSetChanged();
	}

	private void displayBookDetailsFragment(LibraryBookEntity bookStoreItem) {

		Activity activity = getActivity();
		if(activity == null) {
			return ;
		}

		if (activity.isFinishing()) {
			return ;
		}


		// Built for store use (forLibrary false). It is added over the activity's main content
		// with a tag and a back-stack entry, so the system back key pops it.
		final Fragment fragment = BookDetailsFragment_.builder().bookItem(bookStoreItem).forLibrary(false).build();
		getActivity().getSupportFragmentManager().beginTransaction().add(R.id.main_activity_content, fragment, "store_book_details").addToBackStack("store_book_details").commit();

		// Kept so the back-button listener can ask this fragment to handle the key first.
		bookDetailsFragment = (BookDetailsFragment) fragment;
	}
}
