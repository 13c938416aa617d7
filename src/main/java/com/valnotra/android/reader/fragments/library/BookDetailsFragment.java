/*
 * Shows one book's details on a three-tab screen (description, reviews, comments) that works in a
 * library mode or a store mode, chosen from forLibrary when the view is created. Each server call
 * goes through a request-event object, and its answer comes back on the Otto bus to a matching
 * anonymous listener. initView builds both sets for the current mode, onResume registers the
 * listeners and resumes the requests, and onPause unregisters the same set. Response handlers
 * write shared fields (bookItem, bookReviews, bookMyReview, bookComments) and rebind the tab views
 * from them. Inside the reviews and comments tabs a list, a detail view and an add form are
 * swapped by visibility, and onBackKeyPress walks back through them before leaving the screen.
 */
package com.valnotra.android.reader.fragments.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.LibraryBookDetailsAddButtonClicked;
import com.valnotra.android.reader.bus.events.LibraryBookDetailsCancelButtonClicked;
import com.valnotra.android.reader.bus.events.LibraryBookDetailsCheckButtonClicked;
import com.valnotra.android.reader.bus.events.RelatedBookClickedEvent;
import com.valnotra.android.reader.bus.events.ShowStoreWaitDialogEvent;
import com.valnotra.android.reader.bus.events.UpdateStoreBooksListEvent;
import com.valnotra.android.reader.bus.events.requests.BaseRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.BorrowLibraryBookRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.CheckCanBorrowBookRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.GetLibraryBookCommentsRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.GetLibraryBookMyReviewRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.GetLibraryBookReviewsRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.GetLibraryRelatedBooksListRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.PostLibraryBookCommentRequestEvent;
import com.valnotra.android.reader.bus.events.requests.library.PostLibraryBookReviewRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.GetStoreBookCommentsRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.GetStoreBookMyReviewRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.GetStoreBookRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.GetStoreBookReviewsRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.GetStoreRelatedBooksListRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.PostStoreBookCommentRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.PostStoreBookReviewRequestEvent;
import com.valnotra.android.reader.bus.events.requests.store.TransferBookFromStoreToBookshelfRequestEvent;
import com.valnotra.android.reader.dialogs.BankCardInfoRequiredDialog;
import com.valnotra.android.reader.dialogs.PaymentConfirmationDialog;
import com.valnotra.android.reader.fragments.core.BaseWaitDialogFragment;
import com.valnotra.android.reader.interfaces.BookCommentsCallbackListener;
import com.valnotra.android.reader.interfaces.BookDetailsFragmentListener;
import com.valnotra.android.reader.interfaces.BookDetailsUpdateBookResponsesListener;
import com.valnotra.android.reader.interfaces.BookReviewsCallbackListener;
import com.valnotra.android.reader.model.response.library.BookCommentEntity;
import com.valnotra.android.reader.model.response.library.BookReviewEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.model.response.library.LibraryEntity;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.dialogs.store.BookAddCommentTab;
import com.valnotra.android.reader.views.dialogs.store.BookAddReviewTab;
import com.valnotra.android.reader.views.dialogs.store.BookCommentsTab;
import com.valnotra.android.reader.views.dialogs.store.BookDescriptionTab;
import com.valnotra.android.reader.views.dialogs.store.BookDetailedCommentTab;
import com.valnotra.android.reader.views.dialogs.store.BookDetailedReviewTab;
import com.valnotra.android.reader.views.dialogs.store.BookReviewsTab;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;

import com.squareup.otto.Subscribe;
import typeface.TypefaceLoader;

/**
 * Also serves as the callback target for the tab views: getBookDetailsFragment hands out this
 * instance, and onReviewsListItemClick and onCommentsListItemClick take a row position and open
 * that entry.
 */
public class BookDetailsFragment extends BaseWaitDialogFragment implements BaseRequestEvent.OnResendRequestListener, BookDetailsFragmentListener, BookReviewsCallbackListener, BookDetailsUpdateBookResponsesListener, BookCommentsCallbackListener
{
  private static final String TAG = BookDetailsFragment.class.getSimpleName();

  /**
   * Library-mode request objects, one per kind of call; each listener first asks its request's
   * handleResponse and ignores the response when that returns false. Only initView in library mode
   * creates them, so they stay null in store mode.
   */
  private GetLibraryRelatedBooksListRequestEvent getLibraryRelatedBooksListRequestEvent;
  private GetLibraryBookReviewsRequestEvent getLibraryBookReviewsRequestEvent;
  private GetLibraryBookCommentsRequestEvent getLibraryBookCommentsRequestEvent;
  private GetLibraryBookMyReviewRequestEvent getLibraryBookMyReviewRequestEvent;
  private PostLibraryBookReviewRequestEvent postLibraryBookReviewRequestEvent;
  private PostLibraryBookCommentRequestEvent postLibraryBookCommentRequestEvent;
  private BorrowLibraryBookRequestEvent     borrowLibraryBookRequestEvent;
  private CheckCanBorrowBookRequestEvent checkCanBorrowBookRequestEvent;

  /**
   * Store-mode counterparts of the library requests; initView creates them only in store mode, so
   * they stay null in library mode.
   */
  private GetStoreRelatedBooksListRequestEvent getStoreRelatedBooksListRequestEvent;
  private GetStoreBookReviewsRequestEvent      getStoreBookReviewsRequestEvent;
  private GetStoreBookCommentsRequestEvent     getStoreBookCommentsRequestEvent;
  private GetStoreBookMyReviewRequestEvent     getStoreBookMyReviewRequestEvent;
  private PostStoreBookReviewRequestEvent      postStoreBookReviewRequestEvent;
  private PostStoreBookCommentRequestEvent     postStoreBookCommentRequestEvent;
  private GetStoreBookRequestEvent             getStoreBookRequestEvent;

  private Object onGetLibraryBookReviewsResponseListener;
  private Object onGetLibraryBookCommentsResponseListener;
  private Object onGetLibraryBookMyReviewResponseListener;
  private Object onPostLibraryBookReviewResponseListener;
  private Object onPostLibraryBookCommentResponseListener;
  private Object getLibraryRelatedBooksListResponseListener;
  private Object borrowLibraryBookResponseListener;
  private Object checkCanBorrowLibraryBookResponseListener;

  /**
   * Store-mode subscribers; showStoreWaitDialogEventListener reacts to a posted
   * ShowStoreWaitDialogEvent rather than to a server response.
   */
  private Object getStoreRelatedBooksListResponseListener;
  private Object onGetStoreBookReviewsResponseListener;
  private Object onGetStoreBookCommentsResponseListener;
  private Object onGetStoreBookMyReviewResponseListener;
  private Object onPostStoreBookCommentResponseListener;
  private Object onPostStoreBookReviewResponseListener;
  private Object transferBookFromStoreToBookshelfResponseListener;
  private Object getStoreBookResponseListener;
  private Object showStoreWaitDialogEventListener;

  /**
   * Subscribers that work in both modes: a click on a related book and the header bar's add,
   * cancel and check buttons.
   */
  private Object onRelatedBookClickEventListener;
  private Object onBookDetailsAddButtonClickedListener;
  private Object onBookDetailsCancelButtonClickedListener;
  private Object onBookDetailsCheckButtonClickedListener;

