/*
 * A square that draws saturation across and brightness down for one hue, marks the current color
 * with a ring, and turns touches into a new color. hsvColor holds the picked hue, saturation and
 * value. paintHsvColor keeps saturation and value at 1, so the background always uses the
 * full-strength hue. setHue and setColor change the state from outside without notifying. Touches
 * change saturation and brightness and do notify the listener.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerColorSquare extends View {

    private Paint paint = new Paint();
    private Paint circlePaint = new Paint();
    private Rect rect = new Rect();
    private float[] paintHsvColor = new float[]{0.0f, 1.0f, 1.0f};
    float[] hsvColor = new float[]{0.0f, 0.0f, 0.0f};
    private int circleRadiusPx;

    public ColorPickerColorSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        circleRadiusPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics));
        circlePaint.setAntiAlias(true);
    }

    public void setHue(float hue) {
        hsvColor[0] = hue;
        this.paintHsvColor[0] = hue;
        invalidate();
    }

    /**
     * If the stored HSV already yields this color, nothing changes. This keeps the hue when the
     * input does not fix one, since a grey or black color would otherwise come back from RGBToHSV
     * with hue 0.
     */
    public void setColor(int color) {
        int tempColor = Color.HSVToColor(hsvColor);

        if (tempColor == color) {
            return;
        }

        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsvColor);
        paintHsvColor[0] = hsvColor[0];
        invalidate();
    }

    interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    OnColorChangedListener onColorChangedListener;

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.rect.set(0, 0, getWidth(), getHeight());

        // The vertical white-to-black gradient is multiplied by the horizontal white-to-hue
        // gradient. The result is white at the top left, the pure hue at the top right and black
        // along the bottom.
        final Shader shaderWhite = new LinearGradient(this.rect.left, this.rect.top, this.rect.left, this.rect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        final Shader shaderHue = new LinearGradient(this.rect.left, this.rect.top, this.rect.right, this.rect.top, Color.WHITE, Color.HSVToColor(paintHsvColor), Shader.TileMode.CLAMP);
        final Shader finalShader = new ComposeShader(shaderWhite, shaderHue, PorterDuff.Mode.MULTIPLY);
        this.paint.setShader(finalShader);
        canvas.drawRect(0f, 0f, this.rect.width(), this.rect.height(), paint);

        // A black ring on bright areas and a white ring elsewhere keep the marker visible.
        if (hsvColor[2] > 0.75) {
            circlePaint.setColor(0xFF000000);
        } else {
            circlePaint.setColor(0xFFFFFFFF);
        }

        // Saturation maps to x and inverted value maps to y. With saturation 0.5 and value 0.25 in
        // a 200 by 100 view, the ring sits at (100, 75).
        canvas.drawCircle(this.rect.left + (int) (hsvColor[1] * rect.width()),
                this.rect.top + (int) ((1 - hsvColor[2]) * rect.height()), circleRadiusPx, circlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Uses rect as set by the last onDraw. A touch at x=150 in a 200-wide view gives
        // saturation 0.75. The clamps keep both values in 0..1 when a drag leaves the view.
        hsvColor[1] = (ev.getX() - rect.left) / rect.width();
        if (hsvColor[1] < 0) {
            hsvColor[1] = 0;
        }

        if (hsvColor[1] > 1) {
            hsvColor[1] = 1;
        }

        hsvColor[2] = 1 - (ev.getY() - rect.top) / rect.height();
        if (hsvColor[2] < 0) {
            hsvColor[2] = 0;
        }

        if (hsvColor[2] > 1) {
            hsvColor[2] = 1;
        }

        invalidate();

        if (onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(
                    Color.HSVToColor(
                            hsvColor
                    )
            );
        }

        // Consuming every event keeps move events coming during a drag.
        return true;
    }
}
