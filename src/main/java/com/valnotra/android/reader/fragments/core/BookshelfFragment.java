/*
 * Hosts the bookshelf screen as two tabs in a pager with swiping disabled: on-device books at
 * index 0 and cloud books at index 1. It is the view side of the shared BookshelfPresenter. Tab
 * selection, search input and button clicks are forwarded to the presenter, which calls back
 * through the BookshelfView methods here to fill the tabs, open dialogs, show toasts and drive the
 * book details overlay. The presenter is bound in onStart and unbound in onStop. initViews
 * dereferences tabLayout, viewPager and bookDetailsOverlay directly, so they must be set before it
 * runs; onDestroy removes the listeners it put on the activity's views.
 */
package com.valnotra.android.reader.fragments.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.activities.HomeActivity;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.dialogs.BookshelfAddBookDialog;
import com.valnotra.android.reader.dialogs.BookshelfAddBookDialog_;
import com.valnotra.android.reader.dialogs.BookshelfEditDialog;
import com.valnotra.android.reader.dialogs.BookshelfEditDialog_;
import com.valnotra.android.reader.dialogs.BookshelfFilterDialog;
import com.valnotra.android.reader.dialogs.BookshelfFilterDialogPhone;
import com.valnotra.android.reader.dialogs.BookshelfFilterDialogPhone_;
import com.valnotra.android.reader.dialogs.BookshelfFilterDialog_;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.dialogs.VirtualBookshelfListDialog_;
import com.valnotra.android.reader.fragments.bookshelf.BaseBookshelfFragment;
import com.valnotra.android.reader.fragments.bookshelf.BaseBookshelfTabFragment;
import com.valnotra.android.reader.fragments.bookshelf.BookshelfCloudTabFragment;
import com.valnotra.android.reader.fragments.bookshelf.BookshelfOnDeviceTabFragment;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfPresenter;
import com.valnotra.android.reader.presenters.bookshelf.BookshelfView;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.utils.AsynchronousOperationDelayTimer;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.BookDetailsOverlayPhone;
import com.valnotra.android.reader.views.BookDetailsOverlayPhone_;
import com.valnotra.android.reader.views.BookDetailsOverlay_;
import com.valnotra.android.reader.views.bookshelf.BookshelfPagerAdapter;
import com.valnotra.android.reader.views.bookshelf.BookshelfViewPager;
import com.valnotra.android.reader.views.reader.ValnotraEditText;

import java.util.ArrayList;
import java.util.List;

import typeface.TypefaceLoader;

/**
 * Bookshelf Fragment
 */
public class BookshelfFragment extends BaseBookshelfFragment<HomeActivity> implements BookshelfView
{
	public static final String TAG = BookshelfFragment.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance; onResume consumes it once, resets it and selects
	 * the cloud tab.
	 */
	public static boolean refreshOnResume = false;
	
	/**
	 * Handed to the presenter as the last step of initViews; it stays 0 unless something sets it
	 * before then.
	 */
	protected int bookToReadStoreID = 0;
	
	/**
	 * Used by initViews and onResume without null checks, so it must be assigned before either
	 * runs.
	 */
	protected TabLayout tabLayout;
	protected BookshelfViewPager viewPager;
	/**
	 * Cast to BookDetailsOverlay_ on tablet paths and to BookDetailsOverlayPhone or
	 * BookDetailsOverlayPhone_ on phone paths, so its concrete type must match the isTablet flag
	 * the presenter passes in.
	 */
	protected FrameLayout bookDetailsOverlay;
	
	/**
	 * Null-checked before each use, so onDestroy and uncheckFilterCheckbox do nothing while it is
	 * unset.
	 */
	private CheckBox sortButton;
	/**
	 * Belongs to HomeActivity rather than this fragment, which is why onDestroy has to detach the
	 * listeners added here.
	 */
	private ValnotraEditText searchField;
	/**
	 * Kept as a field so onDestroy can remove the exact instance that initViews added.
	 */
	private TextWatcher searchFieldTextChangedListener;
	private BookshelfPagerAdapter pagerAdapter;
	/**
	 * Shared by all the click handlers below; each gated action runs only when isIntervalElapsed()
	 * returns true.
	 */
	private AsynchronousOperationDelayTimer mAsyncTimer = new AsynchronousOperationDelayTimer();
	
	/**
	 * Holds at most one dialog: showWaitDialog dismisses the previous one first, and
	 * dismissWaitDialog sets the field back to null.
	 */
	private ExtendedWaitDialogWrapper waitDialog;
	/**
	 * Makes the on-device tab's creation callback load books only the first time for this fragment
	 * instance; any later creation of that tab does not reload.
	 */
	private boolean newBookshelfInstance = true;
	
	//fields for MVP
	private BookshelfPresenter presenter = BookshelfPresenter.getInstance();
	
	/**
	 * Forwards a user cancel to the presenter and ignores the dialog id; it is attached only to
	 * cancellable wait dialogs.
	 */
	private ExtendedWaitDialogWrapper.OnWaitDialogCancelListener onWaitDialogCancelListener = new ExtendedWaitDialogWrapper.OnWaitDialogCancelListener()
	{
		@Override
		public void onWaitDialogCancel(int waitDialogId)
		{
			getPresenter().onWaitDialogCancel();
		}
	};
	
