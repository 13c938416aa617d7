/*
 * Keeps the bookshelf screen's state in one lazily created presenter, so that a view which binds
 * again can be restored to where it was. The state covers the cloud and on-device book lists, the
 * cloud paging counters, the facet filters, selection mode, the pending wait dialog and the last
 * cloud panel. Calls from the view either send model requests or hand work to execute. Results
 * come back through the package-private methods, which push them into the attached BookshelfView.
 * Most of those pushes check isActive and isAttached and swallow NullPointerException, so a view
 * that goes away mid-call gets no update. Lists and paging are mostly changed under lock, dialog
 * info under dialogLock, and the cloud panel state under stateLock.
 */
package com.valnotra.android.reader.presenters.bookshelf;

import android.os.Bundle;
import android.util.SparseArray;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.model.bookshelf.BookshelfModel;
import com.valnotra.android.reader.model.bookshelf.BookshelfModelInterface;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntityReadingPosition;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;
import com.valnotra.android.reader.model.response.bookshelf.VirtualBookshelfEntity;
import com.valnotra.android.reader.presenters.BasePresenter;
import com.valnotra.android.reader.service.Preferences;
import com.valnotra.android.reader.views.BookItemView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.keystore.BookshelfFilter;

public class BookshelfPresenter extends BasePresenter {
	private static final String TAG = BookshelfPresenter.class.getSimpleName();

	/**
	 * Holds the single presenter; release and reset set it back to null, so the next getInstance
	 * builds a fresh presenter and a new BookshelfModel.
	 */
	private static BookshelfPresenter instance = null;

	/**
	 * Creates the presenter on the first call and returns that same object on every later call
	 * until instance is cleared.
	 */
	public static BookshelfPresenter getInstance() {
		if (instance == null) {
			instance = new BookshelfPresenter(new BookshelfModel());
		}
		return instance;
	}

	public BookshelfModelInterface model;

	/**
	 * Guards pageNumber, pageOffset, cloudBooks and list removals; it is also held while on-device
	 * books are filtered and displayed.
	 */
	public final Object lock = new Object();

	/**
	 * Page number sent with each cloud request; every path that restarts the cloud list sets it
	 * back to 1 and pageOffset back to 0.
	 */
	public int pageNumber = 1;
	int pageIndex = 1;
	/**
	 * Cleared by resetSyncState when a cloud page arrives.
	 */
	public boolean isLoading = false;
	/**
	 * When set at bind time for the same view, bindView reloads the selected tab instead of
	 * redisplaying the cached lists, then clears the flag so it runs once.
	 */
	boolean reloadPending;
	public int pageOffset = 0;

	boolean firstLoad = true;

	/**
	 * Page size read from the view on each successful bind and passed with every cloud request.
	 */
	private int booksPerPage;

	/**
	 * Null means no cloud list is held; showCloudBooks treats null differently from an empty list.
	 */
	public List<BookshelfEntity> cloudBooks = null;

	public List<BookshelfEntity> lastReadCloudBooks = null;

	public BookshelfFilter onDeviceBookFilter = new BookshelfFilter();

	/**
	 * Shared by both tabs: search sets it for the cloud request, and onSearchFieldTextChanged sets
	 * it for the device filter; a new view resets it to empty.
	 */
	public CharSequence searchQuery = "";
	public List<BookshelfEntity> onDeviceBooks = null;
	public List<BookshelfEntity> pendingBooks = null;
	public VirtualBookshelfEntity selectedVirtualShelf = null;

	List<BookshelfEntity> selectedBooks = new ArrayList<BookshelfEntity>();
	public boolean selectionMode = false;

	public VirtualBookshelfEntity virtualShelf = null;

	/**
	 * Book item views grouped by the page key given to registerBookView; refreshOnDeviceBookViews
	 * walks every set.
	 */
	public SparseArray<Set<BookItemView>> viewsBySection = new SparseArray<Set<BookItemView>>();

	public BookshelfEntity selectedBook;

	/**
	 * Reset to -1 each time a details overlay opens.
	 */
	public int highlightedIndex = -1;

	public BookshelfEntityReadingPosition readingPosition = null;

