/*
 * Bridges Flutter to a native scan screen through the "qr_plugin" method channel and the
 * "scan_result" event channel. "scan" starts ScanActivity and "stop" finishes whatever activity
 * the static weak reference still holds; both answer true at once. The event sink from the latest
 * listen is kept in a public static field where other classes can reach it.
 */
package com.ralsaren.qrplugin;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.ref.WeakReference;

/**
 * QrPlugin
 */
public class QrPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    public static EventChannel.EventSink scanEventSink;
    /**
     * Held weakly so it does not keep a finished screen alive; "stop" does nothing if it is unset
     * or already cleared.
     */
    public static WeakReference<Activity> activity;

    private PluginRegistry.Registrar registrar;

    private QrPlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
    }

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        QrPlugin plugin = new QrPlugin(registrar);
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "qr_plugin");
        final EventChannel eventChannel = new EventChannel(registrar.messenger(), "scan_result");
        channel.setMethodCallHandler(plugin);
        eventChannel.setStreamHandler(plugin);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("scan")) {
            scanActivity();
            // Answers as soon as the screen is launched, not when a scan ends.
            result.success(true);
        } else if (call.method.equals("stop")) {
            Activity activityInstance = activity != null ? activity.get() : null;
            if (activityInstance != null)
                activityInstance.finish();
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    private void scanActivity() {
        Intent intent = new Intent(registrar.activeContext(), ScanActivity.class);
        // The intent is built from activeContext but started from registrar.activity().
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        registrar.activity().startActivity(intent);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        // Each new listener replaces the stored sink; onCancel leaves the last one in place.
        scanEventSink = eventSink;
    }

    @Override
    public void onCancel(Object arguments) {

    }
}
