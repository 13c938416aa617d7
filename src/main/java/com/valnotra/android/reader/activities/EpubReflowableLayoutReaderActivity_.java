/*
 * Wires the EPUB reader activity's views, clicks, injected helpers and thread switches around its
 * base class. On creation it makes its own view-change notifier current, fills prefs, the menu
 * holders and the REST client, and registers itself. When the base onCreate sets the content view,
 * each setContentView override fires onViewChanged, which looks up the views, attaches listeners
 * and ends with initView. Screen-facing base methods are re-run on the UI thread. Data and network
 * base methods are re-run on a background thread, and their failures go to the default
 * uncaught-exception handler. IntentBuilder_ starts this activity from a context, a platform
 * fragment or a support fragment.
 */
package com.valnotra.android.reader.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.book.main.CustomHighlight;
import com.valnotra.android.reader.db.structure.CachedDataTable;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.MenuInstanceHolder_;
import com.valnotra.android.reader.views.reader.ValnotraEditText;
import com.skytree.epub.PageInformation;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Every override here calls the base class through super, so the behaviour lives there and this
 * class only decides where and when it runs.
 */
public final class EpubReflowableLayoutReaderActivity_
        extends EpubReflowableLayoutReaderActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier. onCreate makes it current only for the length of setup, so it holds
     * just the listeners registered in that window, which is this activity itself.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The two fragment fields record which start route was used, so startForResult can hand the
     * result back to the right caller.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        /**
         * Plain context start: both fragment fields stay null, so startForResult falls through to
         * the activity or bare-context branch.
         */
        public IntentBuilder_(Context context) {
            super(context, EpubReflowableLayoutReaderActivity_.class);
        }

        /**
         * The fragment's activity serves as the intent's context, and the fragment is kept so the
         * result goes to its own onActivityResult.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EpubReflowableLayoutReaderActivity_.class);
            fragment_ = fragment;
        }

        /**
         * Same as the platform-fragment form, but kept in a separate field because the support
         * fragment has its own startActivityForResult.
         */
        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EpubReflowableLayoutReaderActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The checks run in a fixed order: support fragment, then platform fragment, then an
         * Activity context, then any other context. For example, a builder made with
         * intent(someActivity) has both fragment fields null and an Activity context, so it goes
         * through ActivityCompat.startActivityForResult with requestCode and lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This route passes only the intent and request code, so lastOptions set on the
                // builder do not reach this call.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // request code is dropped and the activity is only started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the builder's context for calls chained after the start.
            return new PostActivityStarter(context);
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns whichever notifier was current before, so it can be put back
        // once setup is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so prefs, the menu holders and restClient exist when the
        // base onCreate runs, and this activity is registered before the base sets its content
        // view.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier, so later listener registrations elsewhere no longer land
        // on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's own cast picks the type. If an id names a view of another
        // class, the cast in onViewChanged fails with a ClassCastException.
        return (T) findViewById(id);
    }

    /**
     * Called only from onCreate while this activity's notifier is current, which is what makes
     * registerOnViewChangedListener attach to it.
     */
    private void init_(Bundle savedInstanceState) {
        prefs = new ValnotraPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both menu holders come from the same call with the same context. Whether they are one
        // object depends on MenuInstanceHolder_.
        rightMenuInstanceHolder = MenuInstanceHolder_.getInstance_(this);
        leftMenuInstanceHolder = MenuInstanceHolder_.getInstance_(this);
        restClient = new ValnotraRestClient_(this);
    }

    /**
     * Each setContentView variant lays out the views first and then notifies, so onViewChanged
     * always reads the new hierarchy. A second setContentView looks up every field and attaches
     * every listener again.
     */
    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for starting this activity. Choose the overload that matches where the result
     * should go, then chain the start call.
     */
    public static EpubReflowableLayoutReaderActivity_.IntentBuilder_ intent(Context context) {
        return new EpubReflowableLayoutReaderActivity_.IntentBuilder_(context);
    }

    public static EpubReflowableLayoutReaderActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new EpubReflowableLayoutReaderActivity_.IntentBuilder_(fragment);
    }

    public static EpubReflowableLayoutReaderActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new EpubReflowableLayoutReaderActivity_.IntentBuilder_(fragmentSupport);
    }

    /**
     * Runs after each setContentView. All fields are looked up first, then click and touch
     * listeners are attached, and initView runs last so it sees every field looked up. A view
     * missing from the current layout comes back null, and the null checks below then skip its
     * listener.
     */
    @Override
    public final void onViewChanged(HasViews hasViews) {
        readerMainHeaderBarContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.reader_main_header_bar_container));
        readerExtraBarTitle = ((GothamFontTextView) hasViews.internalFindViewById(R.id.reader_extra_bar_title));
        readerExtraHeaderBarContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.reader_extra_header_bar_container));
        layoutSearch = ((LinearLayout) hasViews.internalFindViewById(R.id.layoutSearch));
        layoutSearchPhone = ((LinearLayout) hasViews.internalFindViewById(R.id.phone_search_view));
        headerReaderSearchField = ((ValnotraEditText) hasViews.internalFindViewById(R.id.reader_search_field));
        phoneSearchField = ((ValnotraEditText) hasViews.internalFindViewById(R.id.phone_search_field));
        mSearchBackWardButton = ((Button) hasViews.internalFindViewById(R.id.reader_search_backward_button));
        mSearchForwardWardButton = ((Button) hasViews.internalFindViewById(R.id.reader_search_forward_button));
        mReaderHeaderbar = ((RelativeLayout) hasViews.internalFindViewById(R.id.reader_header_bar));
        searchResultsPanelBorder = ((LinearLayout) hasViews.internalFindViewById(R.id.search_results_border_shadow));
        settingsButton = ((Button) hasViews.internalFindViewById(R.id.navSetting));
        settingsButtonDivider = ((ImageView) hasViews.internalFindViewById(R.id.setting_button_divider));
        bookmarkButton = ((Button) hasViews.internalFindViewById(R.id.navBookmark));
        // These views are needed only for their listeners, so they stay in locals rather than
        // fields.
        View view_reader_extra_back_button = hasViews.internalFindViewById(R.id.reader_extra_back_button);
        View view_reader_cancel_search_button = hasViews.internalFindViewById(R.id.reader_cancel_search_button);
        View view_navSearch = hasViews.internalFindViewById(R.id.navSearch);
        View view_navBack = hasViews.internalFindViewById(R.id.navBack);
        View view_navContent = hasViews.internalFindViewById(R.id.navContent);
        View view_phone_cancel_search_button = hasViews.internalFindViewById(R.id.phone_cancel_search_button);
        if (view_reader_extra_back_button!= null) {
            view_reader_extra_back_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EpubReflowableLayoutReaderActivity_.this.onReaderExtraBackClick();
                }

            }
            );
        }
        if (view_reader_cancel_search_button!= null) {
            view_reader_cancel_search_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EpubReflowableLayoutReaderActivity_.this.cancelSearchReader();
                }

            }
            );
        }
        if (view_navSearch!= null) {
            view_navSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EpubReflowableLayoutReaderActivity_.this.toggleBookReaderSearchSet();
                }

            }
            );
        }
        if (mSearchBackWardButton!= null) {
            mSearchBackWardButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EpubReflowableLayoutReaderActivity_.this.searchBackward();
                }

            }
            );
        }
        if (mSearchForwardWardButton!= null) {
            mSearchForwardWardButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EpubReflowableLayoutReaderActivity_.this.searchForward();
                }

            }
            );
        }
        if (view_navBack!= null) {
            view_navBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EpubReflowableLayoutReaderActivity_.this.onBack();
                }

            }
            );
            view_navBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EpubReflowableLayoutReaderActivity_.this.onBack();
                }

            }
            );
        }
        if (view_navContent!= null) {
            view_navContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EpubReflowableLayoutReaderActivity_.this.showContent();
                }

            }
            );
        }
        if (settingsButton!= null) {
            settingsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EpubReflowableLayoutReaderActivity_.this.showSetting();
                }

            }
            );
        }
        if (bookmarkButton!= null) {
            bookmarkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EpubReflowableLayoutReaderActivity_.this.onShowBookmark();
                }

            }
            );
        }
        if (view_phone_cancel_search_button!= null) {
            view_phone_cancel_search_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EpubReflowableLayoutReaderActivity_.this.onClearPhoneSearchText();
                }

            }
            );
        }
        // Both touch listeners return true, so they consume every touch on these containers and it
        // does not go further. The handler runs for each event of a gesture (down, move and up),
        // not only once per tap.
        if (layoutSearchPhone!= null) {
            layoutSearchPhone.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    EpubReflowableLayoutReaderActivity_.this.onPhoneSearchViewTouch();
                    return true;
                }

            }
            );
        }
        if (readerMainHeaderBarContainer!= null) {
            readerMainHeaderBarContainer.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    EpubReflowableLayoutReaderActivity_.this.onMainHeaderBarContainerTouch();
                    return true;
                }

            }
            );
        }
        // Called here rather than in onCreate so that layout-dependent setup sees the views looked
        // up above. It runs again on every later setContentView.
        initView();
    }

    /**
     * The UI-thread wrappers share one pattern: the base method is handed to UiThreadExecutor with
     * no delay. A caller on any thread can therefore request view work, and the base body runs on
     * the main thread.
     */
    @Override
    final void refreshSocialStatue() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EpubReflowableLayoutReaderActivity_.super.refreshSocialStatue();
            }

        }, 0L);
    }

    /**
     * The flag is captured as a final local, so the runnable sees the value passed at call time.
     */
    @Override
    final void uploadOtherSuccess(final boolean bUploaded) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EpubReflowableLayoutReaderActivity_.super.uploadOtherSuccess(bUploaded);
            }

        }, 0L);
    }

    /**
     * The status is captured for the runnable, so the base method receives the value that was
     * current when this was called.
     */
    @Override
    protected final void startAppUpdateActivity(final Constants.UPDATE_CHECK_RESULT updateStatus) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EpubReflowableLayoutReaderActivity_.super.startAppUpdateActivity(updateStatus);
            }

        }, 0L);
    }

    @Override
    public final void writeOfflineMode(final CachedDataTable data) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EpubReflowableLayoutReaderActivity_.super.writeOfflineMode(data);
            }

        }, 0L);
    }

    @Override
    final void showNotification(final String title) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EpubReflowableLayoutReaderActivity_.super.showNotification(title);
            }

        }, 0L);
    }

    /**
     * Only moves the base call onto the main thread; it carries no data of its own.
     */
    @Override
    protected final void onBookmarksLoaded() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EpubReflowableLayoutReaderActivity_.super.onBookmarksLoaded();
            }

        }, 0L);
    }

    @Override
    protected final void onHighlightsLoaded() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EpubReflowableLayoutReaderActivity_.super.onHighlightsLoaded();
            }

        }, 0L);
    }

    /**
     * Finishing is moved onto the main thread, so a background task can ask for it.
     */
    @Override
    protected final void postFinishActivity() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EpubReflowableLayoutReaderActivity_.super.postFinishActivity();
            }

        }, 0L);
    }

    /**
     * The background wrappers share one pattern. The base method runs through BackgroundExecutor
     * with no delay, and the call returns at once, so the caller gets neither a result nor an
     * exception back. Any Throwable, errors included, is passed to the default uncaught-exception
     * handler, so a failure there goes to the same handler as a crash on any other thread.
     */
    @Override
    public final void uploadBookFromStorage(final String filePath) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EpubReflowableLayoutReaderActivity_.super.uploadBookFromStorage(filePath);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The highlight object is shared with the background thread, so changing it after this call
     * can overlap with the base method's work.
     */
    @Override
    public final void createReaderHighlight(final CustomHighlight highlight) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EpubReflowableLayoutReaderActivity_.super.createReaderHighlight(highlight);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Same hand-off as creation: it returns before the update is done.
     */
    @Override
    public final void updateReaderHighlight(final CustomHighlight highlight) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EpubReflowableLayoutReaderActivity_.super.updateReaderHighlight(highlight);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public final void deleteReaderHighlight(final CustomHighlight highlight) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EpubReflowableLayoutReaderActivity_.super.deleteReaderHighlight(highlight);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public final void getQuoteUrlFromReaderHighlight(final CustomHighlight highlight) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EpubReflowableLayoutReaderActivity_.super.getQuoteUrlFromReaderHighlight(highlight);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * entityId and information are captured at call time. The bookmark work finishes later, so the
     * bookmark may not exist yet when this returns.
     */
    @Override
    public final void createReaderBookmark(final int entityId, final PageInformation information) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EpubReflowableLayoutReaderActivity_.super.createReaderBookmark(entityId, information);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public final void deleteReaderBookmark(final int entityId, final PageInformation information) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EpubReflowableLayoutReaderActivity_.super.deleteReaderBookmark(entityId, information);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Returns before anything is fetched. Results arrive through the base class, not through this
     * call.
     */
    @Override
    public final void getBookBookmarks() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EpubReflowableLayoutReaderActivity_.super.getBookBookmarks();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public final void getBookHighlights() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EpubReflowableLayoutReaderActivity_.super.getBookHighlights();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The position values are fixed at call time, and each call queues its own task, so a quick
     * run of page turns queues one update per turn.
     */
    @Override
    public final void updateReadingPosition(final int chapterIndex, final double pagePositionInBook, final double percentage) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EpubReflowableLayoutReaderActivity_.super.updateReadingPosition(chapterIndex, pagePositionInBook, percentage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Two hops: the outer background task only schedules an inner one, and the inner task runs the
     * deletion. The outer catch covers a failure to schedule, and the inner catch covers a failure
     * of the deletion itself.
     */
    @Override
    protected final void deleteLocalEpubFileCopy() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

                        @Override
                        public void execute() {
                            try {
                                EpubReflowableLayoutReaderActivity_.super.deleteLocalEpubFileCopy();
                            } catch (Throwable e) {
                                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                            }
                        }

                    });
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * bookId and epubType are captured as finals, and the update then runs later on a background
     * thread.
     */
    @Override
    protected final void updateEpubBookType(final int bookId, final Constants.EPUB_BOOK_TYPE epubType) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EpubReflowableLayoutReaderActivity_.super.updateEpubBookType(bookId, epubType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
