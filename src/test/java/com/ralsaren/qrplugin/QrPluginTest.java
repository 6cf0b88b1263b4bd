/*
 * Robolectric tests of the qr_plugin channel. "scan" starts ScanActivity, and the test feeds its
 * camera NV21 preview frames that hold QR codes drawn with ZXing. Each decoded text must reach the
 * scan_result listener in frame order, and "stop" must finish the scanner and still answer true
 * when no scanner is recorded. setUp grants the camera permission and registers a back-facing
 * camera first, so the scanner has a camera to open.
 */
package com.ralsaren.qrplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralsaren.example.HostActivity;
import com.ralsaren.example.Reply;
import com.ralsaren.multiimagepickerplugin.opencv.CameraUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QrPluginTest {
    /**
     * scan() sets the preview size from W and H, and frame() sizes its buffer from them, so the
     * two always agree.
     */
    private static final int W = 640;
    private static final int H = 480;

    private HostActivity host;
    private final Reply events = new Reply();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Robolectric's camera shadow lists only the cameras added here, so without this entry
        // there is no camera 0 to open.
        ShadowCamera.addCameraInfo(0, back);
        host.messenger().listen("scan_result", events);
    }

    private Object call(String method) {
        Reply reply = new Reply();
        host.call("qr_plugin", method, null, reply);
        return reply.value;
    }

    private ScanActivity scan() {
        assertEquals(true, call("scan"));
        // Robolectric only records the started intent, so the test builds ScanActivity from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        Camera.Parameters parameters = CameraUtils.getCamera().getParameters();
        parameters.setPreviewSize(W, H);
        CameraUtils.getCamera().setParameters(parameters);
        return scanner;
    }

    /** An NV21 frame showing the QR code of text, or a blank page for null. */
    private static byte[] frame(String text) throws Exception {
        // NV21 holds W*H luma bytes and then W*H/2 interleaved chroma bytes: 307200 + 153600 =
        // 460800. Chroma 128 is colourless, and luma 235 and 16 are video-range white and black.
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, W * H, (byte) 235);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (code.get(x, y)) {
                        // The offsets centre the 300×300 code: (640 − 300) / 2 = 170 and (480 −
                        // 300) / 2 = 90.
                        nv21[(y + 90) * W + x + 170] = 16;
                    }
                }
            }
        }
        return nv21;
    }

    @Test
    public void scanPutsEachCodeOnTheStreamUntilStop() throws Exception {
        ScanActivity scanner = scan();
        shadowOf(CameraUtils.getCamera()).invokePreviewCallback(frame("hello-1"));
        shadowOf(CameraUtils.getCamera()).invokePreviewCallback(frame("hello-2"));
        // Both texts arriving in order shows that scanning goes on after the first hit.
        assertEquals(Arrays.asList("hello-1", "hello-2"), events.events);

        assertEquals(true, call("stop"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aFrameWithoutCodeSendsNothingAndStopWithoutScannerAnswersTrue() throws Exception {
        scan();
        shadowOf(CameraUtils.getCamera()).invokePreviewCallback(frame(null));
        assertEquals(Collections.emptyList(), events.events);
        // With the static field cleared, no scanner is recorded, and "stop" must still answer
        // true.
        QrPlugin.activity = null;
        assertEquals(true, call("stop"));
    }
}
