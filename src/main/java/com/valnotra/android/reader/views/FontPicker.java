/*
 * Provides a clickable font-family chooser that shows the current family's name in its own
 * typeface. FONTS lists the families, and the constructor turns each row into a FontOption holding
 * the row's name and a typeface loaded from its first path. Tapping the view opens a single-choice
 * dialog backed by FontOptionListAdapter. Choosing a row goes through selectFontOption, which
 * stores the position and updates textView. Other callers exchange fonts as variant keys built by
 * getVariantName, for example in setSelectedFont and getSelectedFont.
 */
package com.valnotra.android.reader.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.book.customcontrol.CustomButtonTouchListener;

import java.util.ArrayList;
import java.util.List;

import typeface.TypefaceLoader;

public class FontPicker extends LinearLayout implements View.OnClickListener {

    /**
     * Each row holds a display name at index 0 and four asset paths at indexes 1 to 4, which
     * variant numbers 0 to 3 select. The row order sets the positions used by the dialog and by
     * selectedFontOptionPosition.
     */
    public static final String[][] FONTS = new String[][] {
            {
                "Default Font",
                "fonts/PTF55F.ttf","fonts/PTF75F.ttf","fonts/PTF56F.ttf","fonts/PTF76F.ttf"
            },
            {
                "Audrey",
                "fonts/Audrey-Normal.otf","fonts/Audrey-Bold.otf","fonts/Audrey-NormalOblique.otf","fonts/Audrey-BoldOblique.otf"
            },
            {
                "Bookerly",
                "fonts/Bookerly-Regular.ttf","fonts/Bookerly-Bold.ttf","fonts/Bookerly-RegularItalic.ttf","fonts/Bookerly-BoldItalic.ttf"
            },

            {
                "OpenDyslexic",
                "fonts/OpenDyslexic-Regular.otf","fonts/OpenDyslexic-Bold.otf","fonts/OpenDyslexic-Italic.otf","fonts/OpenDyslexic-BoldItalic.otf"
            }
            ,

            {
                "Open Sans",
                "fonts/OpenSans-Regular.ttf","fonts/OpenSans-Bold.ttf","fonts/OpenSans-Italic.ttf","fonts/OpenSans-BoldItalic.ttf"
            }
            ,

            {
                "PT Sans",
                "fonts/PT_Sans-Web-Regular.ttf","fonts/PT_Sans-Web-Bold.ttf","fonts/PT_Sans-Web-Italic.ttf","fonts/PT_Sans-Web-BoldItalic.ttf"
            }
            ,

            {
                "Source San Pro",
                "fonts/SourceSansPro-Regular.otf","fonts/SourceSansPro-Semibold.otf","fonts/SourceSansPro-It.otf","fonts/SourceSansPro-SemiboldIt.otf"
            }
            ,

            {
                "Volkhov",
                "fonts/Volkhov-Regular.ttf","fonts/Volkhov-Bold.ttf","fonts/Volkhov-Italic.ttf","fonts/Volkhov-BoldItalic.ttf"
            }
        ,

            {
                "Liberation Mono",
                "fonts/LiberationMono-Regular.ttf","fonts/LiberationMono-Bold.ttf","fonts/LiberationMono-Italic.ttf","fonts/LiberationMono-BoldItalic.ttf"
            },

            {
                    "Lora",
                    "fonts/Lora-Regular.ttf","fonts/Lora-Bold.ttf","fonts/Lora-Italic.ttf","fonts/Lora-BoldItalic.ttf"
            },
            {
                    "Noticia Text",
                    "fonts/NoticiaText-Regular.ttf","fonts/NoticiaText-Bold.ttf","fonts/NoticiaText-Italic.ttf","fonts/NoticiaText-BoldItalic.ttf"
            },
            {
                    "Noto Serif",     "fonts/NotoSerif-Regular.ttf","fonts/NotoSerif-Bold.ttf","fonts/NotoSerif-Italic.ttf","fonts/NotoSerif-BoldItalic.ttf"
            }
    };



    /**
     * Pairs a family's display name with the typeface used to draw that name in the picker and in
     * its list rows.
     */
    class FontOption {

        private String name;
        private Typeface typeface;

        FontOption(String name, Typeface typeface) {
            this.name = name;
            this.typeface = typeface;
        }

