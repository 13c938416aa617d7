/*
 * Builds TwitterShareButton's view tree. The instance inflates the social_share_button layout into
 * itself once, looks up the connect view, text and left image by id, sends clicks on the connect
 * view to onCheckboxClicked, and then calls initView. Control runs from the constructor, through
 * init_, which registers the instance on its own notifier, to onFinishInflate, which inflates the
 * layout and notifies that notifier, and so reaches onViewChanged.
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

public final class TwitterShareButton_
    extends TwitterShareButton
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards inflation, so a second onFinishInflate call, from build or from the inflater, does
     * not add the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TwitterShareButton_(Context context) {
        super(context);
        init_();
    }

    public TwitterShareButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TwitterShareButton_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * An instance made with new in code is not finished by a LayoutInflater, so build calls
     * onFinishInflate itself; without that call the fields stay null and initView never runs.
     */
    public static TwitterShareButton build(Context context) {
        TwitterShareButton_ instance = new TwitterShareButton_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.social_share_button, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whatever notifier is current, so this instance's
        // notifier is swapped in for that one call and the previous one is put back, leaving an
        // enclosing component's notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static TwitterShareButton build(Context context, AttributeSet attrs) {
        TwitterShareButton_ instance = new TwitterShareButton_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TwitterShareButton build(Context context, AttributeSet attrs, int defStyleAttr) {
        TwitterShareButton_ instance = new TwitterShareButton_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binding comes before initView, which uses all three fields; a layout without
        // connect_view leaves mConnectView null, and then no click listener is set.
        mConnectView = hasViews.internalFindViewById(R.id.connect_view);
        mText = ((GothamFontTextView) hasViews.internalFindViewById(R.id.button_text));
        mLeftImage = ((ImageView) hasViews.internalFindViewById(R.id.image_left));
        if (mConnectView!= null) {
            mConnectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TwitterShareButton_.this.onCheckboxClicked();
                }
            });
        }
        initView();
    }

}
