/*
 * Inflates the book details layout into the dialog and hands the child views it finds to the
 * parent's fields. Each constructor creates a private notifier and registers this view on it.
 * onFinishInflate then inflates once and notifies, which calls onViewChanged to look the children
 * up by id. The static build methods construct the view and call onFinishInflate themselves, so
 * instances created in code are ready for bindViews at once.
 */
package com.valnotra.android.reader.views.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.views.BookItemView;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogBookDetails_ extends DialogBookDetails
        implements HasViews, OnViewChangedListener {

    /**
     * Ensures the layout is inflated and the views looked up only once, however often
     * onFinishInflate runs.
     */
    private boolean alreadyInflated_;
    private final OnViewChangedNotifier onViewChangedNotifier_;

    public DialogBookDetails_(Context context) {
        super(context);
        alreadyInflated_ = false;
        onViewChangedNotifier_ = new OnViewChangedNotifier();
        init_();
    }

    public DialogBookDetails_(Context context, AttributeSet attrs) {
        super(context, attrs);
        alreadyInflated_ = false;
        onViewChangedNotifier_ = new OnViewChangedNotifier();
        init_();
    }

    public DialogBookDetails_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        alreadyInflated_ = false;
        onViewChangedNotifier_ = new OnViewChangedNotifier();
        init_();
    }


    public static DialogBookDetails build(Context context) {
        DialogBookDetails_ instance = new DialogBookDetails_(context);
        instance.onFinishInflate();
        return instance;
    }



    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.book_details_common_dialog, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook runs on every call, even when inflation was skipped.
        super.onFinishInflate();
    }


    /**
     * Swaps in this view's notifier so the static registration attaches to it, then restores the
     * previous notifier so that other registrations are not redirected.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }


    /**
     * Unchecked cast: a view of another type at that id fails with ClassCastException at the cast
     * in onViewChanged.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }


    public static DialogBookDetails build(Context context, AttributeSet attrs) {
        DialogBookDetails_ instance = new DialogBookDetails_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }


    public static DialogBookDetails build(Context context, AttributeSet attrs, int defStyleAttr) {
        DialogBookDetails_ instance = new DialogBookDetails_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }



    /**
     * Runs from the first onFinishInflate; any id missing from the inflated layout leaves the
     * matching field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        bookCover = ((BookItemView) hasViews.internalFindViewById(R.id.book_details_cover));
        title = ((GothamFontTextView) hasViews.internalFindViewById(R.id.book_details_dialog_title));
        author = ((GothamFontTextView) hasViews.internalFindViewById(R.id.book_details_dialog_author));
        lockImage = ((ImageView) hasViews.internalFindViewById(R.id.lockImage));
        btnAccess = ((GothamFontButton) hasViews.internalFindViewById(R.id.btnAccess));
        readBookButtonGroup = ((FrameLayout) hasViews.internalFindViewById(R.id.bookshelf_read_book_button_group));
        readBookButton = ((GothamFontButton) hasViews.internalFindViewById(R.id.book_details_dialog_read_button));
        addBookToDeviceButton = ((GothamFontButton) hasViews.internalFindViewById(R.id.bookshelf_add_book_to_device_button));
    }

}
