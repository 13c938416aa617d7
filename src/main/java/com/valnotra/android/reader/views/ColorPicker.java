/*
 * A clickable row that shows a color as a hex label and a preview swatch, and opens
 * ColorPickerDialog seeded with the current color when tapped. The dialog reports its choice
 * through onColorSelected, which updates the label and swatch and then forwards the color to the
 * listener set from outside. The subclass ColorPicker_ assigns the label and swatch views after it
 * inflates its layout, so setSelectedColor must not run before that.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnotra.android.reader.book.customcontrol.CustomButtonTouchListener;

public class ColorPicker extends LinearLayout implements View.OnClickListener, ColorPickerDialog.OnColorSelectedListener {
    /**
     * Starts as opaque black. This is the color handed to the dialog and returned by
     * getSelectedColor.
     */
    int selectedColor = Color.BLACK;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setOnTouchListener(CustomButtonTouchListener.getInstance());
    }

    TextView colorText;

    View colorPreview;

    public void setSelectedColor(int color) {
        selectedColor = color;

        // Masking drops the alpha byte and %06X pads to six digits, so 0xFF0000FF shows as
        // #0000FF.
        String hex = String.format("#%06X", (0xFFFFFF & color));
        colorText.setText(hex);
        colorPreview.setBackgroundColor(selectedColor);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    OnColorSelectedListener onColorSelectedListener;

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        onColorSelectedListener = listener;
    }

    @Override
    public void onClick(View view) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.setOnColorSelectedListener(this);

        Bundle args = new Bundle();
        args.putInt(ColorPickerDialog.SELECTED_COLOR, selectedColor);
        dialog.setArguments(args);

        dialog.show(getActivity().getSupportFragmentManager(), "ColorPickerDialog");
    }

    // Unwraps the context chain until the hosting activity is found.
    FragmentActivity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Reached when no FragmentActivity sits anywhere in the wrapper chain.
        return null;
    }

    @Override
    public void onColorSelected(int color) {
        setSelectedColor(color);

        // The view is refreshed before the outside listener runs, so the listener already sees the
        // new value through getSelectedColor.
        if (onColorSelectedListener != null) {
            onColorSelectedListener.onColorSelected(color);
        }
    }
}
