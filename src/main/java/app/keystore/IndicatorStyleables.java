/*
 * Attribute id array for the indicator style, with constants giving each attribute's position in
 * that array; if ATTRS is reordered, the constants must be changed to match.
 */
package app.keystore;

import com.valnotra.android.reader.R;

public final class IndicatorStyleables {
  public static final class IndicatorAttrs {
    public static final int[] ATTRS = { R.attr.zui_indicatorAnimationOffset, R.attr.zui_indicatorRadius, R.attr.zui_indicatorSpacing };

    public static final int INDEX_ANIMATION_OFFSET = 0;

    public static final int INDEX_RADIUS = 1;

    public static final int INDEX_SPACING = 2;
  }
}
