/*
 * Five-star rating bar whose stars are ImageViews bound from a layout by the generated subclass.
 * rating holds the number of filled stars, and each invalidate repaints every star as filled or
 * empty by comparing its position with rating. While isIndicator is true the bar is read-only and
 * star clicks are ignored. If it is false when the views are bound, initView also adds a touch
 * listener that grays the background while a star is held.
 */
package com.valnotra.android.reader.views.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class ValnotraRatingBar extends LinearLayout {
    LinearLayout mBackgroundLayout;
    ImageView imageStar1;
    ImageView imageStar2;
    ImageView imageStar3;
    ImageView imageStar4;
    ImageView imageStar5;

    /**
     * Not clamped: setRating(7) fills all five stars, any value below 1 leaves all empty, and
     * getRating returns the value as given.
     */
    private int rating = 0;
    /**
     * Defaults to read-only. onStarClick checks this on every click, but initView reads it only
     * once, when the views are bound, so a later change affects clicks but not the press
     * highlight.
     */
    private boolean isIndicator = true;

    private View.OnTouchListener mTouchListener;

    public ValnotraRatingBar(Context context) {
        super(context);
    }

    public ValnotraRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValnotraRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRating(int rating) {
        this.rating = rating;
        invalidate();
    }

    public int getRating() {
        return rating;
    }

    public void setIsIndicator(boolean isIndicator) {
        this.isIndicator = isIndicator;
    }

    public boolean isIndicator() {
        return isIndicator;
    }

    protected void initView() {
        if (!isIndicator) {
            mTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        ValnotraUtils.getActivity(ValnotraRatingBar.this.getContext());
                        mBackgroundLayout.setBackgroundColor(0xFF696969);
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ValnotraUtils.getActivity(ValnotraRatingBar.this.getContext());
                        // Color 0 is fully transparent, which clears the highlight.
                        mBackgroundLayout.setBackgroundColor(0);
                    }
                    // Returning false lets the star's click listener still fire, so one press both
                    // highlights the background and sets the rating.
                    return false;
                }
            };
            imageStar1.setOnTouchListener(mTouchListener);
            imageStar2.setOnTouchListener(mTouchListener);
            imageStar3.setOnTouchListener(mTouchListener);
            imageStar4.setOnTouchListener(mTouchListener);
            imageStar5.setOnTouchListener(mTouchListener);
        }
    }

    @Override
    public void invalidate() {
        // The null checks cover calls made before the stars are bound, such as setRating on a bar
        // not yet inflated. Example: rating 3 fills stars 1 to 3 (3>0, 3>1, 3>2) and leaves 4 and
        // 5 empty.
        if (imageStar1 != null) imageStar1.setImageResource(rating > 0?R.drawable.rating_star_active_custom:R.drawable.rating_star_inactive_custom);
        if (imageStar2 != null) imageStar2.setImageResource(rating > 1?R.drawable.rating_star_active_custom:R.drawable.rating_star_inactive_custom);
        if (imageStar3 != null) imageStar3.setImageResource(rating > 2?R.drawable.rating_star_active_custom:R.drawable.rating_star_inactive_custom);
        if (imageStar4 != null) imageStar4.setImageResource(rating > 3?R.drawable.rating_star_active_custom:R.drawable.rating_star_inactive_custom);
        if (imageStar5 != null) imageStar5.setImageResource(rating > 4?R.drawable.rating_star_active_custom:R.drawable.rating_star_inactive_custom);
        super.invalidate();
    }

    void onStar1Click() {
        onStarClick(1);
    }

    void onStar2Click() {
        onStarClick(2);
    }

    void onStar3Click() {
        onStarClick(3);
    }

    void onStar4Click() {
        onStarClick(4);
    }

    void onStar5Click() {
        onStarClick(5);
    }

    /**
     * Sets the rating to the clicked star's position, so clicking star 2 on a bar showing 4 lowers
     * it to 2.
     */
    private void onStarClick(int rating) {
        if (isIndicator) return;
        this.rating = rating;
        invalidate();
    }


}
