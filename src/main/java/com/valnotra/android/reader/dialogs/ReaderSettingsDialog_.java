/*
 * Extends the reader settings dialog with its view plumbing. It inflates the settings layout when
 * the parent supplies no view, looks up every settings widget into the parent's fields, attaches
 * click handlers that forward to the parent's click methods, and then runs the parent's setup
 * methods. Control runs from onCreate, which registers this object on its own notifier, to
 * onCreateView, which keeps the root in contentView_, to onViewCreated, which fires the notifier
 * and so reaches onViewChanged. onDestroyView clears every reference so that a recreated view is
 * bound afresh, and instances are obtained through builder().
 */
package com.valnotra.android.reader.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnotra.android.reader.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReaderSettingsDialog_ extends ReaderSettingsDialog implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; only listeners registered while it is the current notifier in
     * onCreate receive the onViewChanged callback fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the dialog content; it is null before onCreateView and after onDestroyView, and
     * those are exactly the times when lookups return null.
     */
    private View contentView_;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one while init_ registers, then puts the
        // previous one back after the parent's onCreate, so the registration lands on this
        // fragment's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final <T extends View> T internalFindViewById(int id) {
        // Searches only inside the content root, so a lookup made before the view exists or after
        // it is destroyed yields null instead of throwing; the cast is unchecked, and the type of
        // the receiving field decides T.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent gets the first chance to supply the view; only when it returns null is the
        // settings layout inflated, with attachToRoot false because the fragment manager adds the
        // view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.reader_settings_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public final void onDestroyView() {
        // Every cached widget is cleared after the parent's teardown, so the fragment keeps no
        // link to the destroyed hierarchy; any use of these fields between here and the next
        // onViewChanged sees null.
        super.onDestroyView();
        contentView_ = null;
        mainContainer = null;
        sectionGeneralHeader = null;
        sectionGeneralContent = null;
        sectionAdvancedHeader = null;
        sectionAdvancedContent = null;
        paginationWrapper = null;
        pageAnimationWrapper = null;
        pageModeWrapper = null;
        autoTurnPagesWrapper = null;
        lineSpacingWrapper = null;
        marginWrapper = null;
        volumeKeysWrapper = null;
        colorsWrapper = null;
        viewModeWrapper = null;
        fontPicker = null;
        fontSizeSeekBar = null;
        paginationPercentage = null;
        paginationGlobal = null;
        autoTurnPages = null;
        singlePage = null;
        doublePage = null;
        pageAnimationNone = null;
        pageAnimationSlide = null;
        pageAnimationCurl = null;
        lineSpacing = null;
        horizontalMargin = null;
        verticalMargin = null;
        volumeKeys = null;
        textColorPicker = null;
        backgroundColorPicker = null;
    }

    /**
     * Runs while onViewChangedNotifier_ is the current notifier (see onCreate), so this
     * registration ties this instance to its own notifier.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the view source, after the parent has
        // already handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Creation goes through this builder so that the object is this subclass and the view binding
     * here is active.
     */
    public static ReaderSettingsDialog_.FragmentBuilder_ builder() {
        return new ReaderSettingsDialog_.FragmentBuilder_();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, so an id absent from the inflated layout
        // leaves its field null rather than failing.
        mainContainer = hasViews.internalFindViewById(R.id.reader_settings_main_container);
        sectionGeneralHeader = hasViews.internalFindViewById(R.id.reader_settings_general_header);
        sectionGeneralContent = hasViews.internalFindViewById(R.id.reader_settings_general_content);
        sectionAdvancedHeader = hasViews.internalFindViewById(R.id.reader_settings_advanced_header);
        sectionAdvancedContent = hasViews.internalFindViewById(R.id.reader_settings_advanced_content);
        paginationWrapper = hasViews.internalFindViewById(R.id.reader_settings_pagination_wrapper);
        pageAnimationWrapper = hasViews.internalFindViewById(R.id.reader_settings_page_animation_wrapper);
        pageModeWrapper = hasViews.internalFindViewById(R.id.reader_settings_page_mode_wrapper);
        autoTurnPagesWrapper = hasViews.internalFindViewById(R.id.reader_settings_auto_turn_pages_wrapper);
        lineSpacingWrapper = hasViews.internalFindViewById(R.id.reader_settings_line_spacing_wrapper);
        marginWrapper = hasViews.internalFindViewById(R.id.reader_settings_margin_wrapper);
        volumeKeysWrapper = hasViews.internalFindViewById(R.id.reader_settings_volume_keys_wrapper);
        colorsWrapper = hasViews.internalFindViewById(R.id.reader_settings_colors_wrapper);
        viewModeWrapper = hasViews.internalFindViewById(R.id.reader_settings_view_mode_wrapper);
        fontPicker = hasViews.internalFindViewById(R.id.reader_settings_font_picker);
        fontSizeSeekBar = hasViews.internalFindViewById(R.id.reader_settings_font_size);
        paginationPercentage = hasViews.internalFindViewById(R.id.reader_settings_pagination_percentage);
        paginationGlobal = hasViews.internalFindViewById(R.id.reader_settings_pagination_global);
        autoTurnPages = hasViews.internalFindViewById(R.id.reader_settings_auto_turn_pages);
        singlePage = hasViews.internalFindViewById(R.id.reader_settings_single_page);
        doublePage = hasViews.internalFindViewById(R.id.reader_settings_double_page);
        pageAnimationNone = hasViews.internalFindViewById(R.id.reader_settings_page_animation_none);
        pageAnimationSlide = hasViews.internalFindViewById(R.id.reader_settings_page_animation_slide);
        pageAnimationCurl = hasViews.internalFindViewById(R.id.reader_settings_page_animation_curl);
        lineSpacing = hasViews.internalFindViewById(R.id.reader_settings_line_spacing);
        horizontalMargin = hasViews.internalFindViewById(R.id.reader_settings_horizontal_margin);
        verticalMargin = hasViews.internalFindViewById(R.id.reader_settings_vertical_margin);
        volumeKeys = hasViews.internalFindViewById(R.id.reader_settings_volume_keys);
        textColorPicker = hasViews.internalFindViewById(R.id.reader_settings_text_color);
        backgroundColorPicker = hasViews.internalFindViewById(R.id.reader_settings_background_color);
        // These six views are needed only to receive click handlers, so they are kept in locals
        // instead of fields.
        View view = hasViews.internalFindViewById(R.id.reader_settings_font_size_smaller);
        View view_font_size_bigger = hasViews.internalFindViewById(R.id.reader_settings_font_size_bigger);
        View view_background2 = hasViews.internalFindViewById(R.id.reader_settings_background);
        View view_back3 = hasViews.internalFindViewById(R.id.reader_settings_back);
        View view_cancel4 = hasViews.internalFindViewById(R.id.reader_settings_cancel);
        View view_apply5 = hasViews.internalFindViewById(R.id.reader_settings_apply);
        // Listeners are attached only to views that were found; a layout lacking one of these ids
        // simply loses that action.
        if (sectionGeneralHeader != null) {
            sectionGeneralHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderSettingsDialog_.this.clickedSectionGeneralHeader();
                }
            });
        }
        if (sectionAdvancedHeader != null) {
            sectionAdvancedHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderSettingsDialog_.this.clickedSectionAdvancedHeader();
                }
            });
        }
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderSettingsDialog_.this.clickedFontSizeSmaller();
                }
            });
        }
        if (view_font_size_bigger != null) {
            view_font_size_bigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderSettingsDialog_.this.clickedFontSizeBigger();
                }
            });
        }
        // A tap on the background view is treated as a tap outside the panel and is routed to
        // clickedOutside.
        if (view_background2 != null) {
            view_background2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderSettingsDialog_.this.clickedOutside();
                }
            });
        }
        if (view_back3 != null) {
            view_back3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderSettingsDialog_.this.clickedBackButton();
                }
            });
        }
        if (view_cancel4 != null) {
            view_cancel4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderSettingsDialog_.this.clickedCancelButton();
                }
            });
        }
        if (view_apply5 != null) {
            view_apply5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderSettingsDialog_.this.clickedApplyButton();
                }
            });
        }
        // The setup calls run only after every field above has been bound, in this fixed order
        // starting with updateLayout, so each of them can use any widget this layout provides.
        updateLayout();
        initFontPicker();
        initFontStyle();
        initColors();
        initTextAlign();
        initFontSize();
        initPagination();
        initAutoTurnPages();
        initPageMode();
        initPageAnimation();
        initViewMode();
        initLineSpacing();
        initMargin();
        initVolumeKeys();
    }

    /**
     * Builds the dialog with the arguments collected in args; the declared return type is the
     * parent class, but the object returned is always this subclass.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<ReaderSettingsDialog_.FragmentBuilder_, ReaderSettingsDialog> {
        @Override
        public ReaderSettingsDialog build() {
            ReaderSettingsDialog_ fragment_ = new ReaderSettingsDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
