/*
 * Tests the native video view and the video_plugin channel, using PolyvVideoView's fixed DURATION
 * and its main-looper clock. A view shown with id 3 is driven through the channel named from
 * NATIVE_VIEW_TYPE_ID plus "_3". The dart list collects the method names that the view sends back,
 * so each test can check which callbacks fired. Advancing the looper with idle() moves the
 * player's position, buffering and completion in a predictable way. The last test covers v1
 * registration, engine registration, re-attachment after a configuration change, and how
 * startPhonePage is answered with and without an activity.
 */
package com.ralsaren.videoplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.ralsaren.example.HostActivity;
import com.ralsaren.example.Reply;
import com.ralsaren.videoplugin.video.view.QZViewPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QZVideoViewTest {
    /**
     * The suffix must match the view id 3 passed to showView, or calls on this channel would not
     * reach the view.
     */
    private static final String CHANNEL = QZViewPlugin.NATIVE_VIEW_TYPE_ID + "_3";
    private HostActivity host;
    private final List<String> dart = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Only the method name is kept and the arguments are dropped, so the assertions check
        // which events came, not their values.
        host.messenger().setDartHandler(CHANNEL, (call, result) -> dart.add(call.method));
    }

    private PlatformView show(Map<String, Object> params) {
        PlatformView view = host.showView(QZViewPlugin.NATIVE_VIEW_TYPE_ID, 3, params);
        // 400 ms is more than PolyvVideoView's PREPARE_DELAY of 300 ms, so the view is prepared
        // and onPrepared has been sent when show returns.
        idle(400);
        return view;
    }

    private Object call(String method, Object arguments) {
        Reply reply = new Reply();
        host.call(CHANNEL, method, arguments, reply);
        return reply.value;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String marquee(PlatformView view) {
        // Child 1 of the view's layout is the marquee text, and child 0 is the PolyvVideoView used
        // in the next test; both helpers depend on that order.
        return ((TextView) ((ViewGroup) view.getView()).getChildAt(1)).getText().toString();
    }

    private static Map<String, Object> params(String vid, String danmu) {
        Map<String, Object> params = new HashMap<>();
        params.put("vid", vid);
        // With autoPlay false, preparing does not start playback, so isPlaying stays false until
        // an explicit "start".
        params.put("autoPlay", false);
        if (danmu != null) {
            params.put("danmu", danmu);
        }
        return params;
    }

    @Test
    public void initClientThenAVideoViewPlaysSeeksAndReportsToDart() {
        Reply init = new Reply();
        host.call("video_plugin", "initClient", null, init);
        assertTrue(init.answered);
        // The three strings that initClient passes to setConfig are read back from the client's
        // private fields.
        assertEquals("YOUR_POLYV_CONFIG", ReflectionHelpers.getField(PolyvSDKClient.getInstance(), "config"));
        assertEquals("YOUR_AES_KEY", ReflectionHelpers.getField(PolyvSDKClient.getInstance(), "aesKey"));
        assertEquals("YOUR_AES_IV", ReflectionHelpers.getField(PolyvSDKClient.getInstance(), "iv"));

        PlatformView view = show(params("v1", "hi"));
        assertTrue(dart.contains("onPrepared"));
        assertEquals("hi", marquee(view));
        // Showing a view must set FLAG_SECURE on the host's window.
        assertTrue((host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(false, call("isPlaying", null));

        call("start", null);
        assertEquals(true, call("isPlaying", null));
        // Seeking sets the position to 5000 and restarts the clock from there, so the position
        // read next is at least 5000, even while playing.
        call("seekTo", 5000);
        assertTrue(dart.contains("onSeekComplete"));
        assertTrue((Integer) call("getCurrentPosition", null) >= 5000);
        assertEquals(PolyvVideoView.DURATION, call("getDuration", null));
        // 1000 ms covers two of the player's 500 ms ticks, and each tick sends a buffering update.
        idle(1000);
        assertTrue(dart.contains("onBufferingUpdate"));

        call("pause", null);
        Object paused = call("getCurrentPosition", null);
        idle(2000);
        // While paused, the position is frozen, so 2000 ms of clock leave it unchanged.
        assertEquals(paused, call("getCurrentPosition", null));

        call("setDanmu", "new text");
        // The marquee reads its items again only every 1000 ms, so the new text shows after 1100
        // ms and not at once.
        idle(1100);
        assertEquals("new text", marquee(view));

        call("start", null);
        // Idling a full DURATION from about 6000 ms passes the 30000 ms end, where the tick pauses
        // the player and reports completion.
        idle(PolyvVideoView.DURATION);
        assertTrue(dart.contains("onCompletion"));
        assertFalse(dart.contains("onVideoPlayError"));
        // An empty vid makes the player report ERROR_VID_EMPTY, which must be passed to Dart as
        // onVideoPlayError.
        call("setVid", "");
        assertTrue(dart.contains("onVideoPlayError"));

        // With no danmu parameter, the marquee must show the app's name.
        assertEquals(host.getString(R.string.app_name), marquee(show(params("v2", null))));
    }

    @Test
    public void startBeforePreparedLoadsTheLastVidAndDisposeReleasesThePlayer() {
        // The view is shown without idling, so its first prepare is still pending when setVid and
        // start arrive.
        PlatformView view = host.showView(QZViewPlugin.NATIVE_VIEW_TYPE_ID, 3, params("v1", null));
        PolyvVideoView video = (PolyvVideoView) ((ViewGroup) view.getView()).getChildAt(0);
        call("setVid", "v2");
        call("start", null);
        idle(400);
        // Exactly one onPrepared arrives because setVid calls release, which removes the pending
        // prepare for v1. Only v2 gets prepared, and the early start must not be lost.
        assertEquals(List.of("onPrepared"), dart);
        assertEquals("v2", ReflectionHelpers.getField(video, "vid"));

        call("start", null);
        // After dispose, the completion that would come at DURATION must not reach Dart, and the
        // channel must answer as not implemented.
        view.dispose();
        idle(PolyvVideoView.DURATION);
        assertFalse(video.isPlaying());
        assertFalse(dart.contains("onCompletion"));
        Reply reply = new Reply();
        host.call(CHANNEL, "isPlaying", null, reply);
        assertTrue(reply.notImplemented);
    }

    @Test
    public void v1AndEngineRegistrations() {
        QZViewPlugin.registerWith(host);
        // Registering twice in a row must not fail.
        QZViewPlugin.registerWith(host);
        assertTrue(host.hasPlugin(QZViewPlugin.class.getCanonicalName()));

        FlutterEngine engine = new FlutterEngine();
        QZViewPlugin.registerWith(host, engine);
        assertNotNull(engine.getPlatformViewsController().getRegistry()
                .createView(QZViewPlugin.NATIVE_VIEW_TYPE_ID, host, 3, params("v1", null)));

        // after a configuration change, new views block screen capture in the recreated activity
        engine = new FlutterEngine();
        VideoPlugin plugin = new VideoPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(engine.getDartExecutor().getBinaryMessenger(),
                engine.getPlatformViewsController().getRegistry()));
        plugin.onAttachedToActivity(host);
        HostActivity recreated = Robolectric.buildActivity(HostActivity.class).setup().get();
        plugin.onDetachedFromActivityForConfigChanges();
        // After the detach and reattach, a new view must use the recreated activity, so
        // FLAG_SECURE has to land on that activity's window.
        plugin.onReattachedToActivityForConfigChanges(recreated);
        engine.getPlatformViewsController().getRegistry().createView(QZViewPlugin.NATIVE_VIEW_TYPE_ID, recreated, 4,
                params("v1", null));
        assertTrue((recreated.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        VideoPlugin.registerWith(host.registrarFor("com.ralsaren.videoplugin.VideoPlugin"));
        Reply reply = new Reply();
        host.call("video_plugin", "startPhonePage", new HashMap<>(), reply);
        // An empty argument map is answered with error code -1.
        assertEquals("-1", reply.errorCode);

        BinaryMessenger messenger = new BinaryMessenger();
        // The proxy registrar returns the messenger and null for everything else, including the
        // activity, and startPhonePage must then be answered as not implemented.
        VideoPlugin.registerWith((PluginRegistry.Registrar) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PluginRegistry.Registrar.class},
                (proxy, method, args) -> method.getName().equals("messenger") ? messenger : null));
        reply = new Reply();
        messenger.send("video_plugin", new io.flutter.plugin.common.MethodCall("startPhonePage", new HashMap<>()), reply);
        assertTrue(reply.notImplemented);
    }
}
