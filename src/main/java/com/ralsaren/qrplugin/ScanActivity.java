/*
 * Scans QR codes with the shared camera. onStart checks camera permission and either starts at
 * once or waits for the permission result. startScan opens the camera through CameraPreview and
 * registers this activity as the preview callback, and each frame is decoded with one
 * QRCodeReader. Results go to the static QrPlugin.scanEventSink. onStop releases the camera, so
 * every return to the foreground reopens it.
 */
package com.ralsaren.qrplugin;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralsaren.multiimagepickerplugin.opencv.CameraPreview;
import com.ralsaren.multiimagepickerplugin.opencv.CameraUtils;
import com.ralsaren.multiimagepickerplugin.utils.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * 扫码页面。Shows the back camera's preview and puts the text of every QR code read from a preview
 * frame on Dart's "scan_result" stream, until "stop" or back finishes it.
 */
public class ScanActivity extends Activity implements Camera.PreviewCallback {
    private static final int REQUEST_CAMERA = 24;
    private final QRCodeReader reader = new QRCodeReader();
    private CameraPreview preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored as a WeakReference, so the plugin holding it does not keep a finished activity
        // alive.
        QrPlugin.activity = new WeakReference<Activity>(this);
        preview = new CameraPreview(this);
        setContentView(preview);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (PermissionUtils.checkPermissionFirst(this, REQUEST_CAMERA, new String[]{Manifest.permission.CAMERA})) {
            startScan();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        preview.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant is read, since only CAMERA is requested; a denial closes the
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            finish();
        }
    }

    private void startScan() {
        preview.onStart();
        Camera camera = CameraUtils.getCamera();
        if (camera != null) {
            // Set after preview.onStart because openCamera replaced the camera object. No callback
            // is set when no camera could be opened.
            camera.setPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // NV21 starts with the luma plane, which is all the reader needs.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame and is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            if (QrPlugin.scanEventSink != null) {
                // Every frame that decodes sends its text, so a code held in view is sent again on
                // each such frame. Nothing is sent while no sink is set.
                QrPlugin.scanEventSink.success(text);
            }
        } catch (ReaderException e) {
            // 这一帧没有二维码
        } finally {
            // reset clears the reader's state between frames, including after a failed decode.
            reader.reset();
        }
    }
}