	public ArrayList<BookshelfFacetsEntity.FacetTag> deviceFacetTags = new ArrayList<BookshelfFacetsEntity.FacetTag>();

	public ArrayList<BookshelfFacetsEntity.FacetCategory> deviceFacetCategories = new ArrayList<BookshelfFacetsEntity.FacetCategory>();

	ArrayList<BookshelfFacetsEntity.FacetTag> cloudFacetTags = new ArrayList<BookshelfFacetsEntity.FacetTag>();

	ArrayList<BookshelfFacetsEntity.FacetCategory> cloudFacetCategories = new ArrayList<BookshelfFacetsEntity.FacetCategory>();

	public Object dialogLock = new Object();
	/**
	 * Non-null while a wait dialog should be showing; bindView reshows it on a returning view.
	 */
	public ExtendedWaitDialogWrapper.DialogInfo waitDialogInfo = null;

	private Object stateLock = new Object();
	// cloud tab panel that is restored when a view binds
	private int cloudState = 0;

	/**
	 * Values of cloudState; STATE_EMPTY and any other unlisted value restore the empty panel
	 * through the default branch of bindView's switch.
	 */
	private final static int STATE_CONTENT = 0;
	private final static int STATE_LOADING = 1;
	private final static int STATE_NOINTERNET = 2;
	private final static int STATE_ERROR = 3;
	private final static int STATE_NOINTERNET_PANEL = 4;
	private final static int STATE_EMPTY = 5;

	/**
	 * Set by initBookshelfView to the store ID it receives.
	 */
	public int listOffset;

	/**
	 * Keeps the model in the base class and in the typed field that the rest of this class calls.
	 */
	private BookshelfPresenter(final BookshelfModelInterface model) {
		super(TAG, model);

		this.model = model;
	}

	@Override
	public final boolean attachView(Object view) {
		return bindView((BookshelfView) view);
	}

	@Override
	public final boolean detachView(Object view) {
		return unbindView((BookshelfView) view);
	}

	/**
	 * Binding the same view again restores its dialog, lists and cloud panel, while a different
	 * view starts with cleared search and paging; nothing after the attach runs when
	 * super.attachView returns false.
	 */
	public final boolean bindView(final BookshelfView view) {
		boolean viewBinded = super.attachView(view);
		if (viewBinded) {

			// Read before any load is triggered below, so requests made from this bind use the new
			// view's page size.
			booksPerPage = view.getBooksPerPage();

			model.onViewBind(view);
			model.startBookKeysOptimization();
			// The update request is sent only when the view asks for a check and the network is
			// up.
			if (shouldCheckAppUpdate() && model.isNetworkAvailable()) {
				model.sendGetAppUpdateInformationRequest(0);
			}

			// A different view drops the cached cloud and pending lists and the paging counters,
			// so its first load starts at page 1.
			if (isViewChanged()) {
				searchQuery = "";
				synchronized (lock) {
					pageNumber = 1;
					pageOffset = 0;
					cloudBooks = null;
				}
				pendingBooks = null;
				pageIndex = 1;
			} else {

				// Replays what showWaitDialog or dismissWaitDialog last recorded, because the view
				// may have missed the posted call while it was detached.
				synchronized (dialogLock) {
					if (waitDialogInfo == null) {
						dismissWaitDialog();
					} else {
						showWaitDialog(waitDialogInfo.cancellable,
								waitDialogInfo.code);
					}
				}

				if (reloadPending) {
					reloadPending = false;
					// The reload goes to whichever tab is selected now: cloud restarts from page
					// 1, or shows the no-internet footer offline; the device tab is simply
					// redisplayed.
					if (view.isCloudTabSelected()) {
						this.execute(new Runnable() {
							@Override
							public void run() {
								synchronized (lock) {
									pageNumber = 1;
									pageOffset = 0;
								}
								if (model.isNetworkAvailable()) {
									showCloudLoading();
									loadCloudBooks(false);
								} else
									showCloudNoInternet();
							}
						});
					} else {
						this.execute(new Runnable() {
							@Override
							public void run() {
								showOnDeviceBooks();
							}
						});
					}
				} else {
					// Cached lists are redisplayed only when no wait dialog is pending.
					if (waitDialogInfo == null) {
						showCloudBooks(false, false);
						showOnDeviceBooks();
					}
				}

				// Each show method writes the same value back into cloudState, so restoring leaves
				// the state unchanged; for example, state 2 calls showCloudNoInternet, which sets
				// 2 again and shows the footer.
				synchronized (stateLock) {
					switch (cloudState) {
					case STATE_CONTENT:
						showCloudContent();
						break;
					default:
						showCloudEmpty();
						break;
					case STATE_LOADING:
						showCloudLoading();
						break;
					case STATE_NOINTERNET:
						showCloudNoInternet();
						break;
					case STATE_NOINTERNET_PANEL:
						showNoInternet();
						break;
					case STATE_ERROR:
						showCloudError();
						break;
					}
				}
			}
		}

		return viewBinded;
	}

