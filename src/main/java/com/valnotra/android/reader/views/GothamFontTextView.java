/*
 * AppCompat text view that enables subpixel text drawing and answers every style-based setTypeface
 * call with one of three bundled font assets. The asset is chosen by exact style value and loaded
 * through the context's activity.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.valnotra.android.reader.utils.ValnotraUtils;

import typeface.TypefaceLoader;

public class GothamFontTextView extends AppCompatTextView {

    public GothamFontTextView(Context context) {
        super(context);
        // Setup is skipped in edit mode, so layout previews build the view unchanged.
        if (!isInEditMode()) {
            init();
        }

    }

    public GothamFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init();
        }
    }

    public GothamFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init();
        }
    }

    /**
     * Ignores the given typeface and uses the Gotham font matching the style.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        // A style of 3 (BOLD_ITALIC) matches neither test, so it is drawn with the medium file,
        // the same as NORMAL.
        if (style == Typeface.BOLD) {
            super.setTypeface(TypefaceLoader.loadTypeface(ValnotraUtils.getActivity(getContext()),
                    "fonts/GothamBold.ttf"));
        } else if (style == Typeface.ITALIC) {
            super.setTypeface(TypefaceLoader.loadTypeface(ValnotraUtils.getActivity(getContext()),
                    "fonts/GothamMediumItalic.ttf"));
        } else {
            super.setTypeface(TypefaceLoader.loadTypeface(ValnotraUtils.getActivity(getContext()),
                    "fonts/GothamMedium.ttf"));
        }
    }

    private void init() {
        // The OR keeps existing flags such as anti-aliasing and adds subpixel positioning.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
