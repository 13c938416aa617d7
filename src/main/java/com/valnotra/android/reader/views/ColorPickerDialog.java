/*
 * A dialog fragment for picking a color through a hex text field, a hue bar and a
 * saturation/brightness square, all kept in step through selectedColor. Each control's listener
 * writes selectedColor and pushes the value to the other controls. The text watcher re-parses
 * whatever setInputText writes, so the bar and square get setColor again with a color they already
 * show and return early. OK sends selectedColor to the listener, and Cancel sends nothing. The
 * starting color comes from the SELECTED_COLOR argument.
 */
package com.valnotra.android.reader.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valnotra.android.reader.R;

public class ColorPickerDialog extends DialogFragment {

    /**
     * Argument key under which ColorPicker passes the starting color.
     */
    static final String SELECTED_COLOR = "selected_color";

    EditText input;
    ColorPickerHueBar hueBar;
    ColorPickerColorSquare colorSquare;

    int selectedColor;

    interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    OnColorSelectedListener onColorSelectedListener;

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.color_picker_dialog, null);

        input = view.findViewById(R.id.color_picker_dialog_input);
        hueBar = view.findViewById(R.id.color_picker_hue_bar);
        colorSquare = view.findViewById(R.id.color_picker_color_square);

        // Must follow the findViewById calls, because initViews uses all three views.
        initViews();

        builder.setView(view);

        builder.setPositiveButton(
                R.string.ok_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (onColorSelectedListener != null) {
                            onColorSelectedListener.onColorSelected(selectedColor);
                        }

                        dialog.dismiss();
                    }
                }
        );

        builder.setNegativeButton(
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );

        return builder.create();
    }

    void initViews() {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field holds only hex digits, so the # is added here. A partial entry such as
                // "3981" makes parseColor throw, which is ignored, so selectedColor keeps its last
                // valid value.
                String hex = "#" + input.getText().toString();
                try {
                    selectedColor = Color.parseColor(hex);
                    hueBar.setColor(selectedColor);
                    colorSquare.setColor(selectedColor);
                } catch (Exception ex) {
                    // Incomplete or invalid hex input is ignored until it parses.
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        colorSquare.setOnColorChangedListener(new ColorPickerColorSquare.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                selectedColor = color;
                // The square keeps the current hue, so only the text needs updating here. Its
                // watcher then passes the color to the bar, which keeps its hue when that hue
                // still matches.
                setInputText(selectedColor);
            }
        });

        hueBar.setOnColorChangedListener(new ColorPickerHueBar.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                selectedColor = color;
                colorSquare.setColor(selectedColor);
                setInputText(selectedColor);
            }
        });

        hueBar.setOnHueChangedListener(new ColorPickerHueBar.OnHueChangedListener() {
            @Override
            public void onHueChanged(float hue) {
                // This fires before the bar's color callback, so the square's background already
                // shows the new hue.
                colorSquare.setHue(hue);
            }
        });

        // The text watcher is already attached, so setInputText below also runs it with the
        // starting color.
        if (getArguments() != null && getArguments().containsKey(SELECTED_COLOR)) {
            selectedColor = getArguments().getInt(SELECTED_COLOR);

            hueBar.setColor(selectedColor);
            colorSquare.setColor(selectedColor);
            setInputText(selectedColor);
        }
    }

    void setInputText(int color) {
        // The alpha byte is dropped and six digits are always written, so re-parsing this text
        // yields an opaque color. For example, 0x803981E6 shows as 3981E6.
        String hex = String.format("%06X", (0xFFFFFF & color));
        input.setText(hex);
    }
}
