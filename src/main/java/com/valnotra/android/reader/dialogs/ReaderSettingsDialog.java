/*
 * Dialog that shows the reader's current settings, lets the user change them, and on apply hands
 * the chosen values to the hosting reader activity. Each init method seeds one control from
 * Global.setting and keeps the user's later choice in a field, since nothing is written back until
 * the apply button builds a SkySetting. Tile groups (font style, color scheme, text align, view
 * mode) store the selected position as an index, and their click listeners move the highlight
 * background to the tapped tile. updateLayout hides the controls that don't apply to the open book
 * type, SDK level or screen size. The view fields must be assigned before the init methods run,
 * because most of those methods use them without null checks.
 */
package com.valnotra.android.reader.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.EpubFixedLayoutReaderActivity;
import com.valnotra.android.reader.activities.EpubReflowableLayoutReaderActivity;
import com.valnotra.android.reader.activities.MainReaderActivity;
import com.valnotra.android.reader.activities.PdfReaderActivity;
import com.valnotra.android.reader.book.epub.SkySetting;
import com.valnotra.android.reader.book.main.Global;
import com.valnotra.android.reader.utils.ValnotraUtils;
import com.valnotra.android.reader.views.ColorPicker;
import com.valnotra.android.reader.views.FontPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the chosen values in plain fields rather than in Global.setting, so cancelling or
 * dismissing leaves the stored settings unchanged.
 */
public class ReaderSettingsDialog extends DialogFragment {

    View mainContainer;

    View sectionGeneralHeader;

    View sectionGeneralContent;

    View sectionAdvancedHeader;

    View sectionAdvancedContent;

    Spinner horizontalMargin;

    Spinner verticalMargin;

    CheckBox autoTurnPages;

    View autoTurnPagesWrapper;

    CheckBox volumeKeys;

    View volumeKeysWrapper;

    View paginationWrapper;

    RadioButton paginationGlobal;

    RadioButton paginationPercentage;

    View pageAnimationWrapper;

    RadioButton pageAnimationNone;

    RadioButton pageAnimationSlide;

    RadioButton pageAnimationCurl;

    View pageModeWrapper;

    RadioButton doublePage;

    RadioButton singlePage;

    View lineSpacingWrapper;

    Spinner lineSpacing;

    View marginWrapper;

    FontPicker fontPicker;

    View colorsWrapper;

    ColorPicker textColorPicker;

    ColorPicker backgroundColorPicker;

    View viewModeWrapper;

