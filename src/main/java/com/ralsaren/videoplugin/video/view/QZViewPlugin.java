package com.ralsaren.videoplugin.video.view;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.PluginRegistry;

/**
 * @Description: 注册插件
 */
public class QZViewPlugin {
    /**
     * Must equal the viewType used on the Dart side. It is also the prefix of each view's channel
     * name.
     */
    public static String NATIVE_VIEW_TYPE_ID = "com.ralsaren.videoplugin.video.view.QZVideoView/videoView";
    /**
     * flutter 1版本中注册
     * @param registry
     */
    @SuppressWarnings("deprecation")
    public static void registerWith(PluginRegistry registry) {
        final String KEY = QZViewPlugin.class.getCanonicalName();
        // Keyed by class name, so repeated calls with the same registry register the factory only
        // once.
        if(registry.hasPlugin(KEY)) return;
        PluginRegistry.Registrar r = registry.registrarFor(KEY);
        r.platformViewRegistry().registerViewFactory(NATIVE_VIEW_TYPE_ID, new QZViewFactory(r.activity(), r.messenger()));
    }

    /**
     * 通过FlutterEngine注册
     * @param activity
     * @param flutterEngine
     */
    @SuppressWarnings("deprecation")
    public static void registerWith(Activity activity, FlutterEngine flutterEngine) {
        // This overload has no hasPlugin check. activity is what each view uses to block screen
        // capture.
        flutterEngine.getPlatformViewsController().getRegistry()
                .registerViewFactory(NATIVE_VIEW_TYPE_ID,
                        new QZViewFactory(activity, flutterEngine.getDartExecutor().getBinaryMessenger())
                );
    }

}
