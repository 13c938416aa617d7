/*
 * Shows an attachment icon with a small count badge and an underline, tinting the icon and
 * toggling the badge as the selected attachment count changes. Each constructor calls init, which
 * inflates the layout, finds the child views, loads the two colors and paints the badge
 * background. setCount then updates the badge width, text and visibility, the icon tint and the
 * spoken description, all from one count. The count field and both colors are shared by these
 * steps, so setCount relies on init having run outside edit mode.
 */
package app.keystore;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnotra.android.reader.R;

public class AttachmentsIndicator extends FrameLayout {
    /**
     * Badge text for any count above nine, so the badge never needs more than the double-digit
     * width.
     */
    private static final String OVERFLOW_COUNT_TEXT = "9+";

    TextView counter;
    ImageView icon;
    View bottomBorder;
    /**
     * Last value passed to setCount; it starts at 0, so the description set in init reads as no
     * attachments.
     */
    int count;

    private @ColorInt
    int activeColor;
    @ColorInt
    int inactiveColor;

    public AttachmentsIndicator(@NonNull Context context) {
        super(context);
        init(context);
    }

    public AttachmentsIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AttachmentsIndicator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sets up the view by inflating the layout and extracting the view reference.
     *
     * @param context the view context
     */
    private void init(Context context) {
        inflate(context, R.layout.zui_view_attachments_indicator, this);

        // In the layout editor preview the method stops after inflating, leaving the views, colors
        // and description unset.
        if (isInEditMode()) {
            return;
        }

        icon = (ImageView) findViewById(R.id.attachments_indicator_icon);
        bottomBorder = findViewById(R.id.attachments_indicator_bottom_border);
        counter = (TextView) findViewById(R.id.attachments_indicator_counter);

        activeColor = IconTinter.getDefaultTint(context);
        inactiveColor = ContextCompat.getColor(context, R.color.zui_attachment_indicator_color_inactive);

        // The counter background must be a layer list holding a shape with id inner_circle, or
        // these casts fail; its fill is set once to the active color and setCount does not change
        // it.
        LayerDrawable shape = (LayerDrawable) counter.getBackground();
        GradientDrawable inner = (GradientDrawable) shape.findDrawableByLayerId(R.id.inner_circle);
        inner.setColor(activeColor);

        setContentDescription(getAccessibilityDescription(getContext(), count));
    }

    /**
     * Sets up the view with the particular number of attachments.
     *
     * @param count the number of attachments selected
     */
    final void setCount(int count) {
        this.count = count;
        boolean active = count > 0;

        // update the dimensions to match the size of the text
        int dimension = count > 9
                ? R.dimen.zui_attachment_indicator_counter_width_double_digit
                : R.dimen.zui_attachment_indicator_counter_width_single_digit;

        // Example: count 12 picks the double-digit width and shows "9+", while count 3 picks the
        // single-digit width and shows "3".
        ViewGroup.LayoutParams layoutParams = counter.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(dimension);
        counter.setLayoutParams(layoutParams);
        counter.setText(count > 9 ? OVERFLOW_COUNT_TEXT : String.valueOf(count));

        // INVISIBLE rather than GONE keeps the badge's space in the layout when the count is 0.
        counter.setVisibility(active ? VISIBLE : INVISIBLE);
        bottomBorder.setVisibility(active ? VISIBLE : INVISIBLE);

        // Counts of 0 or below tint the icon with the inactive color.
        int color = active ? activeColor : inactiveColor;
        Drawable drawable = icon.getDrawable();
        IconTinter.applyTint(color, drawable, icon);

        setContentDescription(getAccessibilityDescription(getContext(), count));
    }

    /**
     * Returns the accessibility string description.
     *
     * @param context the view context
     * @param count   the number of attachments currently selected
     * @return the accessibility description
     */
    private static String getAccessibilityDescription(@NonNull Context context, int count) {
        // Builds a general label, then ". ", then a phrase for zero, one or many; the many phrase
        // gets the real count, so 12 is spoken as 12 even though the badge shows "9+".
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.zui_attachment_indicator_accessibility));
        builder.append(". ");

        if (count == 0) {
            builder.append(context.getString(R.string.zui_attachment_indicator_no_attachments_selected_accessibility));
        } else if (count == 1) {
            builder.append(context.getString(R.string.zui_attachment_indicator_one_attachments_selected_accessibility));
        } else {
            builder.append(context.getString(R.string.zui_attachment_indicator_n_attachments_selected_accessibility, count));
        }

        return builder.toString();
    }
}
