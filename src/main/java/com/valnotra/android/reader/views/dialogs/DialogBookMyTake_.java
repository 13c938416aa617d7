/*
 * Concrete DialogBookMyTake that inflates R.layout.book_details_mytake_dialog into itself and
 * supplies what the parent's annotations declare. Construction runs init_, creating the prefs and
 * REST client and registering for view-change callbacks. The first onFinishInflate inflates the
 * layout and fires onViewChanged, which binds the five views and the save click handler and then
 * calls initViews. The two REST methods run on background tasks, and the three display methods are
 * queued on the main thread, so a fetch or post started from bindViews or saveMyTakeContent
 * reports back on the UI thread.
 */
package com.valnotra.android.reader.views.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.request.bookshelf.MyTakeRequestEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontEdittext;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogBookMyTake_
        extends DialogBookMyTake
        implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when both build() and the framework's XML
     * inflation call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DialogBookMyTake_(Context context) {
        super(context);
        init_();
    }

    public DialogBookMyTake_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DialogBookMyTake_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Used when building in code: onFinishInflate is called by hand so the views are inflated and
     * bound before the caller gets the instance.
     */
    public static DialogBookMyTake build(Context context) {
        DialogBookMyTake_ instance = new DialogBookMyTake_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // A second inflation would append another copy of the layout and fire onViewChanged again;
        // super.onFinishInflate still runs on every call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.book_details_mytake_dialog, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is swapped to this instance's own so that
        // registerOnViewChangedListener attaches this object to it, and then restored so an
        // enclosing view's registration is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        prefs = new ValnotraPrefs_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ValnotraRestClient_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static DialogBookMyTake build(Context context, AttributeSet attrs) {
        DialogBookMyTake_ instance = new DialogBookMyTake_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DialogBookMyTake build(Context context, AttributeSet attrs, int defStyle) {
        DialogBookMyTake_ instance = new DialogBookMyTake_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        coverImage = ((ImageView) hasViews.internalFindViewById(R.id.bookshelf_item_book_cover));
        title = ((GothamFontTextView) hasViews.internalFindViewById(R.id.bookshelf_item_book_title));
        author = ((GothamFontTextView) hasViews.internalFindViewById(R.id.bookshelf_item_book_author));
        saveButton = ((GothamFontButton) hasViews.internalFindViewById(R.id.book_details_my_take_save_button));
        myTakeEdittext = ((GothamFontEdittext) hasViews.internalFindViewById(R.id.book_details_my_take_edittext));
        // The save handler is attached only when the layout has the save button; initViews runs
        // last so the edit text is already bound.
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveMyTakeContent();
                }

            });
        }
        initViews();
    }

    @Override
    void showSuccessfulNotification() {
        // Each display override queues the parent's body on the main thread with zero delay; the
        // parent's own finishing-activity check then runs there.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DialogBookMyTake_.super.showSuccessfulNotification();
            }

        }, 0L);
    }

    @Override
    void showMyTakeContents(final String myTakeContents) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DialogBookMyTake_.super.showMyTakeContents(myTakeContents);
            }

        }, 0L);
    }

    @Override
    void showErrorNotification(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DialogBookMyTake_.super.showErrorNotification(msg);
            }

        }, 0L);
    }

    @Override
    void postUsersTakeAboutTheBook(final MyTakeRequestEntity myTakeEntity) {
        // Each REST override runs the parent's body on a background task with empty id and serial
        // key and zero delay. The caller returns at once, and any Throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    DialogBookMyTake_.super.postUsersTakeAboutTheBook(myTakeEntity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getUsersTakeAboutTheBook(final int bookNum) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    DialogBookMyTake_.super.getUsersTakeAboutTheBook(bookNum);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
