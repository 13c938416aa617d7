/*
 * Extends HomeActivity to give it its collaborators, bind its layout views to fields, attach click
 * handlers, and move chosen methods onto the main thread or a background thread. In onCreate, a
 * per-instance OnViewChangedNotifier is made the current one so that init_ can register this
 * activity as a listener; then HomeActivity.onCreate runs, the previous notifier is restored, and
 * setContentView inflates the layout. That fires onViewChanged, which looks up views, wires
 * listeners and ends with initView. Most overridden methods post their superclass body to the main
 * thread, while updatePaymentInformation runs its body on BackgroundExecutor. IntentBuilder_
 * builds intents that target this class.
 */
package com.valnotra.android.reader.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfResponseEntity;
import com.valnotra.android.reader.model.response.library.LibraryBookEntity;
import com.valnotra.android.reader.network.errorhandlers.BuyBookErrorHandler_;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.MenuInstanceHolder_;
import com.valnotra.android.reader.views.reader.ValnotraEditText;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Final subclass that is both the view source (HasViews) and the listener (OnViewChangedListener)
 * for its own notifier, so onViewChanged receives this same activity and looks views up through
 * internalFindViewById.
 */
public final class HomeActivity_ extends HomeActivity implements HasViews, OnViewChangedListener {

    /**
     * Owned by this instance. It collects the listeners registered while it is the current
     * notifier, which is only this activity through init_, and it is fired by each setContentView
     * override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this activity's notifier as the current one and returns the one
        // it displaced. It must come before init_, or registerOnViewChangedListener would attach
        // this activity to whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so prefs, menuInstanceHolder, mErrorHandler and
        // restClient are already assigned while HomeActivity.onCreate executes. The view fields
        // are not yet bound at that point.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the displaced notifier back, so listeners registered elsewhere after this point do
        // not land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, which calls notifyViewChanged. As a result, every view
        // field, click listener and the initView call are set up only after HomeActivity.onCreate
        // has returned.
        setContentView(R.layout.activity_main);
    }

    /**
     * Implements HasViews by delegating to findViewById. The cast to T is unchecked, so a type
     * mismatch surfaces as a ClassCastException at the caller's own cast or assignment, and a
     * missing id yields null.
     */
    @Override
    public final <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    /**
     * Must run while onViewChangedNotifier_ is the current notifier, which onCreate guarantees,
     * because the registration call attaches to whichever notifier is current at that moment.
     */
    private void init_(Bundle savedInstanceState) {
        prefs = new ValnotraPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The menu holder and the error handler are both obtained through getInstance_ with this
        // activity passed in, whereas the prefs wrapper and the rest client are constructed fresh
        // on each onCreate.
        menuInstanceHolder = MenuInstanceHolder_.getInstance_(this);
        mErrorHandler = BuyBookErrorHandler_.getInstance_(this);
        // A new rest client instance is created each time the activity is created; it is not
        // shared across instances by this code.
        restClient = new ValnotraRestClient_(this);
    }

    @Override
    public final void setContentView(int layoutResID) {
        // Each setContentView overload calls the framework first so the new content exists, then
        // notifies. Any later content change therefore re-runs onViewChanged, which rebinds every
        // field, re-attaches every listener and calls initView again.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a builder whose intent targets HomeActivity_. Launching through it starts this
     * subclass, so the setup done in onCreate takes place.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Framework-fragment variant. startForResult then routes the launch through this fragment, so
     * the fragment receives the result.
     */
    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * Support-library-fragment variant. startForResult checks for a support fragment before
     * anything else.
     */
    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new IntentBuilder_(fragmentSupport);
    }

