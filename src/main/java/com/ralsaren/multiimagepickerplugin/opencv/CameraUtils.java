/*
 * Keeps a single process-wide Camera in a static field that CameraPreview and ScanActivity both
 * read through getCamera. openCamera always releases the previous camera first. releaseCamera
 * clears the preview callback and stops the preview before release, then leaves the field null.
 */
package com.ralsaren.multiimagepickerplugin.opencv;

import android.hardware.Camera;
import android.util.Log;

/**
 * Holds the one camera that is open.
 */
public class CameraUtils {
    private static Camera camera;

    /**
     * Opens the first camera facing that way; getCamera stays null when there is none or it can't
     * be opened.
     */
    public static void openCamera(int facing) {
        releaseCamera();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first id with the requested facing; later matching cameras are never tried,
        // even when opening the first one fails.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                try {
                    camera = Camera.open(id);
                } catch (RuntimeException e) {
                    Log.e("CameraUtils", "打开相机失败 " + e.getLocalizedMessage());
                }
                break;
            }
        }
    }

    public static Camera getCamera() {
        return camera;
    }

    public static void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Setting the field to null makes a second release a no-op.
            camera = null;
        }
    }
}
