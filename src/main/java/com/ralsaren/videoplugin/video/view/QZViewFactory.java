package com.ralsaren.videoplugin.video.view;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * @Description: 建工厂
 */
public class QZViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;
    private Activity activity;
    public QZViewFactory(Activity activity, BinaryMessenger messenger) {
        // Creation params from Dart are decoded with StandardMessageCodec before create receives
        // them.
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.activity = activity;
    }

    /**
     * The activity that views created from now on use, after the plugin is attached to a new one.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        // args must be a Map with String keys. QZVideoView reads "vid", "autoPlay" and "danmu"
        // from it.
        return new QZVideoView(activity, context, messenger, id, (Map<String, Object>)args);
    }
}