	public BookshelfPresenter getPresenter()
	{
		return presenter;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Builds the tabs and pager, wires the search field and header title on HomeActivity, and only
	 * after all listeners exist asks the presenter to initialise the view.
	 */
	protected void initViews()
	{
		// With an empty access token only the tab strip is hidden. Both tabs and the pager are
		// still built, so the cloud page can still be reached through switchToCloudTab or
		// refreshOnResume.
		if (Preferences.getInstance().getValnoTraAccessToken().equals(""))
		{
			tabLayout.setVisibility(View.GONE);
		}
		
		tabLayout.addTab(tabLayout.newTab().setText("On Device"));
		tabLayout.addTab(tabLayout.newTab().setText("Cloud"));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		// Tab 0 is selected before the tab-selected listener is attached below, so this selection
		// does not trigger a load; the first on-device load comes from the adapter's creation
		// callback instead.
		tabLayout.getTabAt(0).select();
		
		// The callback fires when the adapter creates the on-device tab fragment, which guarantees
		// that fragment exists when the presenter delivers the first on-device books.
		pagerAdapter = new BookshelfPagerAdapter(getChildFragmentManager(),
								new BookshelfPagerAdapter.OnOnDeviceTabFragmentCreatedListener()
		{
			@Override
			public void onOnDeviceTabFragmentCreated()
			{
				if (newBookshelfInstance)
				{
					newBookshelfInstance = false;
					getPresenter().updateOnDeviceBooks();
				}
			}
		});
		viewPager.setAdapter(pagerAdapter);
		// Page changes move the tab strip too, so setCurrentItem calls made from code keep the tab
		// indicator in step.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		disableViewPagerSwiping();
		
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				// Jumps to the page without animation. Any position other than 1 is treated as the
				// on-device tab.
				viewPager.setCurrentItem(tab.getPosition(), false);
				
				if (tab.getPosition() != 1)
				{
					getPresenter().updateOnDeviceBooks();
				}
				else
				{
					BaseBookshelfTabFragment cloudTabFragment = getCloudTabFragment();
					if (cloudTabFragment != null)
					{
						// The cloud list is cleared before a fresh request, so results from the
						// previous visit are not shown while the new request is pending.
						cloudTabFragment.clearBooksList();
					}
					getPresenter().cloudNetworkRequest();
				}
			}
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{
			}
		});
		
		// Must follow the addTab calls, because it restyles only the tab views that already exist.
		changeTabsFont();
		
		searchField = getHomeActivity().getBookshelfSearchField();
		
		searchFieldTextChangedListener = new TextWatcher()
		{
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count)
			{
				if (checkHomeActivity())
				{
					// Passes the current page index so the presenter knows which tab the text
					// applies to.
					getPresenter().onSearchFieldTextChanged(s, viewPager.getCurrentItem());
				}

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override
			public void afterTextChanged(Editable s){}
		};
		searchField.addTextChangedListener(searchFieldTextChangedListener);
		
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// These four IME actions all count as submitting the search; returning true
				// consumes the action, and returning false leaves other actions to the default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_DONE
									|| actionId == EditorInfo.IME_ACTION_GO
									|| actionId == EditorInfo.IME_ACTION_SEARCH
									|| actionId == EditorInfo.IME_ACTION_NEXT)
				{
					Activity activity = getActivity();
					// Guards against a detached fragment or a finishing activity before searching
					// and before using the activity's input method service.
					if (activity != null && !((HomeActivity) activity).isFinishing())
					{
						
						String input = searchField.getText().toString();
						
						getPresenter().search(input);
						
						// The keyboard is hidden only after the search has been handed to the
						// presenter.
						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
						return true;
					}
				}
				
				return false;
			}
		});
		
		// A tap on the header title opens the list of virtual bookshelves.
		getHomeActivity().getHeaderTitleWrapper().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new VirtualBookshelfListDialog_().show(getHomeActivity().getSupportFragmentManager(), "vitual_bookshelf_list_dialog");
			}
		});
		
		// Runs last, so any callbacks the presenter makes during initialisation find the pager,
		// tabs and listeners already in place.
		getPresenter().initBookshelfView(bookToReadStoreID);
	}

	/**
	 * Detaches listeners from views that outlive this fragment (the activity's search field and
	 * header title), so they stop calling into a destroyed fragment.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (sortButton != null)
		{
			sortButton.setOnCheckedChangeListener(null);
		}
		
		if (searchField != null)
		{
			searchField.setOnEditorActionListener(null);
			searchField.removeTextChangedListener(searchFieldTextChangedListener);
		}

		if (getHomeActivity() != null)
		{
			getHomeActivity().getHeaderTitleWrapper().setOnClickListener(null);
		}
	}

	private BookshelfOnDeviceTabFragment getOnDeviceTabFragment()
	{
		// Returns null before initViews creates the adapter; every caller null-checks the result.
		return (pagerAdapter != null) ? pagerAdapter.getOnDeviceTabFragment() : null;
	}
	
	private BookshelfCloudTabFragment getCloudTabFragment()
	{
		return (pagerAdapter != null) ? pagerAdapter.getCloudTabFragment() : null;
	}
	
	/*=========================================================================*/
	/*=================================Main==================================*/
	/*=========================================================================*/
	
	public boolean onBackKey()
	{
		// Back handling is decided by the presenter, and the return value is whatever the
		// presenter reports as handled.
		return getPresenter().handleBackPress();
	}

	/**
	 * Each back press undoes one layer and returns true; it returns false only when nothing was
	 * open, leaving back to the caller. For example, on a phone with the overlay showing and the
	 * context menu open, the first press closes the menu and the second hides the overlay.
	 */
	@Override
	public boolean applyBackKeyPressOnBookDetailsOverlay(boolean isTablet)
	{
		if (isTablet)
		{
			// On tablets, an open child dialog inside the overlay is reverted to the initial
			// dialog before the overlay itself can be closed.
			if (((BookDetailsOverlay_) bookDetailsOverlay).isChildDialogsVisible())
			{
				((BookDetailsOverlay_) bookDetailsOverlay).enableInitialDialog();
				return true;
			}
			else if (isBookDetailsOverlayVisible())
			{
				setBookDetailsOverlayVisibility(false, isTablet);
				return true;
			}
		}
		else
		{
			// On phones, an open edit dialog is backed out of first, then the context menu when
			// hideBookDetailsContextMenu() reports true, and only then the overlay.
			if (((BookDetailsOverlayPhone) bookDetailsOverlay).isEditBookDialogVisible())
			{
				((BookDetailsOverlayPhone) bookDetailsOverlay).onBookDetailsBackBtnClick();
				return true;
			}
			else
			{
				if (getHomeActivity().hideBookDetailsContextMenu())
				{
					return true;
				}
				else if (isBookDetailsOverlayVisible())
				{
					setBookDetailsOverlayVisibility(false, isTablet);
					return true;
				}
			}
		}

		return false;
	}
	
	/*=========================================================================*/
	/*============================Events handling==============================*/
	/*=========================================================================*/
	
	/**
	 * Disable viewPager swipes and pass intercepted touch events to the current tab.
	 */
	private void disableViewPagerSwiping()
	{
		viewPager.setSwipingEnabled(false);
		viewPager.setOnInterceptedTouchEventListener(new BookshelfViewPager.OnInterceptedTouchEventListener()
		{
			@Override
			public boolean onInterceptedTouchEvent(MotionEvent event)
			{
				if (viewPager != null)
				{
					BaseBookshelfTabFragment currentTab = null;
					
					// Page 0 maps to the on-device tab and every other page to the cloud tab; with
					// no tab fragment the touch is not intercepted.
					if (viewPager.getCurrentItem() == 0)
					{
						currentTab = getOnDeviceTabFragment();
					}
					else
					{
						currentTab = getCloudTabFragment();
					}
					
					if (currentTab != null)
					{
						return currentTab.onInterceptedTouchEvent(event);
					}
				}
				
				return false;
			}
		});
	}
	
	/*=========================================================================*/
	/*=================================View===================================*/
	/*=========================================================================*/
	
	/**
	 * Replace custom font for all of the texts in the tabs layout.
	 */
	private void changeTabsFont()
	{
		// Relies on the TabLayout's first child being a ViewGroup that holds one ViewGroup per
		// tab. Every TextView inside those gets the bundled font and mixed case, and the font is
		// loaded once for each TextView found.
		ViewGroup tabLayoutGroup = (ViewGroup) tabLayout.getChildAt(0);
		int tabsCount = tabLayoutGroup.getChildCount();
		if (tabsCount > 0)
		{
			for (int j = 0; j < tabsCount; j++)
			{
				ViewGroup textTabViewGroup = (ViewGroup) tabLayoutGroup.getChildAt(j);
				int tabChildCount = textTabViewGroup.getChildCount();
				
				for (int i = 0; i < tabChildCount; i++)
				{
					View tabViewChild = textTabViewGroup.getChildAt(i);
					if (tabViewChild instanceof TextView)
					{
						TextView tabTextView = (TextView) tabViewChild;
						tabTextView.setTypeface(TypefaceLoader.loadTypeface(ValnotraUtils.getActivity(getContext()), "fonts/GothamMedium.ttf"));
						tabTextView.setAllCaps(false);
					}
				}
			}
		}
	}
	
	/*=========================================================================*/
	/*==================================LifeCycle=============================*/
	/*=========================================================================*/
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Binding here and unbinding in onStop limits presenter callbacks to the period while the
		// fragment is started.
		getPresenter().bindView(this);
	}
	
	@Override
	public void onStop()
	{
		// Unbinds before super.onStop so the presenter stops using this view before the fragment
		// finishes stopping.
		getPresenter().unbindView(this);
		
		super.onStop();
	}
	
	@Override
	public void postShowWaitDialog(boolean isCancellable, int waitDialogId)
	{
		// Only cancellable dialogs get the cancel listener, so only they can notify the presenter
		// of a cancel.
		if (isCancellable)
		{
			showWaitDialog(isCancellable, waitDialogId, onWaitDialogCancelListener);
		}
		else
		{
			showWaitDialog(isCancellable, waitDialogId, null);
		}
	}
	
	@Override
	public void postDismissWaitDialog()
	{
		dismissWaitDialog();
	}
	
	@Override
	public boolean isAppUpdateCheckRequired()
	{
		HomeActivity homeActivity = getHomeActivity();
		// Reports false when no activity is attached, so no check is requested in that state.
		return homeActivity != null ? homeActivity.isAppUpdateCheckRequired() : false;
	}
	
	@Override
	public void setAppUpdateIsChecked()
	{
		HomeActivity homeActivity = getHomeActivity();
		if (homeActivity != null)
		{
			homeActivity.setAppUpdateIsChecked();
		}
	}
	
	@Override
	public void onGetAppUpdateCheckResult(Constants.UPDATE_CHECK_RESULT result)
	{
		HomeActivity homeActivity = getHomeActivity();
		// Starting the update activity is skipped when the activity is gone or finishing.
		if (homeActivity != null && !homeActivity.isFinishing())
		{
			homeActivity.startAppUpdateActivity(result);
		}
	}
	
	/*=========================================================================*/
	/*====================================Dialogs==============================*/
	/*=========================================================================*/
	
	private void showWaitDialog(boolean isCancellable, int waitDialogId,
								final ExtendedWaitDialogWrapper.OnWaitDialogCancelListener listener)
	{
		if (checkHomeActivity())
		{
			//cleanup previous
			dismissWaitDialog();
			
			waitDialog = ValnotraUtils.getWaitDialog(getActivity(), isCancellable, waitDialogId);
			
			// Both conditions are needed: postShowWaitDialog passes a null listener for
			// non-cancellable dialogs.
			if (isCancellable && listener != null)
			{
				waitDialog.setOnCancelListener(listener);
			}
			
			waitDialog.show();
		}
	}
	
	private void dismissWaitDialog()
	{
		// When the guard fails, the dialog is neither dismissed nor cleared, so the field keeps
		// its reference.
		if (checkHomeActivity() && waitDialog != null)
		{
			waitDialog.dismiss();
			waitDialog = null;
		}
	}
	
	/**
	 * Method to show message (Toast) with specified resource ID.
	 * @param textResourceId message resource ID
	 * @param dismissRequired flag for waiting dialog dismiss
	 */
	@Override
	public void showMessage(int textResourceId, boolean dismissRequired)
	{
		try
		{
			getString(textResourceId);
		}
		catch (Exception e)
		{
		}
		
		if (checkHomeActivity())
		{
			// With dismissRequired, any wait dialog is closed before the toast appears, so the
			// message is not shown over a dialog that is still spinning.
			if (dismissRequired)
			{
				dismissWaitDialog();
			}
			Toast.makeText(getActivity(), getString(textResourceId), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void showMessage(String message, boolean dismissRequired)
	{
		if (checkHomeActivity())
		{
			if (dismissRequired)
			{
				dismissWaitDialog();
			}
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Method to display the book details overlay view.
	 * @param bookItem bookshelf book entity
	 * @param isCloud flag shows if book is located in cloud
	 */
	@Override
	public void displayBookDetailsOverlay(BookshelfEntity bookItem, boolean isTablet, boolean isCloud)
	{
		// On phones the activity's search set is hidden before the overlay is filled. On both
		// layouts the book and its cloud flag are handed to the overlay, which is then made
		// visible through setBookDetailsOverlayVisibility.
		HomeActivity homeActivity = getHomeActivity();
		if (homeActivity != null)
		{
			if (isTablet)
			{
				((BookDetailsOverlay_) bookDetailsOverlay).setBookItem(bookItem, isCloud);
			}
			else
			{
				homeActivity.hideBookshelfSearchSet();
				((BookDetailsOverlayPhone_) bookDetailsOverlay).setBookItem(bookItem, isCloud);
			}
			//show book details overlay
			setBookDetailsOverlayVisibility(true, isTablet);
		}
	}
	
	private boolean isBookDetailsOverlayVisible()
	{
		// Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
		return (bookDetailsOverlay.getVisibility() == View.VISIBLE) ? true : false;
	}
	
	/**
	 * Method to process case when a book from cloud has been updated.
	 * @param bookItem updated bookshelf book entity
	 */
	@Override
	public void updateBookInCloud(BookshelfEntity bookItem, boolean isTablet)
	{
		// Updates the book in the cloud tab and, if the details overlay is open, passes the same
		// entity on so the overlay can refresh. Nothing happens if the cloud tab fragment does not
		// exist yet.
		if (checkHomeActivity())
		{
			BaseBookshelfTabFragment cloudTabFragment = getCloudTabFragment();
			if (cloudTabFragment != null)
			{
				cloudTabFragment.updateBook(bookItem, false);
				if (isBookDetailsOverlayVisible())
				{
					if (isTablet)
					{
						((BookDetailsOverlay_) bookDetailsOverlay).checkAndUpdateBookItem(bookItem);
					}
					else
					{
						((BookDetailsOverlayPhone_) bookDetailsOverlay).checkAndUpdateBookItem(bookItem);
					}
				}
			}
		}
	}
	
	/**
	 * Method to process case when a book from user's device has been updated.
	 * @param bookItem updated bookshelf book entity
	 */
	@Override
	public void updateBookOnDevice(BookshelfEntity bookItem, boolean isTablet)
	{
		// Same flow as updateBookInCloud, but against the on-device tab.
		if (checkHomeActivity())
		{
			BaseBookshelfTabFragment onDeviceTabFragment = getOnDeviceTabFragment();
			if (onDeviceTabFragment != null)
			{
				onDeviceTabFragment.updateBook(bookItem, false);
				if (isBookDetailsOverlayVisible())
				{
					if (isTablet)
					{
						((BookDetailsOverlay_) bookDetailsOverlay).checkAndUpdateBookItem(bookItem);
					}
					else
					{
						((BookDetailsOverlayPhone_) bookDetailsOverlay).checkAndUpdateBookItem(bookItem);
					}
				}
			}
		}
	}
	
	@Override
	public void hideBookDetailsOverlay(boolean isTablet)
	{
		if (checkHomeActivity())
		{
			setBookDetailsOverlayVisibility(false, isTablet);
		}
	}
	
	/**
	 * Hiding on a phone while the edit dialog is open only backs out of that dialog and returns
	 * early. In that case the overlay stays visible and the header bar is not touched. This check
	 * tests the overlay's runtime type, not isTablet.
	 */
	private void setBookDetailsOverlayVisibility(boolean isVisible, boolean isTablet)
	{
		HomeActivity homeActivity = getHomeActivity();
		if (homeActivity != null)
		{
			if (!isVisible && bookDetailsOverlay instanceof BookDetailsOverlayPhone
									&& ((BookDetailsOverlayPhone) bookDetailsOverlay).isEditBookDialogVisible())
			{
				((BookDetailsOverlayPhone) bookDetailsOverlay).onBookDetailsBackBtnClick();
				return;
			}
			else
			{
				if (isVisible)
				{
					bookDetailsOverlay.setVisibility(View.VISIBLE);
				}
				else
				{
					bookDetailsOverlay.setVisibility(View.GONE);
				}
			}
			
			// On phones the extra header bar tracks the overlay's visibility, and hiding also
			// closes the details context menu.
			if (!isTablet)
			{
				//show/hide extra header bar
				homeActivity.showBookshelfExtraHeaderBar(isVisible);
				//close context menu popup
				if (!isVisible)
				{
					((HomeActivity_) getActivity()).hideBookDetailsContextMenu();
				}
			}
		}
	}
	
	/**
	 * Method to get count of books per cloud page.
	 * @return books per page count
	 */
	@Override
	public int getBooksPerPage()
	{
		HomeActivity homeActivity = getHomeActivity();
		
		// Falls back to 1 when no activity is attached, so the presenter never gets a page size of
		// 0.
		return homeActivity != null ? ValnotraUtils.getBooksPerPageNumber(homeActivity) : 1;
	}
	
	/**
	 * Method to display cloud user's {@link BookshelfEntity}s.
	 * @param cloudBooksList cloud {@link BookshelfEntity}s
	 */
	@Override
	public void displayCloudBooks(List<BookshelfEntity> cloudBooksList)
	{
		ValnotraUtils.listSize(cloudBooksList);
		
		if (checkHomeActivity())
		{
			BaseBookshelfTabFragment cloudTabFragment = getCloudTabFragment();
			if (cloudTabFragment != null)
			{
				cloudTabFragment.displayBooks(cloudBooksList);
			}
		}
	}
	
	/**
	 * Method to display last read cloud user's {@link BookshelfEntity}s.
	 * @param lastReadCloudBooks last read cloud {@link BookshelfEntity}s
	 */
	@Override
	public void displayLastReadCloudBooks(List<BookshelfEntity> lastReadCloudBooks)
	{
		ValnotraUtils.listSize(lastReadCloudBooks);
		
		if (checkHomeActivity())
		{
			BaseBookshelfTabFragment cloudTabFragment = getCloudTabFragment();
			if (cloudTabFragment != null)
			{
				cloudTabFragment.displayLastReadBooks(lastReadCloudBooks);
			}
		}
	}
	
	/**
	 * Method to display user's Device {@link BookshelfEntity}s.
	 * @param onDeviceBooksList Device {@link BookshelfEntity}s
	 */
	@Override
	public void displayOnDeviceBooks(List<BookshelfEntity> onDeviceBooksList, List<BookshelfEntity> onDeviceRecentBooksList)
	{
		// The full on-device list and the recent list go to the same tab fragment, in that order.
		ValnotraUtils.listSize(onDeviceBooksList);
		
		if (checkHomeActivity())
		{
			BaseBookshelfTabFragment onDeviceTabFragment = getOnDeviceTabFragment();
			if (onDeviceTabFragment != null)
			{
				onDeviceTabFragment.displayBooks(onDeviceBooksList);
				onDeviceTabFragment.displayLastReadBooks(onDeviceRecentBooksList);
			}
		}
	}
	
	@Override
	public void switchToCloudTab()
	{
		if (checkHomeActivity())
		{
			// Uses the default page change; the tab strip follows through the page change listener
			// set in initViews.
			viewPager.setCurrentItem(1);
		}
	}
	
	@Override
	public Context getActivityContext()
	{
		// Returns null when the activity is missing or finishing, so callers must handle a null
		// context.
		HomeActivity homeActivity = getHomeActivity();
		if (homeActivity != null && !homeActivity.isFinishing())
		{
			return homeActivity;
		}
		
		return null;
	}
	
	/**
	 * Method to handle initial option of initial "add book" dialog.
	 */
	protected void onAddBookToDeviceButtonClick()
	{
		getPresenter().addFromDevice();
	}
	
	/*=========================================================================*/
	/*===========================Book details overlay==========================*/
	/*=========================================================================*/
	
	/**
	 * Method to handle "Toggle book privacy"/ButtonClick item of book details options overlay.
	 */
	protected void onTogglePrivacyButtonClick()
	{
		// The toggle runs only when the shared timer allows it; otherwise the click is ignored.
		if (mAsyncTimer.isIntervalElapsed())
		{
			getPresenter().togglePrivacyOption();
		}
	}
	
	/**
	 * Method to handle "Edit book details" button click in Book details overlay in the book details overlay.
	 */
	protected void onEditBookDeviceClick()
	{
		if (mAsyncTimer.isIntervalElapsed())
		{
			// Calls the same presenter action as launchEditBookPhone, behind the same timer gate.
			getPresenter().editOptionOnDeviceBook();
		}
	}
	
	/**
	 * Method to handle read button click.
	 */
	protected void onReadButtonClick()
	{
		if (mAsyncTimer.isIntervalElapsed())
		{
			getPresenter().readBook();
		}
	}
	
	/*=========================================================================*/
	/*=========================================================================*/
	/*=========================================================================*/
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Selecting tab 1 normally goes through onTabSelected, which clears the cloud list and
		// starts a cloud request. If tab 1 is already selected, TabLayout reports a reselection
		// instead, and that handler does nothing.
		if (refreshOnResume)
		{
			refreshOnResume = false;
			
			tabLayout.getTabAt(1).select();
		}
	}
	
	@Override
	public void displayEditBookDialog(BookshelfEntity bookItem, boolean isTablet, boolean isBookFromCloud)
	{
		if (checkHomeActivity())
		{
			// Tablets show the edit dialog as a child fragment. Phones open the edit view built
			// into the overlay, and only when the overlay is showing.
			if (isTablet)
			{
				BookshelfEditDialog editBookDialog = BookshelfEditDialog_.builder().
										bookItem(bookItem).
										fromCloudTab(isBookFromCloud).
										build();
				// A failed commit is caught, in which case the dialog does not appear.
				try
				{
					getChildFragmentManager().beginTransaction().add(editBookDialog, null).commit();
				}
				catch (Throwable e)
				{
					e.getMessage();
				}
			}
			else
			{
				//get view from layout
				if (isBookDetailsOverlayVisible())
				{
					((BookDetailsOverlayPhone_) bookDetailsOverlay).launchEditBookDialog();
				}
			}
		}
	}
	
	@Override
	public void onDeleteBook(BookshelfEntity book, boolean isOnDevice)
	{
		if (checkHomeActivity())
		{
			// A cloud delete also removes the book from the cloud tab; every delete removes it
			// from the on-device tab. For example, isOnDevice true touches only the on-device tab,
			// while false touches both.
			if (!isOnDevice)
			{
				BaseBookshelfTabFragment cloudTabFragment = getCloudTabFragment();
				if (cloudTabFragment != null)
				{
					cloudTabFragment.updateBook(book, true);
				}
			}
			
			BaseBookshelfTabFragment onDeviceTabFragment = getOnDeviceTabFragment();
			if (onDeviceTabFragment != null)
			{
				onDeviceTabFragment.updateBook(book, true);
			}
		}
	}
	
	@Override
	public void showFilterDialogTablet(BookshelfFacetsEntity facets, ArrayList<BookshelfFacetsEntity.FacetTag> selectedTags,
									   ArrayList<BookshelfFacetsEntity.FacetCategory> selectedCategories)
	{
		ValnotraUtils.listSize(selectedTags);
		ValnotraUtils.listSize(selectedCategories);
		
		if (checkHomeActivity())
		{
			// Uses the same child-transaction approach as the edit dialog, so a failed commit also
			// leaves the filter dialog unshown.
			BookshelfFilterDialog bookshelfFilterDialog = BookshelfFilterDialog_.builder().
								   facets(facets).
								   selectedTag(selectedTags).
								   selectedCategory(selectedCategories).
								   build();
			try
			{
				getChildFragmentManager().beginTransaction().add(bookshelfFilterDialog, null).commit();
			}
			catch (Throwable e)
			{
				e.getMessage();
			}
		}
	}
	
	@Override
	public void onSearchTextChanged(boolean queryIsEmpty)
	{
		// The empty-query flag goes to both tabs, whichever one is visible.
		if (checkHomeActivity())
		{
			BaseBookshelfTabFragment cloudTabFragment = getCloudTabFragment();
			if (cloudTabFragment != null)
			{
				cloudTabFragment.onSearchTextChanged(queryIsEmpty);
			}
			
			BaseBookshelfTabFragment onDeviceTabFragment = getOnDeviceTabFragment();
			if (onDeviceTabFragment != null)
			{
				onDeviceTabFragment.onSearchTextChanged(queryIsEmpty);
			}
		}
	}
	
	/**
	 * Method to request the add book dialog through presenter.
	 */
	public void onAddBookClicked()
	{
		// Only asks the presenter; the dialog itself is opened by displayAddBookDialog.
		if (mAsyncTimer.isIntervalElapsed())
		{
			getPresenter().addBook();
		}
	}
	
	@Override
	public void displayAddBookDialog()
	{
		if (checkHomeActivity())
		{
			BookshelfAddBookDialog bookshelfAddBookDialog = BookshelfAddBookDialog_.
								   builder().
								   build();
			
			try
			{
				getChildFragmentManager().beginTransaction().add(bookshelfAddBookDialog, null).commit();
				
			}
			catch (Throwable e)
			{
				e.getMessage();
			}
		}
	}
	
	/**
	 * Passes isTablet false to the overlay because this header bar is only shown on phones. With
	 * no overlay open, the press pops the current fragment instead.
	 */
	public void onBookshelfExtraHeaderBarBackClick()
	{
		if (mAsyncTimer.isIntervalElapsed())
		{
			if (isBookDetailsOverlayVisible())
			{
				setBookDetailsOverlayVisibility(false, false);
			}
			else
			{
				getHomeActivity().popUpFragment();
			}
		}
	}
	
	public BookshelfEntity getChosenBook()
	{
		return getPresenter().getSelectedBook();
	}
	
	/**
	 * Method to perform book editing through presenter.
	 */
	public void launchEditBookPhone()
	{
		if (mAsyncTimer.isIntervalElapsed())
		{
			getPresenter().editOptionOnDeviceBook();
		}
	}
	
	/**
	 * Method to toggle book privacy through presenter.
	 */
	public void launchPrivateBook()
	{
		if (mAsyncTimer.isIntervalElapsed())
		{
			getPresenter().togglePrivacyOption();
		}
	}
	
	/**
	 * Method to show all books (clear tags and categories filter) through presenter.
	 */
	public void onBookshelfFilterShowAllBooks()
	{
		if (mAsyncTimer.isIntervalElapsed())
		{
			// Empty tag and category lists mean no filter, so all books are shown.
			getPresenter().updateFacets(new ArrayList<BookshelfFacetsEntity.FacetTag>(),
														new ArrayList<BookshelfFacetsEntity.FacetCategory>());
		}
	}
	
	/**
	 * Method to perform bookshelfFilterByTags event through presenter.
	 */
	public void onBookshelfFilterByTags()
	{
		if (mAsyncTimer.isIntervalElapsed())
		{
			getPresenter().showFacetsFilterDialog(100);
		}
	}
	
	/**
	 * Method to perform bookshelfFilterByCategories event through presenter.
	 */
	public void onBookshelfFilterByCategories()
	{
		if (mAsyncTimer.isIntervalElapsed())
		{
			getPresenter().showFacetsFilterDialog(101);
		}
	}
	
	@Override
	public void showFilterDialogPhone(BookshelfFacetsEntity facetsEntity,
									  int type,
									  ArrayList<BookshelfFacetsEntity.FacetTag> selectedTags,
									  ArrayList<BookshelfFacetsEntity.FacetCategory> selectedCategories)
	{
		if (checkHomeActivity())
		{
			// Nothing is shown when the presenter has no facets.
			if (facetsEntity != null)
			{
				BookshelfFilterDialogPhone bookshelfFilterDialogPhone =
										BookshelfFilterDialogPhone_.builder().
																   facets(facetsEntity).
																   filterType(type).
																   selectedTag(selectedTags).
																   selectedCategory(selectedCategories).
																   build();
				try
				{
					//show dialog with transaction
					getChildFragmentManager().beginTransaction().add(bookshelfFilterDialogPhone, null).commit();
				}
				catch (Throwable e)
				{
					e.getMessage();
				}
			}
		}
	}
	
	@Override
	public void setOnCloudBooksListUpdateIndicatorVisible()
	{
		// This and the next few cloud-panel methods do nothing until the cloud tab fragment
		// exists.
		if (checkHomeActivity())
		{
			BookshelfCloudTabFragment cloudTabFragment = getCloudTabFragment();
			if (cloudTabFragment != null)
			{
				cloudTabFragment.setBooksListUpdateIndicatorVisible();
			}
		}
	}
	
	@Override
	public void setOnCloudBooksListUpdateErrorVisible()
	{
		if (checkHomeActivity())
		{
			BookshelfCloudTabFragment cloudTabFragment = getCloudTabFragment();
			if (cloudTabFragment != null)
			{
				cloudTabFragment.setBooksListErrorIndicatorVisible();
			}
		}
	}
	
	@Override
	public void setOnCloudNoInternetConnectionFooterVisible()
	{
		if (checkHomeActivity())
		{
			BookshelfCloudTabFragment cloudTabFragment = getCloudTabFragment();
			if (cloudTabFragment != null)
			{
				cloudTabFragment.setNoInternetConnectionFooterVisible();
			}
		}
	}
	
	@Override
	public void removeCloudInformationViews()
	{
		if (checkHomeActivity())
		{
			BaseBookshelfTabFragment cloudTabFragment = getCloudTabFragment();
			if (cloudTabFragment != null)
			{
				cloudTabFragment.removeInformationViews();
			}
		}
	}
	
	@Override
	public void removeOnDeviceInformationViews()
	{
		if (checkHomeActivity())
		{
			BaseBookshelfTabFragment onDeviceTabFragment = getOnDeviceTabFragment();
			if (onDeviceTabFragment != null)
			{
				onDeviceTabFragment.removeInformationViews();
			}
		}
	}
	
	@Override
	public void displayCloudBooksListEmptyPanel()
	{
		if (checkHomeActivity())
		{
			BaseBookshelfTabFragment cloudTabFragment = getCloudTabFragment();
			if (cloudTabFragment != null)
			{
				cloudTabFragment.displayEmptyBookshelfPanel();
			}
		}
	}
	
	@Override
	public void displayOnDeviceBooksListEmptyPanel()
	{
		if (checkHomeActivity())
		{
			BaseBookshelfTabFragment onDeviceTabFragment = getOnDeviceTabFragment();
			if (onDeviceTabFragment != null)
			{
				onDeviceTabFragment.displayEmptyBookshelfPanel();
			}
		}
	}
	
	@Override
	public void setSearchVieldEnabled(boolean enabled)
	{
		if (checkHomeActivity())
		{
			// Called through the presenter; searchField is set only in initViews, so this expects
			// initViews to have run.
			searchField.setEnabled(enabled);
		}
	}
	
	@Override
	public boolean isCloudTabSelected()
	{
		// Index 1 is the cloud page, the same index used by switchToCloudTab, onResume and the tab
		// listener.
		return 1 == viewPager.getCurrentItem();
	}
	
	@Override
	public void uncheckFilterCheckbox()
	{
		if (sortButton != null && checkHomeActivity())
		{
			sortButton.setChecked(false);
		}
	}
	
	@Override
	public void displayNoInternetConnectionPanel()
	{
		if (checkHomeActivity())
		{
			BookshelfCloudTabFragment cloudTabFragment = getCloudTabFragment();
			if (cloudTabFragment != null)
			{
				cloudTabFragment.displayNoInternetConnectionPanel();
			}
		}
	}
	
	@Override
	public void onVirtualBookshelfSelected(VirtualBookshelfEntity virtualBookshelfEntity)
	{
		// A non-null entity with a non-null id shows that shelf's name in the header. A null
		// entity or a null id shows the default title, and both tabs are still given the entity
		// as-is.
		if (virtualBookshelfEntity != null && virtualBookshelfEntity.getId() != null)
		{
			//set virtual shelf name to a title
			getHomeActivity().getHeaderTitle().setText(virtualBookshelfEntity.getName());
		}
		else
		{
			//set "Bookshelf" to a title
			getHomeActivity().getHeaderTitle().setText("Bookshelf");
		}
		
		if (getCloudTabFragment() != null)
		{
			getCloudTabFragment().onVirtualBookshelfSelected(virtualBookshelfEntity);
		}
		if (getOnDeviceTabFragment() != null)
		{
			getOnDeviceTabFragment().onVirtualBookshelfSelected(virtualBookshelfEntity);
		}
	}
	
	@Override
	public void updateSelectionModeActions(boolean selectionMode,
										   int selectedBooksCount,
										   VirtualBookshelfEntity virtualBookshelfEntity)
	{
		// Turning selection mode on affects only the visible tab. Turning it off resets both tabs
		// with a count of 0 and no shelf, so neither tab stays in selection mode after a tab
		// switch.
		if (selectionMode)
		{
			BaseBookshelfTabFragment currentTab = isCloudTabSelected()
									   ? getCloudTabFragment()
									   : getOnDeviceTabFragment();
			
			if (currentTab != null)
			{
				currentTab.updateSelectionMode(true, selectedBooksCount, virtualBookshelfEntity);
			}
		}
		else
		{
			//should make sure that all tabs fragments has disabled selection mode.
			if (getCloudTabFragment() != null)
			{
				getCloudTabFragment().updateSelectionMode(false, 0, null);
			}
			
			if (getOnDeviceTabFragment() != null)
			{
				getOnDeviceTabFragment().updateSelectionMode(false, 0, null);
			}
		}
	}
}