  protected ValnotraPrefs_ prefs;

  /**
   * The content views below are used without null checks in initReviewsSection,
   * initCommentSection, onBackKeyPress and the add-button handler, so they must be assigned before
   * any of those run.
   */
  protected TabHost tabHost;
  /**
   * Title TextViews of the three tab indicators, recoloured on every tab change; they are assigned
   * only when the tabs are first added.
   */
  private TextView mTab1;
  private TextView mTab2;
  private TextView mTab3;
  protected BookDescriptionTab bookDescriptionContentTab;
  protected BookReviewsTab     bookReviewsContentTab;
  protected BookDetailedReviewTab bookDetailedReviewTab;
  protected BookAddReviewTab      bookAddReviewTab;
  protected BookCommentsTab    bookCommentsContentTab;
  protected BookDetailedCommentTab bookDetailedCommentTab;
  protected BookAddCommentTab      bookAddCommentTab;
  /**
   * Root view cached across onCreateView calls, so a re-created fragment view reuses the same tabs
   * and the content they already hold.
   */
  private View                 thisView;


  /**
   * library supplies the slug and context for library requests and is not read in store mode;
   * bookItem is the book on screen and is replaced by related-book clicks and by store transfer
   * responses.
   */
  protected LibraryEntity library;
  protected LibraryBookEntity bookItem;

  /**
   * bookReviews is replaced whole by each successful reviews response; bookMyReview holds the
   * user's own review and is handed to the add-review form.
   */
  private ArrayList<BookReviewEntity> bookReviews;
  private BookReviewEntity            bookMyReview;

  private ArrayList<BookCommentEntity> bookComments;

  /**
   * forLibrary is read only in onCreateView, so changing it takes effect at the next onCreateView;
   * until then fragmentType keeps its LIBRARY default.
   */
  boolean forLibrary = true;
  protected Constants.BOOK_DETAILS_FRAGMENT_TYPE fragmentType = Constants.BOOK_DETAILS_FRAGMENT_TYPE.LIBRARY;

  /**
   * Borrow handshake: pendingCanBorrowResponse starts true and is cleared by the first can-borrow
   * answer, and pendingBorrowRequest records a getBook tap that came while that check was still
   * outstanding.
   */
  private boolean pendingCanBorrowResponse = true;
  private boolean pendingBorrowRequest     = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // isForLibrary and isForStore read fragmentType, so they only reflect forLibrary after this
    // line has run once.
    fragmentType = forLibrary ? Constants.BOOK_DETAILS_FRAGMENT_TYPE.LIBRARY : Constants.BOOK_DETAILS_FRAGMENT_TYPE.STORE;

    // The layout is inflated only on the first call; later calls reuse thisView.
    if (thisView == null)
    {
      thisView = inflater.inflate(R.layout.store_book_details_dialog, container, false);
    }

    tabHost = (TabHost) thisView.findViewById(R.id.book_details_dialog_tabs);

    // A TabHost that is not hosted in a TabActivity needs setup() before tabs can be added.
    tabHost.setup();

    // Tabs are added only when none exist yet, so reusing the cached view does not duplicate them.
    // The order here, description 0, reviews 1, comments 2, is the index onBookDetailsAddBtnClick
    // tests with getCurrentTab.
    if (tabHost.getTabWidget().getTabCount() == 0)
    {
    // These tab tags are compared verbatim in onTabChanged; renaming one means changing both
    // places.
    TabSpec spec = tabHost.newTabSpec("libraries_book_details");
    View description_tab = getTabIndicator("DESCRIPTION");
    spec.setIndicator(description_tab);
    mTab1 = (TextView) description_tab.findViewById(R.id.tab_title);
    spec.setContent(R.id.tab_description);
    tabHost.addTab(spec);

    spec = tabHost.newTabSpec("libraries_book_reviews");
    View review_tab = getTabIndicator("REVIEWS");
    spec.setIndicator(review_tab);
    mTab2 = (TextView) review_tab.findViewById(R.id.tab_title);
    spec.setContent(R.id.tab_reviews);
    tabHost.addTab(spec);

    spec = tabHost.newTabSpec("libraries_book_comments");

    View comment_tab = getTabIndicator("COMMENTS");
    spec.setIndicator(comment_tab);
    mTab3 = (TextView) comment_tab.findViewById(R.id.tab_title);
    spec.setContent(R.id.tab_comments);
    tabHost.addTab(spec);
    }

    // The background selector is applied on every call, to freshly added and reused tab views
    // alike.
    for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
    {
      tabHost.getTabWidget().getChildTabViewAt(i).setBackgroundResource(R.drawable.tabs_background_color_selector);
    }

    // selected tab title is dark, the others are grey
    getResources();
    mTab1.setTextColor(0xFF393C40);
    mTab2.setTextColor(0xFF737880);
    mTab3.setTextColor(0xFF737880);

