/*
 * A vertical hue strip with a triangle marker at the current hue. A touch sets the hue from its
 * height, then reports the hue first. It then reports the color built from that hue plus the
 * saturation and brightness last given to setColor. setColor takes saturation and brightness from
 * the color and changes the hue only when the current hue cannot reproduce it.
 */
package com.valnotra.android.reader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerHueBar extends View {

    private Paint paint = new Paint();
    private Paint trianglePaint = new Paint();
    private float[] paintHsvColor = new float[]{0.0f, 1.0f, 1.0f};
    private float[] hsvColor = new float[]{0.0f, 0.0f, 0.0f};
    private int triangleSizePx;
    private Path trianglePath;

    public ColorPickerHueBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(0);
        triangleSizePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8,
                getResources().getDisplayMetrics()
        );
        trianglePaint.setStyle(Paint.Style.FILL);
        trianglePaint.setAntiAlias(true);
        trianglePaint.setColor(0xFFFFFFFF);
        trianglePath = new Path();
    }

    public void setColor(int color) {
        float[] color_hsv = new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), color_hsv);
        hsvColor[1] = color_hsv[1];
        hsvColor[2] = color_hsv[2];

        // Keep the current hue if it already produces the requested color.
        float[] tempColor = new float[]{this.hsvColor[0], color_hsv[1], color_hsv[2]};

        if (Color.HSVToColor(tempColor) == color)
            return;

        this.hsvColor[0] = color_hsv[0];
        invalidate();
    }

    interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private OnColorChangedListener onColorChangedListener;

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    interface OnHueChangedListener {
        void onHueChanged(float hue);
    }

    private OnHueChangedListener onHueChangedListener;

    public void setOnHueChangedListener(OnHueChangedListener onHueChangedListener) {
        this.onHueChangedListener = onHueChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height;
        int color;

        // Rows run from hue 360 at the top, falling by 360/height per row, at full saturation and
        // brightness. Lines start at triangleSizePx to leave a strip for the marker.
        paintHsvColor[0] = 360;
        height = (int) (getHeight() + 0.5f);
        for (int i = 0; i < height; i++)
        {
            color = Color.HSVToColor(paintHsvColor);
            paint.setColor(color);
            canvas.drawLine(triangleSizePx, i, width, i, paint);
            paintHsvColor[0] -= 360f / height;
        }


        // This is the inverse of the touch mapping: hue 90 in a 400-pixel-high view puts the
        // marker at y=300.
        int y = (int) (getHeight() * (360f - hsvColor[0]) / 360f);
        trianglePath.reset();
        // Draws a right-pointing triangle, triangleSizePx wide and tall, centred on y.
        trianglePath.moveTo(0, y - triangleSizePx / 2f);
        trianglePath.lineTo(triangleSizePx, y);
        trianglePath.lineTo(0, y + triangleSizePx / 2f);
        trianglePath.lineTo(0, y - triangleSizePx / 2f);
        trianglePath.close();
        canvas.drawPath(trianglePath, trianglePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // A touch at y=100 in a 400-pixel-high view gives hue 270. The clamps keep drags outside
        // the view within 0..360.
        hsvColor[0] = 360 - (ev.getY() * 360 / getHeight());
        if (hsvColor[0] < 0) {
            hsvColor[0] = 0;
        }

        if (hsvColor[0] > 360) {
            hsvColor[0] = 360;
        }

        invalidate();

        // The hue callback runs before the color callback, so a listener has already applied the
        // new hue when the color arrives.
        if (onHueChangedListener != null) {
            onHueChangedListener.onHueChanged(hsvColor[0]);
        }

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
