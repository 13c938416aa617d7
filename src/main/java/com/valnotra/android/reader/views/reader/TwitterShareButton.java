package com.valnotra.android.reader.views.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnotra.android.reader.R;

/**
 * Share button with the Twitter label, icon and colors. initView needs mLeftImage, mText and
 * mConnectView already bound.
 */
public class TwitterShareButton extends ValnotraSocialShareButton {

    protected int mLeftImageActiveResource = R.drawable.twitter_icon_share_active;
    protected int mLeftImageInactiveResource = R.drawable.twitter_icon_share;


    public TwitterShareButton(Context context) {
        super(context);
    }

    public TwitterShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwitterShareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the idle look and adds a touch listener that shows the pressed look on ACTION_DOWN and
     * restores the idle look on ACTION_UP or ACTION_CANCEL.
     */
    protected void initView() {
        mLeftImage.setImageResource(mLeftImageInactiveResource);
        mText.setText("Twitter");
        mText.setTextColor(0xFF1DA1F2);

        mConnectView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While disabled, touches leave the disabled look unchanged.
                if (!TwitterShareButton.this.isEnabled()) return false;
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mLeftImage.setImageResource(mLeftImageActiveResource);
                    mText.setTextColor(0xFF696969);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    mLeftImage.setImageResource(mLeftImageInactiveResource);
                    mText.setTextColor(0xFF1DA1F2);
                }
                // Returning false lets the click listener on mConnectView still fire.
                return false;
            }
        });
    }

    /**
     * Disabled uses the same icon and color as pressed. mLeftImage and mText must be bound before
     * this is called.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mLeftImage.setImageResource(enabled ? mLeftImageInactiveResource : mLeftImageActiveResource);
        mText.setTextColor(enabled ? 0xFF1DA1F2 : 0xFF696969);
        super.setEnabled(enabled);
    }
}
