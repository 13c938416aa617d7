/*
 * Shows the camera preview on a surface and rotates it to match the screen. When the surface is
 * created, it reads camera 0's mounting orientation and the display rotation, derives the display
 * orientation, attaches the surface to the manager's camera and starts the preview. When the
 * surface is destroyed, it stops the preview and releases the camera through the same manager.
 * surfaceCreated relies on the manager passed to the first constructor.
 */
package com.valnotra.android.reader.views.qrscan;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valnotra.android.reader.qrcodescan.CameraManager;
import com.valnotra.android.reader.utils.ValnotraUtils;

public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {
    private final static String TAG = CameraPreviewView.class.getSimpleName();

    /**
     * <pre>
     * Surface preview
     * </pre>
     */
    private SurfaceHolder mSurfaceHolder = getHolder();

    /**
     * <pre>
     * Camera manager to change display paramaters
     * </pre>
     */
    private CameraManager mCameraManager;

    public CameraPreviewView(Context context, CameraManager cameraManager) {
        super(context);
        mSurfaceHolder.addCallback(this);
        // Push buffers is the surface type camera previews needed on older Android versions; newer
        // versions set it automatically and ignore this call.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mCameraManager = cameraManager;
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            //rotate camera and display preview on surface
            Activity activity = ValnotraUtils.getActivity(getContext());
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // front camera preview is mirrored
                result = (360 - (info.orientation + degrees) % 360) % 360;
            } else {
                // Example: a back camera mounted at 90 with the display at ROTATION_0 gives
                // (90-0+360)%360 = 90; adding 360 keeps the result non-negative when degrees
                // exceeds the orientation.
                result = (info.orientation - degrees + 360) % 360;
            }
            // The orientation is set and the holder attached before startPreview. An exception in
            // any of these steps is caught below, and the preview stays off.
            mCameraManager.camera.setDisplayOrientation(result);
            mCameraManager.camera.setPreviewDisplay(holder);
            mCameraManager.startPreview();
        } catch (Exception exception) {
            exception.getMessage();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCameraManager != null) {
            // The preview is stopped before the camera is released, because the surface it draws
            // to is going away.
            mCameraManager.stopPreview();
            mCameraManager.release();
        }
    }
}