        String getName() {
            return name;
        }

        Typeface getTypeface() {
            return typeface;
        }
    }

    /**
     * Stays null until a layout supplies it; until then selectFontOption only records the
     * position.
     */
    protected TextView textView;

    /**
     * Applies the stored selection to textView, so calling it after textView is assigned shows the
     * last chosen family.
     */
    protected void init() {
        selectFontOption(selectedFontOptionPosition);
    }

    private List<FontOption> fontOptions;

    /**
     * This is an index into FONTS and fontOptions, and both have the same order. It defaults to
     * the first row.
     */
    private int selectedFontOptionPosition = 0;

    public FontPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setOnTouchListener(CustomButtonTouchListener.getInstance());

        fontOptions = new ArrayList<>();
        for(String[] s: FONTS) {
            // Only the first path of each row is loaded, so the preview always shows the family's
            // first variant.
            fontOptions.add(new FontOption(s[0], TypefaceLoader.loadTypeface(getContext(), s[1])));
        }

    }

    /**
     * Compares the key with all four variant keys of every family and selects the first family
     * that matches. If no key matches, the current selection is left unchanged.
     */
    public void setSelectedFont(String fontTypeface) {
        for (int i = 0; i < FONTS.length; i++) {
            String[] family = FONTS[i];
            for (int f = 0; f < 4; f++) {
                if (getVariantName(family, f).equals(fontTypeface)) {
                    selectFontOption(i);
                    return;
                }
            }
        }
    }

    /**
     * Returns the column (0 to 3) of the first family variant whose key equals the argument, or 0
     * when nothing matches. For example, a key built from a family's third path gives 2.
     */
    public int getVariantIndex(String variant) {
        for (int i = 0; i < FONTS.length; i++) {
            String[] family = FONTS[i];
            for (int f = 0; f < 4; f++) {
                if (getVariantName(family, f).equals(variant))
                    return f;
            }
        }

        return 0;
    }

    /**
     * The variant must be 0 to 3, since it indexes family[1 + variant]; 4 would read past the
     * row's end and throw.
     */
    public String getSelectedFont(int variant) {
        return getVariantName(FONTS[selectedFontOptionPosition], variant);
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog opens with the current family checked. Picking a row applies it at once and
        // closes the dialog, with no confirm step.
        builder.setSingleChoiceItems(
                new FontOptionListAdapter(fontOptions),
                selectedFontOptionPosition,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        selectFontOption(position);
                        dialogInterface.cancel();
                    }
                });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(null, null);
        builder.show();
    }

    /**
     * The position must be a valid index into fontOptions, or get throws. The index is saved
     * before the view is touched, so a later init can reapply it.
     */
    private void selectFontOption(int position) {
        selectedFontOptionPosition = position;

        FontOption fontOption = fontOptions.get(position);
        if (textView != null) {
            textView.setText(fontOption.getName());
            textView.setTypeface(fontOption.getTypeface());
        }
    }

    /**
     * Shares the picker's FontOption list instead of copying it, so rows appear in FONTS order.
     */
    static class FontOptionListAdapter extends BaseAdapter {

        private List<FontOption> fontOptions;

        FontOptionListAdapter(List<FontOption> fontOptions) {
            this.fontOptions = fontOptions;
        }

        @Override
        public int getCount() {
            return fontOptions.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the FontOption, and the id below is also the
            // position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates the platform single-choice row only when no recycled row is given. Recycled
            // rows are then overwritten with this position's typeface and name.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        android.R.layout.select_dialog_singlechoice,
                        parent,
                        false);
            }
            TextView textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            FontOption fontOption = fontOptions.get(position);
            textView.setTypeface(fontOption.getTypeface());
            textView.setText(fontOption.getName());

            return convertView;
        }
    }

    // Variant key: file name without extension, then "!!!/", then the asset path.
    private String getVariantName(String[] family, int variant) {
        // A variant of 0 to 3 maps to columns 1 to 4. For example, fonts/Name-Bold.ttf yields
        // Name-Bold!!!/fonts/Name-Bold.ttf, because the name is cut between the last slash and the
        // last dot.
        String variantName = family[1 + variant];
        String name = variantName.substring(variantName.lastIndexOf("/") + 1,
                variantName.lastIndexOf("."));
        return name +"!!!/"+variantName;
    }

}
