/*
 * Builds a native Polyv video player for Flutter by stacking the player, a marquee overlay, a
 * centered buffering spinner and a transparent layer in one RelativeLayout. The creation map
 * supplies the vid, autoPlay and marquee text. A MethodChannel named after the view id carries
 * commands from Dart into onMethodCall, and the player listeners send events back through
 * invokeMethod. The isPrepared flag, set by the prepared listener, decides whether "start" reloads
 * the vid or resumes playback. The marquee item is handed to the marquee view during layout of the
 * top layer rather than in the constructor.
 */
package com.ralsaren.videoplugin.video.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.easefun.polyvsdk.marquee.PolyvMarqueeItem;
import com.easefun.polyvsdk.marquee.PolyvMarqueeView;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnBufferingUpdateListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/**
 * @Description: qz video插件
 */
public class QZVideoView implements PlatformView, MethodChannel.MethodCallHandler {
    /**
     * Last vid taken from the creation map or from "setVid". It stays null if neither supplies
     * one, and "start" then always goes to start().
     */
    private String mVid;

    private final RelativeLayout mRootView;
    private final PolyvVideoView mPolyvVideoView;
    private final PolyvMarqueeView pmv;
    private final PolyvMarqueeItem mPolyvMarqueeItem;
    private final MethodChannel methodChannel;

    /**
     * Only the prepared listener sets this, and nothing here clears it, so after the first prepare
     * "start" calls start() even if "setVid" loaded a new vid.
     */
    private boolean isPrepared = false;

    public QZVideoView(Activity activity, Context context, BinaryMessenger messenger, int id, Map<String, Object> map) {
        mRootView = new RelativeLayout(context);
        mRootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Makes the player fill the whole root.
        RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mPolyvVideoView = new PolyvVideoView(context);

        mPolyvVideoView.setIjkLogLevel(7);
        // 缓冲时显示的进度条，居中
        RelativeLayout.LayoutParams pb_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pb_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ProgressBar pb = new ProgressBar(context);
        mPolyvVideoView.setPlayerBufferingIndicator(pb);

        // 跑马灯视图，铺满
        RelativeLayout.LayoutParams marq_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        marq_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        pmv = new PolyvMarqueeView(context);
        mPolyvVideoView.setSeekType(1);
        // 禁止截屏
        mPolyvVideoView.disableScreenCAP(activity, true);

        // Children added later draw above earlier ones, so the player sits at the bottom, then the
        // marquee, then the spinner, with JustEventView on top.
        mRootView.addView(mPolyvVideoView, rl_params);
        mRootView.addView(pmv, marq_params);
        mRootView.addView(pb, pb_params);
        // Its only job is to push the marquee item into pmv from onLayout, which runs once the
        // view is being laid out.
        mRootView.addView(new JustEventView(context), marq_params);


        mPolyvVideoView.setOpenMarquee(true);
        // The text starts as the app label, which is null if getAppName fails, and is replaced
        // below by a non-empty "danmu" value. The duration is 10 * 1000 = 10000.
        mPolyvMarqueeItem = new PolyvMarqueeItem().setStyle(1)
                .setDuration(10 * 1000)
                .setText(getAppName(context))
                .setSize(16)
                .setColor(Color.parseColor("#00CA94"))
                .setTextAlpha(70)
                .setInterval(1000)
                .setLifeTime(1000)
                .setTweenTime(1000)
                .setHasStroke(true)
                .setBlurStroke(true)
                .setStrokeWidth(3)
                .setStrokeColor(Color.parseColor("#09BD8D"))
                .setReappearTime(3000)
                .setStrokeAlpha(70);
        mPolyvVideoView.setMarqueeView(pmv, null);

        // Without "vid" nothing is loaded until Dart sends "setVid". autoPlay is read only here
        // and is false when the key is absent.
        if (map.containsKey("vid")) {
            mVid = (String) map.get("vid");
            mPolyvVideoView.setAutoPlay(map.containsKey("autoPlay") && (boolean) map.get("autoPlay"));

            mPolyvVideoView.setVid(mVid);
        }

        // A null or empty "danmu" leaves the app-label text in place.
        if (map.containsKey("danmu")) {
            String danmu = (String) map.get("danmu");
            if (danmu != null && danmu.length() > 0) {
                mPolyvMarqueeItem.setText(danmu);
            }
        }

        // Appending the id gives each view its own channel, for example id 3 gives
        // ".../videoView_3", so commands and events of two players never cross.
        methodChannel = new MethodChannel(messenger, "com.ralsaren.videoplugin.video.view.QZVideoView/videoView_" + id);

        methodChannel.setMethodCallHandler(this);

        // Each listener forwards its event to Dart under the same name. "onVideoPlayError" carries
        // errorReason and "onBufferingUpdate" carries percent as the argument.
        mPolyvVideoView.setOnPreparedListener(new IPolyvOnPreparedListener2() {
            @Override
            public void onPrepared() {
                isPrepared = true;
                methodChannel.invokeMethod("onPrepared", null);
            }
        });

        mPolyvVideoView.setOnCompletionListener(new IPolyvOnCompletionListener2() {
            @Override
            public void onCompletion() {
                methodChannel.invokeMethod("onCompletion", null);
            }
        });

        mPolyvVideoView.setOnVideoPlayErrorListener(new IPolyvOnVideoPlayErrorListener2() {
            @Override
            public boolean onVideoPlayError(int errorReason) {
                methodChannel.invokeMethod("onVideoPlayError", errorReason);
                return false;
            }
        });

        mPolyvVideoView.setOnBufferingUpdateListener(new IPolyvOnBufferingUpdateListener2() {
            @Override
            public void onBufferingUpdate(int percent) {
                methodChannel.invokeMethod("onBufferingUpdate", percent);
            }
        });

        mPolyvVideoView.setOnSeekCompleteListener(new IPolyvOnSeekCompleteListener2() {
            @Override
            public void onSeekComplete() {
                methodChannel.invokeMethod("onSeekComplete", null);
            }
        });
    }

