/*
 * Button that draws text with subpixel positioning and turns every style-based setTypeface call
 * into one of three bundled font assets. The assets are loaded through the context's activity.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.valnotra.android.reader.utils.ValnotraUtils;

import typeface.TypefaceLoader;

public class GothamFontButton extends Button {

    public GothamFontButton(Context context) {
        super(context);
        // Skips setup in edit mode, so layout previews build the view without changing paint
        // flags.
        if (!isInEditMode()) {
            init();
        }
    }

    public GothamFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init();
        }
    }

    public GothamFontButton(Context context, AttributeSet attrs, int defStyle) {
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
        // Matching uses exact equality, so only BOLD and ITALIC get their own files. NORMAL,
        // BOLD_ITALIC (3) and any other value fall to the medium file.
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
        // ORs the flag into the existing paint flags, so flags already set are kept.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

}
