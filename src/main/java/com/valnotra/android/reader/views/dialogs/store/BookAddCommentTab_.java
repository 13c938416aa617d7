/*
 * Subclass of BookAddCommentTab that creates prefs and restClient, inflates the comment tab layout
 * and fills commentEditText. The constructors register this view on a private notifier. The first
 * onFinishInflate call, either from build() or from the view system, inflates the layout and fires
 * that notifier, and onViewChanged then looks up the edit text. Callers should create instances
 * through build() or a layout so that commentEditText is set before the parent's methods are used.
 */
package com.valnotra.android.reader.views.dialogs.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient_;
import com.valnotra.android.reader.views.GothamFontEdittext;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookAddCommentTab_
    extends BookAddCommentTab
    implements HasViews, OnViewChangedListener
{

    /**
     * Later onFinishInflate calls skip inflation, so the edit text is looked up and its field
     * assigned only once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BookAddCommentTab_(Context context) {
        super(context);
        init_();
    }

    public BookAddCommentTab_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BookAddCommentTab_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static BookAddCommentTab build(Context context) {
        BookAddCommentTab_ instance = new BookAddCommentTab_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout's children are added to this tab directly; notifyViewChanged then calls
            // onViewChanged on the listener that init_ registered.
            inflate(getContext(), R.layout.book_add_comment_tab, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is swapped in and then restored, so registerOnViewChangedListener
        // binds this view only to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        prefs = new ValnotraPrefs_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restClient = new ValnotraRestClient_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static BookAddCommentTab build(Context context, AttributeSet attrs) {
        BookAddCommentTab_ instance = new BookAddCommentTab_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BookAddCommentTab build(Context context, AttributeSet attrs, int defStyle) {
        BookAddCommentTab_ instance = new BookAddCommentTab_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // A layout without this id leaves commentEditText null, and a different widget type there
        // throws ClassCastException.
        commentEditText = ((GothamFontEdittext) hasViews.internalFindViewById(R.id.store_book_dialog_comment_text));
    }

}