    /**
     * Returns the root, so Flutter embeds the whole stack and not just the player.
     */
    @Override
    public View getView() {
        return mRootView;
    }

    @Override
    public void dispose() {
        // release comes before destroy. Calls on the view's channel are no longer handled.
        methodChannel.setMethodCallHandler(null);
        if (mPolyvVideoView != null) {
            mPolyvVideoView.release();
            mPolyvVideoView.destroy();
        }
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        if (mPolyvVideoView != null) {
            if ("setVid".equals(methodCall.method)) {
                String vid = (String) methodCall.arguments;
                // Storing the vid lets a later "start" before prepare reload this vid rather than
                // the one from creation.
                mVid = vid;
                mPolyvVideoView.setVid(vid);
                result.success(null);
            } else if ("seekTo".equals(methodCall.method)) {
                Integer seek = (Integer) methodCall.arguments;
                mPolyvVideoView.seekTo(seek);
                result.success(null);
            } else if ("pause".equals(methodCall.method)) {
                mPolyvVideoView.pause();
                result.success(null);
            } else if ("start".equals(methodCall.method)) {
                // 未准备好时重新设置vid加载，否则直接播放
                if (!isPrepared && mVid != null) {
                    mPolyvVideoView.setVid(mVid);
                } else {
                    mPolyvVideoView.start();
                }
                result.success(null);
            } else if ("isPlaying".equals(methodCall.method)) {
                result.success(mPolyvVideoView.isPlaying());
            } else if ("getCurrentPosition".equals(methodCall.method)) {
                result.success(mPolyvVideoView.getCurrentPosition());
            } else if ("getDuration".equals(methodCall.method)) {
                result.success(mPolyvVideoView.getDuration());
            } else if ("setDanmu".equals(methodCall.method)) {
                String danmu = (String) methodCall.arguments;
                // Changes the text of the same item object that JustEventView adds to pmv.
                mPolyvMarqueeItem.setText(danmu);
                result.success(null);
            }
        }
    }

    /**
     * Looks up the label resource id from the package info of the running app and resolves it to a
     * string. Any exception, such as a label that is not a resource, is printed and null is
     * returned.
     */
    public synchronized static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inner, non-static class so that onLayout can reach pmv and mPolyvMarqueeItem of the
     * enclosing view.
     */
    class JustEventView extends RelativeLayout {

        public JustEventView(Context context) {
            super(context);
        }

        /**
         * 布局时把跑马灯条目加入跑马灯视图
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            pmv.addItem(mPolyvMarqueeItem);
        }
    }
}
