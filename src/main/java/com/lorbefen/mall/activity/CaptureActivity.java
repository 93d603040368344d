/*
 * Runs a scan loop. The camera opens once both the preview surface exists and the permission is
 * granted. Each frame request asks for a single preview frame, which goes to a background
 * HandlerThread for ZXing decoding. The decode thread posts success or failure to a main-thread
 * handler, which either acts on the text or requests the next frame, so at most one frame is in
 * flight at a time. onResume, surfaceCreated and the permission result may each try to open the
 * camera. openCamera ignores repeat calls, and onPause always releases the camera.
 */
package com.lorbefen.mall.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lorbefen.mall.R;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.UIUtil;

import java.io.IOException;

/**
 * QR / barcode scanner, opened from the home page's scan button. The camera preview runs in
 * capture_preview; preview frames are decoded one at a time on a background thread with ZXing.
 * A scanned http(s) link is opened through Nav; any other text is shown in scanner_text and
 * scanning goes on.
 */
public class CaptureActivity extends BaseFragmentActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;

    private SurfaceView preview;
    private TextView scannerText;
    private Camera camera;
    /**
     * True from surfaceCreated to surfaceDestroyed. It decides whether onResume opens the camera
     * at once or waits for the surface.
     */
    private boolean hasSurface = false;

    /**
     * Started in onCreate and quit in onDestroy.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Used only on the decode thread, so the main thread never touches it.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * Main-thread results of the decode thread.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.decode_succeeded) {
                handleDecode((String) msg.obj);
            } else if (msg.what == R.id.decode_failed) {
                // A failed frame is not final: the next preview frame is requested, which keeps
                // the loop going.
                requestFrame();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        preview = (SurfaceView) findViewById(R.id.capture_preview);
        scannerText = (TextView) findViewById(R.id.scanner_text);

        // The scan line sweeps down the crop frame over and over.
        TranslateAnimation sweep = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.9f);
        // Each sweep runs 4.5 s from the top to 90% of the parent's height, then restarts from the
        // top.
        sweep.setDuration(4500);
        sweep.setRepeatCount(Animation.INFINITE);
        sweep.setRepeatMode(Animation.RESTART);
        findViewById(R.id.capture_scan_line).startAnimation(sweep);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Bound to the decode thread's looper, so decode runs off the main thread.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };

        // Only asks when the permission is missing. Until the answer arrives, openCamera returns
        // early.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = preview.getHolder();
        // The surface can survive a pause, and surfaceCreated will not fire again in that case, so
        // the camera is opened directly.
        if (hasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Released on every pause. It is reopened through onResume or surfaceCreated.
        closeCamera();
        if (!hasSurface) {
            // With a live surface the callback stays registered, so surfaceDestroyed can still
            // clear hasSurface.
            preview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Quitting drops decode requests that are still queued. Clearing resultHandler drops
        // results already posted, so handleDecode does not run after destroy.
        decodeThread.quit();
        resultHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty grantResults, as from a cancelled request, counts as denied. Without a
            // surface yet, surfaceCreated opens the camera later.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (hasSurface) {
                    openCamera(preview.getHolder());
                }
            } else {
                UIUtil.toast(this, "没有相机权限，无法扫码");
                finish();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening twice if the surface is reported as created again.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is reset. Releasing the camera is left to onPause.
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        // Returns when the camera is already open or the permission is missing, so the several
        // callers together open it at most once.
        if (camera != null || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none. That case is sent to the failure path.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            // Rotates only the on-screen preview for portrait. Preview frame bytes keep the
            // sensor's orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when listed as supported. Otherwise the camera keeps
            // its default focus mode.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // The first frame request starts the decode loop.
            requestFrame();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            closeCamera();
            UIUtil.toast(this, "无法打开相机");
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame is delivered for a released
            // camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Asks the camera for the next preview frame.
     */
    private void requestFrame() {
        if (camera != null) {
            // A one-shot callback fires once and is then removed, so each further frame needs
            // another call. That is what limits the loop to one frame at a time.
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame size travels in arg1 and arg2 and the bytes in obj, so decode needs no access
        // to the camera from the decode thread.
        decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
    }

    /**
     * Runs on the decode thread. The preview frame is NV21, whose first width*height bytes are the
     * luminance plane ZXing reads.
     */
    private void decode(byte[] data, int width, int height) {
        // The crop covers the whole frame, from offset 0,0 at full width and height, and the image
        // is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // decodeWithState keeps the reader's existing setup between calls, and the reset in
            // finally clears per-image state after every frame, whatever the outcome.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            resultHandler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
        } catch (ReaderException e) {
            // ReaderException covers a code that was not found, failed its checksum or could not
            // be read. Each of these simply leads to another frame.
            resultHandler.sendEmptyMessage(R.id.decode_failed);
        } finally {
            reader.reset();
        }
    }

    private void handleDecode(String text) {
        if (text.startsWith("http://") || text.startsWith("https://")) {
            Nav.from(this).toUri(text);
            // Finishing ends scanning after one link is opened.
            finish();
        } else {
            scannerText.setText(text);
            // Plain text is shown and scanning continues, so a later scan replaces what is
            // displayed.
            requestFrame();
        }
    }
}
