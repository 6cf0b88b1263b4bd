/*
 * Uses the shared camera in CameraUtils rather than owning one. onStart opens it by facing,
 * startPreview picks the size and attaches the holder, and onStop releases it. The surface and the
 * camera become ready independently. So startPreview is tried both from onStart, when surfaceReady
 * is set, and from surfaceCreated, and it returns early while no camera is open.
 */
package com.ralsaren.multiimagepickerplugin.opencv;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机预览。Opens the camera in onStart and releases it in onStop; the preview is shown upright
 * in portrait once the surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Stays the back camera unless a subclass calls setFacing before onStart.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean surfaceReady;

    public CameraPreview(Context context) {
        super(context);
        // Registers for the surface callbacks so that surfaceCreated can start the preview.
        getHolder().addCallback(this);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    protected void setFacing(int facing) {
        this.facing = facing;
    }

    public void onStart() {
        CameraUtils.openCamera(facing);
        // If the surface doesn't exist yet, surfaceCreated starts the preview instead.
        if (surfaceReady) {
            startPreview();
        }
    }

    public void onStop() {
        CameraUtils.releaseCamera();
    }

    private void startPreview() {
        Camera camera = CameraUtils.getCamera();
        if (camera == null) {
            return;
        }
        // The screen lays the preview out at 16:9: the largest such size up to 1920x1080.
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // width*9 == height*16 keeps exact 16:9 sizes only: 1920x1080 and 1280x720 pass, while
            // 1440x1080 fails. Among the sizes that pass, the widest wins, and with none the
            // camera keeps its current size.
            if (size.width * 9 == size.height * 16 && size.width <= 1920
                    && (previewSize == null || size.width > previewSize.width)) {
                previewSize = size;
            }
        }
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(parameters);
        }
        try {
            camera.setPreviewDisplay(getHolder());
            // Fixed at 90 degrees, not derived from the display rotation or from CameraInfo.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("CameraPreview", "预览失败 " + e.getLocalizedMessage());
        }
    }

    public void focus() {
        focus(null);
    }

    public void focus(Camera.AutoFocusCallback callback) {
        Camera camera = CameraUtils.getCamera();
        if (camera != null) {
            // Does nothing when no camera is open; the no-argument focus passes a null callback,
            // so no result is reported.
            camera.autoFocus(callback);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera itself is released in onStop.
        surfaceReady = false;
    }
}
