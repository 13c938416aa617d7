/*
 * Draws a translucent filled rectangle over the camera area, using the rectangle the camera
 * manager returns for the current canvas size; nothing extra is drawn until setCameraManager
 * supplies a manager.
 */
package com.valnotra.android.reader.views.qrscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valnotra.android.reader.qrcodescan.CameraManager;

public class BoundingView extends View {

    /**
     * <pre>
     * Camera manager used to get rect
     * </pre>
     */
    private CameraManager mCameraManager;

    public BoundingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * invalidate schedules onDraw, so the rectangle appears as soon as a manager is set, without
     * waiting for another layout pass.
     */
    public void setCameraManager(CameraManager cameraManager) {
        mCameraManager = cameraManager;
        // refresh view
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mCameraManager != null) {
            //draw background for rect
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The first argument is alpha, so 110 of 255 leaves the fill partly transparent and
            // the preview stays visible beneath it.
            paint.setARGB(110, 110, 110, 50);

            canvas.drawRect(mCameraManager.getCenteredRect(canvas.getWidth(), canvas.getHeight()), paint);
        }
    }
}
