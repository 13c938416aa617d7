/*
 * Facebook-styled share button built on the shared share-button layout. initView, called once the
 * child views are bound, sets the idle icon, label and color. setEnabled shows the pressed look
 * for as long as the button is disabled, and the touch listener ignores events in that state.
 */
package com.valnotra.android.reader.views.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class FacebookShareButton extends ValnotraSocialShareButton {

    /**
     * The active drawable is shown while the button is pressed or disabled; the inactive one is
     * the idle look.
     */
    protected int mLeftImageActiveResource = R.drawable.facebook_icon_share_active;
    protected int mLeftImageInactiveResource = R.drawable.facebook_icon_share;


    public FacebookShareButton(Context context) {
        super(context);
    }

    public FacebookShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacebookShareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the idle look and adds a touch listener that shows the pressed look on ACTION_DOWN and
     * restores the idle look on ACTION_UP or ACTION_CANCEL.
     */
    protected void initView() {
        mLeftImage.setImageResource(mLeftImageInactiveResource);
        ValnotraUtils.getActivity(getContext());
        mText.setText("Facebook");
        ValnotraUtils.getActivity(getContext());
        mText.setTextColor(0xFF2E438A);

        mConnectView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!FacebookShareButton.this.isEnabled()) return false;
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mLeftImage.setImageResource(mLeftImageActiveResource);
                    ValnotraUtils.getActivity(getContext());
                    mText.setTextColor(0xFF696969);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    mLeftImage.setImageResource(mLeftImageInactiveResource);
                    ValnotraUtils.getActivity(getContext());
                    mText.setTextColor(0xFF2E438A);
                }
                // Returning false leaves the touch unconsumed, so the view's own click handling
                // still runs and the click listener on mConnectView fires on release.
                return false;
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Must not run before the child views are bound, because it dereferences mLeftImage and
        // mText. The disabled state reuses the pressed icon and gray text.
        mLeftImage.setImageResource(enabled ? mLeftImageInactiveResource : mLeftImageActiveResource);
        ValnotraUtils.getActivity(getContext());
        mText.setTextColor(enabled ? 0xFF2E438A : 0xFF696969);
        super.setEnabled(enabled);
    }
}