    // On each tab switch the titles are recoloured and the header bar is told which section is
    // shown. The reviews and comments tabs fetch their data only while their content view reports
    // isInitiated() false, so opening reviews the first time calls getReviews and later visits
    // only re-show what was loaded.
    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
    {
      @Override
      public void onTabChanged(String tabId)
      {
        if (tabId.equals("libraries_book_details"))
        {
          getResources();
          mTab1.setTextColor(0xFF393C40);
          mTab2.setTextColor(0xFF737880);
          mTab3.setTextColor(0xFF737880);
          ((HomeActivity_) getActivity()).setBookDetailsHeaderBarAppearance(100);
        }
        else if (tabId.equals("libraries_book_reviews"))
        {
          getResources();
          mTab1.setTextColor(0xFF737880);
          mTab2.setTextColor(0xFF393C40);
          mTab3.setTextColor(0xFF737880);
          ((HomeActivity_) getActivity()).setBookDetailsHeaderBarAppearance(101);
          initCommentSection();
          if (!bookReviewsContentTab.isInitiated())
            getReviews();
        }
        else if (tabId.equals("libraries_book_comments"))
        {
          getResources();
          mTab1.setTextColor(0xFF737880);
          mTab2.setTextColor(0xFF737880);
          mTab3.setTextColor(0xFF393C40);
          ((HomeActivity_) getActivity()).setBookDetailsHeaderBarAppearance(104);
          initReviewsSection();
          if (!bookCommentsContentTab.isInitiated())
            getComments();
        }
      }
    });

    // Makes the description tab the selected one when the view is (re)created.
    tabHost.setCurrentTab(0);

    ((HomeActivity_) getActivity()).showBookDetailsHeaderBar(true);
    ((HomeActivity_) getActivity()).checkPhoneSearchViewIsHidden();

    return thisView;
  }

  /**
   * Builds one tab indicator from dialog_tab_layout with the given label; it is inflated with no
   * parent because TabHost attaches the indicator itself. setTextSize with a bare float is in sp,
   * so 13 scales with the user's font setting.
   */
  private View getTabIndicator(String tabName)
  {
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tab_layout, null);

    TextView title = (TextView) view.findViewById(R.id.tab_title);
    title.setText(tabName);
    title.setTypeface(TypefaceLoader.loadTypeface(getActivity(), "fonts/GothamMedium.ttf"));
    title.setGravity(Gravity.CENTER_HORIZONTAL);
    title.setTextSize(13.0f);
    return view;
  }

  /**
   * Registers the subscribers for the current mode plus the four shared ones, then resumes the
   * request objects. Both steps need initView to have run first, since it creates every listener
   * and request used here.
   */
  @Override
  public void onResume()
  {
    super.onResume();

    if (isForLibrary())
    {
      BusProvider.getInstance().register(borrowLibraryBookResponseListener);
      BusProvider.getInstance().register(getLibraryRelatedBooksListResponseListener);
      BusProvider.getInstance().register(onGetLibraryBookReviewsResponseListener);
      BusProvider.getInstance().register(onGetLibraryBookCommentsResponseListener);
      BusProvider.getInstance().register(onGetLibraryBookMyReviewResponseListener);
      BusProvider.getInstance().register(onPostLibraryBookReviewResponseListener);
      BusProvider.getInstance().register(onPostLibraryBookCommentResponseListener);
      BusProvider.getInstance().register(checkCanBorrowLibraryBookResponseListener);
    }
    else if (isForStore())
    {
      BusProvider.getInstance().register(getStoreRelatedBooksListResponseListener);
      BusProvider.getInstance().register(onGetStoreBookReviewsResponseListener);
      BusProvider.getInstance().register(onGetStoreBookMyReviewResponseListener);
      BusProvider.getInstance().register(onGetStoreBookCommentsResponseListener);
      BusProvider.getInstance().register(onPostStoreBookReviewResponseListener);
      BusProvider.getInstance().register(onPostStoreBookCommentResponseListener);
      BusProvider.getInstance().register(transferBookFromStoreToBookshelfResponseListener);
      BusProvider.getInstance().register(getStoreBookResponseListener);
      BusProvider.getInstance().register(showStoreWaitDialogEventListener);
    }
    BusProvider.getInstance().register(onRelatedBookClickEventListener);
    BusProvider.getInstance().register(onBookDetailsAddButtonClickedListener);
    BusProvider.getInstance().register(onBookDetailsCancelButtonClickedListener);
    BusProvider.getInstance().register(onBookDetailsCheckButtonClickedListener);

    // Request objects are resumed only when a network is available; offline they are left as they
    // were at pause.
    if (HttpUtils.isNetworkAvailable(getActivity()))
    {
      if (isForLibrary())
      {
        borrowLibraryBookRequestEvent.onResume();
        getLibraryRelatedBooksListRequestEvent.onResume();
        getLibraryBookReviewsRequestEvent.onResume();
        getLibraryBookMyReviewRequestEvent.onResume();
        getLibraryBookCommentsRequestEvent.onResume();
        postLibraryBookReviewRequestEvent.onResume();
        postLibraryBookCommentRequestEvent.onResume();
        checkCanBorrowBookRequestEvent.onResume();
      }
      else if (isForStore())
      {
        getStoreBookRequestEvent.onResume();
        getStoreRelatedBooksListRequestEvent.onResume();
        getStoreBookReviewsRequestEvent.onResume();
        getStoreBookMyReviewRequestEvent.onResume();
        getStoreBookCommentsRequestEvent.onResume();
        postStoreBookReviewRequestEvent.onResume();
        postStoreBookCommentRequestEvent.onResume();
      }

    }
  }

  /**
   * Unregisters exactly the set onResume registered. Otto rejects unregistering an object that was
   * never registered, so fragmentType must not change between onResume and onPause.
   */
  @Override
  public void onPause()
  {

    if (isForLibrary())
    {
      BusProvider.getInstance().unregister(borrowLibraryBookResponseListener);
      BusProvider.getInstance().unregister(getLibraryRelatedBooksListResponseListener);
      BusProvider.getInstance().unregister(onGetLibraryBookReviewsResponseListener);
      BusProvider.getInstance().unregister(onGetLibraryBookCommentsResponseListener);
      BusProvider.getInstance().unregister(onPostLibraryBookReviewResponseListener);
      BusProvider.getInstance().unregister(onGetLibraryBookMyReviewResponseListener);
      BusProvider.getInstance().unregister(onPostLibraryBookCommentResponseListener);
      BusProvider.getInstance().unregister(checkCanBorrowLibraryBookResponseListener);
    }
    else if (isForStore())
    {
      BusProvider.getInstance().unregister(getStoreRelatedBooksListResponseListener);
      BusProvider.getInstance().unregister(onGetStoreBookReviewsResponseListener);
      BusProvider.getInstance().unregister(onGetStoreBookMyReviewResponseListener);
      BusProvider.getInstance().unregister(onGetStoreBookCommentsResponseListener);
      BusProvider.getInstance().unregister(onPostStoreBookReviewResponseListener);
      BusProvider.getInstance().unregister(onPostStoreBookCommentResponseListener);
      BusProvider.getInstance().unregister(transferBookFromStoreToBookshelfResponseListener);
      BusProvider.getInstance().unregister(getStoreBookResponseListener);
      BusProvider.getInstance().unregister(showStoreWaitDialogEventListener);
    }
    BusProvider.getInstance().unregister(onRelatedBookClickEventListener);
    BusProvider.getInstance().unregister(onBookDetailsAddButtonClickedListener);
    BusProvider.getInstance().unregister(onBookDetailsCancelButtonClickedListener);
    BusProvider.getInstance().unregister(onBookDetailsCheckButtonClickedListener);

    super.onPause();
  }

  @Override
  public boolean isForStore()
  {
    // True only in store mode; every mode-specific branch in this class tests this or
    // isForLibrary.
    return fragmentType == Constants.BOOK_DETAILS_FRAGMENT_TYPE.STORE;
  }

  @Override
  public boolean isForLibrary()
  {
    return fragmentType == Constants.BOOK_DETAILS_FRAGMENT_TYPE.LIBRARY;
  }

  @Override
  public void onResendRequest()
  {

  }

  /**
   * Builds the subscribers and request objects for the current mode, then the shared subscribers,
   * sets the header bar and loads the description. It needs bookItem set, must run after
   * onCreateView has fixed fragmentType, and must run before onResume registers what it creates.
   */
  protected void initView()
  {
    int bookItemId = bookItem.getId();

    if (isForLibrary())
    {
      borrowLibraryBookResponseListener = new Object()
      {
        @Subscribe
        public void onBorrowLibraryBookResponse(BorrowLibraryBookRequestEvent.Response response)
        {
          if (response == null)
            return;

          // A response its request does not accept is dropped without touching the wait dialog or
          // the UI.
          if (!borrowLibraryBookRequestEvent.handleResponse(response))
            return;

          // Closes the wait dialog shown by getBook; on success the book is marked as in the
          // library and the get-book button is redrawn from the updated item.
          dismissWaitDialog();
           if (response.success)
           {
           showMessage("The book has been added to your bookshelf");
           bookItem.setIsInLibrary(true);
            if(null != bookDescriptionContentTab)bookDescriptionContentTab.postUpdateGetBookButton(bookItem);
           }
           else
           {
           showMessage(response.message);
           }
        }
      };

      getLibraryRelatedBooksListResponseListener = new Object()
      {
        @Subscribe
        public void onGetLibraryRelatedBooksListResponse(GetLibraryRelatedBooksListRequestEvent.Response response)
        {
          if (response == null)
            return;

          if (!getLibraryRelatedBooksListRequestEvent.handleResponse(response))
            return;

          if (response.success)
          {
            String TAG = BookDetailsFragment.class.getSimpleName();
            // The related-books array from the response is copied into an ArrayList, the form the
            // description tab binds.
            initRelatedBooksList(new ArrayList<>(Arrays.asList(response.relatedBooks)));
          }
          else
          {
            showMessage(response.message);
          }
        }
      };

      onGetLibraryBookReviewsResponseListener = new Object()
      {
        @Subscribe
        public void onGetLibraryBookReviewsResponse(GetLibraryBookReviewsRequestEvent.Response response)
        {
          if (response == null)
            return;

          if (response.reviews == null)
            return;

          if (!getLibraryBookReviewsRequestEvent.handleResponse(response))
            return;

          // Reviews and the user's own review are fetched together under one wait dialog. This
          // listener closes it only if the my-review request is no longer in progress, and the
          // my-review listener checks the reverse. So if reviews arrive first the dialog stays
          // open, and the later my-review answer closes it.
          synchronized (this)
          {
            if (!getLibraryBookMyReviewRequestEvent.isInProgress())
              dismissWaitDialog();
          }

          if (response.success)
          {
            String TAG = BookDetailsFragment.class.getSimpleName();
            // The whole list is replaced, then the rating count and the reviews list are rebound
            // from it.
            bookReviews = new ArrayList<BookReviewEntity>(Arrays.asList(response.reviews));
            initRatingCount();
            initReviewsSection();
          }
          else
          {
            showMessage(response.message);
          }

        }
      };

      onGetLibraryBookCommentsResponseListener = new Object()
      {
        @Subscribe
        public void onGetLibraryBookCommentsResponse(GetLibraryBookCommentsRequestEvent.Response response)
        {
          if (response == null)
            return;


          if (!getLibraryBookCommentsRequestEvent.handleResponse(response))
            return;

          // Comments are fetched on their own, so the wait dialog can be closed as soon as this
          // response is accepted.
          dismissWaitDialog();

          if (response.success)
          {
            String TAG = BookDetailsFragment.class.getSimpleName();
            bookComments = new ArrayList<BookCommentEntity>(Arrays.asList(response.comments));
            initCommentSection();
          }
          else
          {
            showMessage(response.message);
          }

        }
      };

      onGetLibraryBookMyReviewResponseListener = new Object()
      {
        @Subscribe
        public void onGetLibraryBookMyReviewResponse(GetLibraryBookMyReviewRequestEvent.Response response)
        {
          if (response == null)
            return;

          if (!getLibraryBookMyReviewRequestEvent.handleResponse(response))
            return;

          // Mirror of the reviews listener's check: closes the dialog only if the reviews request
          // has already finished.
          synchronized (this)
          {
            if (!getLibraryBookReviewsRequestEvent.isInProgress())
              dismissWaitDialog();
          }

          if (response.success)
          {
            String TAG = BookDetailsFragment.class.getSimpleName();
            // Only stored here; it reaches the UI the next time the add-review form is opened.
            bookMyReview = response.review;
          }
          else
          {
            showMessage(response.message);
          }
        }
      };

      onPostLibraryBookReviewResponseListener = new Object()
      {
        @Subscribe
        public void onPostLibraryBookReviewResponse(PostLibraryBookReviewRequestEvent.Response response)
        {
          if (response == null)
            return;

          if (!postLibraryBookReviewRequestEvent.handleResponse(response))
            return;

          // On success the wait dialog is left open, because onBookReviewPosted sends the reviews
          // and my-review requests, and their listeners close it. On failure nothing else is sent,
          // so it is closed here.
          if (response.success)
          {
            onBookReviewPosted();
            showMessage("Review successfully created");
          }
          else
          {
            dismissWaitDialog();
            showMessage(response.message);
          }
        }
      };

      onPostLibraryBookCommentResponseListener = new Object()
      {
        @Subscribe
        public void onPostLibraryBookCommentResponse(PostLibraryBookCommentRequestEvent.Response response)
        {
          if (response == null)
            return;

          if (!postLibraryBookCommentRequestEvent.handleResponse(response))
            return;

          // As with reviews, success leaves the wait dialog to the comments reload sent by
          // onBookCommentPosted, and failure closes it here.
          if (response.success)
          {
            onBookCommentPosted();
            showMessage("Review successfully created");
          }
          else
          {
            dismissWaitDialog();
            showMessage(response.message);
          }
        }
      };


      // Resolves the can-borrow check and any borrow tap that was waiting for it. On success the
      // item's borrow flag and reason are updated and the button redrawn. A waiting borrow is then
      // sent if borrowing is allowed, or dropped with the wait dialog closed if not. When the
      // check itself fails, a waiting borrow is still sent.
      checkCanBorrowLibraryBookResponseListener = new Object()
      {
        @Subscribe
        public void onCheckCanBorrowLibraryBookResponse(CheckCanBorrowBookRequestEvent.Response response)
        {
          if (!checkCanBorrowBookRequestEvent.handleResponse(response))
            return;

          // Cleared on any accepted answer, so from now on getBook sends the borrow request
          // directly instead of deferring it.
          pendingCanBorrowResponse = false;

          if (response.success)
          {
            bookItem.setCanBeBorrowed(response.canBorrow);
            bookItem.setReasonWhyCannotBorrow(response.message);
            if (null != bookDescriptionContentTab)
              bookDescriptionContentTab.postUpdateGetBookButton(bookItem);

            if (response.canBorrow)
            {
              if (pendingBorrowRequest)
              {
                sendBorrowBookReqeuest();
              }
            }
            else
            {
              if (pendingBorrowRequest)
              {
                pendingBorrowRequest = false;
                dismissWaitDialog();
              }
            }
          }
          else
          {
            if (pendingBorrowRequest)
            {
              sendBorrowBookReqeuest();
            }
          }
        }
      };

      // Some requests get this fragment as their resend listener and others get null.
      borrowLibraryBookRequestEvent = new BorrowLibraryBookRequestEvent(this);
      getLibraryRelatedBooksListRequestEvent = new GetLibraryRelatedBooksListRequestEvent(this);
      getLibraryBookReviewsRequestEvent = new GetLibraryBookReviewsRequestEvent(null);
      getLibraryBookCommentsRequestEvent = new GetLibraryBookCommentsRequestEvent(null);
      getLibraryBookMyReviewRequestEvent = new GetLibraryBookMyReviewRequestEvent(null);
      postLibraryBookReviewRequestEvent = new PostLibraryBookReviewRequestEvent(null);
      postLibraryBookCommentRequestEvent = new PostLibraryBookCommentRequestEvent(null);
      checkCanBorrowBookRequestEvent = new CheckCanBorrowBookRequestEvent(this);
    }
    else if (isForStore())
    {
      getStoreRelatedBooksListResponseListener = new Object()
      {
        @Subscribe
        public void onGetStoreRelatedBooksListResponse(GetStoreRelatedBooksListRequestEvent.Response response)
        {
          if (response == null)
          {
            return;
          }

          if (!getStoreRelatedBooksListRequestEvent.handleResponse(response))
          {
            return;
          }

          if (response.success)
          {
            String TAG = BookDetailsFragment.class.getSimpleName();
            initRelatedBooksList(new ArrayList<LibraryBookEntity>(Arrays.asList(response.relatedBooks)));
          }
          else
          {
            showMessage(response.message);
          }
        }
      };

      onGetStoreBookReviewsResponseListener = new Object()
      {
        @Subscribe
        public void onGetStoreBookReviewsResponse(GetStoreBookReviewsRequestEvent.Response response)
        {
          if (response == null)
            return;

          if (response.reviews == null)
            return;

          if (!getStoreBookReviewsRequestEvent.handleResponse(response))
            return;

          // Same last-one-closes-the-dialog check as the library reviews listener, paired with the
          // store my-review listener below.
          synchronized (this)
          {
            if (!getStoreBookMyReviewRequestEvent.isInProgress())
              dismissWaitDialog();
          }

          if (response.success)
          {
            String TAG = BookDetailsFragment.class.getSimpleName();
            bookReviews = new ArrayList<BookReviewEntity>(Arrays.asList(response.reviews));

            initRatingCount();
            initReviewsSection();
          }
          else
          {
            showMessage(response.message);
          }

        }
      };

      onGetStoreBookCommentsResponseListener = new Object()
      {
        @Subscribe
        public void onGetStoreBookCommentsResponse(GetStoreBookCommentsRequestEvent.Response response)
        {
          if (response == null)
            return;


          if (!getStoreBookCommentsRequestEvent.handleResponse(response))
            return;

          // Store comments are also fetched alone, so the dialog is closed unconditionally.
          dismissWaitDialog();

          if (response.success)
          {
            String TAG = BookDetailsFragment.class.getSimpleName();
            bookComments = new ArrayList<BookCommentEntity>(Arrays.asList(response.comments));
            initCommentSection();
          }
          else
          {
            showMessage(response.message);
          }

        }
      };

      onGetStoreBookMyReviewResponseListener = new Object()
      {
        @Subscribe
        public void onGetStoreBookMyReviewResponse(GetStoreBookMyReviewRequestEvent.Response response)
        {
          if (response == null)
            return;

          if (!getStoreBookMyReviewRequestEvent.handleResponse(response))
            return;

          // Closes the dialog only once the store reviews request has finished too.
          synchronized (this)
          {
            if (!getStoreBookReviewsRequestEvent.isInProgress())
              dismissWaitDialog();
          }

          if (response.success)
          {
            String TAG = BookDetailsFragment.class.getSimpleName();
            bookMyReview = response.review;
          }
          else
          {
            showMessage(response.message);
          }
        }
      };


      onPostStoreBookReviewResponseListener = new Object()
      {
        @Subscribe
        public void onPostStoreBookReviewResponse(PostStoreBookReviewRequestEvent.Response response)
        {
          if (response == null)
            return;

          if (!postStoreBookReviewRequestEvent.handleResponse(response))
            return;

          // Success leaves the wait dialog for the reviews reload started in onBookReviewPosted;
          // failure closes it here.
          if (response.success)
          {
            onBookReviewPosted();
            showMessage("Review successfully created");
          }
          else
          {
            dismissWaitDialog();
            showMessage(response.message);
          }
        }
      };


      onPostStoreBookCommentResponseListener = new Object()
      {
        @Subscribe
        public void onPostStoreBookCommentResponse(PostStoreBookCommentRequestEvent.Response response)
        {
          if (response == null)
            return;

          if (!postStoreBookCommentRequestEvent.handleResponse(response))
            return;

          if (response.success)
          {
            onBookCommentPosted();

            showMessage("Review successfully created");
          }
          else
          {
            dismissWaitDialog();
            showMessage(response.message);
          }
        }
      };


      // Handles a store book or sample landing on the bookshelf; unlike the other listeners it has
      // no request object and no handleResponse gate, so any non-null response acts.
      transferBookFromStoreToBookshelfResponseListener = new Object()
      {
        @Subscribe
        public void onTransferBookFromStoreToBookshelfResponse(TransferBookFromStoreToBookshelfRequestEvent.Response response)
        {
          if (response == null)
            return;

          dismissWaitDialog();

          if (response.success)
          {
            // For a sample, the screen is closed and the app moves to the bookshelf at the
            // sample's preview id, logged as an added sample.
            if (response.sample)
            {
              showMessage("Sample added to your bookshelf");
              postGoToBookshelfAfterSampleAdd(response.bookItem.getPreviewId(),true);


            }
            else
            {
              showMessage("Book added to your bookshelf");
            }

            // Other subscribers to UpdateStoreBooksListEvent get the updated item, then this
            // screen adopts it as its own bookItem and redraws the get-book button from it.
            BusProvider.getInstance().post(new UpdateStoreBooksListEvent(response.bookItem));

            bookItem = response.bookItem;
            bookDescriptionContentTab.postUpdateGetBookButton(bookItem);
          }
          else
          {

            showMessage(response.message);
            // A sample that is already on the bookshelf still leads there, using the current
            // item's preview id, and is logged as a visit rather than an add.
            if (response.sample && response.sampleIsAlreadyOnBookshelf)
            {
              postGoToBookshelfAfterSampleAdd(bookItem.getPreviewId(),false);

            }

          }
        }
      };

      getStoreBookResponseListener = new Object()
      {
        @Subscribe
        public void onGetStoreBookResponse(GetStoreBookRequestEvent.Response response)
        {
          if (response == null)
            return;

          if (!getStoreBookRequestEvent.handleResponse(response))
            return;

          dismissWaitDialog();

          // Dispatches on the result: ERROR shows the message, PAYMENT_METHOD_REQUIRED opens the
          // bank-card dialog and CONFIRMATION_REQUIRED opens the payment confirmation dialog. Any
          // other result only closes the wait dialog.
          if (GetStoreBookRequestEvent.Result.ERROR == response.result)
          {
            showMessage(response.message);
          }
          else if (GetStoreBookRequestEvent.Result.PAYMENT_METHOD_REQUIRED == response.result)
          {
            // The dialogs are shown through the support fragment manager of the activity that
            // ValnotraUtils.getActivity returns for this fragment's context, cast to
            // HomeActivity_.
            BankCardInfoRequiredDialog.newInstance(bookItem).show(((HomeActivity_) ValnotraUtils.getActivity(getContext())).getSupportFragmentManager(), "payment_method_required_dialog");
          }
          else if (GetStoreBookRequestEvent.Result.CONFIRMATION_REQUIRED == response.result)
          {
            PaymentConfirmationDialog.newInstance(bookItem).show(((HomeActivity_) ValnotraUtils.getActivity(getContext())).getSupportFragmentManager(), "confirm_payment_dialog");
          }
        }
      };

      // Lets any poster of ShowStoreWaitDialogEvent open this fragment's wait dialog; it is
      // registered only in store mode.
      showStoreWaitDialogEventListener = new Object()
      {
        @Subscribe
        public void onShowStoreWaitDialoghandler(ShowStoreWaitDialogEvent event)
        {
          showWaitDialog(1143);
        }
      };

      getStoreBookRequestEvent = new GetStoreBookRequestEvent(this);
      getStoreRelatedBooksListRequestEvent = new GetStoreRelatedBooksListRequestEvent(this);
      getStoreBookReviewsRequestEvent = new GetStoreBookReviewsRequestEvent(this);
      getStoreBookMyReviewRequestEvent = new GetStoreBookMyReviewRequestEvent(this);
      getStoreBookCommentsRequestEvent = new GetStoreBookCommentsRequestEvent(this);
      postStoreBookReviewRequestEvent = new PostStoreBookReviewRequestEvent(null);
      postStoreBookCommentRequestEvent = new PostStoreBookCommentRequestEvent(null);
    }

    // A related-book click replaces bookItem and reruns initDescriptionSection, so the same
    // fragment switches to the new book and reloads its related books and, in library mode, its
    // borrow check. Offline the current book stays.
    onRelatedBookClickEventListener = new Object()
    {
      @Subscribe
      public void onRelatedBookClickEvent(RelatedBookClickedEvent relatedBookClickedEvent)
      {
        if (relatedBookClickedEvent == null || relatedBookClickedEvent.book == null)
        {
          return;
        }
        if (HttpUtils.isNetworkAvailable(getActivity()))
        {
          synchronized (this)
          {
            bookItem = relatedBookClickedEvent.book;
          }
          initDescriptionSection();
        }
        else
        {
          showMessage("No Internet connection.");
        }
      }
    };

    // The header add button opens the add form of the current tab.
    onBookDetailsAddButtonClickedListener = new Object()
    {
      @Subscribe
      public void onBookDetailsAddButtonClick(LibraryBookDetailsAddButtonClicked libraryBookDetailsAddButtonClicked)
      {
        String TAG = BookDetailsFragment.class.getSimpleName();
        onBookDetailsAddBtnClick();
      }
    };

    // The header cancel button behaves exactly like the back key.
    onBookDetailsCancelButtonClickedListener = new Object()
    {
      @Subscribe
      public void onBookDetailsCancelButtonClick(LibraryBookDetailsCancelButtonClicked libraryBookDetailsCancelButtonClicked)
      {
        String TAG = BookDetailsFragment.class.getSimpleName();
        onBackKeyPress();
      }
    };

    // The header check button submits whichever add form is visible. A review is sent only with a
    // rating above zero, otherwise a prompt is shown. A comment is sent as typed. When neither
    // form is visible no request is sent.
    onBookDetailsCheckButtonClickedListener = new Object()
    {
      @Subscribe
      public void onBookDetailsCheckButtonClick(LibraryBookDetailsCheckButtonClicked libraryBookDetailsCheckButtonClicked)
      {
        String TAG = BookDetailsFragment.class.getSimpleName();

        if (HttpUtils.isNetworkAvailable(getActivity()))
        {
          if (isForLibrary())
          {
            String library_slug = library.getLibrarySlug();
            int book_id = bookItem.getId();

            // The wait dialog opens before the form checks; a successful post leaves it to the
            // reload listeners to close.
            showWaitDialog(1144);

            if (bookAddReviewTab.getVisibility() == View.VISIBLE)
            {
              if (bookAddReviewTab.getRating() > 0)
              {
                postLibraryBookReviewRequestEvent.sendRequest(new PostLibraryBookReviewRequestEvent.Request(BookDetailsFragment.class, library, bookItem, bookAddReviewTab.getRating(), bookAddReviewTab.getReviewText()));
              }
              else
              {
                showMessage("Please rate the book first");
              }
            }
            else if (bookAddCommentTab.getVisibility() == View.VISIBLE)
            {
              postLibraryBookCommentRequestEvent.sendRequest(new PostLibraryBookCommentRequestEvent.Request(BookDetailsFragment.class, library, bookItem, bookAddCommentTab.getCommentText()));
            }

          }
          else if(isForStore())
          {
            showWaitDialog(1145);

            if (bookAddReviewTab.getVisibility() == View.VISIBLE)
            {
              if (bookAddReviewTab.getRating() > 0)
              {
                postStoreBookReviewRequestEvent.sendRequest(new PostStoreBookReviewRequestEvent.Request(BookDetailsFragment.class, bookItem, bookAddReviewTab.getRating(), bookAddReviewTab.getReviewText()));
              }
              else
              {
                showMessage("Please rate the book first");
              }
            }
            else if (bookAddCommentTab.getVisibility() == View.VISIBLE)
            {
              postStoreBookCommentRequestEvent.sendRequest(new PostStoreBookCommentRequestEvent.Request(BookDetailsFragment.class, bookItem, bookAddCommentTab.getCommentText()));
            }
          }
        }
        else
        {
          showMessage("No Internet connection.");
        }

      }
    };

    ((HomeActivity_) getActivity()).setBookDetailsHeaderBarAppearance(100);

    initDescriptionSection();
  }


  /**
   * Binds the description tab to the current bookItem, then requests related books, and in library
   * mode also the can-borrow check. Called from initView and from related-book clicks. It does
   * nothing once the activity is gone, and offline it binds an empty related-books state with
   * null.
   */
  void initDescriptionSection()
  {
    synchronized (this)
    {
      Activity activity = getActivity();
      if (activity == null || activity.isFinishing())
      {
        return;
      }

      if (bookDescriptionContentTab != null)
      {
        bookDescriptionContentTab.bindViews(this, bookItem);
        bookDescriptionContentTab.setVisibility(View.VISIBLE);
      }

      if (HttpUtils.isNetworkAvailable(activity))
      {
        if (isForLibrary())
        {
          getLibraryRelatedBooksListRequestEvent.sendRequest(new GetLibraryRelatedBooksListRequestEvent.Request(BookDetailsFragment.class, library, bookItem));
          // Its answer fills canBeBorrowed and the reason on bookItem; a getBook tap made before
          // it arrives is deferred until then.
          checkCanBorrowBookRequestEvent.sendRequest(new CheckCanBorrowBookRequestEvent.Request(BookDetailsFragment.class,library.getLibrarySlug(), bookItem.getId()));
        }
        else if (isForStore())
        {
          getStoreRelatedBooksListRequestEvent.sendRequest(new GetStoreRelatedBooksListRequestEvent.Request(BookDetailsFragment.class, bookItem));
        }
      }
      else
      {
        showMessage("No Internet connection.");
        bookDescriptionContentTab.bindRelatedBooks(null);
      }
    }
  }
  
  /**
   * Shows the number of reviews as the size of the last fetched list, e.g. a response with 3
   * reviews shows 3; it needs bookReviews to be set, which both callers do just before.
   */
  void initRatingCount()
  {
    Activity activity = getActivity();
    if (activity == null || activity.isFinishing())
    {
      return;
    }
    
    bookDescriptionContentTab.bindRatingsCountView(bookReviews.size());
  }

  /**
   * Binds the given related books into the description tab, skipped once the activity is gone.
   */
  protected void initRelatedBooksList(ArrayList<LibraryBookEntity> relatedBooks)
  {
    Activity activity = getActivity();
    if (activity == null || activity.isFinishing())
    {
      return;
    }

    bookDescriptionContentTab.bindRelatedBooks(relatedBooks);
  }

  @Override
  public BookDetailsFragment getBookDetailsFragment()
  {
    return this;
  }

  /**
   * Empty here; onBackKeyPress calls it after an add form is cancelled.
   */
  public void updateBookResponses()
  {
  }

  /**
   * Starts getting the current book. In library mode the borrow request waits for the can-borrow
   * check: tapped before the check answers, only pendingBorrowRequest is set and the check
   * listener sends the borrow; tapped after, it is sent at once. In store mode a GetStoreBook
   * request is sent with the sample flag false. In both modes the wait dialog is shown first.
   */
  public void getBook()
  {
    synchronized (this)
    {
      if (isForLibrary())
      {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
        {
          return;
        }

        if (HttpUtils.isNetworkAvailable(activity))
        {
          showWaitDialog(1147);
          // the borrow request is sent once the "can borrow" check has answered
          if (pendingCanBorrowResponse)
          {
            pendingBorrowRequest = true;
          }
          else
          {
            sendBorrowBookReqeuest();
          }
        }
        else
        {
          showMessage("No Internet connection.");
        }
      }
      else if (isForStore())
      {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
        {
          return;
        }

        if (HttpUtils.isNetworkAvailable(activity))
        {
          showWaitDialog(1148);
          getStoreBookRequestEvent.sendRequest(new GetStoreBookRequestEvent.Request(BookDetailsFragment.class, bookItem, false));
        }
        else
        {
          showMessage("No Internet connection.");
        }
      }
    }
  }

  /**
   * Clears the pending flag before the activity check, so a deferred borrow is never sent twice
   * even if the activity is gone and nothing is sent now.
   */
  private void sendBorrowBookReqeuest()
  {
    pendingBorrowRequest = false;
    Activity activity = getActivity();
    if (activity == null || activity.isFinishing())
    {
      return;
    }

    borrowLibraryBookRequestEvent.sendRequest(new BorrowLibraryBookRequestEvent.Request(BookDetailsFragment.class, library, bookItem.getId()));
  }

  /**
   * Asks the store for a sample with the same request as getBook but the sample flag true; in
   * library mode it does nothing.
   */
  public void getSample()
  {
    synchronized (this)
    {
      if (isForStore())
      {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
        {
          return;
        }

        if (HttpUtils.isNetworkAvailable(activity))
        {
          showWaitDialog(1148);
          getStoreBookRequestEvent.sendRequest(new GetStoreBookRequestEvent.Request(BookDetailsFragment.class, bookItem, true));
        }
        else
        {
          showMessage("No Internet connection.");
        }
      }
    }
  }

  /**
   * Opens the add form for the current tab: index 1 is reviews and index 2 is comments, per the
   * order in onCreateView. The description tab has no form, so nothing happens there.
   */
  private void onBookDetailsAddBtnClick()
  {
    HomeActivity_ activity = (HomeActivity_) getActivity();
    if (activity == null || activity.isFinishing())
    {
      return;
    }

    if (tabHost.getCurrentTab() == 1)
    {
      // The form gets the user's existing review too, which is still null if the reviews tab has
      // not been loaded yet.
      bookAddReviewTab.setBookItem(bookItem,bookMyReview);
      bookReviewsContentTab.setVisibility(View.GONE);
      bookDetailedReviewTab.setVisibility(View.GONE);
      bookAddReviewTab.setVisibility(View.VISIBLE);

      activity.setBookDetailsHeaderBarAppearance(102);
    }
    else if (tabHost.getCurrentTab() == 2)
    {
      bookAddCommentTab.setBookItem(this,bookItem);
      bookCommentsContentTab.setVisibility(View.GONE);
      bookDetailedCommentTab.setVisibility(View.GONE);
      bookAddCommentTab.setVisibility(View.VISIBLE);

      activity.setBookDetailsHeaderBarAppearance(105);
    }
    else
    {
      return;
    }
  }

  /**
   * Called after a review was posted: if the add form is still showing, the reviews list is shown
   * again and both reviews and the user's own review are requested afresh. Their listeners close
   * the wait dialog the check button opened.
   */
  protected void onBookReviewPosted()
  {
    HomeActivity_ activity = (HomeActivity_) getActivity();
    if (activity == null || activity.isFinishing())
    {
      return;
    }
    if(bookAddReviewTab.getVisibility() == View.VISIBLE)
    {
      initReviewsSection();
      activity.setBookDetailsHeaderBarAppearance(101);

      if(isForLibrary())
      {
        getLibraryBookReviewsRequestEvent.sendRequest(new GetLibraryBookReviewsRequestEvent.Request(BookDetailsFragment.class, library, bookItem));
        getLibraryBookMyReviewRequestEvent.sendRequest(new GetLibraryBookMyReviewRequestEvent.Request(BookDetailsFragment.class, library, bookItem.getId()));
      }
      else if(isForStore())
      {
        getStoreBookReviewsRequestEvent.sendRequest(new GetStoreBookReviewsRequestEvent.Request(BookDetailsFragment.class, bookItem));
        getStoreBookMyReviewRequestEvent.sendRequest(new GetStoreBookMyReviewRequestEvent.Request(BookDetailsFragment.class, bookItem.getId()));
      }
    }

  }

  /**
   * Called after a comment was posted: if the add form is still showing, the comment list is shown
   * again and the comments are reloaded, whose listener closes the wait dialog.
   */
  protected void onBookCommentPosted()
  {
    HomeActivity_ activity = (HomeActivity_) getActivity();
    if (activity == null || activity.isFinishing())
    {
      return;
    }
    if(bookAddCommentTab.getVisibility() == View.VISIBLE)
    {
      initCommentSection();
      activity.setBookDetailsHeaderBarAppearance(104);

      if(isForLibrary())
      {
        getLibraryBookCommentsRequestEvent.sendRequest(new GetLibraryBookCommentsRequestEvent.Request(BookDetailsFragment.class, library, bookItem));
      }
      else if(isForStore())
      {
        getStoreBookCommentsRequestEvent.sendRequest(new GetStoreBookCommentsRequestEvent.Request(BookDetailsFragment.class, bookItem));
      }
    }
  }

  /**
   * Shows the reviews list, hides the detail and add views, and binds whatever bookReviews holds,
   * which may still be null before the first fetch.
   */
  void initReviewsSection()
  {
    Activity activity = getActivity();
    if (activity == null || activity.isFinishing())
    {
      return;
    }
    bookReviewsContentTab.setVisibility(View.VISIBLE);
    bookDetailedReviewTab.setVisibility(View.GONE);
    bookAddReviewTab.setVisibility(View.GONE);
    bookReviewsContentTab.bindViews(this, bookReviews);
  }

  /**
   * Shows the comment list, hides the detail and add views, and binds the current bookComments,
   * which may be null before the first fetch.
   */
  void initCommentSection()
  {
    Activity activity = getActivity();
    if (activity == null || activity.isFinishing())
    {
      return;
    }
    bookCommentsContentTab.setVisibility(View.VISIBLE);
    bookDetailedCommentTab.setVisibility(View.GONE);
    bookAddCommentTab.setVisibility(View.GONE);
    bookCommentsContentTab.bindViews(this, bookComments);
  }

  /**
   * Opens the detail view for the tapped review; positions outside the current list are ignored,
   * e.g. position 5 with 5 reviews does nothing.
   */
  @Override
  public void onReviewsListItemClick(int position)
  {
    HomeActivity_ activity = (HomeActivity_) getActivity();
    if (activity == null || activity.isFinishing())
    {
      return;
    }
    if (bookReviewsContentTab != null && position >= 0 && position < bookReviews.size())
    {
      bookDetailedReviewTab.bind(bookReviews.get(position));
      bookReviewsContentTab.setVisibility(View.GONE);
      bookDetailedReviewTab.setVisibility(View.VISIBLE);
      activity.setBookDetailsHeaderBarAppearance(103);
    }
  }

  /**
   * Sends the reviews and my-review requests together under one wait dialog; their listeners close
   * it once both have answered.
   */
  public void getReviews()
  {
    synchronized (this)
    {
      Activity activity = getActivity();
      if (activity == null || activity.isFinishing())
      {
        return;
      }

      if (HttpUtils.isNetworkAvailable(activity))
      {
        if(isForLibrary())
        {
          showWaitDialog(1164);
          getLibraryBookReviewsRequestEvent.sendRequest(new GetLibraryBookReviewsRequestEvent.Request(BookDetailsFragment.class, library, bookItem));
          getLibraryBookMyReviewRequestEvent.sendRequest(new GetLibraryBookMyReviewRequestEvent.Request(BookDetailsFragment.class, library, bookItem.getId()));
        }
        else if(isForStore())
        {
          showWaitDialog(1163);
          getStoreBookReviewsRequestEvent.sendRequest(new GetStoreBookReviewsRequestEvent.Request(BookDetailsFragment.class, bookItem));
          getStoreBookMyReviewRequestEvent.sendRequest(new GetStoreBookMyReviewRequestEvent.Request(BookDetailsFragment.class, bookItem.getId()));
        }
      }
      else
      {
        showMessage("No Internet connection.");
      }
    }
  }
  
  /**
   * Sends the comments request under a wait dialog that its listener closes on any accepted
   * response.
   */
  public void getComments()
  {
    synchronized (this)
    {
      Activity activity = getActivity();
      if (activity == null || activity.isFinishing())
      {
        return;
      }
      
      if (HttpUtils.isNetworkAvailable(activity))
      {
        if(isForLibrary())
        {
          showWaitDialog(1166);
          getLibraryBookCommentsRequestEvent.sendRequest(new GetLibraryBookCommentsRequestEvent.Request(BookDetailsFragment.class, library, bookItem));
        }
        else if(isForStore())
        {
          showWaitDialog(1165);
          getStoreBookCommentsRequestEvent.sendRequest(new GetStoreBookCommentsRequestEvent.Request(BookDetailsFragment.class, bookItem));
        }
      }
      else
      {
        showMessage("No Internet connection.");
      }
    }
  }

  @Override
  public void onCommentsListItemClick(int position)
  {
    HomeActivity_ activity = (HomeActivity_) getActivity();
    if (activity == null || activity.isFinishing())
    {
      return;
    }
    // Same bounds check as for reviews: a stale position from an older, longer list is ignored.
    if (bookCommentsContentTab != null && position >= 0 && position < bookComments.size())
    {
      bookDetailedCommentTab.bind(bookComments.get(position));
      bookCommentsContentTab.setVisibility(View.GONE);
      bookDetailedCommentTab.setVisibility(View.VISIBLE);
      activity.setBookDetailsHeaderBarAppearance(106);
    }
  }

  /**
   * Leaves the details screen through onBackKeyPress, asks the activity to go from the store book
   * details to the bookshelf item, then logs the item id to Firebase Analytics as store_add_sample
   * when added is true and store_goto_sample when it is false.
   */
  protected void postGoToBookshelfAfterSampleAdd(int itemId, boolean added )
  {
    
      onBackKeyPress();
      HomeActivity_ activity = (HomeActivity_) getActivity();

      if(null != activity && !activity.isFinishing())activity.postGoFromStoreBookDetailsToBookshelf(itemId);

      Bundle bundle = new Bundle();
      bundle.putInt("item_id", itemId);
      if(added == true)FirebaseAnalytics.getInstance(activity).logEvent("store_add_sample", bundle);
      else FirebaseAnalytics.getInstance(activity).logEvent("store_goto_sample", bundle);
  }
  
  /**
   * Returns true when the back press was handled inside this screen and false when the screen was
   * left or the activity is gone. Sub-views are checked in a fixed order: comment detail, review
   * detail, add-comment form, add-review form. Only when none of them is showing does it hide the
   * header bars and pop the fragment.
   */
  public boolean onBackKeyPress()
  {
    HomeActivity_ activity = (HomeActivity_) getActivity();
    if (activity == null || activity.isFinishing())
    {
      return false;
    }

    if(bookDetailedCommentTab.getVisibility() == View.VISIBLE)
    {
      bookDetailedCommentTab.setVisibility(View.GONE);
      bookCommentsContentTab.setVisibility(View.VISIBLE);

      activity.setBookDetailsHeaderBarAppearance(104);
      return true;
    }
    else if(bookDetailedReviewTab.getVisibility() == View.VISIBLE)
    {
      bookDetailedReviewTab.setVisibility(View.GONE);
      bookReviewsContentTab.setVisibility(View.VISIBLE);

      activity.setBookDetailsHeaderBarAppearance(101);
      return true;
    }
    else if(bookAddCommentTab.getVisibility() == View.VISIBLE)
    {
      // cancelComment is handed the form and the comment list is shown again, then
      // updateBookResponses is called.
      bookAddCommentTab.cancelComment();
      bookCommentsContentTab.setVisibility(View.VISIBLE);
      activity.setBookDetailsHeaderBarAppearance(104);
      updateBookResponses();
      return true;
    }
    else if(bookAddReviewTab.getVisibility() == View.VISIBLE)
    {
      bookAddReviewTab.cancelReview();
      bookReviewsContentTab.setVisibility(View.VISIBLE);
      activity.setBookDetailsHeaderBarAppearance(101);
      updateBookResponses();
      return true;
    }
    else
    {
      // The library header bar is hidden only in library mode, then the book-details header bar is
      // hidden and the fragment popped.
      if(isForLibrary())
      {
        activity.showOrganisationLibraryHeaderBar(false);
      }

      activity.showBookDetailsHeaderBar(false);
      activity.popUpFragment();
      return false;
    }
  }


}
