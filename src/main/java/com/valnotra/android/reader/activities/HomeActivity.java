/*
 * Runs the app's main screen: a left sliding menu, a stack of swappable header bars and one main
 * fragment at a time in the content frame. initView sets up the sliding menu and builds three Otto
 * subscriber objects; onResume registers them and onPause unregisters them. Menu clicks reach the
 * bus subscriber, which calls switchCurrentFragment to replace the content, record currentFragment
 * and reset headers and search bars. Tablets give each screen its own search field, while phones
 * share one phone search bar. Back presses pass through a fixed chain of checks, and card payments
 * go to Stripe for a token before a REST call on a serial background queue.
 */
package com.valnotra.android.reader.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.ActivityPauseEvent;
import com.valnotra.android.reader.bus.events.CancelSearchEvent;
import com.valnotra.android.reader.bus.events.LibraryBookDetailsAddButtonClicked;
import com.valnotra.android.reader.bus.events.LibraryBookDetailsBackButtonClicked;
import com.valnotra.android.reader.bus.events.LibraryBookDetailsCancelButtonClicked;
import com.valnotra.android.reader.bus.events.LibraryBookDetailsCheckButtonClicked;
import com.valnotra.android.reader.bus.events.OpenBookInStoreEvent;
import com.valnotra.android.reader.bus.events.ReloadBookshelfEvent;
import com.valnotra.android.reader.bus.events.ShowLibraryCategoriesMenuEvent;
import com.valnotra.android.reader.bus.events.ShowMessageEvent;
import com.valnotra.android.reader.bus.events.ShowStoreCategoriesMenuEvent;
import com.valnotra.android.reader.bus.events.requests.StoreBookDetailsBackButtonClicked;
import com.valnotra.android.reader.dialogs.DeleteBookDialog_;
import com.valnotra.android.reader.dialogs.ExtendedWaitDialogWrapper;
import com.valnotra.android.reader.dialogs.PaymentConfirmationDialog;
import com.valnotra.android.reader.fragments.bookshelf.AddBookToShelfFragmentPhone;
import com.valnotra.android.reader.fragments.core.BookshelfFragment;
import com.valnotra.android.reader.fragments.core.BookshelfFragment_;
import com.valnotra.android.reader.fragments.core.LibraryFragment;
import com.valnotra.android.reader.fragments.core.LibraryFragment_;
import com.valnotra.android.reader.fragments.core.ProfileFragment_;
import com.valnotra.android.reader.fragments.core.RedeemCouponFragment_;
import com.valnotra.android.reader.fragments.core.ScanQRCodeFragment_;
import com.valnotra.android.reader.fragments.core.SettingsFragment_;
import com.valnotra.android.reader.fragments.core.StoreFragment_;
import com.valnotra.android.reader.model.request.payment.UpdatePaymentInformationRequestEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.model.response.payment.PaymentInfoEntity;
import com.valnotra.android.reader.network.errorhandlers.BuyBookErrorHandler;
import com.valnotra.android.reader.utils.AsynchronousOperationDelayTimer;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.utils.HttpUtils;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.MenuInstanceHolder;
import com.valnotra.android.reader.views.reader.ValnotraEditText;
import com.crashlytics.android.Crashlytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.squareup.otto.Subscribe;

import zendesk.support.CustomField;
import zendesk.support.request.RequestActivity;

public class HomeActivity extends BaseActivity
{
    /**
     * Log tag passed to ValnotraUtils.extractRestExceptionInfo when a payment update fails.
     */
    private final static String TAG = HomeActivity.class.getSimpleName();

    /**
     * Made visible again when leaving profile settings or returning to the bookshelf, and hidden
     * on tablets while profile settings are open.
     */
    public ImageView menuBtn;

    /**
     * Every use of this button first checks it for null.
     */
    public ImageButton profileBackButton;
    /**
     * Shown on the profile screen only in portrait; both the PROFILE menu branch and
     * onConfigurationChanged set it from the current orientation.
     */
    ImageButton profileSettingButton;

    @ViewById(R.id.bookshelfHeaderSet)
    RelativeLayout bookshelfHeaderSet;
    @ViewById(R.id.headerBar)
    RelativeLayout headerBar;
    @ViewById(R.id.headerTitle)
    GothamFontTextView headerTitle;
    /**
     * Exposed only through getHeaderTitleWrapper, for fragments that need to adjust the header.
     */
    @ViewById(R.id.headerTitleWrapper)
    View headerTitleWrapper;


    /**
     * Tablet search field for the library screen; on phones getLibrarySearchField returns
     * phoneSearchField instead.
     */
    @ViewById(R.id.librarySearchField)
    protected ValnotraEditText librarySearchField;
    @ViewById(R.id.libraryCategoryButton)
    ImageView libraryCategoryButton;
    /**
     * Tablet library search bar; isSearchViewVisible reads it on tablets, and
     * toggleLibrarySearchSet swaps it with libraryHeaderMainControlsContainer.
     */
    protected LinearLayout librarySearchView;
    protected RelativeLayout libraryHeaderMainControlsContainer;
    ImageView librarySearchButton;

    /**
     * Tablet store search field; on phones getStoreSearchField hands out the shared phone field.
     */
    @ViewById(R.id.bookstoreSearchField)
    ValnotraEditText bookstoreSearchField;
    @ViewById(R.id.bookstoreCategoryButton)
    ImageView bookstoreCategoryButton;
    protected RelativeLayout bookstoreHeaderMainControlsContainer;
    ImageView bookstoreSearchButton;


    // Phone search view
    @ViewById(R.id.phone_search_view)
    ViewGroup phoneSearchView;
    @ViewById(R.id.phone_search_field)
    ValnotraEditText phoneSearchField;


    //Header container
    @ViewById(R.id.main_header_bar_container)
    RelativeLayout mainHeaderBarContainer;

    @ViewById(R.id.bookshelf_extra_header_bar_container)
    RelativeLayout bookshelfExtraHeaderBarContainer;
    @ViewById(R.id.bookshelf_extra_header_bar_title)
    GothamFontTextView bookshelfExtraHeaderBarTitle;
    @ViewById(R.id.bookshelf_extra_header_bar_context_menu_btn)
    ImageButton bookshelfExtraHeaderBarContextMenuBtn;

    @ViewById(R.id.profile_extra_header_bar_container)
    RelativeLayout profileExtraHeaderBarContainer;
    @ViewById(R.id.profile_extra_header_bar_back_btn)
    ImageButton profileExtraBackBtn;
    @ViewById(R.id.profile_extra_header_bar_title)
    GothamFontTextView profileExtraHeaderBarTitle;

    @ViewById(R.id.book_details_header_bar_container)
    RelativeLayout bookDetailsHeaderBarContainer;
    @ViewById(R.id.store_book_details_header_bar_back_btn)
    ImageButton storeBookDetailsBackBtn;
    @ViewById(R.id.store_book_details_header_bar_title)
    GothamFontTextView storeBookDetailsHeaderBarTitle;
    @ViewById(R.id.store_book_details_header_bar_cancel_btn)
    ImageButton storeBookDetailsCancelBtn;
    @ViewById(R.id.store_book_details_header_bar_add_btn)
    ImageButton storeBookDetailsAddBtn;
    @ViewById(R.id.store_book_details_header_bar_check_btn)
    ImageButton storeBookDetailsCheckBtn;

    // Main content
    @ViewById(R.id.main_activity_content)
    FrameLayout mainContentContainer;


    /**
     * Menu fragment that builds the side-menu view and owns the radio buttons that mark the
     * current screen.
     */
    @FragmentById(R.id.menu_frame)
    MenuInstanceHolder menuInstanceHolder;

    /**
     * Taken from slidingMenuHelper in initSlidingMenu, so it is null until initView has run.
     */
    private SlidingMenu slidingMenu;

    /**
     * Anonymous Otto subscriber objects created in initView; onResume registers all three and
     * onPause unregisters them.
     */
    private Object busEventListener;
    private Object openBookInStoreEventListener;
    private Object showMessageEventListener;

    /**
     * The one wait dialog this activity tracks; showWaitDialog and submitCard overwrite it, and
     * dismissWaitDialog closes it and sets it to null.
     */
    private ExtendedWaitDialogWrapper waitDialog;

    /**
     * The fragment last placed by switchCurrentFragment. Fragments added on the back stack, such
     * as the add-book picker, leave it unchanged, so back and header handlers still treat the main
     * fragment as current.
     */
    private Fragment currentFragment;
    private SlidingActivityHelper slidingMenuHelper;

    private LinearLayout menuFrame;
    /**
     * Set in onCreate from the launch intent, returned by isAppUpdateCheckRequired and cleared by
     * setAppUpdateIsChecked.
     */
    private boolean appUpdatesIsNotRequired;

