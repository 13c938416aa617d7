/*
 * AndroidAnnotations companion for the base share button. Each constructor registers it with its
 * own notifier. onFinishInflate fires that notifier once so onViewChanged can look up the connect
 * view, label and icon among the children the view already has and route connect-view clicks to
 * onCheckboxClicked. It inflates no layout and runs no styling step, so the children must already
 * be present, for example from the XML that declares this view.
 */
package com.valnotra.android.reader.views.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.views.GothamFontTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValnotraSocialShareButton_
    extends ValnotraSocialShareButton
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ValnotraSocialShareButton_(Context context) {
        super(context);
        init_();
    }

    public ValnotraSocialShareButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ValnotraSocialShareButton_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static ValnotraSocialShareButton build(Context context) {
        ValnotraSocialShareButton_ instance = new ValnotraSocialShareButton_(context);
        // No layout is inflated for a code-built instance, so it has no children, the three fields
        // stay null and no click listener is attached.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Binding happens here, after the framework has added any XML children, so the lookups
            // in onViewChanged can find them.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // findViewById searches this view and its descendants. The cast is unchecked, so the type
        // the caller expects must match the view.
        return ((T) findViewById(id));
    }

    public static ValnotraSocialShareButton build(Context context, AttributeSet attrs) {
        ValnotraSocialShareButton_ instance = new ValnotraSocialShareButton_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ValnotraSocialShareButton build(Context context, AttributeSet attrs, int defStyleAttr) {
        ValnotraSocialShareButton_ instance = new ValnotraSocialShareButton_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mConnectView = hasViews.internalFindViewById(R.id.connect_view);
        mText = ((GothamFontTextView) hasViews.internalFindViewById(R.id.button_text));
        mLeftImage = ((ImageView) hasViews.internalFindViewById(R.id.image_left));
        // Without a connect view no click listener is set, and touches never reach
        // onCheckboxClicked.
        if (mConnectView!= null) {
            mConnectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraSocialShareButton_.this.onCheckboxClicked();
                }
            });
        }
    }

}
