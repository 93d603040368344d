/*
 * Opens the QR scanner from the home screen's scan button with camera permission granted and feeds
 * it synthetic camera frames. Setup calls surfaceCreated itself, then reads the screen's private
 * camera field by reflection to reach the Camera it opened. show draws a QR code into an NV21
 * frame sized to that camera's preview and delivers it through the Camera shadow's preview
 * callback. Results arrive later, so the test waits for them: plain text lands in the scanner text
 * view, and a detail link starts DetailActivity and finishes the scanner.
 */
package com.lorbefen.mall.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorbefen.mall.MallTestApplication;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CaptureActivity;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MallTestApplication.class)
public class CaptureActivityTest {

    private CaptureActivity scan;
    private Camera camera;

    @Before
    public void openTheScannerFromHome() throws Exception {
        MallTestApplication.session();
        // Granted before the scan button is clicked, so the scanner finds the camera permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_scan).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        scan = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // the host: the preview surface appears, and the camera the screen opened shows frames
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.capture_preview);
        scan.surfaceCreated(preview.getHolder());
        // The field name must match CaptureActivity's private field; renaming it there makes this
        // lookup throw NoSuchFieldException.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        camera = (Camera) field.get(scan);
    }

    @Test
    public void aScannedTextShowsAndAScannedLinkOpensItsScreen() throws Exception {
        show("会员卡 0012");
        // A result that isn't a link only shows its text; waitFor polls until the decoded text
        // appears.
        MallTestApplication.waitFor(() -> "会员卡 0012".equals(((TextView) scan.findViewById(R.id.scanner_text)).getText().toString()));

        show("http://m.mall.example/detail.html?item_uid=1002");
        // A detail link makes the scanner finish and start DetailActivity with the link's
        // item_uid, here 1002.
        MallTestApplication.waitFor(scan::isFinishing);
        Intent detail = shadowOf(scan).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getData().getQueryParameter("item_uid"));
    }

    /** A preview frame (NV21: the luminance plane, then chroma) of a QR code of the text. */
    private void show(String text) throws WriterException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is square, sized to the shorter preview side and drawn in the top-left corner;
        // the rest of the frame is white.
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 holds width*height luma bytes plus half as many interleaved chroma bytes; 640x480
        // gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the chroma half stays grey; the loop below overwrites only the
        // luma plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luma 0 and everything else 255, giving the decoder full
                // contrast.
                frame[y * size.width + x] = x < side && y < side && code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // The preview must be running for the frame to reach the screen's callback, so this is
        // checked first.
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