    List<View> viewModes;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run before the dialog's content is set, because window features cannot be requested
        // after that; the dialog then shows without a title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle only takes effect when called before the dialog is created, which is why it
        // sits in onCreate and not in onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ReaderSettingsDialogStyle);
    }

    /**
     * Hiding is cumulative: each check only turns more views GONE and never makes one visible
     * again, so the checks can run in any order.
     */
    void updateLayout() {
        MainReaderActivity activity = (MainReaderActivity) getActivity();
        if (activity == null) {
            return;
        }

        // For fixed-layout EPUB and PDF this leaves only page mode and auto-turn; the checks below
        // remove page mode for fixed EPUB and auto-turn for PDF, so each of those types keeps one
        // option.
        if (!activity.isReflowableEpub()) {
            sectionGeneralHeader.setVisibility(View.GONE);
            sectionGeneralContent.setVisibility(View.GONE);
            sectionAdvancedHeader.setVisibility(View.GONE);
            paginationWrapper.setVisibility(View.GONE);
            pageAnimationWrapper.setVisibility(View.GONE);
            lineSpacingWrapper.setVisibility(View.GONE);
            marginWrapper.setVisibility(View.GONE);
            volumeKeysWrapper.setVisibility(View.GONE);
            colorsWrapper.setVisibility(View.GONE);
            viewModeWrapper.setVisibility(View.GONE);
        }

        // View mode is also hidden on reflowable books below Android M, whatever the book type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            viewModeWrapper.setVisibility(View.GONE);
        }

        if (activity.isFixedEpub()) {
            pageModeWrapper.setVisibility(View.GONE);
        }

        if (activity.isPDF()) {
            autoTurnPagesWrapper.setVisibility(View.GONE);
        }

        // On phones the container is widened to the full parent width; getLayoutParams is expected
        // to be non-null here, so the view must already be in a layout.
        if (!ValnotraUtils.isTablet(activity)) {
            ViewGroup.LayoutParams layoutParams = mainContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mainContainer.setLayoutParams(layoutParams);
        }
    }

    void initFontPicker() {
        fontPicker.setSelectedFont(Global.setting.fontName);
    }

    /**
     * Ordered normal, bold, italic, bold italic; the position in this list is the variant index
     * passed to the font picker on apply.
     */
    List<View> fontStyles;

    int fontVariantIndex;

    void initFontStyle() {
        if (getView() == null) {
            return;
        }
        fontStyles = new ArrayList<>();
        fontStyles.add(getView().findViewById(R.id.reader_settings_font_style_normal));
        fontStyles.add(getView().findViewById(R.id.reader_settings_font_style_bold));
        fontStyles.add(getView().findViewById(R.id.reader_settings_font_style_italic));
        fontStyles.add(getView().findViewById(R.id.reader_settings_font_style_bold_italic));

        // The variant index is used directly as a list position, so getVariantIndex has to return
        // a value from 0 to 3 or get will throw.
        fontVariantIndex = fontPicker.getVariantIndex(Global.setting.fontName);
        fontStyles.get(fontVariantIndex).setBackgroundResource(R.drawable.reader_settings_selected);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tiles are matched by reference, so the tapped tile gets the highlight and every
                // other tile loses its background.
                int size = fontStyles.size();
                for (int i = 0; i < size; i++) {
                    View view = fontStyles.get(i);
                    if (view == v) {
                        view.setBackgroundResource(R.drawable.reader_settings_selected);
                        fontVariantIndex = i;
                    } else {
                        view.setBackgroundResource(0);
                    }
                }
            }
        };

        for (View fontStyle : fontStyles) {
            fontStyle.setOnClickListener(onClickListener);
        }
    }

    SeekBar fontSizeSeekBar;

    int fontSize;

    void initFontSize() {
        fontSize = Global.setting.fontSize;

        // Seek bar progress is the font size offset from the minimum size of 8
        fontSizeSeekBar.setMax(32);
        // Sizes therefore range from 8 to 40; for example, a stored size of 14 sets progress 6.
        // SeekBar clamps progress to 0..max, so a stored size outside 8..40 shows at one end of
        // the bar while fontSize keeps the stored value until the bar moves.
        fontSizeSeekBar.setProgress(fontSize - 8);
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The callback also fires for programmatic changes, so the smaller and bigger
                // buttons update fontSize through here as well.
                fontSize = 8 + seekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
    }

    /**
     * Parallel to colorSchemes: entry i is the text color for scheme i.
     */
    List<Integer> colorSchemeTextColors;

    List<View> colorSchemes;

    List<Integer> colorSchemeBackgroundColors;

    /**
     * Null means no preset is chosen and the colors picked by hand are used instead.
     */
    Integer colorSchemeIndex;

    void initColors() {
        if (getView() == null) {
            return;
        }

        // Custom colors are loaded first; if a preset theme is stored, changeColorScheme below
        // replaces them with that scheme's colors.
        if (Global.setting.textColor != null) {
            textColorPicker.setSelectedColor(Global.setting.textColor);
        }

        if (Global.setting.backgroundColor != null) {
            backgroundColorPicker.setSelectedColor(Global.setting.backgroundColor);
        }

        colorSchemes = new ArrayList<>();
        colorSchemes.add(getView().findViewById(R.id.reader_settings_color_scheme_white));
        colorSchemes.add(getView().findViewById(R.id.reader_settings_color_scheme_sepia));
        colorSchemes.add(getView().findViewById(R.id.reader_settings_color_scheme_black));

        // Order matches colorSchemes: white, sepia, black. Light and sepia both use black text.
        colorSchemeTextColors = new ArrayList<>();
        colorSchemeTextColors.add(Color.BLACK);
        colorSchemeTextColors.add(Color.BLACK);
        colorSchemeTextColors.add(Color.LTGRAY);

        colorSchemeBackgroundColors = new ArrayList<>();
        colorSchemeBackgroundColors.add(Color.WHITE);
        colorSchemeBackgroundColors.add(0xffe6e1da);
        colorSchemeBackgroundColors.add(0xff18191a);

        // Must come after the three lists above are filled, because changeColorScheme indexes into
        // them.
        changeColorScheme(Global.setting.theme);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops at the first matching tile, so a tap selects exactly one scheme.
                int size = colorSchemes.size();
                for (int i = 0; i < size; i++) {
                    if (colorSchemes.get(i) == v) {
                        changeColorScheme(i);
                        return;
                    }
                }
            }
        };
        for (View colorScheme : colorSchemes) {
            colorScheme.setOnClickListener(onClickListener);
        }

        ColorPicker.OnColorSelectedListener onColorSelectedListener = new ColorPicker.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
                // Picking a color by hand in either picker drops any preset, so apply will save
                // the picker colors as custom colors.
                changeColorScheme(null);
            }

        };

        textColorPicker.setOnColorSelectedListener(onColorSelectedListener);
        backgroundColorPicker.setOnColorSelectedListener(onColorSelectedListener);
    }

    List<View> textAligns;

    int textAlignIndex;

    void initTextAlign() {
        if (getView() == null) {
            return;
        }

        textAligns = new ArrayList<>();
        textAligns.add(getView().findViewById(R.id.reader_settings_text_align_default));
        textAligns.add(getView().findViewById(R.id.reader_settings_text_align_left));
        textAligns.add(getView().findViewById(R.id.reader_settings_text_align_center));
        textAligns.add(getView().findViewById(R.id.reader_settings_text_align_right));
        textAligns.add(getView().findViewById(R.id.reader_settings_text_align_justify));

        // Stored alignment is used as the position in the default, left, center, right, justify
        // list, so it must be from 0 to 4.
        textAlignIndex = Global.setting.textAlign;
        textAligns.get(textAlignIndex).setBackgroundResource(R.drawable.reader_settings_selected);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int size = textAligns.size();
                for (int i = 0; i < size; i++) {
                    View view = textAligns.get(i);
                    if (view == v) {
                        view.setBackgroundResource(R.drawable.reader_settings_selected);
                        textAlignIndex = i;
                    } else {
                        view.setBackgroundResource(0);
                    }
                }
            }
        };
        for (View textAlign : textAligns) {
            textAlign.setOnClickListener(onClickListener);
        }
    }

    void initLineSpacing() {
        if (getActivity() == null) {
            return;
        }
        // Spacing is stored as a percentage, so "1.5" matches a stored value of 150; Math.round
        // absorbs float error such as 1.2f * 100 not being exactly 120. If no entry matches, no
        // selection is made and the spinner keeps its first item.
        List<String> dataSource = new ArrayList<>();
        dataSource.add("1.0");
        dataSource.add("1.2");
        dataSource.add("1.5");
        dataSource.add("2.0");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.reader_settings_spinner_item, dataSource);
        adapter.setDropDownViewResource(R.layout.reader_settings_spinner_dropdown_item);
        lineSpacing.setAdapter(adapter);

        int size = dataSource.size();
        for (int i = 0; i < size; i++) {
            if (Math.round(Float.parseFloat(dataSource.get(i)) * 100) == Global.setting.lineSpacing) {
                lineSpacing.setSelection(i);
                break;
            }
        }
    }

    void initMargin() {
        if (getActivity() == null) {
            return;
        }
        // Entries are listed from largest to smallest and compared as integers with the stored
        // horizontal margin; with no match the spinner stays on "4".
        List<String> dataSource = new ArrayList<>();
        dataSource.add("4");
        dataSource.add("3");
        dataSource.add("2");
        dataSource.add("1");
        dataSource.add("0");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.reader_settings_spinner_item, dataSource);
        adapter.setDropDownViewResource(R.layout.reader_settings_spinner_dropdown_item);
        horizontalMargin.setAdapter(adapter);

        int size = dataSource.size();
        for (int i = 0; i < size; i++) {
            if (Integer.parseInt(dataSource.get(i)) == Global.setting.horizontalMargin) {
                horizontalMargin.setSelection(i);
                break;
            }
        }

        // Vertical margin offers the same values plus -1 and -2.
        dataSource = new ArrayList<>();
        dataSource.add("4");
        dataSource.add("3");
        dataSource.add("2");
        dataSource.add("1");
        dataSource.add("0");
        dataSource.add("-1");
        dataSource.add("-2");

        adapter = new ArrayAdapter<>(getActivity(), R.layout.reader_settings_spinner_item, dataSource);
        adapter.setDropDownViewResource(R.layout.reader_settings_spinner_dropdown_item);
        verticalMargin.setAdapter(adapter);

        size = dataSource.size();
        for (int i = 0; i < size; i++) {
            if (Integer.parseInt(dataSource.get(i)) == Global.setting.verticalMargin) {
                verticalMargin.setSelection(i);
                break;
            }
        }
    }

    void initPagination() {
        // Only 1 means global pagination; any other stored value checks percentage.
        boolean isGlobalPagination = Global.setting.globalPagination == 1;

        paginationGlobal.setChecked(isGlobalPagination);
        paginationPercentage.setChecked(!isGlobalPagination);
    }

    void initPageAnimation() {
        // 0 is none, 1 slide, 2 curl; any other value leaves all three unchecked.
        int pageAnimation = Global.setting.pageAnimation;
        pageAnimationNone.setChecked(pageAnimation == 0);
        pageAnimationSlide.setChecked(pageAnimation == 1);
        pageAnimationCurl.setChecked(pageAnimation == 2);
    }

    void initPageMode() {
        // Only 1 checks double page; any other value checks single page.
        boolean isTwoSidePage = Global.setting.doublePaged == 1;

        doublePage.setChecked(isTwoSidePage);
        singlePage.setChecked(!isTwoSidePage);
    }

    void initAutoTurnPages() {
        autoTurnPages.setChecked(Global.setting.turnPageAutomatically == 1);
    }

    void initVolumeKeys() {
        volumeKeys.setChecked(Global.setting.volumeKeys == 1);
    }

    /**
     * Position in viewModes: 0 swipe, 1 scroll.
     */
    int viewModeIndex;

    void initViewMode() {
        if (getView() == null) {
            return;
        }
        viewModes = new ArrayList<>();
        viewModes.add(getView().findViewById(R.id.reader_settings_view_mode_swipe));
        viewModes.add(getView().findViewById(R.id.reader_settings_view_mode_scroll));

        // The stored view mode must be 0 or 1, because it is used directly as a list position.
        viewModeIndex = Global.setting.viewMode;
        viewModes.get(viewModeIndex).setBackgroundResource(R.drawable.reader_settings_selected);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int size = viewModes.size();
                for (int i = 0; i < size; i++) {
                    View view = viewModes.get(i);
                    if (view == v) {
                        view.setBackgroundResource(R.drawable.reader_settings_selected);
                        viewModeIndex = i;
                    } else {
                        view.setBackgroundResource(0);
                    }
                }
            }
        };
        for (View viewMode : viewModes) {
            viewMode.setOnClickListener(onClickListener);
        }
    }

    /**
     * Toggles the general section; INVISIBLE counts as shown, so it collapses to GONE.
     */
    void clickedSectionGeneralHeader() {
        if (sectionGeneralContent.getVisibility() != View.GONE) {
            sectionGeneralContent.setVisibility(View.GONE);
        } else {
            sectionGeneralContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same toggle for the advanced section.
     */
    void clickedSectionAdvancedHeader() {
        if (sectionAdvancedContent.getVisibility() != View.GONE) {
            sectionAdvancedContent.setVisibility(View.GONE);
        } else {
            sectionAdvancedContent.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unused")
    void clickedFontSizeSmaller() {
        // Going below 0 or above the max is clamped by SeekBar; the change listener then updates
        // fontSize.
        fontSizeSeekBar.setProgress(fontSizeSeekBar.getProgress() - 1);
    }

    @SuppressWarnings("unused")
    void clickedFontSizeBigger() {
        fontSizeSeekBar.setProgress(fontSizeSeekBar.getProgress() + 1);
    }

    @SuppressWarnings("unused")
    void clickedOutside() {
        dismiss();
    }

    @SuppressWarnings("unused")
    void clickedBackButton() {
        dismiss();
    }

    @SuppressWarnings("unused")
    void clickedCancelButton() {
        dismiss();
    }

    @SuppressWarnings("unused")
    void clickedApplyButton() {
        // The dialog closes before the settings are read; if the activity is gone, nothing is
        // applied.
        dismiss();

        final MainReaderActivity activity = (MainReaderActivity) getActivity();
        if (activity == null) {
            return;
        }

        SkySetting settings = new SkySetting();
        // Pagination and page mode are read for every book type, but only the reflowable and PDF
        // branches use them.
        settings.globalPagination = paginationGlobal.isChecked() ? 1 : 0;
        settings.doublePaged = doublePage.isChecked() ? 1 : 0;

        // Reflowable books get the full SkySetting, fixed-layout EPUB gets only the auto-turn
        // flag, and any other book is treated as PDF and gets only the double-page flag. Each cast
        // assumes the activity subclass matches the type check.
        if (activity.isReflowableEpub()) {
            settings.fontName = fontPicker.getSelectedFont(fontVariantIndex);
            settings.fontSize = fontSize;
            // A null theme marks custom colors, and only then are the picker colors copied in.
            settings.theme = colorSchemeIndex;
            settings.textAlign = textAlignIndex;
            settings.viewMode = viewModeIndex;
            settings.turnPageAutomatically = autoTurnPages.isChecked() ? 1 : 0;
            settings.volumeKeys = volumeKeys.isChecked() ? 1 : 0;
            if (colorSchemeIndex == null) {
                settings.textColor = textColorPicker.getSelectedColor();
                settings.backgroundColor = backgroundColorPicker.getSelectedColor();
            }
            // Slide is the default, so if neither none nor curl is checked the result is 1.
            settings.pageAnimation = 1;
            if (pageAnimationNone.isChecked()) {
                settings.pageAnimation = 0;
            } else if (pageAnimationCurl.isChecked()) {
                settings.pageAnimation = 2;
            }
            // Converts the shown text back to the stored form, for example "2.0" becomes 200; the
            // margin spinners hold integer strings, including the negative vertical values.
            settings.lineSpacing = Math.round(Float.parseFloat((String) lineSpacing.getSelectedItem()) * 100);
            settings.horizontalMargin = Integer.parseInt((String) horizontalMargin.getSelectedItem());
            settings.verticalMargin = Integer.parseInt((String) verticalMargin.getSelectedItem());

            ((EpubReflowableLayoutReaderActivity) activity).applyReaderSettings(settings);
        } else if (activity.isFixedEpub()) {
            ((EpubFixedLayoutReaderActivity) activity).applyReaderSettings(autoTurnPages.isChecked() ? 1 : 0);
        } else {
            ((PdfReaderActivity) activity).applyReaderSettings(settings.doublePaged);
        }
    }

    /**
     * Null clears every highlight and leaves the pickers unchanged, which keeps the user's custom
     * colors. A non-null index highlights that tile and loads its pair of colors into both
     * pickers; for example, index 2 selects the black tile with light gray text. Must not run
     * before initColors has filled the lists.
     */
    void changeColorScheme(Integer index) {
        colorSchemeIndex = index;

        for (View colorScheme : colorSchemes) {
            colorScheme.setBackgroundResource(0);
        }
        if (colorSchemeIndex != null) {
            colorSchemes.get(colorSchemeIndex).setBackgroundResource(R.drawable.reader_settings_selected);
            textColorPicker.setSelectedColor(colorSchemeTextColors.get(colorSchemeIndex));
            backgroundColorPicker.setSelectedColor(colorSchemeBackgroundColors.get(colorSchemeIndex));
        }
    }

}