	/**
	 * Dismisses the dialog on the view but keeps waitDialogInfo, so a later bind shows the dialog
	 * again.
	 */
	public final boolean unbindView(final BookshelfView view) {
		if (super.detachView(view)) {
			view.postDismissWaitDialog();
			return true;
		}
		return false;
	}

	/**
	 * Clears the single instance before destroy, so no caller can get this presenter back through
	 * getInstance.
	 */
	public final void release() {
		instance = null;
		this.destroy();
	}

	public final void reset() {
		instance = null;
		this.destroy();
	}

	/**
	 * Returns false when detached or when the view goes away mid-call; otherwise the view decides
	 * whether its details overlay used the key.
	 */
	public final boolean handleBackPress() {
		boolean handled = false;
		try {
			if (isAttached())
				handled = ((BookshelfView)this.view)
						.applyBackKeyPressOnBookDetailsOverlay(model.isTablet());
		} catch (NullPointerException npe) {
		}
		return handled;
	}

	/**
	 * A tap in MY_BOOKS_SECTION during selection mode goes to task $17 instead of opening details.
	 * Otherwise a task refuses loaned books with a message, records selectedBook, shows the
	 * overlay and asks for the book's reading position.
	 */
	public final void openBookDetails(final BookshelfEntity entity,
			final BookItemView.MODE section, final boolean fromUser, final boolean cloudTab) {

		if (selectionMode && section == BookItemView.MODE.MY_BOOKS_SECTION) {
			enterSelectionMode();
			this.execute(new BookshelfPresenter$17(this, entity));
			return;
		}

		final BookshelfPresenter self = this;

		this.execute(new Runnable() {
			@Override
			public void run() {
				if (entity.isLoaned()) {
					try {
						if (self.isActive() && isAttached())
							((BookshelfView)self.view).showMessage(
									R.string.book_is_loaned_text, false);
					} catch (NullPointerException npe) {
					}

					return;
				}
				synchronized (lock) {
					selectedBook = entity;
					// A positive full-version ID marks a sample; the event name records whether it
					// was picked on the cloud tab or the device tab.
					if (entity.getFullVersionBookID() > 0) {
						Bundle fireBaseBundle = new Bundle();
						fireBaseBundle.putBoolean("from_user", fromUser);
						self.model.logEventToFirebaseAnalytics(
								cloudTab ? "bookshelf_cloud_tab_select_sample"
										: "bookshelf_ondevice_tab_select_sample",
								fireBaseBundle);
					}
					if (self.isActive()) {
						try {
							((BookshelfView) (self.isAttached() ? self.view : null))
									.displayBookDetailsOverlay(
											entity,
											self.model.isTablet(),
											cloudTab);
							// Any outstanding reading-position response is set to be ignored
							// before a request for the new selectedBook is sent.
							self.model
									.ignoreGetBookReadingPositionResponse();
							highlightedIndex = -1;
							readingPosition = null;
							// Shared accounts get no reading-position request.
							if (!Preferences.getInstance().isSharedAccount())
								self.model
										.sendGetBookReadingPositionRequest(selectedBook);
						} catch (NullPointerException npe) {
						}
					}
				}

			}
		});
	}

	/**
	 * Online, this reloads the cloud page with virtualBookshelfSelected true; offline, cloudOnly
	 * picks the footer and otherwise the full no-internet panel is shown.
	 */
	public final void refreshBooks(boolean cloudOnly) {
		if (model.isNetworkAvailable()) {
			showCloudLoading();
			loadCloudBooks(true);
		} else if (cloudOnly)
			showCloudNoInternet();
		else
			showNoInternet();
	}

