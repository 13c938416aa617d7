/*
 * Subclass of DialogBookEditPhone that inflates R.layout.bookshelf_edit_dialog into itself, fills
 * the parent's view fields and reroutes three parent methods onto other threads. Construction runs
 * init_, which creates the prefs and REST client and registers this object for view-change
 * callbacks. The first onFinishInflate inflates the layout and fires onViewChanged, which binds
 * the views and click handlers and then calls the parent's initViews. showErrorNotification and
 * setAdapterToListView are queued on the main thread, and sendGetBookRequest runs on a background
 * task.
 */
package com.valnotra.android.reader.views.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.model.response.bookshelf.BookshelfFacetsEntity;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontEdittext;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogBookEditPhone_
        extends DialogBookEditPhone
        implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout is inflated only once, even though both
     * build() and the framework's XML inflation call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DialogBookEditPhone_(Context context) {
        super(context);
        init_();
    }

    public DialogBookEditPhone_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DialogBookEditPhone_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Builds in code rather than from XML: nothing else would call onFinishInflate, so it is
     * called here to inflate the layout and bind views before the instance is returned.
     */
    public static DialogBookEditPhone build(Context context) {
        DialogBookEditPhone_ instance = new DialogBookEditPhone_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflating a second time would add a second copy of the layout's children and fire
        // onViewChanged again, rebinding fields and click handlers.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.bookshelf_edit_dialog, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one, so the registerOnViewChangedListener
        // call below attaches this object to its own notifier. Restoring the previous notifier
        // afterwards leaves any enclosing view's registration untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        prefs = new ValnotraPrefs_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ValnotraRestClient_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static DialogBookEditPhone build(Context context, AttributeSet attrs) {
        DialogBookEditPhone_ instance = new DialogBookEditPhone_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DialogBookEditPhone build(Context context, AttributeSet attrs, int defStyle) {
        DialogBookEditPhone_ instance = new DialogBookEditPhone_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once, after inflation. Each lookup yields null when the layout lacks that id; the
        // click handlers are only attached when their view exists.
        tvBookTitle = ((GothamFontTextView) hasViews.internalFindViewById(R.id.bookshelf_item_book_title));
        tvBookAuthor = ((GothamFontTextView) hasViews.internalFindViewById(R.id.bookshelf_item_book_author));
        mTagsEditText = ((GothamFontEdittext) hasViews.internalFindViewById(R.id.etTags));
        listviewCategories = ((ListView) hasViews.internalFindViewById(R.id.filter_category_listview));
        View view_bookshelf_edit_add_tag = hasViews.internalFindViewById(R.id.bookshelf_edit_add_tag);
        View view_bookshelf_edit_add_category = hasViews.internalFindViewById(R.id.bookshelf_edit_add_category);
        if (view_bookshelf_edit_add_tag != null) {
            view_bookshelf_edit_add_tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addTags();
                }

            });
        }
        if (view_bookshelf_edit_add_category != null) {
            view_bookshelf_edit_add_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addCategories();
                }

            });
        }
        // etTags and mTagsEditText end up holding the same view, so parent code using either field
        // sees the R.id.etTags edit text.
        etTags = mTagsEditText;
        // Called last so the parent's setup sees every field above already assigned.
        initViews();
    }

    @Override
    void showErrorNotification(final String string) {
        // Queues the parent's body on the main thread with no delay, so background code can call
        // this without touching views off the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DialogBookEditPhone_.super.showErrorNotification(string);
            }

        }, 0L);
    }

    @Override
    void setAdapterToListView(final BookshelfFacetsEntity.FacetCategory[] categories) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DialogBookEditPhone_.super.setAdapterToListView(categories);
            }

        }, 0L);
    }

    @Override
    void sendGetBookRequest() {
        // Runs the parent's request on a background task with empty id and serial key and zero
        // delay; callers return at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    DialogBookEditPhone_.super.sendGetBookRequest();
                } catch (Throwable e) {
                    // Any Throwable from the parent's body is handed to the default
                    // uncaught-exception handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
