/*
 * A button that paints a rounded progress track behind its own content. It draws a black full-size
 * rectangle, then a blue one whose width is the set fraction of the view width. setPercent stores
 * the fraction and requests a redraw.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomProgressBar extends Button {
    public CustomProgressBar(Context context) {
        super(context);
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Makes sure the view's onDraw gets called.
        setWillNotDraw(false);
    }

    Paint paint = new Paint();
    float percent = 0f;
    RectF rtFill = new RectF(0, 0, getWidth(), getHeight());
    RectF rtSolid = new RectF(0, 0, 0, getHeight());

    @Override
    protected void onDraw(Canvas canvas) {
        // Size is only known after layout, so the rects follow the current view size.
        rtFill.set(0, 0, getWidth(), getHeight());
        rtSolid.bottom = getHeight();

        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(rtFill, 5, 5, paint);

        paint.setColor(Color.parseColor("#3981e6"));
        // percent is a fraction, not a 0..100 value: 0.4 on a 200-pixel-wide view fills 80 pixels.
        rtSolid.right = getWidth() * percent;
        canvas.drawRoundRect(rtSolid, 5, 5, paint);

        // Called last, so the button's text draws over both bars.
        super.onDraw(canvas);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }
}
