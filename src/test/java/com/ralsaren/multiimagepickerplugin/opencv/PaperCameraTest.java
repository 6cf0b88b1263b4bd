/*
 * Robolectric tests of the pickerPaper flow, run with native graphics so bitmaps hold real pixels.
 * The plugin starts CameraQuestionActivity, which previews the back camera and scans each preview
 * frame for a sheet of paper. The screen shows tips, can shoot on its own after autofocus, and
 * lets the user crop and accept. Frames are synthetic NV21 buffers with a bright rectangle on a
 * noisy dark desk, delivered through ShadowCamera's preview callback. The tests cover the camera
 * permission request and its denial, the size and tilt checks, turning auto mode off, and closing
 * or backing out; each path ends with the host receiving the screen's result and answering the
 * Reply.
 */
package com.ralsaren.multiimagepickerplugin.opencv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralsaren.example.HostActivity;
import com.ralsaren.example.Reply;
import com.ralsaren.multiimagepickerplugin.ImagePickerDelegate;
import com.ralsaren.multiimagepickerplugin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Real pixels: the frames are turned and scanned. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PaperCameraTest {
    /**
     * The sensor frame is landscape, 1920 by 1080; the upright picture the tests describe is 1080
     * wide and 1920 high.
     */
    private static final int W = 1920;
    private static final int H = 1080;

    /**
     * The paper as a predicate over upright coordinates; frame() maps it onto sensor pixels.
     */
    interface Paper {
        /** x, y in the upright picture (H wide, W high). */
        boolean at(int x, int y);
    }

    private HostActivity host;
    private Reply reply;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // One back camera is registered, and any camera left open by an earlier test is released,
        // because CameraUtils keeps the camera in static state.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CameraUtils.releaseCamera();
        reply = new Reply();
    }

    private CameraQuestionActivity open() {
        // With all three permissions granted, the plugin does not ask for storage and the screen
        // does not ask for the camera.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return startPreview(screen());
    }

    /** pickerPaper as Dart calls it, and the camera screen it starts. */
    private CameraQuestionActivity screen() {
        host.call("multi_image_picker_plugin", "pickerPaper", null, reply);
        // peek leaves the request queued for returnResult; its request code must be the paper
        // type.
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals(ImagePickerDelegate.TYPE_QUESTION_PAPER, shadowOf(host).peekNextStartedActivityForResult().requestCode);
        return Robolectric.buildActivity(CameraQuestionActivity.class, intent).setup().get();
    }

    /** The camera offers 16:9 sizes beside 1920x1080, and the preview's surface arrives. */
    private static CameraQuestionActivity startPreview(CameraQuestionActivity screen) {
        // These are the parameters of the camera the screen opened, so the camera permission must
        // already be granted.
        Camera.Parameters parameters = CameraUtils.getCamera().getParameters();
        for (int width : new int[]{1280, W, 3840}) {
            // Each size keeps 16:9, for example 1280 gives 720 and 3840 gives 2160.
            shadowOf(parameters).addSupportedPreviewSize(width, width * 9 / 16);
        }
        CameraPreview preview = screen.findViewById(R.id.camera_preview);
        // Calling surfaceCreated by hand hands the preview its holder, as if the surface had just
        // been made.
        preview.surfaceCreated(preview.getHolder());
        return screen;
    }

    /** An NV21 frame as the camera gives it: the picture turned a quarter left, the desk noisy. */
    private static byte[] frame(Paper paper) {
        Random noise = new Random(11);
        // NV21 is a full W*H luma plane followed by interleaved chroma at quarter resolution for
        // two channels, hence 3/2 bytes per pixel.
        byte[] nv21 = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Sensor (x, y) shows upright point (H-1-y, x); for example sensor (0, 0) takes
                // upright (1079, 0), and sensor (1919, 1079) takes upright (0, 1919). Paper is
                // luma 235, and the desk is 20 to 44 from the seeded noise.
                nv21[y * W + x] = (byte) (paper.at(H - 1 - y, x) ? 235 : 20 + noise.nextInt(25));
            }
        }
        // Every chroma byte is 128, the neutral value, so the frame carries brightness only.
        java.util.Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        return nv21;
    }

    private static void deliver(byte[] frame) {
        // Feeds the frame to the screen's preview callback, then runs whatever that callback
        // posted to the main thread.
        shadowOf(CameraUtils.getCamera()).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void returnResult(CameraQuestionActivity screen) {
        assertTrue(screen.isFinishing());
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String tip(CameraQuestionActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_tip)).getText().toString();
    }

    @Test
    public void cameraAskedByTheScreenDeniedAnswersNullGrantedShootsCropsAndSavesTheJpeg() throws Exception {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraQuestionActivity screen = screen();
        // Without CAMERA, the screen itself requests it, which appears as a started request with
        // code 18.
        assertEquals(18, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        // Denying finishes the screen, and the plugin answers null once its result arrives.
        screen.onRequestPermissionsResult(18, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        returnResult(screen);
        assertTrue(reply.answered);
        assertNull(reply.value);

        reply = new Reply();
        screen = screen();
        assertEquals(18, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        // No camera is open before the permission is granted.
        assertNull(CameraUtils.getCamera());
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(18, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        startPreview(screen);
        screen.findViewById(R.id.iv_camera_take).performClick();
        // The shot is manual: the paper spans upright x 200 to 900 and y 300 to 1400, about 700 by
        // 1100 px.
        deliver(frame((x, y) -> x > 200 && x < 900 && y > 300 && y < 1400));
        // the frame is turned upright on its own thread
        for (int i = 0; i < 250 && screen.findViewById(R.id.iv_crop).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_crop).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_camera_result_ok).getVisibility());

        screen.findViewById(R.id.iv_camera_result_ok).performClick();
        returnResult(screen);
        String path = (String) reply.value;
        // The accepted picture is written as a JPEG under the cache's image directory, and its
        // path is the answer; decoding it shows it holds a valid image.
        assertTrue(path.startsWith(new File(host.getCacheDir(), "image").getPath()));
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    @Test
    public void autoModeShootsALargeEnoughPaperOnly() throws Exception {
        CameraQuestionActivity screen = open();
        // A 300 by 400 paper is found, so the outline points are set, but it is judged too small,
        // so no autofocus is requested.
        deliver(frame((x, y) -> x > 400 && x < 700 && y > 600 && y < 1000));
        assertEquals("拍摄区域太小，请移近手机", tip(screen));
        assertNotNull(ReflectionHelpers.getField(screen.findViewById(R.id.my_preview), "points"));
        assertFalse(shadowOf(CameraUtils.getCamera()).hasRequestedAutoFocus());

        // An 840 by 1200 paper passes; auto mode is on at first, so the screen requests autofocus,
        // and a successful focus shoots and shows the crop view.
        deliver(frame((x, y) -> x >= 100 && x < 940 && y >= 300 && y < 1500));
        assertEquals("正在截图,请保持姿势不动", tip(screen));
        assertTrue(shadowOf(CameraUtils.getCamera()).hasRequestedAutoFocus());
        shadowOf(CameraUtils.getCamera()).invokeAutoFocusCallback(true, CameraUtils.getCamera());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_crop).getVisibility());
        assertEquals("截图成功", tip(screen));
    }

    @Test
    public void checkPointsRefusesTiltMissingPaperAndTurningAutoOffClearsTheOutline() throws Exception {
        CameraQuestionActivity screen = open();
        // the top edge is 200 px narrower than the bottom one
        deliver(frame((x, y) -> y >= 300 && y < 1500 && x >= 100 - (y - 300) / 12 && x < 940 + (y - 300) / 12));
        // The tilted sheet gets the level-the-phone tip.
        assertEquals("请放平手机，调整拍摄调度", tip(screen));
        // an empty desk: sensor noise only
        deliver(frame((x, y) -> false));
        assertEquals("请将试卷完全放入拍摄区域", tip(screen));
        // No frame so far has been good enough to request autofocus.
        assertFalse(shadowOf(CameraUtils.getCamera()).hasRequestedAutoFocus());

        // The small paper sets an outline first, so the next step can show that turning auto off
        // clears it.
        deliver(frame((x, y) -> x > 400 && x < 700 && y > 600 && y < 1000));
        // One click turns auto off: a toast, the manual icon, and a null outline.
        screen.findViewById(R.id.iv_camera_auto).performClick();
        assertEquals("关闭自动拍照", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.camera_manual,
                shadowOf(((android.widget.ImageView) screen.findViewById(R.id.iv_camera_auto)).getDrawable()).getCreatedFromResId());
        assertNull(ReflectionHelpers.getField(screen.findViewById(R.id.my_preview), "points"));
        // a passing frame is not shot while auto is off
        deliver(frame((x, y) -> x >= 100 && x < 940 && y >= 300 && y < 1500));
        assertFalse(shadowOf(CameraUtils.getCamera()).hasRequestedAutoFocus());
    }

    @Test
    public void closeBackOrDeniedStorageAnswerNull() throws Exception {
        CameraQuestionActivity screen = open();
        // The close button, the back key through onKeyDown, and onBackPressed each end the screen
        // with a null answer.
        screen.findViewById(R.id.iv_camera_close).performClick();
        returnResult(screen);
        assertTrue(reply.answered);
        assertNull(reply.value);

        reply = new Reply();
        screen = open();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnResult(screen);
        assertTrue(reply.answered);
        assertNull(reply.value);

        // a back that finishes the screen with RESULT_CANCELED
        reply = new Reply();
        screen = open();
        screen.onBackPressed();
        returnResult(screen);
        assertTrue(reply.answered);
        assertNull(reply.value);

        reply = new Reply();
        // With storage denied, the plugin asks for it under its paper request code; the denial, -1
        // being PERMISSION_DENIED, answers null without opening the screen.
        shadowOf(host.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.call("multi_image_picker_plugin", "pickerPaper", null, reply);
        host.onRequestPermissionsResult(ImagePickerDelegate.REQUEST_EXTERNAL_IMAGE_STORAGE_PERMISSION_QUESTION_PAPER,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertTrue(reply.answered);
        assertNull(reply.value);
    }
}
