/*
 * AndroidAnnotations companion that inflates the rating-bar layout into ValnotraRatingBar and
 * wires it up. The constructors register the instance with a private notifier, and onFinishInflate
 * inflates the layout once and fires it. onViewChanged then binds the background and five star
 * views, attaches to each star a click listener that calls the matching onStarNClick, and runs
 * initView. The build factories call onFinishInflate themselves for instances created in code.
 */
package com.valnotra.android.reader.views.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnotra.android.reader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValnotraRatingBar_
    extends ValnotraRatingBar
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so later calls skip inflation and binding and only reach
     * the superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ValnotraRatingBar_(Context context) {
        super(context);
        init_();
    }

    public ValnotraRatingBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ValnotraRatingBar_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * onFinishInflate is normally called by the framework only for XML-inflated views; calling it
     * here makes a code-built bar usable right away.
     */
    public static ValnotraRatingBar build(Context context) {
        ValnotraRatingBar_ instance = new ValnotraRatingBar_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.book_details_rating_bar, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this instance's notifier in as the current one so the registration lands on it,
        // then puts the previous one back so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The generic cast is unchecked, so the type the caller expects must match the view with
        // that id, or a ClassCastException surfaces at the caller.
        return ((T) findViewById(id));
    }

    public static ValnotraRatingBar build(Context context, AttributeSet attrs) {
        ValnotraRatingBar_ instance = new ValnotraRatingBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ValnotraRatingBar build(Context context, AttributeSet attrs, int defStyleAttr) {
        ValnotraRatingBar_ instance = new ValnotraRatingBar_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mBackgroundLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.background_layout));
        imageStar1 = ((ImageView) hasViews.internalFindViewById(R.id.imageStar1));
        imageStar2 = ((ImageView) hasViews.internalFindViewById(R.id.imageStar2));
        imageStar3 = ((ImageView) hasViews.internalFindViewById(R.id.imageStar3));
        imageStar4 = ((ImageView) hasViews.internalFindViewById(R.id.imageStar4));
        imageStar5 = ((ImageView) hasViews.internalFindViewById(R.id.imageStar5));
        // Each listener is attached only when that star exists in the inflated layout; a missing
        // id leaves the star field null and without a click handler.
        if (imageStar1!= null) {
            imageStar1 .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraRatingBar_.this.onStar1Click();
                }
            });
        }
        if (imageStar2!= null) {
            imageStar2 .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraRatingBar_.this.onStar2Click();
                }
            });
        }
        if (imageStar3!= null) {
            imageStar3 .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraRatingBar_.this.onStar3Click();
                }
            });
        }
        if (imageStar4!= null) {
            imageStar4 .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraRatingBar_.this.onStar4Click();
                }
            });
        }
        if (imageStar5!= null) {
            imageStar5 .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ValnotraRatingBar_.this.onStar5Click();
                }
            });
        }
        // initView runs after the star fields and click listeners are set, because it attaches its
        // touch listener to the same star views and reads isIndicator at this moment.
        initView();
    }

}