    /**
     * Latest text of the coupon field; it is passed to the redeem fragment when the screen rotates
     * to landscape, so the typed code survives the swap.
     */
    private String mCouponCode;
    /**
     * True while the QR scanner fragment is shown. onDecoded clears it, and onConfigurationChanged
     * uses it to choose between reopening the scanner and reloading the redeem screen.
     */
    private boolean mQRCodeScanning = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only the presence of the "check_for_update" key matters; its value is never read. With
        // no extras at all the flag is false.
        appUpdatesIsNotRequired = getIntent().getExtras() != null && getIntent().getExtras().containsKey("check_for_update");

    }

    /**
     * Returns the flag set from the launch intent until setAppUpdateIsChecked clears it.
     */
    public boolean isAppUpdateCheckRequired()
    {
        return appUpdatesIsNotRequired;
    }

    /**
     * Clears the flag, so isAppUpdateCheckRequired returns false from now on.
     */
    public void setAppUpdateIsChecked()
    {
        appUpdatesIsNotRequired = false;
    }

    private AsynchronousOperationDelayTimer mAsyncTimer = new AsynchronousOperationDelayTimer();
    protected BuyBookErrorHandler mErrorHandler;

    @Override
    public void onResume()
    {
        super.onResume();

        // Registration pairs with the unregister calls in onPause, so subscribers receive events
        // only while the activity is in the foreground.
        BusProvider.getInstance().register(busEventListener);
        BusProvider.getInstance().register(openBookInStoreEventListener);
        BusProvider.getInstance().register(showMessageEventListener);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Posted before the listeners are unregistered, so the pause event goes out while this
        // activity's subscribers are still on the bus.
        BusProvider.getInstance().post(new ActivityPauseEvent(this));

        // Otto throws IllegalArgumentException when asked to unregister an object it does not
        // hold. Each call has its own try block, so a failure for one listener does not stop the
        // other two from being removed.
        try
        {
            BusProvider.getInstance().unregister(busEventListener);
        }
        catch (IllegalArgumentException e)
        {
            e.getMessage();
        }

        try
        {
            BusProvider.getInstance().unregister(openBookInStoreEventListener);
        }
        catch (IllegalArgumentException e)
        {
            e.getMessage();
        }

        try
        {
            BusProvider.getInstance().unregister(showMessageEventListener);
        }
        catch (IllegalArgumentException e)
        {
            e.getMessage();
        }
    }

    /**
     * Builds the fragment by reflection, so each class passed here needs a public no-argument
     * constructor. It replaces the content frame using the title as the fragment tag, then hides
     * every header set and shows only headerSet, which must not be null. Does nothing once the
     * activity is finishing.
     */
    private void switchCurrentFragment(final Class<? extends Fragment> fragmentClass, final Bundle args, final String fragmentTitle, View headerSet)
    {
        if (isFinishing())
            return;

        final String finalTitle = fragmentTitle;

        final Fragment fragment;

        try
        {
            fragment = fragmentClass.newInstance();
            // Assigned before the transaction commits. Commit is asynchronous, so for a short time
            // currentFragment names a fragment that is not yet attached.
            currentFragment = fragment;
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_activity_content, fragment, finalTitle)
                    .commit();

            // The order is search bars first, then all header sets hidden, then the requested set
            // shown. This leaves exactly one header set visible with an empty search.
            hideBookshelfSearchSet();

            hideAllHeaderSets();
            headerSet.setVisibility(View.VISIBLE);
            headerTitle.setText(finalTitle);


            // On phones this also clears the shared search text, so a query typed on one screen
            // does not carry over to the next.
            checkPhoneSearchViewIsHidden();


        }
        catch (final IllegalAccessException e)
        {
            try
            {
                Crashlytics.setInt("wait_dialog_code", 0);
                Crashlytics.logException(e);

                e.getMessage();
            }
            catch (final Throwable throwable)
            {
                throwable.getMessage();
            }
        }
        catch (final InstantiationException e)
        {
            try
            {
                Crashlytics.setInt("wait_dialog_code", 0);
                Crashlytics.logException(e);

                e.getMessage();
            }
            catch (final Throwable throwable)
            {
                throwable.getMessage();
            }
        }
    }

    /**
     * Phone-only. It hides the shared search bar and keyboard if the bar is showing, and always
     * empties the phone field, even when the bar was already hidden.
     */
    public void checkPhoneSearchViewIsHidden()
    {
        if (!ValnotraUtils.isTablet(this))
        {
            if (phoneSearchView != null && phoneSearchView.getVisibility() == View.VISIBLE)
            {
                phoneSearchView.setVisibility(View.GONE);
                hideSoftKeyboard();
            }
            if (phoneSearchField != null)
            {
                phoneSearchField.setText("");
            }
        }
    }

    /**
     * On tablets only the library search bar is checked; on phones the shared phone search bar
     * answers for every screen.
     */
    public boolean isSearchViewVisible()
    {
        if (ValnotraUtils.isTablet(this))
        {
            return librarySearchView.getVisibility() == View.VISIBLE;
        }
        else
        {
            return phoneSearchView.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Hides all six top-level header sets; switchCurrentFragment then shows the one it needs.
     */
    private void hideAllHeaderSets()
    {
        bookshelfHeaderSet.setVisibility(View.GONE);
        redeemcouponHeaderSet.setVisibility(View.GONE);
        bookstoreHeaderSet.setVisibility(View.GONE);
        profileHeaderSet.setVisibility(View.GONE);
        libraryHeaderSet.setVisibility(View.GONE);
        organisationLibraryHeaderSet.setVisibility(View.GONE);
    }

    /**
     * On phones all three search-field getters return the same phoneSearchField, so whichever
     * screen is current reads and writes one shared field.
     */
    public ValnotraEditText getBookshelfSearchField()
    {
        if (ValnotraUtils.isTablet(this))
        {
            return bookshelfSearchField;
        }
        else
        {
            return phoneSearchField;
        }
    }

    public ValnotraEditText getStoreSearchField()
    {
        if (ValnotraUtils.isTablet(this))
        {
            return bookstoreSearchField;
        }
        else
        {
            return phoneSearchField;
        }
    }


    public ValnotraEditText getLibrarySearchField()
    {
        if (ValnotraUtils.isTablet(this))
        {
            return librarySearchField;
        }
        else
        {
            return phoneSearchField;
        }
    }

    public RelativeLayout getHeaderBar()
    {
        return headerBar;
    }

    public TextView getHeaderTitle()
    {
        return headerTitle;
    }

    public View getHeaderTitleWrapper()
    {
        return headerTitleWrapper;
    }

    /**
     * AndroidAnnotations runs this on the UI thread. Steps run in order: overlay touch handlers,
     * sliding menu helper, bus listeners, sliding menu setup, content registration, the first
     * bookshelf screen and finally the storage permission request.
     */
    @UiThread
    void initView()
    {
        // Phones start with the main header bar showing and the bookshelf extra bar hidden.
        if (!ValnotraUtils.isTablet(this))
        {
            showBookshelfExtraHeaderBar(false);
        }

        if (bookShelfPhoneFilterMenuContainer != null)
        {
            // Returning true consumes every touch so nothing under the overlay reacts. A touch
            // while the menu is visible toggles it closed through the same method as the filter
            // button.
            bookShelfPhoneFilterMenuContainer.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Consume the touch so that it does not reach the views underneath the overlay
                    if (bookShelfPhoneFilterMenuContainer.getVisibility() == View.VISIBLE)
                    {
                        onBookshelfPhoneFilterMenuBtnClick();
                    }

                    return true;
                }
            });
        }

        if (bookDetailsContextMenuContainer != null)
        {
            // Same pattern for the book-details context menu: any touch on the overlay hides it,
            // and the touch never reaches the views beneath.
            bookDetailsContextMenuContainer.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Consume the touch so that it does not reach the views underneath the overlay
                    if (bookDetailsContextMenuContainer.getVisibility() == View.VISIBLE)
                    {
                        bookDetailsContextMenuContainer.setVisibility(View.GONE);
                    }

                    return true;
                }
            });
        }

        // menuFrame has to be fetched first, because the subscribers and several later methods
        // look up the menu radio buttons inside it.
        menuFrame = menuInstanceHolder.getMenuInstance(this);
        slidingMenuHelper = new SlidingActivityHelper(this);
        slidingMenuHelper.onCreate(null);
        menuInstanceHolder.setSlidingMenuHelper(slidingMenuHelper);

        busEventListener = new Object()
        {
            @Subscribe
            public void onMenuItemClicked(final MenuInstanceHolder.AppMenuItemsEnum menuItem)
            {


                // Each screen case swaps the main fragment and shows its own header set; the menu
                // item's label becomes both the fragment tag and the header title.
                switch (menuItem)
                {
                    case BOOKSHELF:
                        switchCurrentFragment(BookshelfFragment_.class, null, menuItem.getMenuItem(), bookshelfHeaderSet);

                        break;
                    case REDEEM:
                        switchCurrentFragment(RedeemCouponFragment_.class, null, menuItem.getMenuItem(), redeemcouponHeaderSet);

                        break;
                    case STORE:
                        switchCurrentFragment(StoreFragment_.class, null, menuItem.getMenuItem(), bookstoreHeaderSet);

                        break;
                    case PROFILE:
                        switchCurrentFragment(ProfileFragment_.class, null, menuItem.getMenuItem(), profileHeaderSet);

                        // The profile settings button appears only in portrait. For example,
                        // choosing Profile while the device is in landscape leaves the button
                        // hidden.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        {
                            profileSettingButton.setVisibility(View.GONE);
                        }
                        else
                        {
                            profileSettingButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case LIBRARIES:
                        switchCurrentFragment(LibraryFragment_.class, null, menuItem.getMenuItem(), libraryHeaderSet);

                        break;
                    case FEEDBACK:
                        // FEEDBACK opens the Zendesk request screen instead of swapping fragments.
                        // Two custom fields carry the app version text and the Android release and
                        // SDK level.
                        String version = String.format(Locale.US, "Version %s", "2.8.47");
                        String system = String.format(Locale.US, "Android %s, Version %s", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
                        List<CustomField> customFields = Arrays.asList(new CustomField(114097166571L, version), new CustomField(114097166591L, system));
                        RequestActivity.builder().withRequestSubject("Android App Ticket")
                                .withCustomFields(customFields)
                                .show(HomeActivity.this);
                        // The menu has already checked the Feedback radio button, so the previous
                        // choice is restored to keep the highlight on the screen that stays open.
                        HomeActivity.this.menuInstanceHolder.restorePrevCheckedRadioButton();
                        break;

                    case SETTINGS:
                        // Settings reuses the bookstore header set, then falls through to default,
                        // which only breaks.
                        switchCurrentFragment(SettingsFragment_.class, null, menuItem.getMenuItem(), bookstoreHeaderSet);


                    default:
                        break;
                }
            }
        };

        openBookInStoreEventListener = new Object()
        {
            @Subscribe
            public void openBookInStore(final OpenBookInStoreEvent event)
            {
                // Marks Store as selected in the menu, then opens the store with arguments telling
                // it to show the details of the event's item. The item is stored as a Serializable
                // under "bookStoreItem".
                final RadioButton storeRadioButton = (RadioButton) menuFrame.findViewById(R.id.menu_store_radio_button);
                storeRadioButton.setChecked(true);

                final Bundle args = new Bundle();
                args.putBoolean("shouldOpenBookDialogDetails", true);
                args.putSerializable("bookStoreItem", event.getItem());
                switchCurrentFragment(
                        StoreFragment_.class,
                        args,
                        MenuInstanceHolder.AppMenuItemsEnum.STORE.getMenuItem(),
                        bookstoreHeaderSet);
            }
        };

        showMessageEventListener = new Object()
        {
            @Subscribe
            public void onShowMessageEvent(final ShowMessageEvent event)
            {
                if (event != null)
                {
                    // A null event is ignored, and an empty message shows nothing. Messages that
                    // do show leave any wait dialog open, because dismissDialog is false.
                    final String message = ValnotraUtils.getStringClone(event.message);

                    if (message.length() > 0)
                    {
                        showMessage(message, false);
                    }
                }
            }
        };

        // initSlidingMenu assigns slidingMenu, which the next lines use. It must come after
        // slidingMenuHelper.onCreate and before setFitsSystemWindows.
        initSlidingMenu();
        // activity_main becomes the content above the sliding menu, and menuFrame becomes the
        // content behind it, both filling the parent.
        slidingMenuHelper.registerAboveContentView(getLayoutInflater().inflate(R.layout.activity_main, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        slidingMenuHelper.setBehindContentView(menuFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        slidingMenu.setFitsSystemWindows(true);
        // The bookshelf is the first screen, shown under the bookshelf header set with the
        // BOOKSHELF menu label as its title.
        switchCurrentFragment(BookshelfFragment_.class, null, MenuInstanceHolder.AppMenuItemsEnum.BOOKSHELF.getMenuItem(), bookshelfHeaderSet);

        askForRequiredPermissions();
    }

    /**
     * Does nothing once storage access is granted. If the system says a reason should be shown, a
     * non-cancelable dialog explains it and its Next button makes the request; otherwise the
     * request is made at once.
     */
    public void askForRequiredPermissions()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                AlertDialog.Builder alerBuilder = new AlertDialog.Builder(this);
                alerBuilder.setMessage("We need to store your downloaded books. Please permit access to the external storage.");
                alerBuilder.setCancelable(false);
                alerBuilder.setPositiveButton("Next", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        requestRequiredPermissions();
                    }
                });
                alerBuilder.show();
            }
            else
            {
                requestRequiredPermissions();
            }
        }
    }

    public void requestRequiredPermissions()
    {
        // Request code 1 matches the storage case in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {

        // Code 1 is the storage request from requestRequiredPermissions; code 2 is the camera
        // request from onScanQRCode.
        switch (requestCode)
        {
            case 1:
            {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    // A storage denial, or a cancelled request with empty result arrays, asks
                    // again while the system still lets the app explain why. A denial for good
                    // asks no more.
                    askForRequiredPermissions();
                }
            }
            break;
            case 2:
            {
                // An empty result array, as on a cancelled request, counts as a denial. When
                // granted, onScanQRCode checks the permission again and opens the scanner.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(this, "Require camera access permissions", Toast.LENGTH_SHORT).show();
                else
                    onScanQRCode();
            }
            break;
        }

        // Every result, whatever its code, is passed on to the current fragment after the activity
        // has handled it, so fragments can react to their own request codes.
        if (currentFragment != null)
        {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The check result goes to AppUpdateActivity_ as its enum name string under
     * "update_check_result".
     */
    public void startAppUpdateActivity(Constants.UPDATE_CHECK_RESULT result)
    {
        final Intent appUpdateIntent = new Intent(this, AppUpdateActivity_.class);
        appUpdateIntent.putExtra("update_check_result", result.toString());
        startActivity(appUpdateIntent);

        // A required update also finishes this activity, so the user cannot go back to the home
        // screen past the update screen.
        if (Constants.UPDATE_CHECK_RESULT.REQUIRED_UPDATE == result)
        {
            finish();
        }
    }

    // init bookshelf
    @UiThread
    void initUserBookshelfGridview(BookshelfResponseEntity[] souceData)
    {

        if (isFinishing())
            return;

        // The wait dialog is closed before the entries are converted. A null souceData would then
        // throw when its length is read.
        dismissWaitDialog();


        // Each response entry is wrapped in a BookshelfEntity at the same index, so the two arrays
        // line up one to one.
        BookshelfEntity[] bookshelfEntries = new BookshelfEntity[souceData.length];

        int i = 0;
        for (final BookshelfResponseEntity curEntry : souceData)
        {
            bookshelfEntries[i] = new BookshelfEntity(curEntry);
            i += 1;

        }
    }

    /**
     * Sets the menu to open from the left. The behind offset comes from a dimension resource in
     * pixels, truncated to int by the cast, and the fade degree is 0.35.
     */
    private void initSlidingMenu()
    {
        slidingMenu = slidingMenuHelper.getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.LEFT);
        final int offset = (int) getResources().getDimension(R.dimen.slidingmenu_offset);
        slidingMenu.setBehindOffset(offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setSlidingEnabled(true);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // SlidingActivityHelper needs the post-create call forwarded to finish setting up the
        // sliding menu.
        slidingMenuHelper.onPostCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // The helper stores its own state, such as whether the menu is open, in the same bundle.
        slidingMenuHelper.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed()
    {
        // Reads as "phone and filter menu visible". In that case back only closes the phone filter
        // menu.
        if (!(ValnotraUtils.isTablet(this) || !(bookShelfPhoneFilterMenuContainer.getVisibility() == View.VISIBLE)))
        {
            onBookshelfPhoneFilterMenuBtnClick();
            return;
        }

        // Each screen gets the first chance to consume back in turn: profile settings, then the
        // bookshelf's own handler, then the store drawer or store book-details view.
        if (currentFragment != null && currentFragment.getClass().equals(ProfileFragment_.class))
        {
            if (((ProfileFragment_) currentFragment).closeSettingsIfOpened())
            {
                return;
            }
        }

        if (currentFragment != null && currentFragment.getClass().equals(BookshelfFragment_.class))
        {
            if (((BookshelfFragment_) currentFragment).onBackKey())
            {
                return;
            }
        }

        if (currentFragment != null && currentFragment.getClass().equals(StoreFragment_.class))
        {
            if (((StoreFragment_) currentFragment).closeDrawerIfOpened())
            {
                return;
            }
            else if (getFragmentContendId() == R.id.store_book_details_dialog)
            {
                onBookDetailsBackBtnClick();
                return;
            }
        }

        // An open side menu is closed, with animation, before any screen change.
        if (slidingMenu.isMenuShowing())
        {
            slidingMenu.toggle(true);
            return;
        }

        // Enters for screens other than redeem, store, profile and the plain library, or for a
        // library showing the organisation frame. For example, a store screen with no drawer open
        // skips this block and goes back to the bookshelf below, while a bookshelf with nothing to
        // pop ends in super.onBackPressed.
        if (!currentFragment.getClass().equals(RedeemCouponFragment_.class) &&
                !currentFragment.getClass().equals(StoreFragment_.class) &&
                !currentFragment.getClass().equals(ProfileFragment_.class) &&
                (!currentFragment.getClass().equals(LibraryFragment_.class) ||
                        getFragmentContendId() == R.id.fragment_organisation_library_frame))
        {
            // Inside an organisation library, back first closes the drawer and otherwise asks the
            // book-details view to go back through the bus.
            if (currentFragment.getClass().equals(LibraryFragment_.class) &&
                    getFragmentContendId() == R.id.fragment_organisation_library_frame)
            {
                if (((LibraryFragment) currentFragment).closeDrawerIfOpened())
                {
                    return;
                }
                else
                {
                    onBookDetailsBackBtnClick();

                    return;
                }
            }
            else if (popUpFragment())
            {
                return;
            }

            super.onBackPressed();

            return;
        }

        ((RadioButton) menuFrame.findViewById(R.id.menu_bookshelf_radio_button)).setChecked(true);
        // Leaving redeem, store, profile or the library always lands on the bookshelf with its
        // menu item checked and the menu button shown.
        menuBtn.setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();

        switchCurrentFragment(BookshelfFragment_.class, bundle, MenuInstanceHolder.AppMenuItemsEnum.BOOKSHELF.getMenuItem(), bookshelfHeaderSet);
    }

    /**
     * The single-argument form also closes any wait dialog before showing the toast.
     */
    public void showMessage(final String message)
    {
        showMessage(message, true);
    }

    public void showMessage(final String message, final boolean dismissDialog)
    {
        if (isFinishing())
            return;

        if (dismissDialog)
        {
            dismissWaitDialog();
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Behaves like showMessage(message, true): it closes the wait dialog, then shows a short
     * toast, and does nothing when finishing.
     */
    void showSuccessNotification(final String message)
    {
        if (isFinishing())
            return;

        dismissWaitDialog();

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

    }

    @Click(R.id.menu_btn)
    void onMenuButtonClicked()
    {
        if (!isFinishing())
        {
            // Toggling the menu is skipped while the activity finishes, so no animation starts on
            // a dying window.
            slidingMenu.toggle();
        }
    }

    @Click(R.id.bookshelf_phone_filter_menu_btn)
    void onBookshelfPhoneFilterMenuBtnClick()
    {
        // The shared phone search bar is closed before the filter menu toggles, so the two are
        // never open together. bringToFront keeps the menu above the content.
        if (bookShelfPhoneFilterMenuContainer != null)
        {

            if (phoneSearchView.getVisibility() == View.VISIBLE)
                toggleBookshelfSearchSet();

            bookShelfPhoneFilterMenuContainer.setVisibility(bookShelfPhoneFilterMenuContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            bookShelfPhoneFilterMenuContainer.bringToFront();
        }

    }

    @Click(R.id.bookshelf_phone_menu_show_all_books_sets_item)
    void onShowAllBooksItemSelected()
    {
        // Each filter choice first closes the filter menu, then asks the bookshelf fragment to
        // apply the filter. Other screens get only the menu closed.
        if (bookShelfPhoneFilterMenuContainer.getVisibility() == View.VISIBLE)
        {
            onBookshelfPhoneFilterMenuBtnClick();
        }

        if (currentFragment != null && currentFragment instanceof BookshelfFragment_)
        {
            ((BookshelfFragment_) currentFragment).onBookshelfFilterShowAllBooks();
        }
    }

    @Click(R.id.bookshelf_phone_menu_filter_by_tags_item)
    void onFilterByTagsItemSelected()
    {
        if (bookShelfPhoneFilterMenuContainer.getVisibility() == View.VISIBLE)
        {
            onBookshelfPhoneFilterMenuBtnClick();
        }


        if (currentFragment != null && currentFragment instanceof BookshelfFragment_)
        {
            ((BookshelfFragment_) currentFragment).onBookshelfFilterByTags();
        }
    }

    @Click(R.id.bookshelf_phone_menu_filter_by_category_item)
    void onFilterByCategoryItemSelected()
    {
        if (bookShelfPhoneFilterMenuContainer.getVisibility() == View.VISIBLE)
        {
            onBookshelfPhoneFilterMenuBtnClick();
        }


        if (currentFragment != null && currentFragment instanceof BookshelfFragment_)
        {
            ((BookshelfFragment_) currentFragment).onBookshelfFilterByCategories();
        }
    }


    // search

    @Click(R.id.bookshelfSearchBtn)
    void toggleBookshelfSearchSet()
    {

        // On tablets the header swaps its main controls for the search bar. On phones the shared
        // bar flips, and the keyboard is hidden whenever it ends up closed.
        if (ValnotraUtils.isTablet(this))
        {
            if (bookshelfSearchView.getVisibility() == View.GONE)
            {
                bookshelfHeaderMainControlsContainer.setVisibility(View.GONE);
                bookshelfSearchView.setVisibility(View.VISIBLE);
            }
            else
            {
                bookshelfHeaderMainControlsContainer.setVisibility(View.VISIBLE);
                bookshelfSearchView.setVisibility(View.GONE);
            }
        }
        else
        {
            phoneSearchView.setVisibility(phoneSearchView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (phoneSearchView.getVisibility() != View.VISIBLE)
            {
                hideSoftKeyboard();
            }
        }
    }

    public void hideBookshelfSearchSet()
    {
        // Acts only when a search bar is open. The text is cleared before toggling, so the toggle
        // closes the bar and leaves no stale query.
        if (ValnotraUtils.isTablet(this))
        {
            if (bookshelfSearchView.getVisibility() == View.VISIBLE)
            {
                bookshelfSearchField.setText("");
                toggleBookshelfSearchSet();
            }
        }
        else
        {
            if (phoneSearchView.getVisibility() == View.VISIBLE)
            {
                phoneSearchField.setText("");
                toggleBookshelfSearchSet();
            }
        }
    }

    @Click(R.id.cancelBookshelfSearchBtn)
    void onCancelBookshelfSearchButtonClicked()
    {
        // The keyboard is hidden first, then the tablet field is cleared and the bar toggled
        // closed.
        hideSoftKeyboard();

        bookshelfSearchField.setText("");
        toggleBookshelfSearchSet();
    }

    @Click(R.id.cancel_phone_search_btn)
    void onCancelPhoneSearchButtonClicked()
    {
        // The text is cleared but the phone search bar stays open. CancelSearchEvent is posted
        // only when the network is available, so offline no subscriber is told the search was
        // cancelled.
        if (ValnotraUtils.isTablet(this))
        {
            bookshelfSearchField.setText("");
        }
        else
        {
            phoneSearchField.setText("");
        }
        if (HttpUtils.isNetworkAvailable(this))
        {
            BusProvider.getInstance().post(new CancelSearchEvent());
        }

    }

    @Click(R.id.bookstoreSearchBtn)
    void toggleBookstoreSearchSet()
    {
        // Same swap as the bookshelf toggle, applied to the store's header controls and search
        // bar.
        if (ValnotraUtils.isTablet(this))
        {
            if (bookstoreSearchView.getVisibility() == View.GONE)
            {
                bookstoreHeaderMainControlsContainer.setVisibility(View.GONE);
                bookstoreSearchView.setVisibility(View.VISIBLE);
            }
            else
            {
                bookstoreHeaderMainControlsContainer.setVisibility(View.VISIBLE);
                bookstoreSearchView.setVisibility(View.GONE);
            }
        }
        else
        {

            phoneSearchView.setVisibility(phoneSearchView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (phoneSearchView.getVisibility() != View.VISIBLE)
            {
                hideSoftKeyboard();
            }
        }


    }

    @Click(R.id.cancelBookstoreSearchBtn)
    void onCancelBookstoreSearchButtonClicked()
    {
        // The query is cleared before toggling. The cancel event needs a network connection, the
        // same as the other cancel handlers.
        bookstoreSearchField.setText("");
        toggleBookstoreSearchSet();

        if (HttpUtils.isNetworkAvailable(this))
        {
            BusProvider.getInstance().post(new CancelSearchEvent());
        }
    }

    @Click(R.id.librarySearchBtn)
    void toggleLibrarySearchSet()
    {
        // Same swap pattern for the library; librarySearchView and
        // libraryHeaderMainControlsContainer are read here without a null check.
        if (ValnotraUtils.isTablet(this))
        {
            if (librarySearchView.getVisibility() == View.GONE)
            {
                libraryHeaderMainControlsContainer.setVisibility(View.GONE);
                librarySearchView.setVisibility(View.VISIBLE);
            }
            else
            {
                libraryHeaderMainControlsContainer.setVisibility(View.VISIBLE);
                librarySearchView.setVisibility(View.GONE);
            }
        }
        else
        {
            phoneSearchView.setVisibility(phoneSearchView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (phoneSearchView.getVisibility() != View.VISIBLE)
            {
                hideSoftKeyboard();
            }
        }
    }

    @Click(R.id.cancelLibrarySearchBtn)
    void onLibraryCancelSearchButtonClicked()
    {
        // The library cancel clears the field, closes the bar, then tells subscribers the search
        // ended when online.
        librarySearchField.setText("");

        toggleLibrarySearchSet();

        if (HttpUtils.isNetworkAvailable(this))
        {
            BusProvider.getInstance().post(new CancelSearchEvent());
        }
    }


    public void openStore()
    {
        // The store radio button is checked first so the side menu shows the same screen that
        // switchCurrentFragment opens.
        final RadioButton storeRadioButton = (RadioButton) menuFrame.findViewById(R.id.menu_store_radio_button);
        storeRadioButton.setChecked(true);
        switchCurrentFragment(StoreFragment_.class, null, MenuInstanceHolder.AppMenuItemsEnum.STORE.getMenuItem(), bookstoreHeaderSet);

    }

    @Click(R.id.bookstoreCategoryButton)
    void onBookStoreCategory()
    {
        // Only posts an event; the category menu is shown by whichever subscriber handles
        // ShowStoreCategoriesMenuEvent.
        BusProvider.getInstance().post(new ShowStoreCategoriesMenuEvent());
    }

    public void openLibraries()
    {
        // Same pattern as openStore, for the libraries screen and its header set.
        final RadioButton librariesRadioButton = (RadioButton) menuFrame.findViewById(R.id.menu_library_radio_button);
        librariesRadioButton.setChecked(true);
        switchCurrentFragment(LibraryFragment_.class, null, MenuInstanceHolder.AppMenuItemsEnum.LIBRARIES.getMenuItem(), libraryHeaderSet);

    }

    @Click(R.id.libraryCategoryButton)
    void onLibraryCategory()
    {
        BusProvider.getInstance().post(new ShowLibraryCategoriesMenuEvent());
    }

    @Click(R.id.profile_back_btn)
    void onClickBackProfile()
    {
        // Reverses onClickSetting on tablets: the profile is shown again, the menu button returns,
        // the back button hides and the title becomes Profile.
        if (currentFragment != null && currentFragment.getClass().equals(ProfileFragment_.class))
        {
            ((ProfileFragment_) currentFragment).openProfile();
            menuBtn.setVisibility(View.VISIBLE);
            if (profileBackButton != null)
            {
                profileBackButton.setVisibility(View.GONE);
            }
            headerTitle.setText("Profile");
        }
    }

    @Click(R.id.profile_setting_btn)
    void onClickSetting()
    {
        if (currentFragment != null && currentFragment.getClass().equals(ProfileFragment_.class))
        {
            ((ProfileFragment_) currentFragment).openSetting();

            // Tablets change the main header in place. Phones switch to the profile extra header,
            // where mode 100 sets the title Settings.
            if (ValnotraUtils.isTablet(this))
            {
                menuBtn.setVisibility(View.GONE);
                if (profileBackButton != null)
                {
                    profileBackButton.setVisibility(View.VISIBLE);
                }
                headerTitle.setText("Settings");
            }
            else
            {
                showProfileExtraHeaderBar(true);
                setProfileExtraHeaderBarPhoneAppearance(100);
            }
        }
    }

    @Click(R.id.profile_extra_header_bar_back_btn)
    public void onProfileExtrsBackBtnClick()
    {
        // Profile and organisation library back buttons both pop the top back-stack fragment after
        // hiding the keyboard.
        if (currentFragment != null && currentFragment instanceof ProfileFragment_)
        {
            hideSoftKeyboard();

            popUpFragment();
        }
    }

    @Click(R.id.organisationLibraryBackBtn)
    public void onLibraryExtraBackBtnClick()
    {
        if (currentFragment != null && currentFragment instanceof LibraryFragment_)
        {
            hideSoftKeyboard();

            popUpFragment();
        }
    }

    @Click(R.id.bookshelf_extra_header_bar_back_btn)
    public void onBookshelfExtraHeaderBarBackBtnClick()
    {
        if (currentFragment != null && currentFragment instanceof BookshelfFragment_)
        {
            hideSoftKeyboard();

            ((BookshelfFragment_) currentFragment).onBookshelfExtraHeaderBarBackClick();
        }
    }

    @Click(R.id.bookshelf_extra_header_bar_context_menu_btn)
    public void onBookshelfExtraHeaderBarContextMenuBtnClick()
    {

        // The context menu opens only on the bookshelf with a chosen book. Its make-public item is
        // relabelled from that book's public access flag, so it always offers the opposite state.
        if (currentFragment != null && currentFragment instanceof BookshelfFragment_ && bookDetailsContextMenuContainer != null)
        {
            final BookshelfEntity chosenBook = ((BookshelfFragment_) currentFragment).getChosenBook();

            if (chosenBook != null)
            {
                final TextView makePublicItem = (GothamFontTextView) bookDetailsContextMenuContainer.findViewById(R.id.book_details_context_menu_make_public_item);

                if (makePublicItem != null)
                {
                    final CharSequence newMakePublicItemTitle = getString(chosenBook.isPublicAccess() ? R.string.book_details_context_menu_make_not_public_item : R.string.book_details_context_menu_make_public_item);
                    makePublicItem.setText(newMakePublicItemTitle);
                }

                bookDetailsContextMenuContainer.setVisibility(View.VISIBLE);
                bookDetailsContextMenuContainer.bringToFront();
            }
        }
    }


    public boolean hideBookDetailsContextMenu()
    {
        // Returns true only when the menu was open and is now hidden, so callers can treat the
        // back press or tap as consumed.
        if (bookDetailsContextMenuContainer.getVisibility() == View.VISIBLE)
        {


            bookDetailsContextMenuContainer.setVisibility(View.GONE);

            return true;
        }

        return false;
    }

    public void onBookDetailContextMenuEditItemClick()
    {
        // Each context-menu action forwards to the bookshelf fragment and then hides the menu; on
        // other screens the call does nothing.
        if (currentFragment != null && currentFragment instanceof BookshelfFragment_)
        {
            ((BookshelfFragment_) currentFragment).launchEditBookPhone();
            hideBookDetailsContextMenu();
        }
    }

    public void onBookDetailContextMenuMakePublicItemClick()
    {
        if (currentFragment != null && currentFragment instanceof BookshelfFragment_)
        {
            ((BookshelfFragment_) currentFragment).launchPrivateBook();

            hideBookDetailsContextMenu();
        }
    }

    public void onBookDetailContextMenuRemoveItemClick()
    {
        if (currentFragment != null && currentFragment instanceof BookshelfFragment_)
        {
            // Removal only opens the confirmation dialog under tag "delete_book_dialog"; the
            // dialog decides whether anything is deleted.
            final DeleteBookDialog_ dialog = new DeleteBookDialog_();
            dialog.show(getSupportFragmentManager(), "delete_book_dialog");

            hideBookDetailsContextMenu();
        }
    }

    /**
     * Context menu overlay for the chosen book, shown by the extra header's context button and
     * hidden by any touch on it.
     */
    @ViewById(R.id.bookDetailsContextMenuContainer)
    LinearLayout bookDetailsContextMenuContainer;

    /*********************  BOOKSHELF PHONE FILTER MENU *************************/
    @ViewById(R.id.bookshelf_phone_filter_menu_container)
    LinearLayout bookShelfPhoneFilterMenuContainer;
    // headers
    @ViewById(R.id.organisationLibraryHeaderSet)
    RelativeLayout organisationLibraryHeaderSet;
    @ViewById(R.id.libraryHeaderSet)
    RelativeLayout libraryHeaderSet;
    @ViewById(R.id.redeemcouponHeaderSet)
    RelativeLayout redeemcouponHeaderSet;
    @ViewById(R.id.bookstoreHeaderSet)
    RelativeLayout bookstoreHeaderSet;
    //Content header
    @ViewById(R.id.bookstoreSearchView)
    LinearLayout bookstoreSearchView;
    @ViewById(R.id.bookshelfSearchView)
    LinearLayout bookshelfSearchView;
    //Search fields
    @ViewById(R.id.bookshelfSearchField)
    ValnotraEditText bookshelfSearchField;
    @ViewById(R.id.profileHeaderSet)
    RelativeLayout profileHeaderSet;
    @ViewById(R.id.bookshelfHeaderMainControlsContainer)
    protected ViewGroup bookshelfHeaderMainControlsContainer;
    @ViewById(R.id.bookshelfZoneView1)
    ImageView bookshelfZoneView1;
    @ViewById(R.id.bookshelfZoneView2)
    ImageView bookshelfZoneView2;
    @Click(R.id.bookshelf_extra_header_bar_add_book_item)
    void onAddBookToShelfClick()
    {

        // Phone-only. The filter menu closes first, then the bookshelf extra header shows mode
        // 106, the title Pick book to add.
        if (!ValnotraUtils.isTablet(this))
        {
            if (bookShelfPhoneFilterMenuContainer.getVisibility() == View.VISIBLE)
            {
                onBookshelfPhoneFilterMenuBtnClick();
            }

            showBookshelfExtraHeaderBar(true);
            setBookshelfBookDetailsHeaderBarPhoneAppearance(106);

            AddBookToShelfFragmentPhone addBookToShelfFragmentPhone = AddBookToShelfFragmentPhone.newInstance();

            // The picker is added on top instead of replacing content, and goes on the back stack
            // under "addbooktoshelf". popUpFragment matches that name, restores the header and
            // posts ReloadBookshelfEvent.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.main_activity_content, addBookToShelfFragmentPhone, "addbooktoshelf")
                    .addToBackStack("addbooktoshelf")
                    .commit();
        }
    }

    protected void onAddBookClicked()
    {
        // Forwards to the bookshelf fragment only when it is the current screen.
        if (currentFragment != null && currentFragment instanceof BookshelfFragment_)
        {
            ((BookshelfFragment) currentFragment).onAddBookClicked();
        }
    }

    @Click(R.id.scanQRCodeBtn)
    public void onScanQRCode()
    {
        // Without camera access this asks with request code 2. onRequestPermissionsResult calls
        // this method again once access is granted.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);


        if (result == PackageManager.PERMISSION_GRANTED)
        {

            if (!isFinishing())
            {
                // The scanner runs under the redeem header and title, so the menu and header still
                // show Redeem while scanning.
                switchCurrentFragment(ScanQRCodeFragment_.class, null, MenuInstanceHolder.AppMenuItemsEnum.REDEEM.getMenuItem(), redeemcouponHeaderSet);

                mQRCodeScanning = true;
            }
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    2);
        }

    }

    @TextChange(R.id.couponCodeField)
    public void onCouponCodeChange(CharSequence text)
    {
        // Runs on every edit, so mCouponCode always holds the field's latest text.
        mCouponCode = text.toString();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Called only for configuration changes the activity declares it handles itself; other
        // changes recreate it.
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // In landscape the profile screen drops the settings button and restores the plain
            // profile header.
            if (profileHeaderSet.getVisibility() == View.VISIBLE)
            {
                profileSettingButton.setVisibility(View.GONE);
                menuBtn.setVisibility(View.VISIBLE);
                if (profileBackButton != null)
                {
                    profileBackButton.setVisibility(View.GONE);
                }
                headerTitle.setText("Profile");
            }
            else if (redeemcouponHeaderSet.getVisibility() == View.VISIBLE)
            {
                // In landscape on the redeem screen, either the scanner is reopened or the redeem
                // fragment is rebuilt with the saved coupon text.
                if (!mQRCodeScanning)
                {
                    postSwitchToRedeemCouponFragment();
                }
                else
                {
                    onScanQRCode();
                }

            }


        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if (profileHeaderSet.getVisibility() == View.VISIBLE)
            {
                profileSettingButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Background
    protected void postSwitchToRedeemCouponFragment()
    {
        // AndroidAnnotations runs this on a background thread. The typed coupon text rides along
        // as "coupon_code", so the rebuilt redeem screen can show it again.
        if (!isFinishing())
        {

            final Bundle bundle = new Bundle();
            bundle.putString("coupon_code", mCouponCode);

            switchCurrentFragment(RedeemCouponFragment_.class, bundle, MenuInstanceHolder.AppMenuItemsEnum.REDEEM.getMenuItem(), redeemcouponHeaderSet);
        }
    }

    public int getOrientation()
    {
        // Returns Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE for the current
        // resources.
        return getResources().getConfiguration().orientation;
    }

    public void onDecoded(String result)
    {
        // A decoded QR result becomes the coupon code for a fresh redeem screen, and the scanning
        // flag is cleared so rotation no longer reopens the scanner.
        if (!isFinishing())
        {

            final Bundle bundle = new Bundle();
            bundle.putString("coupon_code", result);
            switchCurrentFragment(RedeemCouponFragment_.class, bundle, MenuInstanceHolder.AppMenuItemsEnum.REDEEM.getMenuItem(), redeemcouponHeaderSet);
            mQRCodeScanning = false;
        }
    }


    //HEADERS
    public void showBookshelfExtraHeaderBar(final boolean show)
    {
        // show=true makes the bookshelf extra bar the only visible header; show=false brings back
        // the main bar. bookDetailsHeaderBarContainer is used without a null check, unlike the
        // other three.
        if (show)
        {
            if (mainHeaderBarContainer != null)
            {
                mainHeaderBarContainer.setVisibility(View.GONE);
            }
            if (bookshelfExtraHeaderBarContainer != null)
            {
                bookshelfExtraHeaderBarContainer.setVisibility(View.VISIBLE);
            }
            bookDetailsHeaderBarContainer.setVisibility(View.GONE);
            if (profileExtraHeaderBarContainer != null)
            {
                profileExtraHeaderBarContainer.setVisibility(View.GONE);
            }
        }
        else
        {
            if (bookshelfExtraHeaderBarContainer != null)
            {
                bookshelfExtraHeaderBarContainer.setVisibility(View.GONE);
            }
            bookDetailsHeaderBarContainer.setVisibility(View.GONE);
            if (mainHeaderBarContainer != null)
            {
                mainHeaderBarContainer.setVisibility(View.VISIBLE);
            }

            if (profileExtraHeaderBarContainer != null)
            {
                profileExtraHeaderBarContainer.setVisibility(View.GONE);
            }
        }
    }

    public void showBookDetailsHeaderBar(final boolean show)
    {
        // show=true makes the book-details bar the only visible header and raises it above
        // siblings; show=false restores the main bar.
        if (show)
        {
            if (mainHeaderBarContainer != null)
            {
                mainHeaderBarContainer.setVisibility(View.GONE);
            }
            if (bookshelfExtraHeaderBarContainer != null)
            {
                bookshelfExtraHeaderBarContainer.setVisibility(View.GONE);
            }
            bookDetailsHeaderBarContainer.setVisibility(View.VISIBLE);
            bookDetailsHeaderBarContainer.bringToFront();
            if (profileExtraHeaderBarContainer != null)
            {
                profileExtraHeaderBarContainer.setVisibility(View.GONE);
            }
        }
        else
        {
            if (bookshelfExtraHeaderBarContainer != null)
            {
                bookshelfExtraHeaderBarContainer.setVisibility(View.GONE);
            }
            bookDetailsHeaderBarContainer.setVisibility(View.GONE);
            if (mainHeaderBarContainer != null)
            {
                mainHeaderBarContainer.setVisibility(View.VISIBLE);
            }

            if (profileExtraHeaderBarContainer != null)
            {
                profileExtraHeaderBarContainer.setVisibility(View.GONE);
            }
        }
    }

    public void postOnBookDetailsBackBtnClick()
    {
        // Forwards to onBookDetailsBackBtnClick so callers outside this class can run the same
        // back action.
        onBookDetailsBackBtnClick();
    }

    @Click(R.id.store_book_details_header_bar_back_btn)
    public void onBookDetailsBackBtnClick()
    {
        // The event type follows the current fragment: the store gets the store back event, the
        // library gets the library one, and any other screen posts nothing.
        if (currentFragment != null && currentFragment instanceof StoreFragment_)
        {
            hideSoftKeyboard();
            BusProvider.getInstance().post(new StoreBookDetailsBackButtonClicked());
        }
        else if (currentFragment != null && currentFragment instanceof LibraryFragment_)
        {
            hideSoftKeyboard();
            BusProvider.getInstance().post(new LibraryBookDetailsBackButtonClicked());
        }
    }

    @Click(R.id.store_book_details_header_bar_add_btn)
    public void onBookDetailsAddBtnClick()
    {
        // Both the store and library branches post the same LibraryBookDetailsAddButtonClicked
        // event type, so the subscriber that receives it acts on the add.
        if (currentFragment != null && currentFragment instanceof StoreFragment_)
        {
            hideSoftKeyboard();
            BusProvider.getInstance().post(new LibraryBookDetailsAddButtonClicked());
        }
        else if (currentFragment != null && currentFragment instanceof LibraryFragment_)
        {
            hideSoftKeyboard();
            BusProvider.getInstance().post(new LibraryBookDetailsAddButtonClicked());
        }
    }

    @Click(R.id.store_book_details_header_bar_cancel_btn)
    public void onBookDetailsCancelBtnClick()
    {
        // Cancel posts LibraryBookDetailsCancelButtonClicked for both store and library screens
        // after hiding the keyboard.
        if (currentFragment != null && currentFragment instanceof StoreFragment_)
        {
            hideSoftKeyboard();
            BusProvider.getInstance().post(new LibraryBookDetailsCancelButtonClicked());
        }
        else if (currentFragment != null && currentFragment instanceof LibraryFragment_)
        {
            hideSoftKeyboard();
            BusProvider.getInstance().post(new LibraryBookDetailsCancelButtonClicked());

        }
    }

    @Click(R.id.store_book_details_header_bar_check_btn)
    public void onBookDetailsCheckBtnClick()
    {
        // Confirming needs a network connection. Offline, the showMessage toast appears instead
        // and no event is posted.
        if (currentFragment != null && currentFragment instanceof StoreFragment_)
        {
            if (HttpUtils.isNetworkAvailable(this))
            {
                hideSoftKeyboard();

                BusProvider.getInstance().post(new LibraryBookDetailsCheckButtonClicked());
            }
            else
            {
                showMessage("No Internet connection.");
            }
        }
        else if (currentFragment != null && currentFragment instanceof LibraryFragment_)
        {
            if (HttpUtils.isNetworkAvailable(this))
            {
                hideSoftKeyboard();
                BusProvider.getInstance().post(new LibraryBookDetailsCheckButtonClicked());
            }
            else
            {
                showMessage("No Internet connection.");
            }
        }
    }

    public void showProfileExtraHeaderBar(final boolean show)
    {

        // Tablets never use the profile extra header, so this returns at once there.
        if (ValnotraUtils.isTablet(this))
        {
            return;
        }

        if (show)
        {
            if (mainHeaderBarContainer != null)
            {
                mainHeaderBarContainer.setVisibility(View.GONE);
            }
            if (bookshelfExtraHeaderBarContainer != null)
            {
                bookshelfExtraHeaderBarContainer.setVisibility(View.GONE);
            }
            bookDetailsHeaderBarContainer.setVisibility(View.GONE);
            if (profileExtraHeaderBarContainer != null)
            {
                profileExtraHeaderBarContainer.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (bookshelfExtraHeaderBarContainer != null)
            {
                bookshelfExtraHeaderBarContainer.setVisibility(View.GONE);
            }
            bookDetailsHeaderBarContainer.setVisibility(View.GONE);
            if (mainHeaderBarContainer != null)
            {
                mainHeaderBarContainer.setVisibility(View.VISIBLE);
            }

            if (profileExtraHeaderBarContainer != null)
            {
                profileExtraHeaderBarContainer.setVisibility(View.GONE);
            }
        }
    }




    /*********************************************************************************************************************************************************************************************************************************************************************************************************************************
     *                                                  HEADER BARS
     *********************************************************************************************************************************************************************************************************************************************************************************************************************************/


    public void setBookshelfBookDetailsHeaderBarPhoneAppearance(final int necessaryHeaderMode)
    {

        // Mode codes set the phone bookshelf extra header: 100 Description (the only mode showing
        // the context menu button), 101 My Take, 102 Rate, 103 no title, 104 Lend Book, 105 Edit
        // Book, 106 Pick book to add. Any other code leaves the header unchanged.
        switch (necessaryHeaderMode)
        {
            case 100:
                bookshelfExtraHeaderBarTitle.setText("Description");
                bookshelfExtraHeaderBarContextMenuBtn.setVisibility(View.VISIBLE);
                break;
            case 101:
                bookshelfExtraHeaderBarTitle.setText("My Take");
                bookshelfExtraHeaderBarContextMenuBtn.setVisibility(View.GONE);

                break;
            case 102:
                bookshelfExtraHeaderBarTitle.setText("Rate");
                bookshelfExtraHeaderBarContextMenuBtn.setVisibility(View.GONE);
                break;
            case 103:
                bookshelfExtraHeaderBarTitle.setText("");
                bookshelfExtraHeaderBarContextMenuBtn.setVisibility(View.GONE);
                break;
            case 104:
                bookshelfExtraHeaderBarTitle.setText("Lend Book");
                bookshelfExtraHeaderBarContextMenuBtn.setVisibility(View.GONE);
                break;
            case 105:
                bookshelfExtraHeaderBarTitle.setText("Edit Book");
                bookshelfExtraHeaderBarContextMenuBtn.setVisibility(View.GONE);
                break;
            case 106:
                bookshelfExtraHeaderBarTitle.setText("Pick book to add");
                bookshelfExtraHeaderBarContextMenuBtn.setVisibility(View.GONE);
                break;


        }

    }


    public void setBookDetailsHeaderBarAppearance(final int necessaryHeaderMode)
    {

        // List screens (101 Reviews, 104 Comments) show back and add. Compose screens (102 Add
        // Review, 105 Add Comment) swap back for cancel and check. Detail screens (100, 103, 106)
        // show back only. Other codes change nothing.
        switch (necessaryHeaderMode)
        {
            case 100:
                storeBookDetailsHeaderBarTitle.setText("Book Details");

                storeBookDetailsBackBtn.setVisibility(View.VISIBLE);
                storeBookDetailsCancelBtn.setVisibility(View.GONE);
                storeBookDetailsAddBtn.setVisibility(View.GONE);
                storeBookDetailsCheckBtn.setVisibility(View.GONE);
                break;

            case 101:
                storeBookDetailsHeaderBarTitle.setText("Reviews");

                storeBookDetailsBackBtn.setVisibility(View.VISIBLE);
                storeBookDetailsCancelBtn.setVisibility(View.GONE);
                storeBookDetailsAddBtn.setVisibility(View.VISIBLE);
                storeBookDetailsCheckBtn.setVisibility(View.GONE);
                break;

            case 102:
                storeBookDetailsHeaderBarTitle.setText("Add Review");

                storeBookDetailsBackBtn.setVisibility(View.GONE);
                storeBookDetailsCancelBtn.setVisibility(View.VISIBLE);
                storeBookDetailsAddBtn.setVisibility(View.GONE);
                storeBookDetailsCheckBtn.setVisibility(View.VISIBLE);
                break;

            case 103:
                storeBookDetailsHeaderBarTitle.setText("Detailed Review");

                storeBookDetailsBackBtn.setVisibility(View.VISIBLE);
                storeBookDetailsCancelBtn.setVisibility(View.GONE);
                storeBookDetailsAddBtn.setVisibility(View.GONE);
                storeBookDetailsCheckBtn.setVisibility(View.GONE);
                break;

            case 104:
                storeBookDetailsHeaderBarTitle.setText("Comments");


                storeBookDetailsBackBtn.setVisibility(View.VISIBLE);
                storeBookDetailsCancelBtn.setVisibility(View.GONE);
                storeBookDetailsAddBtn.setVisibility(View.VISIBLE);
                storeBookDetailsCheckBtn.setVisibility(View.GONE);
                break;

            case 105:
                storeBookDetailsHeaderBarTitle.setText("Add Comment");

                storeBookDetailsBackBtn.setVisibility(View.GONE);
                storeBookDetailsCancelBtn.setVisibility(View.VISIBLE);
                storeBookDetailsAddBtn.setVisibility(View.GONE);
                storeBookDetailsCheckBtn.setVisibility(View.VISIBLE);
                break;

            case 106:
                storeBookDetailsHeaderBarTitle.setText("Detailed Comment");

                storeBookDetailsBackBtn.setVisibility(View.VISIBLE);
                storeBookDetailsCancelBtn.setVisibility(View.GONE);
                storeBookDetailsAddBtn.setVisibility(View.GONE);
                storeBookDetailsCheckBtn.setVisibility(View.GONE);
                break;

        }

    }

    public void setProfileExtraHeaderBarPhoneAppearance(final int necessaryHeaderMode)
    {
        // Phone-only titles for the profile extra header: 100 Settings, 101 Messages, 102 Thread,
        // 103 New Message; other codes keep the current title.
        if (ValnotraUtils.isTablet(this))
        {
            return;
        }

        switch (necessaryHeaderMode)
        {
            case 100:
                profileExtraHeaderBarTitle.setText("Settings");
                break;
            case 101:
                profileExtraHeaderBarTitle.setText("Messages");
                break;
            case 102:
                profileExtraHeaderBarTitle.setText("Thread");
                break;
            case 103:
                profileExtraHeaderBarTitle.setText("New Message");
                break;

        }

    }

    public void showOrganisationLibraryHeaderBar(final boolean show)
    {
        // The organisation and plain library header sets replace each other. Tablets title the
        // organisation view in full, phones just Library, and hiding it restores the LIBRARIES
        // menu label.
        if (show)
        {
            organisationLibraryHeaderSet.setVisibility(View.VISIBLE);
            libraryHeaderSet.setVisibility(View.GONE);
            if (ValnotraUtils.isTablet(this))
            {
                headerTitle.setText("Organisation Library");
            }
            else
            {
                headerTitle.setText("Library");
            }
        }
        else
        {
            organisationLibraryHeaderSet.setVisibility(View.GONE);
            libraryHeaderSet.setVisibility(View.VISIBLE);
            headerTitle.setText(MenuInstanceHolder.AppMenuItemsEnum.LIBRARIES.getMenuItem());
        }
    }

    // Id of the second child of the main content container, or 0 if there is none
    public int getFragmentContendId()
    {
        // Any failure leaves the result at 0. For example, a container with a single child yields
        // null from getChildAt(1), the call on it throws, and the catch returns 0.
        int fragmentContendId = 0;
        try
        {

            fragmentContendId = ((ViewGroup) findViewById(R.id.main_activity_content)).getChildAt(1).getId();

        }
        catch (final Throwable e)
        {
        }

        return fragmentContendId;
    }


    /******************** MAIN CONTENT ***********************/

    // Methods from fragments
    public boolean popUpFragment()
    {
        // Pops the newest back-stack entry only when its name also matches a fragment tag, as in
        // the add-book picker where both are "addbooktoshelf". It returns true after a pop; with
        // an empty stack or no matching fragment it resets the profile header and returns false.
        boolean isPop = false;
        FragmentManager fragmentManager = getSupportFragmentManager();

        String fragmentTag = getLatestFragmentManagerBackStackEntryTag();

        if (fragmentTag != null)
        {
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

            if (fragment != null)
            {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(fragment);
                ft.commit();
                // The fragment is removed explicitly and the stack entry popped; both are
                // asynchronous, so getBackStackEntryCount drops only after they run.
                fragmentManager.popBackStack();

                // Each known tag restores the header its parent screen expects. For example,
                // leaving "MessagesThread" or "NewMessage" sets the Messages title, and leaving
                // "addbooktoshelf" restores the main header and reloads the bookshelf.
                if (fragmentTag.equals("MessagesThread"))
                {
                    setProfileExtraHeaderBarPhoneAppearance(101);
                    if (currentFragment != null && currentFragment.getClass().equals(ProfileFragment_.class))
                    {
                        ((ProfileFragment_) currentFragment).openProfile();
                    }
                }
                else if (fragmentTag.equals("AllMessages"))
                {
                    showProfileExtraHeaderBar(false);
                }
                else if (fragmentTag.equals("library_book_details"))
                {
                    showOrganisationLibraryHeaderBar(true);
                }
                else if (fragmentTag.equals("organisation_library"))
                {
                    checkPhoneSearchViewIsHidden();
                }
                else if (fragmentTag.equals("addbooktoshelf"))
                {
                    showProfileExtraHeaderBar(false);
                    BusProvider.getInstance().post(new ReloadBookshelfEvent());
                }
                else if (fragmentTag.equals("NewMessage"))
                {

                    setProfileExtraHeaderBarPhoneAppearance(101);
                }


                isPop = true;
            }
            else
            {
                showProfileExtraHeaderBar(false);
                if (currentFragment != null && currentFragment.getClass().equals(ProfileFragment_.class))
                {
                    ((ProfileFragment_) currentFragment).openProfile();
                }

                isPop = false;
            }

        }
        else
        {
            showProfileExtraHeaderBar(false);
            if (currentFragment != null && currentFragment.getClass().equals(ProfileFragment_.class))
            {
                ((ProfileFragment_) currentFragment).openProfile();
            }

            isPop = false;
        }
        return isPop;
    }

    private String getLatestFragmentManagerBackStackEntryTag()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        try
        {
            // With an empty back stack the index is -1, getBackStackEntryAt throws, and the catch
            // returns null, which popUpFragment treats as nothing to pop.
            int lastEntryPosition = fragmentManager.getBackStackEntryCount() - 1;
            FragmentManager.BackStackEntry lastBackStackEntry = fragmentManager.getBackStackEntryAt(lastEntryPosition);
            return lastBackStackEntry.getName();
        }
        catch (Exception e)
        {
            e.getMessage();
            return null;
        }
    }

    /**
     * The serial name queues all card tasks on one background queue, so submitCard and
     * updatePaymentInformation run one at a time in call order. Stripe returns the token through
     * the callback; its onError calls showMessage, which also closes the wait dialog.
     */
    @Background(serial = Constants.ObservableNames.SUBMIT_CARD_DETAILS)
    public void submitCard(final Card card, final LibraryBookEntity bookStoreItem)
    {
        if (isFinishing())
            return;

        waitDialog = ValnotraUtils.getWaitDialog(this, "Processing\u2026\nPlease wait.", false, 1117);
        waitDialog.show();

        try
        {

            Stripe stripe = new Stripe(this, "YOUR_STRIPE_PUBLISHABLE_KEY");

            stripe.createToken(card, new TokenCallback()
            {

                @Override
                public void onSuccess(Token token)
                {
                    // On success the token goes to updatePaymentInformation, which joins the same
                    // serial queue; the wait dialog stays open until that call finishes.
                    updatePaymentInformation(token, bookStoreItem);
                }

                @Override
                public void onError(Exception error)
                {
                    showMessage("Payment info submission failed.");
                }

            });
        }
        catch (Exception e)
        {
            // Covers failures thrown while starting token creation, as opposed to errors delivered
            // to onError.
            dismissWaitDialog();
            showMessage("Payment info submission failed.");
        }
    }

    @Background(serial = Constants.ObservableNames.SUBMIT_CARD_DETAILS)
    protected void updatePaymentInformation(Token token, LibraryBookEntity bookStoreItem)
    {
        // This runs on the background queue; the wait dialog is closed on the UI thread.
        final Runnable dismissWaitDialogTask = new Runnable()
        {
            @Override
            public void run()
            {
                dismissWaitDialog();
            }
        };
        try
        {


            // The token id is sent with the device id and stored access token. The saved payment
            // info is then fetched again so the screens can show the current state.
            if (HttpUtils.isNetworkAvailable(this))
            {

                UpdatePaymentInformationRequestEntity request = new UpdatePaymentInformationRequestEntity(
                        ValnotraUtils.getDeviceID(this),
                        prefs.valnotraAccessToken().get(),
                        token.getId()
                );

                restClient.updatePaymentInformation(request);

                showSuccessNotification("Payment info has been submitted.");

                final PaymentInfoEntity paymentInfo = restClient.getPaymentInformation(ValnotraUtils.getDeviceID(this), prefs.valnotraAccessToken().get());

                // With a book to buy, the confirmation dialog continues the purchase. Otherwise, a
                // profile screen shows either the no-payment view (null info) or the saved method.
                if (bookStoreItem != null)
                {
                    PaymentConfirmationDialog confirmationDialog = PaymentConfirmationDialog.newInstance(bookStoreItem);
                    confirmationDialog.show(getSupportFragmentManager(), "confirm_exit_dialog");
                }
                else if (currentFragment instanceof ProfileFragment_)
                {
                    if (paymentInfo == null)
                    {
                        ((ProfileFragment_) currentFragment).showNoPaymentMethodContainer();
                    }
                    else
                    {
                        ((ProfileFragment_) currentFragment).showExistingPaymentMethodContainer(paymentInfo);
                    }
                }

            }
            else
            {
                showMessage("No Internet connection.");
            }

            // Both the success path and the catch block close the wait dialog on the UI thread, so
            // the dialog never outlives the request.
            runOnUiThread(dismissWaitDialogTask);
        }
        catch (Exception e)
        {
            runOnUiThread(dismissWaitDialogTask);
            ValnotraUtils.extractRestExceptionInfo(TAG, e);
            showMessage("Payment info submission failed.");
        }
    }

    public void dismissWaitDialog()
    {
        // Skipped while finishing. Setting waitDialog to null after dismissing makes a second call
        // a no-op.
        if (isFinishing())
            return;

        if (waitDialog != null)
        {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    public void showWaitDialog(final boolean cancelable, int messageTag)
    {
        if (!isFinishing())
        {
            // Replaces the tracked reference, so a later dismissWaitDialog closes only this newest
            // dialog.
            waitDialog = ValnotraUtils.getWaitDialog(this, cancelable, messageTag);
            waitDialog.show();
        }
    }

    private void hideSoftKeyboard()
    {
        // The keyboard is hidden through the focused view's window token; with no focused view
        // nothing happens.
        View view = getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    public void postGoFromStoreBookDetailsToBookshelf(int bookId)
    {
        // Forwards the store book id so the bookshelf can open that book after the switch.
        switchToBookshelfFragment(bookId);
    }


    private void switchToBookshelfFragment(final int bookId)
    {
        ((RadioButton) menuFrame.findViewById(R.id.menu_bookshelf_radio_button)).setChecked(true);
        menuBtn.setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();
        // Only a positive id is passed, as "bookToReadStoreID"; for example 42 is sent, while 0
        // gives an empty bundle and a plain bookshelf.
        if (bookId > 0)
        {
            bundle.putInt("bookToReadStoreID", bookId);
        }
        switchCurrentFragment(BookshelfFragment_.class, bundle, MenuInstanceHolder.AppMenuItemsEnum.BOOKSHELF.getMenuItem(), bookshelfHeaderSet);

    }

}
