/*
 * Subclass of BookCommentsTab that inflates the comments tab layout and sets commentsList. Unlike
 * the other tab subclasses, init_ creates no prefs or REST client and only registers this view on
 * its private notifier. The first onFinishInflate call, made by build() or by the view system,
 * inflates the layout and fires the notifier, and onViewChanged looks up the list.
 */
package com.valnotra.android.reader.views.dialogs.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.valnotra.android.reader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookCommentsTab_
    extends BookCommentsTab
    implements HasViews, OnViewChangedListener
{

    /**
     * Later onFinishInflate calls skip inflation, so commentsList is assigned only once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BookCommentsTab_(Context context) {
        super(context);
        init_();
    }

    public BookCommentsTab_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BookCommentsTab_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static BookCommentsTab build(Context context) {
        BookCommentsTab_ instance = new BookCommentsTab_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout's children are attached to this tab, and notifyViewChanged then calls
            // onViewChanged to find the list.
            inflate(getContext(), R.layout.book_comments_tab, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is swapped in while this view registers and restored afterward, so
        // registration touches only this view's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static BookCommentsTab build(Context context, AttributeSet attrs) {
        BookCommentsTab_ instance = new BookCommentsTab_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BookCommentsTab build(Context context, AttributeSet attrs, int defStyle) {
        BookCommentsTab_ instance = new BookCommentsTab_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // A layout without this id leaves commentsList null, and bindViews and isInitiated then
        // throw NullPointerException.
        commentsList = ((ListView) hasViews.internalFindViewById(R.id.store_dialog_user_comments_list));
    }

}
