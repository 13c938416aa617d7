package app.keystore;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

/**
 * Tints the attachment indicator's icon.
 */
final class IconTinter {

    /**
     * The theme's accent colour, which marks the active state.
     */
    static @ColorInt int getDefaultTint(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.support.v7.appcompat.R.attr.colorAccent});
        try {
            return attributes.getColor(0, 0);
        } finally {
            attributes.recycle();
        }
    }

    static void applyTint(@ColorInt int color, Drawable drawable, ImageView view) {
        // Mutated so the tint does not spread to other users of the same drawable.
        Drawable tinted = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(tinted, color);
        view.setImageDrawable(tinted);
    }

    private IconTinter() {
    }
}