    /**
     * Binds every field and listener from the current content. A lookup for an id absent from the
     * layout assigns null. A view of a different class than the cast throws ClassCastException,
     * and that exception escapes from setContentView.
     */
    @Override
    public final void onViewChanged(HasViews hasViews) {
        mainContentContainer =  ((FrameLayout) hasViews.internalFindViewById(R.id.main_activity_content));
        headerBar =  ((RelativeLayout) hasViews.internalFindViewById(R.id.title_bar));
        headerTitle =  ((GothamFontTextView) hasViews.internalFindViewById(R.id.header_bar_title));
        // Has no explicit cast; the type argument T is inferred from the declared type of
        // headerTitleWrapper.
        headerTitleWrapper =  (hasViews.internalFindViewById(R.id.header_bar_title_wrapper));
        bookShelfPhoneFilterMenuContainer =  ((LinearLayout) hasViews.internalFindViewById(R.id.bookshelf_phone_filter_menu_container));
        bookDetailsContextMenuContainer =  ((LinearLayout) hasViews.internalFindViewById(R.id.book_details_context_menu_container));
        mainHeaderBarContainer =  ((RelativeLayout) hasViews.internalFindViewById(R.id.main_header_bar_container));
        bookshelfExtraHeaderBarContainer =  ((RelativeLayout) hasViews.internalFindViewById(R.id.bookshelf_extra_header_bar_container));
        bookDetailsHeaderBarContainer =  ((RelativeLayout) hasViews.internalFindViewById(R.id.book_details_header_bar_container));
        profileExtraHeaderBarContainer =  ((RelativeLayout) hasViews.internalFindViewById(R.id.profile_extra_header_bar_container));
        bookshelfExtraHeaderBarTitle =  ((GothamFontTextView) hasViews.internalFindViewById(R.id.bookshelf_extra_header_bar_title));
        bookshelfExtraHeaderBarContextMenuBtn =  ((ImageButton) hasViews.internalFindViewById(R.id.bookshelf_extra_header_bar_context_menu_btn));
        storeBookDetailsBackBtn =  ((ImageButton) hasViews.internalFindViewById(R.id.book_detail_back_button));
        storeBookDetailsCancelBtn =  ((ImageButton) hasViews.internalFindViewById(R.id.book_detail_cancel_button));
        storeBookDetailsHeaderBarTitle =  ((GothamFontTextView) hasViews.internalFindViewById(R.id.book_details_header_bar_title));
        storeBookDetailsAddBtn =  ((ImageButton) hasViews.internalFindViewById(R.id.book_details_add_btn));
        storeBookDetailsCheckBtn =  ((ImageButton) hasViews.internalFindViewById(R.id.book_details_check_btn));
        profileExtraBackBtn =  ((ImageButton) hasViews.internalFindViewById(R.id.profile_extra_back_button));
        profileExtraHeaderBarTitle =  ((GothamFontTextView) hasViews.internalFindViewById(R.id.profile_extra_header_bar_title));
        bookshelfHeaderSet =  ((RelativeLayout) hasViews.internalFindViewById(R.id.bookshelf_header_set));
        bookshelfSearchField =  ((ValnotraEditText) hasViews.internalFindViewById(R.id.bookshelf_search_field));
        phoneSearchField =  ((ValnotraEditText) hasViews.internalFindViewById(R.id.phone_search_field));
        bookshelfZoneView1 =  ((ImageView) hasViews.internalFindViewById(R.id.bookshelf_zone1));
        bookshelfZoneView2 =  ((ImageView) hasViews.internalFindViewById(R.id.bookshelf_zone2));
        bookshelfHeaderMainControlsContainer =  ((ViewGroup) hasViews.internalFindViewById(R.id.bookshelf_header_main_controls_container));
        bookshelfSearchView =  ((LinearLayout) hasViews.internalFindViewById(R.id.bookshelf_search_view));
        phoneSearchView =  ((ViewGroup) hasViews.internalFindViewById(R.id.phone_search_view));
        redeemcouponHeaderSet =  ((RelativeLayout) hasViews.internalFindViewById(R.id.redeemcoupon_header_set));
        bookstoreHeaderSet =  ((RelativeLayout) hasViews.internalFindViewById(R.id.bookstore_header_set));
        bookstoreCategoryButton =  ((ImageView) hasViews.internalFindViewById(R.id.bookstore_category_button));
        bookstoreSearchButton =  ((ImageView) hasViews.internalFindViewById(R.id.bookstore_search_button));
        libraryHeaderSet =  ((RelativeLayout) hasViews.internalFindViewById(R.id.library_header_set));
        organisationLibraryHeaderSet =  ((RelativeLayout) hasViews.internalFindViewById(R.id.organisation_library_header_set));
        libraryCategoryButton =  ((ImageView) hasViews.internalFindViewById(R.id.library_category_button));
        librarySearchButton =  ((ImageView) hasViews.internalFindViewById(R.id.library_search_button));
        libraryHeaderMainControlsContainer =  ((RelativeLayout) hasViews.internalFindViewById(R.id.library_main_control_conrainer));
        librarySearchView =  ((LinearLayout) hasViews.internalFindViewById(R.id.library_search_view));
        librarySearchField =  ((ValnotraEditText) hasViews.internalFindViewById(R.id.library_search_field));
        bookstoreHeaderMainControlsContainer =  ((RelativeLayout) hasViews.internalFindViewById(R.id.bookstore_main_controls_container));
        bookstoreSearchView =  ((LinearLayout) hasViews.internalFindViewById(R.id.bookstore_search_view));
        bookstoreSearchField =  ((ValnotraEditText) hasViews.internalFindViewById(R.id.bookstore_search_field));
        profileHeaderSet =  ((RelativeLayout) hasViews.internalFindViewById(R.id.profile_header_set));
        profileBackButton =  ((ImageButton) hasViews.internalFindViewById(R.id.profile_back_button));
        profileSettingButton =  ((ImageButton) hasViews.internalFindViewById(R.id.profile_setting_button));
        menuBtn =  ((ImageView) hasViews.internalFindViewById(R.id.menu_button));
        // These views are held only in locals because they are needed just to attach listeners.
        // Views that need more than a listener are kept in fields above, and those fields are
        // reused for wiring further down.
        android.view.View view_bookshelf_add_book_button = hasViews.internalFindViewById(R.id.bookshelf_add_book_button);
        android.view.View view_bookshelf_search_button = hasViews.internalFindViewById(R.id.bookshelf_search_button);
        android.view.View view_bookshelf_cancel_search_button = hasViews.internalFindViewById(R.id.bookshelf_cancel_search_button);
        android.view.View view_bookshelf_phone_filter_menu_btn = hasViews.internalFindViewById(R.id.bookshelf_phone_filter_menu_btn);
        android.view.View view_bookshelf_phone_filter_menu_show_all_books_item = hasViews.internalFindViewById(R.id.bookshelf_phone_filter_menu_show_all_books_item);
        android.view.View view_bookshelf_phone_filter_menu_by_tags_item = hasViews.internalFindViewById(R.id.bookshelf_phone_filter_menu_by_tags_item);
        android.view.View view_bookshelf_phone_filter_menu_by_category_item = hasViews.internalFindViewById(R.id.bookshelf_phone_filter_menu_by_category_item);
        android.view.View view_bookshelf_phone_filter_menu_add_book_to_shelf = hasViews.internalFindViewById(R.id.bookshelf_phone_filter_menu_add_book_to_shelf);
        android.view.View view_bookstore_cancel_search_button = hasViews.internalFindViewById(R.id.bookstore_cancel_search_button);
        android.view.View view_library_cancel_search_button = hasViews.internalFindViewById(R.id.library_cancel_search_button);
        android.view.View view_phone_cancel_search_button = hasViews.internalFindViewById(R.id.phone_cancel_search_button);
        android.view.View view_bookshelf_extra_header_bar_back_button = hasViews.internalFindViewById(R.id.bookshelf_extra_header_bar_back_button);
        android.view.View view_book_details_context_menu_edit_item = hasViews.internalFindViewById(R.id.book_details_context_menu_edit_item);
        android.view.View view_book_details_context_menu_make_public_item = hasViews.internalFindViewById(R.id.book_details_context_menu_make_public_item);
        android.view.View view_book_details_context_menu_remove_item = hasViews.internalFindViewById(R.id.book_details_context_menu_remove_item);
        android.view.View view_library_extra_back_button = hasViews.internalFindViewById(R.id.library_extra_back_button);
        // Each block attaches a listener only when its view exists. A layout that lacks one of
        // these ids simply leaves that action unwired instead of throwing a NullPointerException.
        if (view_bookshelf_add_book_button!= null) {
            view_bookshelf_add_book_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // HomeActivity_.this refers to the enclosing activity. The call is virtual, so
                    // a handler that this class overrides, such as onLibraryExtraBackBtnClick,
                    // runs this class's version.
                    HomeActivity_.this.onAddBookClicked();
                }

            }
            )
            ;

        }
        if (view_bookshelf_search_button!= null) {
            view_bookshelf_search_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.toggleBookshelfSearchSet();
                }

            }
            )
            ;

        }
        if (view_bookshelf_cancel_search_button!= null) {
            view_bookshelf_cancel_search_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onCancelBookshelfSearchButtonClicked();
                }

            }
            )
            ;

        }
        if (view_bookshelf_phone_filter_menu_btn!= null) {
            view_bookshelf_phone_filter_menu_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onBookshelfPhoneFilterMenuBtnClick();
                }

            }
            )
            ;

        }
        if (view_bookshelf_phone_filter_menu_show_all_books_item!= null) {
            view_bookshelf_phone_filter_menu_show_all_books_item.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onShowAllBooksItemSelected();
                }

            }
            )
            ;

        }
        if (view_bookshelf_phone_filter_menu_by_tags_item!= null) {
            view_bookshelf_phone_filter_menu_by_tags_item.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onFilterByTagsItemSelected();
                }

            }
            )
            ;

        }
        if (view_bookshelf_phone_filter_menu_by_category_item!= null) {
            view_bookshelf_phone_filter_menu_by_category_item.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onFilterByCategoryItemSelected();
                }

            }
            )
            ;

        }
        if (view_bookshelf_phone_filter_menu_add_book_to_shelf!= null) {
            view_bookshelf_phone_filter_menu_add_book_to_shelf.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onAddBookToShelfClick();
                }

            }
            )
            ;

        }
        // From here on the listeners attach to field references bound above. If one of those
        // lookups returned null, the matching button stays without a listener.
        if (bookstoreCategoryButton!= null) {
            bookstoreCategoryButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onBookStoreCategory();
                }

            }
            )
            ;

        }
        if (libraryCategoryButton!= null) {
            libraryCategoryButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onLibraryCategory();
                }

            }
            )
            ;

        }
        if (librarySearchButton!= null) {
            librarySearchButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.toggleLibrarySearchSet();
                }

            }
            )
            ;

        }
        if (bookstoreSearchButton!= null) {
            bookstoreSearchButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.toggleBookstoreSearchSet();
                }

            }
            )
            ;

        }
        if (view_bookstore_cancel_search_button!= null) {
            view_bookstore_cancel_search_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onCancelBookstoreSearchButtonClicked();
                }

            }
            )
            ;

        }
        if (view_library_cancel_search_button!= null) {
            view_library_cancel_search_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onLibraryCancelSearchButtonClicked();
                }

            }
            )
            ;

        }
        if (view_phone_cancel_search_button!= null) {
            view_phone_cancel_search_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onCancelPhoneSearchButtonClicked();
                }

            }
            )
            ;

        }
        if (profileBackButton!= null) {
            profileBackButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onClickBackProfile();
                }

            }
            )
            ;

        }
        if (profileSettingButton!= null) {
            profileSettingButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onClickSetting();
                }

            }
            )
            ;

        }
        // menuBtn is an ImageView rather than a button; setting a click listener is what makes it
        // respond to taps.
        if (menuBtn!= null) {
            menuBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onMenuButtonClicked();
                }

            }
            )
            ;

        }
        if (view_bookshelf_extra_header_bar_back_button!= null) {
            view_bookshelf_extra_header_bar_back_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onBookshelfExtraHeaderBarBackBtnClick();
                }

            }
            )
            ;

        }
        if (bookshelfExtraHeaderBarContextMenuBtn!= null) {
            bookshelfExtraHeaderBarContextMenuBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onBookshelfExtraHeaderBarContextMenuBtnClick();
                }

            }
            )
            ;

        }
        if (view_book_details_context_menu_edit_item!= null) {
            view_book_details_context_menu_edit_item.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onBookDetailContextMenuEditItemClick();
                }

            }
            )
            ;

        }
        if (view_book_details_context_menu_make_public_item!= null) {
            view_book_details_context_menu_make_public_item.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onBookDetailContextMenuMakePublicItemClick();
                }

            }
            )
            ;

        }
        if (view_book_details_context_menu_remove_item!= null) {
            view_book_details_context_menu_remove_item.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onBookDetailContextMenuRemoveItemClick();
                }

            }
            )
            ;

        }
        if (storeBookDetailsBackBtn!= null) {
            storeBookDetailsBackBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onBookDetailsBackBtnClick();
                }

            }
            )
            ;

        }
        if (storeBookDetailsAddBtn!= null) {
            storeBookDetailsAddBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onBookDetailsAddBtnClick();
                }

            }
            )
            ;

        }
        if (storeBookDetailsCancelBtn!= null) {
            storeBookDetailsCancelBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onBookDetailsCancelBtnClick();
                }

            }
            )
            ;

        }
        if (storeBookDetailsCheckBtn!= null) {
            storeBookDetailsCheckBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HomeActivity_.this.onBookDetailsCheckBtnClick();
                }

            }
            )
            ;

        }
        if (profileExtraBackBtn!= null) {
            profileExtraBackBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The handler name is used exactly as HomeActivity declares it.
                    HomeActivity_.this.onProfileExtrsBackBtnClick();
                }

            }
            )
            ;

        }
        if (view_library_extra_back_button!= null) {
            view_library_extra_back_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // onLibraryExtraBackBtnClick is overridden below, so this click does not run
                    // the handler inline. It posts HomeActivity's body to the main thread, and
                    // that body runs on a later message-loop pass.
                    HomeActivity_.this.onLibraryExtraBackBtnClick();
                }

            }
            )
            ;

        }
        // Called last, once every field and listener is in place, so initView can use all of them.
        // It runs again on each later setContentView.
        initView();
    }

    /**
     * Every method overridden in this way has the same structure. The superclass body is wrapped
     * in a Runnable and posted to the main thread with zero delay, so it runs on the main thread
     * whichever thread calls it. Even a call from the main thread returns before the body runs.
     */
    @Override
    final void refreshSocialStatue() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The body is invoked through HomeActivity_.super. A plain refreshSocialStatue()
                // call would dispatch back to this override and post itself again without end.
                HomeActivity_.super.refreshSocialStatue();
            }
        }
        , 0);
    }

    @Override
    public final void startAppUpdateActivity(final Constants.UPDATE_CHECK_RESULT updateResult) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeActivity_.super.startAppUpdateActivity(updateResult);
            }
        }
        , 0);
    }

    @Override
    final void initUserBookshelfGridview(final BookshelfResponseEntity[] userPublicBookshelfResponse) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeActivity_.super.initUserBookshelfGridview(userPublicBookshelfResponse);
            }
        }
        , 0);
    }

    @Override
    public final void showMessage(final String message, final boolean dismissWaitDialog) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeActivity_.super.showMessage(message, dismissWaitDialog);
            }
        }
        , 0);
    }

    @Override
    final void showSuccessNotification(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeActivity_.super.showSuccessNotification(message);
            }
        }
        , 0);
    }

    @Override
    protected final void postSwitchToRedeemCouponFragment() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeActivity_.super.postSwitchToRedeemCouponFragment();
            }
        }
        , 0);
    }

    @Override
    public final void onScanQRCode() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeActivity_.super.onScanQRCode();
            }
        }
        , 0);
    }

    @Override
    public final void onDecoded(final String decodedData) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeActivity_.super.onDecoded(decodedData);
            }
        }
        , 0);
    }

    @Override
    public final void postOnBookDetailsBackBtnClick() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeActivity_.super.postOnBookDetailsBackBtnClick();
            }
        }
        , 0);
    }

    @Override
    public final void onLibraryExtraBackBtnClick() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeActivity_.super.onLibraryExtraBackBtnClick();
            }
        }
        , 0);
    }

    @Override
    public final void submitCard(final Card card, final LibraryBookEntity bookStoreItem) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeActivity_.super.submitCard(card, bookStoreItem);
            }
        }
        , 0);
    }

    @Override
    public final void postGoFromStoreBookDetailsToBookshelf(final int storeID) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeActivity_.super.postGoFromStoreBookDetailsToBookshelf(storeID);
            }
        }
        , 0);
    }

    @Override
    protected final void updatePaymentInformation(final Token token, final LibraryBookEntity bookStoreItem) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                // Any Throwable, errors included, is caught so it is not lost inside the executor.
                // It is handed to the process-wide default uncaught-exception handler together
                // with the worker thread it occurred on.
                try {
                    HomeActivity_.super.updatePaymentInformation(token, bookStoreItem);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch intent for HomeActivity_ and chooses how to start it for a result,
     * depending on which constructor created it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * At most one of these two fields is set, depending on the constructor; both stay null for
         * the Context constructor. startForResult checks them in order to pick the starter.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HomeActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's hosting activity serves as the builder's context, and the fragment is
            // stored so results are delivered to it.
            super(fragment.getActivity(), HomeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), HomeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // For an Activity context, ActivityCompat passes the options bundle in a way
                    // compatible with the running platform level.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // A PostActivityStarter bound to the same context is returned so the caller can chain
            // follow-up calls after launching.
            return new PostActivityStarter(context);
        }

    }

}
