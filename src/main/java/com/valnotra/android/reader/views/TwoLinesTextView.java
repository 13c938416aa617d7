/*
 * A LinearLayout with a number line and a title line, whose title text, colours and text sizes
 * come from XML attributes. Constructors that receive attributes read them into fields. bindView
 * applies those fields once the two text views are assigned, and setTexts then updates only the
 * number.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class TwoLinesTextView extends LinearLayout {


    protected GothamFontTextView number;
    protected GothamFontTextView title;

    private String titleName;

    private int titleColor;
    private int numberColor;
    float titleSize;
    float numberSize;


    public TwoLinesTextView(Context context) {
        super(context);

    }

    public TwoLinesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the attributes are not read, so titleName stays null and the
        // colours and sizes stay 0. The Context-only constructor leaves the same values.
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    public TwoLinesTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    private void init(AttributeSet attrs) {

        // Values are read by position in the TwoLinesTextViewTitle styleable. Colours default to
        // white and sizes to -1, and the array is recycled once all five values are read.
        TypedArray typedArray = ValnotraUtils.getActivity(getContext())
                .obtainStyledAttributes(attrs, R.styleable.TwoLinesTextViewTitle);
        titleName = typedArray.getString(4);
        titleColor = typedArray.getColor(2, Color.WHITE);
        numberColor = typedArray.getColor(0, Color.WHITE);
        titleSize = typedArray.getDimensionPixelSize(3, -1);
        numberSize = typedArray.getDimensionPixelSize(1, -1);
        typedArray.recycle();

    }


    public void setTexts(int integer) {
        number.setText(String.valueOf(integer));
    }

    void bindView() {
        title.setText(titleName);
        number.setTextColor(numberColor);
        title.setTextColor(titleColor);
        // A size of 0 or -1 skips setTextSize and keeps the layout's size; a positive value such
        // as 42 is applied as 42 px.
        if (numberSize > 0) {
            number.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberSize);
        }
        if (titleSize > 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }
    }
}