	/**
	 * Passing a null section means the selection-mode branch of openBookDetails is never taken.
	 */
	void selectBook(BookshelfEntity book) {
		openBookDetails(book, null, false, false);
	}

	/**
	 * Skips entities whose book number and copy ID are both zero or less, and does nothing for a
	 * null list. Only the first equal element is removed: for [A, B, A], removing A leaves [B, A].
	 */
	private void removeBookFromList(BookshelfEntity entity,
			List<BookshelfEntity> list) {
		if (entity.getBookNumber() <= 0 && entity.getBookCopyID() <= 0)
			return;
		synchronized (lock) {
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).equals(entity)) {
						list.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * A task leaves selection mode and applies the facets to the selected tab: the cloud tab
	 * stores them, clears its list and reloads from page 1, while the device tab passes them to
	 * the filter and redisplays. The filter checkbox is unchecked straight away.
	 */
	public final void updateFacets(final ArrayList<BookshelfFacetsEntity.FacetTag> tags,
			final ArrayList<BookshelfFacetsEntity.FacetCategory> categories) {
		if (tags != null)
			tags.size();
		if (categories != null)
			categories.size();

		final BookshelfPresenter self = this;

		this.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					if (selectionMode) {
						selectionMode = false;
						self.execute(new Runnable() {
							@Override
							public void run() {
								try {
									if (isActive() && isAttached())
										((BookshelfView) view).updateSelectionModeActions(
												selectionMode, selectedBooks.size(), virtualShelf);
								} catch (NullPointerException npe) {
								}
							}
						});
					}
					try {
						// With no view attached, the cast target is null and the catch below skips
						// applying the facets.
						if (((BookshelfView) (isAttached() ? view : null)).isCloudTabSelected()) {
							cloudFacetTags = tags;
							cloudFacetCategories = categories;
							if (cloudBooks != null)
								cloudBooks.clear();
							showCloudBooks(false, true);
							pageNumber = 1;
							pageOffset = 0;
							if (self.model.isNetworkAvailable()) {
								showCloudLoading();
								loadCloudBooks(false);
							} else
								showNoInternet();
						} else {
							deviceFacetTags = tags;
							deviceFacetCategories = categories;
							onDeviceBookFilter.setFilters(
									deviceFacetTags,
									deviceFacetCategories,
									searchQuery.toString());
							showOnDeviceBooks();
						}
					} catch (NullPointerException npe) {
					}
				}
			}
		});

		try {
			if (isActive() && isAttached())
				((BookshelfView) view).uncheckFilterCheckbox();
		} catch (NullPointerException npe) {
		}
	}

	public final void search(String query) {
		try {
			boolean isCloudTabSelected = false;
			if (isActive() && isAttached())
				isCloudTabSelected = ((BookshelfView) view).isCloudTabSelected();
			if (!isActive() || !isCloudTabSelected)
				return;
		} catch (NullPointerException npe) {
			return;
		}

		searchQuery = new String(query);

		synchronized (lock) {
			if (selectionMode) {
				selectionMode = false;
				this.execute(new Runnable() {
					@Override
					public void run() {
						try {
							if (isActive() && isAttached())
								((BookshelfView) view).updateSelectionModeActions(
										selectionMode, selectedBooks.size(), virtualShelf);
						} catch (NullPointerException npe) {
						}
					}
				});
			}
			if (cloudBooks != null)
				cloudBooks.clear();
		}
		// With a non-null but cleared list and clear set to true, the empty list is pushed to the
		// view; a null list shows nothing.
		showCloudBooks(false, true);
		pageNumber = 1;
		pageOffset = 0;
		if (model.isNetworkAvailable()) {
			showCloudLoading();
			loadCloudBooks(false);
		} else
			showNoInternet();
	}

	/**
	 * Sends one page request built from the current query, cloud facets, selected shelf,
	 * pageNumber and booksPerPage, so callers set pageNumber first.
	 */
	public final void loadCloudBooks(boolean virtualBookshelfSelected) {
		model.sendGetBooksRequest(searchQuery.toString(), cloudFacetTags,
				cloudFacetCategories, selectedVirtualShelf, pageNumber,
				booksPerPage, virtualBookshelfSelected);
	}

	/**
	 * The dialog is recorded before it is posted, so a view that binds later can still show it.
	 */
	public final void showWaitDialog(boolean cancellable, int code) {
		synchronized (dialogLock) {
			waitDialogInfo = new ExtendedWaitDialogWrapper.DialogInfo(cancellable, code);
		}
		try {
			if (isActive() && isAttached())
				((BookshelfView)view).postShowWaitDialog(cancellable, code);
		} catch (NullPointerException npe) {
		}
	}

	/**
	 * The search field is disabled only while the cloud tab is the one showing.
	 */
	public final void showCloudLoading() {
		synchronized (stateLock) {
			cloudState = STATE_LOADING;

		}
		try {
			if (isActive()) {

				if (isAttached() && ((BookshelfView) view).isCloudTabSelected()) {
					try {
						if (isActive() && isAttached())
							((BookshelfView) view).setSearchVieldEnabled(false);
					} catch (NullPointerException npe) {
					}
				}

				if (isAttached())
					((BookshelfView)view).setOnCloudBooksListUpdateIndicatorVisible();
			}
		} catch (NullPointerException npe) {
		}
	}

	public final void showCloudError() {
		synchronized (stateLock) {
			cloudState = STATE_ERROR;
		}
		try {
			if (isActive() && isAttached())
				((BookshelfView)view).setOnCloudBooksListUpdateErrorVisible();
		} catch (NullPointerException npe) {
		}
	}

	public final void showCloudNoInternet() {
		synchronized (stateLock) {
			cloudState = STATE_NOINTERNET;
		}
		try {
			if (isActive() && isAttached())
				((BookshelfView)view).setOnCloudNoInternetConnectionFooterVisible();
		} catch (NullPointerException npe) {
		}
	}

	/**
	 * Re-enables the search field that showCloudLoading disabled, again only when the cloud tab is
	 * selected.
	 */
	private void showCloudContent() {
		synchronized (stateLock) {
			cloudState = STATE_CONTENT;
		}
		try {
			if (isActive()) {

				if (isAttached() && ((BookshelfView) view).isCloudTabSelected()) {
					try {
						if (isActive() && isAttached())
							((BookshelfView) view).setSearchVieldEnabled(true);
					} catch (NullPointerException npe) {
					}
				}
				if (isAttached())
					((BookshelfView)view).removeCloudInformationViews();
			}
		} catch (NullPointerException npe) {
		}
	}

	private void showCloudEmpty() {
		synchronized (stateLock) {
			cloudState = STATE_EMPTY;
		}
		try {
			if (isActive() && isAttached())
				((BookshelfView)view).displayCloudBooksListEmptyPanel();
		} catch (NullPointerException npe) {
		}
	}

	public final void showNoInternet() {
		synchronized (stateLock) {
			cloudState = STATE_NOINTERNET_PANEL;
		}
		try {
			if (isActive() && isAttached())
				((BookshelfView)view).displayNoInternetConnectionPanel();
		} catch (NullPointerException npe) {
		}
	}

	final void dismissWaitDialog() {
		synchronized (dialogLock) {
			waitDialogInfo = null;
		}
		try {
			if (isActive() && isAttached())
				((BookshelfView)this.view).postDismissWaitDialog();
		} catch (NullPointerException npe) {
		}
	}

	private boolean shouldCheckAppUpdate() {
		boolean checkAppUpdate = false;
		try {
			if (isActive() && isAttached())
				checkAppUpdate = ((BookshelfView)this.view)
						.isAppUpdateCheckRequired();
		} catch (NullPointerException npe) {
		}
		return checkAppUpdate;
	}

	/**
	 * A null list, or an empty list with clear false, displays nothing, and shows the empty panel
	 * only when cloudOnly is set. Otherwise the list is displayed, and cloudOnly first switches
	 * the panel to content. Example: three books with cloudOnly true gives STATE_CONTENT and a
	 * three-book display.
	 */
	void showCloudBooks(boolean cloudOnly, boolean clear) {
		synchronized (lock) {
			if (cloudBooks == null || (!(cloudBooks.size() > 0) && !clear)) {
				if (cloudOnly)
					showCloudEmpty();
			} else
				try {
					if (cloudOnly)
						showCloudContent();
					if (isActive() && isAttached())
						((BookshelfView)view).displayCloudBooks(cloudBooks);
				} catch (NullPointerException npe) {
				}
		}
	}

	/**
	 * Filters with the filter's own selected tags, categories and title query; a non-empty result
	 * is shown next to the full onDeviceBooks list, otherwise the empty panel is shown.
	 */
	public final void showOnDeviceBooks() {
		synchronized (lock) {

			List<BookshelfEntity> filtered = null;
			if (onDeviceBookFilter != null)
				filtered = onDeviceBookFilter.filterBooks(onDeviceBookFilter.selectedTags,
						onDeviceBookFilter.selectedCategories, onDeviceBookFilter.titleQuery);
			if (onDeviceBookFilter != null && filtered.size() > 0) {
				try {
					if (isActive() && isAttached())
						((BookshelfView)view).removeOnDeviceInformationViews();
				} catch (NullPointerException npe) {
				}
				try {
					if (isActive() && isAttached())
						((BookshelfView)view).displayOnDeviceBooks(filtered,
								onDeviceBooks);
				} catch (NullPointerException npe) {
				}
			} else
				try {
					if (isActive() && isAttached())
						((BookshelfView)view)
								.displayOnDeviceBooksListEmptyPanel();
				} catch (NullPointerException npe) {
				}
		}
	}

	/**
	 * Returns when no view is attached; a shelf with a null ID counts as no shelf. The parameter
	 * shadows the virtualShelf field, so only selectedVirtualShelf changes here.
	 */
	public final void selectVirtualBookshelf(VirtualBookshelfEntity virtualShelf) {
		if ((isAttached() ? view : null) == null)
			return;
		virtualShelf = (virtualShelf != null && virtualShelf.getId() != null) ? virtualShelf
				: null;
		this.selectedVirtualShelf = virtualShelf;
		if (selectionMode) {
			selectionMode = false;
			this.execute(new Runnable() {
				@Override
				public void run() {
					try {
						if (isActive() && isAttached())
							((BookshelfView) view).updateSelectionModeActions(
									selectionMode, selectedBooks.size(),
									BookshelfPresenter.this.virtualShelf);
					} catch (NullPointerException npe) {
					}
				}
			});
		}

		final BookshelfPresenter self = this;

		this.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					// Attachment is checked again inside the task.
					if ((isAttached() ? view : null) == null)
						return;
					((BookshelfView)self.view).onVirtualBookshelfSelected(selectedVirtualShelf);
					// The device filter shares the chosen shelf, so the on-device list is limited
					// to it.
					onDeviceBookFilter.virtualShelf = selectedVirtualShelf;
					if (((BookshelfView)self.view).isCloudTabSelected()) {
						if (cloudBooks != null)
							cloudBooks.clear();
						showCloudBooks(false, true);
						pageNumber = 1;
						pageOffset = 0;
						if (self.model.isNetworkAvailable()) {
							showCloudLoading();
							loadCloudBooks(true);
						} else
							showNoInternet();
					} else {
						showOnDeviceBooks();
					}
				}
			}
		});
	}

	/**
	 * Does nothing when already in selection mode; otherwise the view is told the current
	 * selection count and shelf.
	 */
	public final void enterSelectionMode() {
		if (selectionMode)
			return;
		selectionMode = true;
		((BookshelfView) (isAttached() ? view : null)).updateSelectionModeActions(selectionMode,
				selectedBooks.size(), virtualShelf);
	}

	/**
	 * Creates the set for a page the first time that page is seen; because it is a HashSet,
	 * registering the same view twice keeps one entry.
	 */
	public final void registerBookView(int page, BookItemView bookPreview) {
		Set<BookItemView> views = viewsBySection.get(page);
		if (views == null) {
			views = new HashSet<BookItemView>();
			viewsBySection.put(page, views);
		}
		views.add(bookPreview);
	}

	@Override
	public final Object getModel() {
		return model;
	}

	void showDefaultWaitDialog() {
		showWaitDialog(false, 1105);
	}

	void enableSearchField() {
		try {
			if (isActive() && isAttached())
				((BookshelfView) view).setSearchVieldEnabled(true);
		} catch (NullPointerException npe) {
		}
	}

	void switchToCloudTab() {
		try {
			if (isActive() && isAttached())
				((BookshelfView) view).switchToCloudTab();
		} catch (NullPointerException npe) {
		}
	}

	void showLastReadCloudBooks() {
		synchronized (lock) {
			try {
				if (isActive() && isAttached())
					((BookshelfView) view).displayLastReadCloudBooks(lastReadCloudBooks);
			} catch (NullPointerException npe) {
			}
		}
	}

	void hideBookDetailsOverlay(boolean animated) {
		try {
			if (isActive() && isAttached())
				((BookshelfView) view).hideBookDetailsOverlay(animated);
		} catch (NullPointerException npe) {
		}
	}

	void setAppUpdateIsChecked() {
		try {
			if (isActive() && isAttached())
				((BookshelfView) view).setAppUpdateIsChecked();
		} catch (NullPointerException npe) {
		}
	}

	void updateBookInCloud(BookshelfEntity entity, boolean refresh) {
		try {
			if (isActive() && isAttached())
				((BookshelfView) view).updateBookInCloud(entity, refresh);
		} catch (NullPointerException npe) {
		}
	}

	void removeBookFromFilter(BookshelfEntity entity) {
		removeBookFromList(entity, onDeviceBookFilter.allBooks);
	}

	void removeBookFromOnDeviceBooks(BookshelfEntity entity) {
		removeBookFromList(entity, onDeviceBooks);
	}

	void updateBookOnDevice(BookshelfEntity entity, boolean refresh) {
		try {
			if (isActive() && isAttached())
				((BookshelfView) view).updateBookOnDevice(entity, refresh);
		} catch (NullPointerException npe) {
		}
	}

	void notifyBookDeleted(BookshelfEntity entity, boolean fromCloud) {
		try {
			if (isActive() && isAttached())
				((BookshelfView) view).onDeleteBook(entity, fromCloud);
		} catch (NullPointerException npe) {
		}
	}

	void showMessage(String message) {
		try {
			if (isActive() && isAttached())
				((BookshelfView) view).showMessage(message, true);
		} catch (NullPointerException npe) {
		}
	}

	void removeBookFromCloudBooks(BookshelfEntity entity) {
		removeBookFromList(entity, cloudBooks);
	}

	void removeBookFromLastReadList(BookshelfEntity entity) {
		removeBookFromList(entity, lastReadCloudBooks);
	}

	/*
	 * Calls from the fragment and the model. Each one that starts a task runs the task class that
	 * holds that work.
	 */

	public final void initBookshelfView(int bookToReadStoreID) {
		// $11 opens the book with this store ID once the device books are loaded.
		listOffset = bookToReadStoreID;
	}

	/**
	 * Hands task $11 and then task $15 to execute, in that order.
	 */
	public final void updateOnDeviceBooks() {
		this.execute(new BookshelfPresenter$11(this));
		this.execute(new BookshelfPresenter$15(this));
	}

	public final void cloudNetworkRequest() {
		this.execute(new BookshelfPresenter$1(this));
	}

	/**
	 * Only the on-device tab filters while typing; the cloud tab searches on the keyboard action.
	 */
	public final void onSearchFieldTextChanged(CharSequence text, int tabPosition) {
		try {
			if (isActive() && isAttached())
				((BookshelfView) view).onSearchTextChanged(text.length() == 0);
		} catch (NullPointerException npe) {
		}
		// The view has already been told whether the field is empty; position 1 stops here,
		// leaving searchQuery and the device filter unchanged.
		if (tabPosition == 1)
			return;
		searchQuery = text.toString();
		synchronized (lock) {
			onDeviceBookFilter.setFilters(deviceFacetTags, deviceFacetCategories,
					searchQuery.toString());
		}
		showOnDeviceBooks();
	}

	/**
	 * The facets arrive in BookshelfPresenter$6, which opens the dialog for this filter type.
	 */
	public final void showFacetsFilterDialog(int filterType) {
		// The wait dialog goes up before the facets request is sent; offline, only a message is
		// shown.
		if (model.isNetworkAvailable()) {
			showDefaultWaitDialog();
			model.sendGetBookshelfFilterFacetsRequest(filterType);
		} else
			showMessage(R.string.no_internet_connection_line1_text, false);
	}

	public final void readBook() {
		this.execute(new BookshelfPresenter$13(this));
	}

	public final void togglePrivacyOption() {
		this.execute(new BookshelfPresenter$4(this));
	}

	public final void editOptionOnDeviceBook() {
		this.execute(new BookshelfPresenter$5(this));
	}

	public final void addBook() {
		try {
			if (isActive() && isAttached())
				((BookshelfView) view).displayAddBookDialog();
		} catch (NullPointerException npe) {
		}
	}

	public final void addFromDevice() {
		this.execute(new BookshelfPresenter$29(this));
	}

	/**
	 * Also clears the recorded dialog, so a later bind does not bring it back.
	 */
	public final void onWaitDialogCancel() {
		dismissWaitDialog();
	}

	public final BookshelfEntity getSelectedBook() {
		return selectedBook;
	}

	/*
	 * Members that the task classes call under these names.
	 */

	BookshelfView getView() {
		// Returns null whenever no view is attached, so callers must check for null.
		return (BookshelfView) (isAttached() ? view : null);
	}

	void showMessage(int messageId, boolean isError) {
		try {
			if (isActive() && isAttached())
				((BookshelfView) view).showMessage(messageId, isError);
		} catch (NullPointerException npe) {
		}
	}

	/**
	 * Dismisses the wait dialog before showing the message, so the message is not left behind a
	 * dialog.
	 */
	void showErrorMessage(String message) {
		dismissWaitDialog();
		showMessage(message);
	}

	void firstLoad() {
		dismissWaitDialog();
	}

	void showProgressDialog() {
		showDefaultWaitDialog();
	}

	void refreshBookshelfView(boolean isTablet) {
		hideBookDetailsOverlay(isTablet);
	}

	void updateBookView(BookshelfEntity entity, boolean isTablet) {
		updateBookInCloud(entity, isTablet);
	}

	void onBookDownloaded(BookshelfEntity entity, boolean isTablet) {
		updateBookOnDevice(entity, isTablet);
	}

	void updateBookList(BookshelfEntity entity, boolean refresh) {
		updateBookOnDevice(entity, refresh);
	}

	void cancelDownloadRequest(BookshelfEntity entity) {
		model.setBookRequestedForDownload(entity, false);
	}

	void resetSyncState() {
		// A cloud page has arrived, so the next scroll may ask for another.
		isLoading = false;
	}

	void notifyBooksLoaded() {
		showLastReadCloudBooks();
	}

	void onBooksSyncFailed() {
		// The next sync starts again from the first page.
		pageIndex = 1;
	}

	/**
	 * Resets under the same lock as the presenter's own restart paths, leaving pageNumber at 1 and
	 * pageOffset at 0.
	 */
	static void resetPageNumber(BookshelfPresenter presenter) {
		synchronized (presenter.lock) {
			presenter.pageNumber = 1;
			presenter.pageOffset = 0;
		}
	}

	static void clearCloudBooks(BookshelfPresenter presenter) {
		synchronized (presenter.lock) {
			if (presenter.cloudBooks != null)
				presenter.cloudBooks.clear();
		}
	}

	/**
	 * Calls updateSelected on every registered book view, page by page, without taking lock.
	 */
	static void refreshOnDeviceBookViews(BookshelfPresenter presenter) {
		for (int i = 0; i < presenter.viewsBySection.size(); i++) {
			for (BookItemView bookView : presenter.viewsBySection.valueAt(i)) {
				bookView.updateSelected();
			}
		}
	}

	static void updateBookInCloud(BookshelfPresenter presenter, BookshelfEntity entity, boolean isTablet) {
		presenter.updateBookInCloud(entity, isTablet);
	}

	static void updateBookOnDevice(BookshelfPresenter presenter, BookshelfEntity entity, boolean isTablet) {
		presenter.updateBookOnDevice(entity, isTablet);
	}
}
