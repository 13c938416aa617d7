/*
 * AndroidAnnotations subclass of BookItemView that fills in its child views and moves two calls
 * onto the main thread. The constructors register the instance with its own OnViewChangedNotifier;
 * onFinishInflate then inflates bookshelf_grid_item into the view once and fires the notifier,
 * which calls onViewChanged to assign every widget field the parent's bind relies on. The static
 * build methods call onFinishInflate themselves, so tiles created in code have children just like
 * tiles inflated from XML. postUpdateProgressUI and updateSelected are posted through
 * UiThreadExecutor, so they can be called from worker threads.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.grabner.circleprogress.CircleProgressView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.views.bookshelf.BookReadingProgressView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookItemView_ extends BookItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice when build and the framework both call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BookItemView_(Context context) {
        super(context);
        init_();
    }

    public BookItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BookItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Factory for creating the tile in code, since no framework inflation pass would call
     * onFinishInflate.
     */
    public static BookItemView build(Context context) {
        BookItemView_ instance = new BookItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Children must exist before the notifier fires, because onViewChanged looks them up
            // by id.
            inflate(getContext(), R.layout.bookshelf_grid_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier only while registering, so this view goes into its own
        // notifier and the previous notifier is restored for whoever was using it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static BookItemView build(Context context, AttributeSet attrs) {
        BookItemView_ instance = new BookItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BookItemView build(Context context, AttributeSet attrs, int defStyle) {
        BookItemView_ instance = new BookItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Assigns every field that BookItemView.bind and the progress methods touch; an id missing
        // from the layout leaves its field null.
        selected = hasViews.internalFindViewById(R.id.bookshelf_item_selected);
        bookItemCover = ((ImageView) hasViews.internalFindViewById(R.id.bookshelf_item_book_cover));
        bookItemTitle = ((GothamFontTextView) hasViews.internalFindViewById(R.id.bookshelf_item_book_title));
        bookItemAuthor = ((GothamFontTextView) hasViews.internalFindViewById(R.id.bookshelf_item_book_author));
        bookItemDownloadBadge = ((GothamFontTextView) hasViews.internalFindViewById(R.id.bookshelf_item_download_badge));
        bookItemDownloadProgress = ((CircleProgressView) hasViews.internalFindViewById(R.id.bookshelf_item_download_progress));
        bookItemDownloadCheck = ((ImageView) hasViews.internalFindViewById(R.id.bookshelf_item_download_check));
        bookPublicAccess = ((ImageView) hasViews.internalFindViewById(R.id.bookshelf_item_public));
        bookEnhancementType = ((GothamFontTextView) hasViews.internalFindViewById(R.id.bookshelf_item_enhancement_type));
        bookAuthorTitleContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.book_author_title_container));
        bookAuthorContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.book_author_container));
        bookReadingProgressContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.reading_progress_container));
        bookReadingProgressView = ((BookReadingProgressView) hasViews.internalFindViewById(R.id.book_reading_progress_indicator));
        bookLastReadDateTitle = ((GothamFontTextView) hasViews.internalFindViewById(R.id.book_last_read_date_title));
        bookLastReadDate = ((GothamFontTextView) hasViews.internalFindViewById(R.id.book_last_read_date));
    }

    @Override
    public final void postUpdateProgressUI(final int progress) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookItemView_.super.postUpdateProgressUI(progress);
            }

        }
        , 0L);
    }

    @Override
    public final void updateSelected() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BookItemView_.super.updateSelected();
            }

        }
        , 0L);
    }

}
