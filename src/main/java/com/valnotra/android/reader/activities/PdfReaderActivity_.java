/*
 * Subclass of PdfReaderActivity that wires up the reader screen at runtime with
 * AndroidAnnotations. It injects preferences, menu holders and the REST client, binds layout views
 * into inherited fields, attaches click and touch handlers, and moves many inherited methods onto
 * the main thread or a background executor. Control starts in onCreate, which fills dependencies
 * before the superclass runs and then inflates activity_book. Any setContentView call fires the
 * notifier, which calls onViewChanged to bind views and then initView. The overridden work methods
 * wrap the superclass body in a task, so they return before that body runs. IntentBuilder_ builds
 * and launches intents for this class from a context or a fragment.
 */
package com.valnotra.android.reader.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.valnotra.android.reader.model.response.bookshelf.BookshelfEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontTextView;
import com.valnotra.android.reader.views.MenuInstanceHolder_;
import com.valnotra.android.reader.views.reader.ValnotraEditText;
import com.radaee.pdf.Document;
import com.skytree.epub.PageInformation;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.BackgroundExecutor.Task;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PdfReaderActivity_
  extends PdfReaderActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Notifier owned by this instance. onCreate makes it the current notifier so that init_
   * registers this activity on it, and each setContentView override fires it to trigger view
   * binding.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * The order of steps matters. The notifier is swapped in first, so the registration in init_
   * lands on this instance. init_ runs before super.onCreate, so prefs, the menu holders and
   * restClient are already set when the superclass code runs. The previous notifier is then
   * restored for other components. The layout is set last, so no bound view field is filled while
   * super.onCreate runs.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_book);
  }

  /**
   * The cast is unchecked. If a layout id refers to a view of another type, the ClassCastException
   * happens at the assignment in onViewChanged, not here.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((T) findViewById(id));
  }

  /**
   * Registers this activity as a view-change listener on whichever notifier is current. It only
   * has an effect because onCreate has installed onViewChangedNotifier_ first. Both menu holder
   * fields get their instance from the same getInstance_ call with this activity.
   */
  private void init_(Bundle savedInstanceState) {
    prefs = new ValnotraPrefs_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    rightMenuInstanceHolder = MenuInstanceHolder_.getInstance_(this);
    leftMenuInstanceHolder = MenuInstanceHolder_.getInstance_(this);
    restClient = new ValnotraRestClient_(this);
  }

  /**
   * Each setContentView variant calls the framework first and notifies afterwards, so the new
   * views exist when onViewChanged looks them up. Calling any variant again rebinds every field
   * and reattaches the listeners.
   */
  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Entry points for launching this activity. Each one returns a builder that targets
   * PdfReaderActivity_ and remembers where to start it from.
   */
  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  /**
   * Looks up each view id in the current layout. Any id missing from the layout leaves its field
   * null, and the checks below then skip that listener. Some views are kept only in locals because
   * they need a click handler but no field.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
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
    View view_reader_extra_back_button = hasViews.internalFindViewById(R.id.reader_extra_back_button);
    View view_reader_cancel_search_button = hasViews.internalFindViewById(R.id.reader_cancel_search_button);
    View view_navsearch = hasViews.internalFindViewById(R.id.navSearch);
    View view_navback = hasViews.internalFindViewById(R.id.navBack);
    View view_navcontent = hasViews.internalFindViewById(R.id.navContent);
    // Each listener below only forwards to an inherited handler method, so the behaviour itself
    // lives in PdfReaderActivity.
    View view_phone_cancel_search_button = hasViews.internalFindViewById(R.id.phone_cancel_search_button);
    {
      if (view_reader_extra_back_button!= null) {
        view_reader_extra_back_button.setOnClickListener(new OnClickListener() {


          @Override
          public void onClick(View view) {
            PdfReaderActivity_.this.onReaderExtraBackClick();
          }

        }
        );
      }
      if (view_reader_cancel_search_button!= null) {
        view_reader_cancel_search_button.setOnClickListener(new OnClickListener() {


          @Override
          public void onClick(View view) {
            PdfReaderActivity_.this.cancelSearchReader();
          }

        }
        );
      }
      if (view_navsearch!= null) {
        view_navsearch.setOnClickListener(new OnClickListener() {


          @Override
          public void onClick(View view) {
            PdfReaderActivity_.this.toggleBookReaderSearchSet();
          }

        }
        );
      }
      // The search direction buttons are both stored in fields and given handlers here, so the
      // superclass can also change their state.
      if (mSearchBackWardButton!= null) {
        mSearchBackWardButton.setOnClickListener(new OnClickListener() {


          @Override
          public void onClick(View view) {
            PdfReaderActivity_.this.searchBackward();
          }

        }
        );
      }
      if (mSearchForwardWardButton!= null) {
        mSearchForwardWardButton.setOnClickListener(new OnClickListener() {


          @Override
          public void onClick(View view) {
            PdfReaderActivity_.this.searchForward();
          }

        }
        );
      }
      // Both listeners route navBack to onBack. The second setOnClickListener replaces the first,
      // so onBack runs once per click.
      if (view_navback!= null) {
        view_navback.setOnClickListener(new OnClickListener() {


          @Override
          public void onClick(View view) {
            PdfReaderActivity_.this.onBack();
          }

        }
        );
        view_navback.setOnClickListener(new OnClickListener() {


          @Override
          public void onClick(View view) {
            PdfReaderActivity_.this.onBack();
          }

        }
        );
      }
      if (view_navcontent!= null) {
        view_navcontent.setOnClickListener(new OnClickListener() {


          @Override
          public void onClick(View view) {
            PdfReaderActivity_.this.showContent();
          }

        }
        );
      }
      if (settingsButton!= null) {
        settingsButton.setOnClickListener(new OnClickListener() {


          @Override
          public void onClick(View view) {
            PdfReaderActivity_.this.showSetting();
          }

        }
        );
      }
      if (bookmarkButton!= null) {
        bookmarkButton.setOnClickListener(new OnClickListener() {


          @Override
          public void onClick(View view) {
            PdfReaderActivity_.this.onShowBookmark();
          }

        }
        );
      }
      if (view_phone_cancel_search_button!= null) {
        view_phone_cancel_search_button.setOnClickListener(new OnClickListener() {


          @Override
          public void onClick(View view) {
            PdfReaderActivity_.this.onClearPhoneSearchText();
          }

        }
        );
      }
      // Returning true consumes every touch event on the phone search layout, including down, move
      // and up. Touches there therefore never reach the layout's own click handling.
      if (layoutSearchPhone!= null) {
        layoutSearchPhone.setOnTouchListener(new OnTouchListener() {


          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
            PdfReaderActivity_.this.onPhoneSearchViewTouch();
            return true;
          }

        }
        );
      }
      // This listener also returns true, so the main header bar container consumes all touches and
      // onMainHeaderBarContainerTouch runs for each event of a gesture, not once per tap.
      if (readerMainHeaderBarContainer!= null) {
        readerMainHeaderBarContainer.setOnTouchListener(new OnTouchListener() {


          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
            PdfReaderActivity_.this.onMainHeaderBarContainerTouch();
            return true;
          }

        }
        );
      }
    }
    // Runs only after every field above is bound and every listener is attached, so initView can
    // rely on them when the layout provides them.
    initView();
  }

  /**
   * Callers may be on any thread. The superclass body is handed to the main thread through
   * UiThreadExecutor with a delay of 0, and this method returns without waiting for it. The
   * UI-thread overrides that follow use the same pattern.
   */
  @Override
  void refreshSocialStatue() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        PdfReaderActivity_.super.refreshSocialStatue();
      }

    }
    , 0);
  }

  /**
   * refreshView is final so that the runnable can capture it. Its value reaches the superclass
   * unchanged once the task runs on the main thread.
   */
  @Override
  void uploadOtherSuccess(final boolean refreshView) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        PdfReaderActivity_.super.uploadOtherSuccess(refreshView);
      }

    }
    , 0);
  }

  @Override
  protected void startAppUpdateActivity(final Constants.UPDATE_CHECK_RESULT updateInfo) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        PdfReaderActivity_.super.startAppUpdateActivity(updateInfo);
      }

    }
    , 0);
  }

  /**
   * Despite the write in its name, this work is done on the main thread, not on the background
   * executor.
   */
  @Override
  public void writeOfflineMode(final CachedDataTable entity) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        PdfReaderActivity_.super.writeOfflineMode(entity);
      }

    }
    , 0);
  }

  @Override
  void showNotification(final String text) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        PdfReaderActivity_.super.showNotification(text);
      }

    }
    , 0);
  }

  /**
   * The body is posted to the main thread, and once it runs there it posts a second task.
   * super.onBookmarksLoaded therefore runs only on that second task, after whatever was already
   * queued.
   */
  @Override
  protected void onBookmarksLoaded() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        UiThreadExecutor.runTask("", new Runnable() {


          @Override
          public void run() {
            PdfReaderActivity_.super.onBookmarksLoaded();
          }

        }
        , 0);
      }

    }
    , 0);
  }

  /**
   * Uses the same two-step posting as onBookmarksLoaded, so super.onHighlightsLoaded runs on the
   * second main-thread task.
   */
  @Override
  protected void onHighlightsLoaded() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        UiThreadExecutor.runTask("", new Runnable() {


          @Override
          public void run() {
            PdfReaderActivity_.super.onHighlightsLoaded();
          }

        }
        , 0);
      }

    }
    , 0);
  }

  @Override
  protected void postFinishActivity() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        PdfReaderActivity_.super.postFinishActivity();
      }

    }
    , 0);
  }

  /**
   * The entity, the opened Document and pdfCode are passed by reference into the main-thread task.
   * The superclass displays them once the task runs, which may happen after this call has
   * returned.
   */
  @Override
  public void displayPDFBookByEntity(final BookshelfEntity entity, final Document doc, final int pdfCode) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        PdfReaderActivity_.super.displayPDFBookByEntity(entity, doc, pdfCode);
      }

    }
    , 0);
  }

  @Override
  public void displayPDFBookByFilePath(final String filepath, final Document doc, final int pdfCode) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        PdfReaderActivity_.super.displayPDFBookByFilePath(filepath, doc, pdfCode);
      }

    }
    , 0);
  }

  /**
   * This lets a loading thread report percents. The value goes to the superclass unchanged, with
   * no range check here.
   */
  @Override
  protected void setOpenBookProgress(final int percents) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        PdfReaderActivity_.super.setOpenBookProgress(percents);
      }

    }
    , 0);
  }

  /**
   * The superclass upload body runs on BackgroundExecutor, and this call returns at once. Any
   * Throwable is passed to the default uncaught exception handler, so it is not lost inside the
   * executor. Each background override that follows uses the same wrapper.
   */
  @Override
  public void uploadBookFromStorage(final String filePath) {
    BackgroundExecutor.execute(new Task("", 0, "") {


      @Override
      public void execute() {
        try {
          PdfReaderActivity_.super.uploadBookFromStorage(filePath);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Creating, updating and deleting highlights each run as separate background tasks. Their
   * relative order therefore depends on the executor, not on the order of the calls.
   */
  @Override
  public void createReaderHighlight(final CustomHighlight highlight) {
    BackgroundExecutor.execute(new Task("", 0, "") {


      @Override
      public void execute() {
        try {
          PdfReaderActivity_.super.createReaderHighlight(highlight);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  public void updateReaderHighlight(final CustomHighlight highlight) {
    BackgroundExecutor.execute(new Task("", 0, "") {


      @Override
      public void execute() {
        try {
          PdfReaderActivity_.super.updateReaderHighlight(highlight);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  public void deleteReaderHighlight(final CustomHighlight highlight) {
    BackgroundExecutor.execute(new Task("", 0, "") {


      @Override
      public void execute() {
        try {
          PdfReaderActivity_.super.deleteReaderHighlight(highlight);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * The body runs in the background, so no URL is returned to the caller. Any result must come
   * through the superclass code.
   */
  @Override
  public void getQuoteUrlFromReaderHighlight(final CustomHighlight highlight) {
    BackgroundExecutor.execute(new Task("", 0, "") {


      @Override
      public void execute() {
        try {
          PdfReaderActivity_.super.getQuoteUrlFromReaderHighlight(highlight);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * colID and pageInformation are final so the task can capture them. They reach the superclass
   * bookmark code unchanged.
   */
  @Override
  public void createReaderBookmark(final int colID, final PageInformation pageInformation) {
    BackgroundExecutor.execute(new Task("", 0, "") {


      @Override
      public void execute() {
        try {
          PdfReaderActivity_.super.createReaderBookmark(colID, pageInformation);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  public void deleteReaderBookmark(final int colID, final PageInformation pageInformation) {
    BackgroundExecutor.execute(new Task("", 0, "") {


      @Override
      public void execute() {
        try {
          PdfReaderActivity_.super.deleteReaderBookmark(colID, pageInformation);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Loads bookmarks on a background thread. Together with getBookHighlights, it pairs with the
   * onBookmarksLoaded and onHighlightsLoaded overrides, which run their superclass bodies on the
   * main thread.
   */
  @Override
  public void getBookBookmarks() {
    BackgroundExecutor.execute(new Task("", 0, "") {


      @Override
      public void execute() {
        try {
          PdfReaderActivity_.super.getBookBookmarks();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  public void getBookHighlights() {
    BackgroundExecutor.execute(new Task("", 0, "") {


      @Override
      public void execute() {
        try {
          PdfReaderActivity_.super.getBookHighlights();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * chapterIndex, pagePositionInBook and percentage are forwarded as given. No range is checked
   * here.
   */
  @Override
  public void updateReadingPosition(final int chapterIndex, final double pagePositionInBook, final double percentage) {
    BackgroundExecutor.execute(new Task("", 0, "") {


      @Override
      public void execute() {
        try {
          PdfReaderActivity_.super.updateReadingPosition(chapterIndex, pagePositionInBook, percentage);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * The outer background task only schedules an inner background task. The superclass delete runs
   * in that inner task, and each level has its own catch that reports to the default handler.
   */
  @Override
  protected void deleteLocalEpubFileCopy() {
    BackgroundExecutor.execute(new Task("", 0, "") {


      @Override
      public void execute() {
        try {
          BackgroundExecutor.execute(new Task("", 0, "") {


            @Override
            public void execute() {
              try {
                PdfReaderActivity_.super.deleteLocalEpubFileCopy();
              } catch (Throwable e) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
              }
            }

          }
          );
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Opening a file runs off the main thread. Displaying the result goes through
   * displayPDFBookByEntity or displayPDFBookByFilePath, which move back to the main thread.
   */
  @Override
  public void openEncryptedFile(final BookshelfEntity entity) {
    BackgroundExecutor.execute(new Task("", 0, "") {


      @Override
      public void execute() {
        try {
          PdfReaderActivity_.super.openEncryptedFile(entity);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  public void openNotEncryptedFile(final BookshelfEntity entity) {
    BackgroundExecutor.execute(new Task("", 0, "") {


      @Override
      public void execute() {
        try {
          PdfReaderActivity_.super.openNotEncryptedFile(entity);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  public void openLocalFile(final String filepath) {
    BackgroundExecutor.execute(new Task("", 0, "") {


      @Override
      public void execute() {
        try {
          PdfReaderActivity_.super.openLocalFile(filepath);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * At most one of the two fragment fields is set, depending on the constructor used.
   * startForResult checks which one it is to choose the launcher.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_>
  {

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, PdfReaderActivity_.class);
    }

    /**
     * The fragment must be attached, because its getActivity() becomes the builder's context and
     * so the context for launching.
     */
    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), PdfReaderActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), PdfReaderActivity_.class);
      fragmentSupport_ = fragment;
    }

    /**
     * Launch order is: the support fragment first, then the framework fragment, then an Activity
     * context, and finally any other context. The support-fragment path does not pass lastOptions.
     * The plain-context path uses startActivity, so requestCode is ignored and no result comes
     * back.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          // ActivityCompat routes the launch through the activity, so the result is delivered to
          // that activity's onActivityResult with requestCode.
          if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      // The returned starter wraps the same context. This happens whichever branch launched the
      // activity.
      return new PostActivityStarter(context);
    }

  }

}
