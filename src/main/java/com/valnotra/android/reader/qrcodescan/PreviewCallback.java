/*
 * Turns camera preview frames into QR decode attempts. Each frame's bytes and preview size go to a
 * new background task, which crops the frame to the camera's framing rectangle, binarizes it and
 * decodes it with ZXing. Back on the main thread the task sends the handler message 100, carrying
 * the decoded text under "decoded_data", or message 101 when nothing was decoded.
 */
package com.valnotra.android.reader.qrcodescan;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * This implementation plays the role of a Decoder.
 */
public class PreviewCallback implements Camera.PreviewCallback {

    /**
     * All tasks share this one reader, which is reset after every decode attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Handler handler;
    private CameraManager cameraManager;
    private static final String TAG = PreviewCallback.class.getSimpleName();

    public PreviewCallback(Handler handler, CameraManager cameraManager) {
        this.handler = handler;
        this.cameraManager = cameraManager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            // The preview size is read while the frame is delivered and stored in the task, so the
            // background step does not query camera parameters for it; the frame is wrapped to fit
            // the task's array parameter.
            new DecodeTask(previewSize.width, previewSize.height).execute(new byte[][]{data});
        } catch (Exception e) {
            // On an exception no task runs and no message reaches the handler for this frame.
            e.getMessage();
        }
    }

    final class DecodeTask extends AsyncTask {

        private int width;
        private int height;

        private DecodeTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return decode((byte[][]) params);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // AsyncTask runs this on the main thread, so the handler receives the message in order
            // with other UI work.
            if (result != null) {
                if (handler != null) {
                    Message message = Message.obtain(handler, 100);
                    Bundle bundle = new Bundle();
                    // ZXing's Result.toString() gives the decoded text.
                    bundle.putString("decoded_data", ((Result) result).toString());
                    message.setData(bundle);
                    message.sendToTarget();
                }
            } else {
                if (handler != null) {
                    Message message = Message.obtain(handler, 101);
                    message.sendToTarget();
                }
            }
        }

        private Result decode(byte[]... params) {
            // The camera may have been released between frame delivery and this background run;
            // returning null then makes the handler receive 101.
            if (!cameraManager.isOpen()) {
                return null;
            }
            Rect framingRect = cameraManager.getPreviewFramingRect();
            if (framingRect == null) {
                return null;
            }
            PlanarYUVLuminanceSource plYUVambSource = cameraManager.buildLuminanceSource(params[0], width, height,
                    framingRect);
            BinaryBitmap binBmap = new BinaryBitmap(new HybridBinarizer(plYUVambSource));
            Result rawResult = null;
            try {
                rawResult = reader.decodeWithState(binBmap);
            } catch (ReaderException re) {
                // that's 'OK' here, not an error
            } finally {
                // Resetting in finally clears reader state whether or not decoding succeeded,
                // before the next frame uses the same reader.
                reader.reset();
            }
            return rawResult;
        }
    }
}
