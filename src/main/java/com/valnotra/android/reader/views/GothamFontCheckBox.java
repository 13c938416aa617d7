/*
 * A CheckBox whose text is always drawn in one of three Gotham fonts from the app's assets, chosen
 * by style alone, with subpixel text positioning added by each constructor except in the layout
 * editor, where init is skipped. The fonts come through TypefaceLoader, which caches them by asset
 * path.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.valnotra.android.reader.utils.ValnotraUtils;

import typeface.TypefaceLoader;

/**
 * A CheckBox that always draws in a Gotham asset font, with subpixel text positioning.
 */
public class GothamFontCheckBox extends CheckBox {

    public GothamFontCheckBox(Context context) {
        super(context);

        if (!isInEditMode()) {
            init();
        }
    }

    public GothamFontCheckBox(Context context, AttributeSet attrs) {

        super(context, attrs);
        if (!isInEditMode()) {
            init();
        }
    }

    public GothamFontCheckBox(Context context, AttributeSet attrs, int defStyle) {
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
        // The passed typeface is ignored and style is compared for equality, so only BOLD (1) and
        // ITALIC (2) get their own file; NORMAL (0) and BOLD_ITALIC (3) both fall through to
        // GothamMedium.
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
        // OR-ing into the current flags keeps whatever paint flags the CheckBox already has and
        // only adds subpixel positioning.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
