/*
 * Wraps the default camera for QR scanning. It opens the camera once, in the constructor, and sets
 * continuous-video focus. Every method is synchronized on the instance and checks camera for null,
 * so calls after a failed open or after release() do nothing. PreviewCallback calls
 * getPreviewFramingRect() and buildLuminanceSource() to hand ZXing only the central part of each
 * frame.
 */
package com.valnotra.android.reader.qrcodescan;

import android.graphics.Rect;
import android.hardware.Camera;

import com.google.zxing.PlanarYUVLuminanceSource;

public class CameraManager {

    /**
     * The opened camera, or null if it could not be opened or has been released.
     **/
    public Camera camera;

    public CameraManager() {
        // If opening fails the field stays null and the object still works as a closed manager,
        // with isOpen() returning false.
        camera = openCamera();
    }

    public final synchronized void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public final synchronized void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Only the constructor opens a camera, so once it is released this instance cannot be reopened
     * and a new CameraManager is needed.
     */
    public final synchronized void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public final synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * This builds a rectangle half the given size and centred in it, with integer division. For
     * example, 1080x1920 gives 540x960 and the rectangle (270,480)-(810,1440). An odd width of 101
     * gives 50, a left edge of 25 and a right edge of 75.
     */
    public final synchronized Rect getCenteredRect(int newWidth, int newHeight) {
        Rect centeredRect;
        int NEWwidth = (int) (newWidth * 0.5);
        int NEWheight = (int) (newHeight * 0.5);
        centeredRect = new Rect(((newWidth - NEWwidth) / 2),
                ((newHeight - NEWheight) / 2),
                ((newWidth - NEWwidth) / 2) + NEWwidth,
                ((newHeight - NEWheight) / 2) + NEWheight);
        return centeredRect;
    }

    /**
     * The same centred half-size rectangle is computed from the camera's preview size rather than
     * screen size, so it is in frame pixels. For example, 640x480 gives (160,120)-(480,360).
     */
    public final synchronized Rect getPreviewFramingRect() {
        Rect previewFramingRect;
        if (camera != null) {
            Camera.Size prevSize = camera.getParameters().getPreviewSize();
            int previewHeight = prevSize.height;
            int previewWidth = prevSize.width;
            int frameWidth = (int) (previewWidth * 0.5);
            int frameHeight = (int) (previewHeight * 0.5);
            previewFramingRect = new Rect(((previewWidth - frameWidth) / 2),
                    ((previewHeight - frameHeight) / 2),
                    ((previewWidth - frameWidth) / 2) + frameWidth,
                    ((previewHeight - frameHeight) / 2) + frameHeight);
            return previewFramingRect;
        }
        // A null result tells the decoder there is no camera to crop against.
        return null;
    }

    /**
     * A one-shot callback fires for a single frame only, so this must be called again for every
     * further frame to be scanned.
     */
    public final synchronized void requestOneShotPreview(Camera.PreviewCallback previewCallback) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * The frame is cropped to the rectangle without horizontal mirroring; ZXing rejects a
     * rectangle that does not fit inside width by height.
     */
    public final synchronized PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height, Rect previewFramingRect) {
        PlanarYUVLuminanceSource planarYUVLuminanceSource =
                new PlanarYUVLuminanceSource(data, width, height, previewFramingRect.left, previewFramingRect.top,
                        previewFramingRect.width(), previewFramingRect.height(), false);
        return planarYUVLuminanceSource;
    }

    private static Camera openCamera() {
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters cParams = camera.getParameters();
            cParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            camera.setParameters(cParams);
        } catch (Exception e) {
            // camera unavailable: the result stays null or the camera is used with default parameters
        }
        return camera;
    }
}
