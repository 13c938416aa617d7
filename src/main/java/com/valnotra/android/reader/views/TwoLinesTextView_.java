/*
 * Creates a TwoLinesTextView by inflating two_lines_textview into itself, assigning its number and
 * title views and then styling them. The superclass constructor has already read the attributes
 * when init_ registers this view on its own notifier. onFinishInflate later inflates once and
 * fires that notifier, and onViewChanged looks up both views before calling bindView, which needs
 * them. build calls onFinishInflate itself because views created with new get no such call from
 * the framework.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valnotra.android.reader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TwoLinesTextView_
        extends TwoLinesTextView
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TwoLinesTextView_(Context context) {
        super(context);
        init_();
    }

    public TwoLinesTextView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TwoLinesTextView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static TwoLinesTextView build(Context context) {
        TwoLinesTextView_ instance = new TwoLinesTextView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // The flag stops a repeated call from inflating the layout again; super.onFinishInflate
        // still runs every time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.two_lines_textview, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made current only for the static register call, and the previous
        // notifier is put back for any enclosing view still being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
            "unchecked",
            "TypeParameterHidesVisibleType"
    })
    @Override
    public final <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static TwoLinesTextView build(Context context, AttributeSet attrs) {
        TwoLinesTextView_ instance = new TwoLinesTextView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TwoLinesTextView build(Context context, AttributeSet attrs, int defStyleAttr) {
        TwoLinesTextView_ instance = new TwoLinesTextView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        number = ((GothamFontTextView) hasViews.internalFindViewById(R.id.two_lines_number));
        title = ((GothamFontTextView) hasViews.internalFindViewById(R.id.two_lines_title));
        // bindView must come after both lookups, because it dereferences number and title.
        bindView( );
    }

}
