/*
 * EditText that swaps in a custom cursor drawable and a hint color selector by writing TextView's
 * private fields through reflection. Each step has its own try block, so if one field is absent on
 * a platform version, the other change still applies and the view keeps the default for the one
 * that failed.
 */
package com.valnotra.android.reader.views.reader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.valnotra.android.reader.R;

import java.lang.reflect.Field;

public class ValnotraEditText extends EditText {
    public ValnotraEditText(Context context) {
        super(context);
        // isInEditMode is true in the layout editor's preview, and init is skipped there.
        if (!this.isInEditMode()) {
            init();
        }
    }

    public ValnotraEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            init();
        }
    }

    public ValnotraEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!this.isInEditMode()) {
            init();
        }
    }

    private void init() {
        try {
            Field editor = TextView.class.getDeclaredField("mCursorDrawableRes");
            editor.setAccessible(true);
            editor.set(this, R.drawable.valnotra_edit_text_cursor_drawable);
        } catch (Exception e) {

        }

        try {
            final Field field = TextView.class.getDeclaredField("mHintTextColor");
            field.setAccessible(true);
            XmlResourceParser parser = getResources().getXml(R.xml.valnotra_edit_text_hint_color_selector);
            try {
                field.set(this, ColorStateList.createFromXml(getResources(), parser));
            } finally {
                // Closed in finally, so the parser is released even when the selector fails to
                // parse.
                parser.close();
            }
        } catch (Exception e) {

        }
    }
}
