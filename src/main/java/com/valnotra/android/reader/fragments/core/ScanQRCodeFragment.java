/*
 * Shows a camera preview that reads a QR code and hands the coupon code found in it back to the
 * host activity. Once views are bound, afterInitialization links a camera manager, a capture
 * handler and a preview callback, adds the preview view to the container and requests one preview
 * frame. When a code is decoded, or the user closes the screen with the button or Back, the
 * preview view is removed and the activity receives the code. The code is empty on close, or when
 * no known URL prefix matches.
 */
package com.valnotra.android.reader.fragments.core;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valnotra.android.reader.ValnotraPrefs_;
import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.network.restclients.ValnotraRestClient;
import com.valnotra.android.reader.qrcodescan.CameraManager;
import com.valnotra.android.reader.qrcodescan.CaptureHandler;
import com.valnotra.android.reader.qrcodescan.PreviewCallback;
import com.valnotra.android.reader.views.GothamFontButton;
import com.valnotra.android.reader.views.qrscan.BoundingView;
import com.valnotra.android.reader.views.qrscan.CameraPreviewView;

public class ScanQRCodeFragment extends Fragment implements CaptureHandler.OnDecodedListener {

    public static final String TAG = ScanQRCodeFragment.class.getSimpleName();

    protected RelativeLayout cameraPreviewContainer;

    protected BoundingView boundingView;

    protected GothamFontButton mCloseBtn;

    private CameraManager cameraManager;
    private CaptureHandler captureHandler;
    PreviewCallback mPreviewCallback;
    CameraPreviewView mCameraPreview;

    ValnotraPrefs_ mPrefs;

    ValnotraRestClient mRestClient;

    void afterInitialization() {
        cameraManager = new CameraManager();
        getActivity();
        // The handler and the callback refer to each other: the callback is built with the handler
        // and then stored back on it.
        captureHandler = new CaptureHandler(cameraManager, this);
        mPreviewCallback = new PreviewCallback(captureHandler, cameraManager);
        captureHandler.previewCallback = mPreviewCallback;

        mCameraPreview = new CameraPreviewView(getActivity(), cameraManager);
        // Index 0 puts the preview first among the container's children, so children added later
        // draw over it.
        cameraPreviewContainer.addView(mCameraPreview, 0);

        boundingView.setCameraManager(cameraManager);
        cameraManager.requestOneShotPreview(mPreviewCallback);

        // The root view takes focus so that its key listener receives the Back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    onCloseBtn();
                    // Consuming the key down lets Back close the scan through onCloseBtn instead
                    // of reaching the default handling.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDecoded(String decodedResult) {
        String code = getValidCouponCode(decodedResult);
        // The preview is removed before the activity is told, then a toast shows either the code
        // or a failure note.
        cameraPreviewContainer.removeView(mCameraPreview);
        ((HomeActivity_) getActivity()).onDecoded(code);
        if (code.length() == 0) {
            Toast.makeText(getActivity(), "No valid code found.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), code, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onCloseBtn() {
        cameraPreviewContainer.removeView(mCameraPreview);
        ((HomeActivity_) getActivity()).onDecoded("");
    }

    private String getValidCouponCode(String qrUrl) {
        for (String prefix : Constants.redeemUrlPrefixes) {
            // Only the URL is lower-cased for the comparison, so a prefix matches only if it is
            // stored in lower case, while the returned suffix keeps its case. The first matching
            // prefix in list order wins. For example, a 20-character prefix on a 28-character URL
            // yields the last 8 characters.
            if (qrUrl.toLowerCase().startsWith(prefix)) {
                return qrUrl.substring(prefix.length());
            }
        }
        return "";
    }
}
