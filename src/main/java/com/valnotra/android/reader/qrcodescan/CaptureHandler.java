package com.valnotra.android.reader.qrcodescan;

import android.os.Handler;
import android.os.Message;

/**
 * Receives PreviewCallback's results on the main thread: a decoded frame (100) goes to the
 * listener with its text under "decoded_data"; a frame without a code (101) asks the camera for the
 * next frame.
 */
public class CaptureHandler extends Handler {

    public interface OnDecodedListener {
        void onDecoded(String decodedResult);
    }

    private final CameraManager cameraManager;
    private final OnDecodedListener listener;

    /**
     * Set by the owner once the callback exists, because the callback is built with this handler.
     */
    public PreviewCallback previewCallback;

    public CaptureHandler(CameraManager cameraManager, OnDecodedListener listener) {
        this.cameraManager = cameraManager;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 100) {
            listener.onDecoded(message.getData().getString("decoded_data"));
        } else if (message.what == 101) {
            // One-shot callbacks deliver a single frame, so each miss requests the next one.
            cameraManager.requestOneShotPreview(previewCallback);
        }
    }
}
