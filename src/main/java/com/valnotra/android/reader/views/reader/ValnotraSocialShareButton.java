/*
 * Base for the share buttons: holds the connect view, label and icon that a generated subclass
 * binds, and forwards a click to the registered listener.
 */
package com.valnotra.android.reader.views.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnotra.android.reader.views.GothamFontTextView;

public class ValnotraSocialShareButton extends RelativeLayout {

    protected View mConnectView;
    protected GothamFontTextView mText;
    protected ImageView mLeftImage;

    public ValnotraSocialShareButton(Context context) {
        super(context);
    }

    public ValnotraSocialShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValnotraSocialShareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    protected OnButtonClickListener mListener = null;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing when no listener is set. Otherwise it passes this button, so one listener can
     * tell several buttons apart.
     */
    protected void onCheckboxClicked() {
        if (mListener != null)
            mListener.onButtonClick(this);
    }

    public interface OnButtonClickListener {
        void onButtonClick(ValnotraSocialShareButton view);
    }
}
