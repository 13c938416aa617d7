/*
 * Checks the redeem screen's scan button end to end. With camera permission granted, it opens the
 * redeem section, clicks the scan icon and waits for the scan fragment. It then feeds that
 * fragment's camera one made-up preview frame that holds a QR code of a redeem link, built by
 * frame with ZXing's encoder. It passes once the redeem fragment is back with the link's code,
 * WELCOME-104 here, in its coupon field.
 */
package com.valnotra.android.reader.qrcodescan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.fragments.core.HomeSectionTest;
import com.valnotra.android.reader.fragments.core.RedeemCouponFragment_;
import com.valnotra.android.reader.fragments.core.ScanQRCodeFragment;
import com.valnotra.android.reader.fragments.core.ScanQRCodeFragment_;
import com.valnotra.android.reader.views.MenuInstanceHolder;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The scan button of the redeem screen: camera frames go through PreviewCallback's ZXing decoding
 * and CaptureHandler, and a redeem link's code fills the coupon field.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeTest extends HomeSectionTest {

    @Test
    public void aScannedRedeemLinkFillsTheCoupon() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        RedeemCouponFragment_ redeem = openSection(MenuInstanceHolder.AppMenuItemsEnum.REDEEM, RedeemCouponFragment_.class);
        redeem.getView().findViewById(R.id.icon_scan_qr_code).performClick();
        await(() -> current() instanceof ScanQRCodeFragment_ && current().getView() != null);

        // The camera is reached through the fragment's private cameraManager field. The frame is
        // sized from the camera's preview size so that its buffer length matches what decoding
        // expects.
        Camera camera = cameraOf((ScanQRCodeFragment) current()).camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Hands the bytes to the preview callback the app set on the camera, as a live frame would
        // arrive.
        shadowOf(camera).invokePreviewCallback(frame("https://valnotra.com/redeem/WELCOME-104", size.width, size.height));
        await(() -> current() instanceof RedeemCouponFragment_ && current().getView() != null);

        EditText code = (EditText) current().getView().findViewById(R.id.coupon_code_text);
        assertEquals("WELCOME-104", code.getText().toString());
    }

    private static CameraManager cameraOf(ScanQRCodeFragment fragment) throws Exception {
        Field field = ScanQRCodeFragment.class.getDeclaredField("cameraManager");
        field.setAccessible(true);
        return (CameraManager) field.get(fragment);
    }

    /** An NV21 preview frame: white, with the QR code of the text in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 is a full-size luminance plane followed by interleaved chroma for a quarter of the
        // pixels, so 1.5 bytes per pixel: 640 by 480 gives 307200 plus 153600 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, 0, width * height, (byte) 0xFF);
        // Chroma of 0x80 is neutral, so the frame stays grey-scale.
        Arrays.fill(data, width * height, data.length, (byte) 0x80);
        {
            // The code takes a third of the shorter side and is centred: a 480-pixel height gives
            // a 160-pixel square.
            int side = Math.min(width, height) / 3;
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (matrix.get(x, y)) {
                        // Only luminance is written: each dark module becomes a black pixel at row
                        // times width plus column.
                        data[(top + y) * width + left + x] = 0;
                    }
                }
            }
        }
        return data;
    }
}
