/*
 * Tests the screens that video_plugin opens: the question-dot player, the phone player with its
 * camera preview, and the list player. It also tests how ClassInFragment grades each question
 * type. A channel call records a started activity; open() checks that activity's class and builds
 * it from the intent, and returnResult passes the finished screen's result back to the host, which
 * answers the reply that is still waiting. Idling the main looper moves the player's clock, and
 * that clock drives question dots, countdowns and completion.
 */
package com.ralsaren.videoplugin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.ralsaren.example.HostActivity;
import com.ralsaren.example.Reply;
import com.ralsaren.multiimagepickerplugin.opencv.CameraUtils;
import com.ralsaren.videoplugin.R;
import com.ralsaren.videoplugin.video.hudong.ClassInFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoPagesTest {
    private HostActivity host;
    private Reply reply;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        reply = new Reply();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(host).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The screen must already be finishing. Its result code and data are delivered to the host
     * against the request intent, and this is what lets the plugin answer the reply.
     */
    private void returnResult(Activity screen) {
        assertTrue(screen.isFinishing());
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * A question dot at 2 s that lasts 10 s with four options. The types used below are 18 for
     * single choice, 34 for multiple choice and 36 for judge; any other type is a tip only.
     */
    static HashMap<String, Object> question(int questionType, String answer) {
        HashMap<String, Object> dot = new HashMap<>();
        dot.put("dot_time", 2);
        dot.put("type", 1);
        dot.put("dot_time_length", 10);
        dot.put("type_name", "课堂练习");
        dot.put("choiceCount", 4);
        dot.put("answer", answer);
        dot.put("question_type", questionType);
        dot.put("question_type_name", "");
        dot.put("showContent", "认真听讲");
        return dot;
    }

    @Test
    public void videoPageShowsTheQuestionAtItsDotAndEndsWithDakaFinish() {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("vid", "v1");
        arguments.put("canDrag", false);
        // The test expects these to show as a disabled seek bar, a "dakaFinish" answer, and a page
        // that finishes by itself at the end of the video.
        arguments.put("isDaka", true);
        arguments.put("autoFinish", true);
        arguments.put("listDots", new ArrayList<>(List.of(question(18, "B"))));
        host.call("video_plugin", "startVideoPage", arguments, reply);
        PolyvPlayerActivity page = open(PolyvPlayerActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertFalse(page.findViewById(R.id.seek_bar).isEnabled());

        // After the 300 ms prepare, 1500 ms gives at most 1200 ms of play, which is before the 2 s
        // dot. Another 1000 ms takes the position past 2000, so the question appears.
        idle(1500);
        assertNull(page.findViewById(R.id.answer_type));
        idle(1000);
        // The heading joins type_name and the type's label with a hyphen.
        assertEquals("课堂练习-单选题", ((TextView) page.findViewById(R.id.answer_type)).getText().toString());
        page.findViewById(R.id.option_b).performClick();
        page.findViewById(R.id.commit).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.result_right).getVisibility());
        // After a commit, the result stays on screen for a while; 3600 ms must be enough for the
        // question to be removed.
        idle(3600);
        assertNull(page.findViewById(R.id.answer_type));

        // A full DURATION passes the 30 s end from any position, so the page completes, finishes
        // and answers.
        idle(PolyvVideoView.DURATION);
        returnResult(page);
        assertEquals("dakaFinish", reply.value);

        reply = new Reply();
        // The same arguments with an empty vid must be answered with error code -1.
        arguments.put("vid", "");
        host.call("video_plugin", "startVideoPage", arguments, reply);
        assertEquals("-1", reply.errorCode);
    }

    @Test
    public void phonePageAsksForTheCameraPlaysAndReturnsPhoneFinish() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The phone page uses a camera, so a front camera is registered for the shadow to open.
        ShadowCamera.addCameraInfo(0, front);
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("vid", "v1");
        arguments.put("hasCamera", true);
        // a denial answers an error, and other request codes reach the plugins registered later
        List<Integer> later = new ArrayList<>();
        // The listener is added after the plugin, so it only sees the codes that the plugin passes
        // on.
        host.addRequestPermissionsResultListener((code, permissions, results) -> later.add(code));
        host.call("video_plugin", "startPhonePage", arguments, reply);
        // 23 is the code the plugin requests the camera with, as checked below; a denial must
        // answer the reply with -1.
        host.onRequestPermissionsResult(23, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("-1", reply.errorCode);
        // A code that the plugin does not own must reach the listener registered later.
        host.onRequestPermissionsResult(99, new String[0], new int[0]);
        assertEquals(List.of(99), later);

        reply = new Reply();
        host.call("video_plugin", "startPhonePage", arguments, reply);
        // Robolectric records the permission request as a started ACTION_REQUEST_PERMISSIONS
        // intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host).peekNextStartedActivity().getAction());
        assertEquals(23, shadowOf(host).getLastRequestedPermission().requestCode);
        // The grant is set in the shadow application first, so that camera checks made after the
        // result also pass.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.onRequestPermissionsResult(23, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        PolyvPlayerPhoneActivity page = open(PolyvPlayerPhoneActivity.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.cameraPreview).getVisibility());
        assertNotNull(CameraUtils.getCamera());

        idle(1000);
        page.findViewById(R.id.class_in_back).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        PolyvVideoView video = page.findViewById(R.id.polyv_video_view);
        // Cancelling the back dialog closes it and leaves the video playing.
        assertTrue(video.isPlaying());

        idle(PolyvVideoView.DURATION);
        returnResult(page);
        assertEquals("phoneFinish", reply.value);

        arguments.put("hasCamera", false);
        // A new Reply is passed here because the earlier one has already been answered.
        host.call("video_plugin", "startPhonePage", arguments, new Reply());
        page = open(PolyvPlayerPhoneActivity.class);
        assertEquals(View.GONE, page.findViewById(R.id.cameraPreview).getVisibility());
        page.findViewById(R.id.class_in_back).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_back).performClick();
        assertTrue(page.isFinishing());
        // Confirming the back dialog finishes the page with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void listPagePlaysTheFirstEntryAndATappedOne() throws Exception {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            File image = new File(host.getCacheDir(), "cover" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                // Real 8×8 PNG files are written so the image loader can decode each cover from
                // its file path.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Map<String, Object> entry = new HashMap<>();
            entry.put("vid", "v" + i);
            entry.put("name", "第" + i + "课");
            entry.put("image", image.getPath());
            entry.put("duration", "0" + i + ":00");
            list.add(entry);
        }
        host.call("video_plugin", "startVideoListPage", Map.of("list", list), reply);
        assertEquals("start video page success", reply.value);
        PolyvPlayerListActivity page = open(PolyvPlayerListActivity.class);
        // 500 ms is more than the 300 ms prepare delay, so the first entry is playing when
        // checked.
        idle(500);
        TextView title = page.findViewById(R.id.toolbar_title);
        PolyvVideoView video = (PolyvVideoView) ((ViewGroup) page.findViewById(R.id.fl_container)).getChildAt(0);
        assertEquals("第1课", title.getText().toString());
        assertEquals("v1", ReflectionHelpers.getField(video, "vid"));
        assertTrue(video.isPlaying());

        RecyclerView rows = page.findViewById(R.id.lv_list);
        View third = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("第3课", ((TextView) third.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("03:00", ((TextView) third.findViewById(R.id.tv_time)).getText().toString());
        // Images are decoded on another thread and set through the UI thread. The loop therefore
        // sleeps in real time, up to 250 × 20 = 5000 ms, and idles the looper each round so the
        // posted image gets set.
        for (int i = 0; i < 250 && ((ImageView) third.findViewById(R.id.iv_img)).getDrawable() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertNotNull(((ImageView) third.findViewById(R.id.iv_img)).getDrawable());

        // Tapping a row switches the same video view and the title to that entry.
        third.performClick();
        assertEquals("第3课", title.getText().toString());
        assertEquals("v3", ReflectionHelpers.getField(video, "vid"));

        Reply empty = new Reply();
        // An empty list must be answered with error code -1.
        host.call("video_plugin", "startVideoListPage", Map.of("list", new ArrayList<>()), empty);
        assertEquals("-1", empty.errorCode);
    }

    /**
     * Hosts the fragment in a bare FragmentActivity. commitNow attaches it at once, and idle(0)
     * runs its posted work before the options are clicked in the given order and then committed.
     */
    private static ClassInFragment answer(HashMap<String, Object> dot, int... options) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassInFragment fragment = ClassInFragment.putData(dot, new ClassInFragment());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle(0);
        for (int option : options) {
            fragment.getView().findViewById(option).performClick();
        }
        fragment.getView().findViewById(R.id.commit).performClick();
        return fragment;
    }

    private static boolean right(ClassInFragment fragment) {
        return fragment.getView().findViewById(R.id.result_right).getVisibility() == View.VISIBLE;
    }

    private static String shownAnswer(ClassInFragment fragment) {
        View wrong = fragment.getView().findViewById(R.id.result_wrong);
        // Returns the text shown in result_wrong when it is visible, or null when the answer was
        // graded right.
        return wrong.getVisibility() == View.VISIBLE ? ((TextView) wrong.findViewById(R.id.tv_answer)).getText().toString() : null;
    }

    @Test
    public void questionsAreGradedByTheirType() {
        // single choice: a later pick replaces the earlier one
        assertTrue(right(answer(question(18, "B"), R.id.option_a, R.id.option_b)));
        // Picking B and then C leaves C picked, so the answer is wrong and the right answer "B" is
        // shown.
        assertEquals("B", shownAnswer(answer(question(18, "B"), R.id.option_b, R.id.option_c)));
        // multiple choice: every letter, in order
        assertTrue(right(answer(question(34, "AC"), R.id.option_c, R.id.option_a)));
        assertEquals("AC", shownAnswer(answer(question(34, "AC"), R.id.option_a)));
        // judge: √ is A, X is B
        ClassInFragment judge = answer(question(36, "A"), R.id.option_wrong);
        assertEquals("判断题", ((TextView) judge.getView().findViewById(R.id.answer_type)).getText().toString().split("-")[1]);
        assertEquals(View.VISIBLE, judge.getView().findViewById(R.id.option_container_judge).getVisibility());
        assertEquals("√", shownAnswer(judge));
        assertTrue(right(answer(question(36, "B"), R.id.option_wrong)));
        // only the options a question has are shown
        HashMap<String, Object> three = question(34, "AC");
        // With choiceCount 3, option D must be hidden; with 2, option C is hidden as well.
        three.put("choiceCount", 3);
        View options = answer(three, R.id.option_a, R.id.option_c).getView();
        assertEquals(View.VISIBLE, options.findViewById(R.id.option_c).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.option_d).getVisibility());
        HashMap<String, Object> two = question(18, "A");
        two.put("choiceCount", 2);
        assertEquals(View.GONE, answer(two, R.id.option_a).getView().findViewById(R.id.option_c).getVisibility());

        // any other type only shows its tip, and the countdown removes it
        ClassInFragment tip = answer(question(1, ""));
        assertEquals(View.VISIBLE, tip.getView().findViewById(R.id.rl_hudong_tip).getVisibility());
        assertEquals("认真听讲", ((TextView) tip.getView().findViewById(R.id.tv_hudong_tip)).getText().toString());
        assertEquals(View.INVISIBLE, tip.getView().findViewById(R.id.answer_container).getVisibility());
        idle(10_000);
        assertTrue(tip.isFinish);
        assertFalse(tip.isAdded());
    }
}
