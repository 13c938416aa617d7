/*
 * Attribute id array for view margins and text size, with index constants giving each attribute's
 * position in ATTRS.
 */
package app.keystore;

import com.valnotra.android.reader.R;

public final class ViewStyleables {
  public static final class ViewAttrs {
    /**
     * The constants follow array order: bottom 0, end 1, start 2, top 3 and text size 4; if ATTRS
     * is reordered, these must change to match.
     */
    public static final int[] ATTRS = { R.attr.zui_ri_fit_under_margin_bottom, R.attr.zui_ri_fit_under_margin_end, R.attr.zui_ri_fit_under_margin_start, R.attr.zui_ri_fit_under_margin_top, R.attr.zui_textSize };

    public static final int INDEX_CONTAINER_MARGIN_BOTTOM = 0;

    public static final int INDEX_CONTAINER_MARGIN_END = 1;

    public static final int INDEX_CONTAINER_MARGIN_START = 2;

    public static final int INDEX_CONTAINER_MARGIN_TOP = 3;

    public static final int INDEX_TEXT_SIZE = 4;
  }
}
