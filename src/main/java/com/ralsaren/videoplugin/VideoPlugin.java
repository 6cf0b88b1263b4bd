/*
 * Exposes the video plugin to Flutter on the "video_plugin" method channel, routing four method
 * names to a VideoDelegate and answering any other as not implemented. Under the older registrar
 * API, registerWith wires one channel and delegate when an activity exists. Under the embedding
 * API, the engine binding is stored on attach, and each activity attach builds a channel and
 * delegate on it, registers the delegate for activity and permission results, and registers or
 * updates a QZViewFactory for the platform view type.
 */
package com.ralsaren.videoplugin;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ralsaren.videoplugin.video.view.QZViewFactory;
import com.ralsaren.videoplugin.video.view.QZViewPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * VideoPlugin
 */
public class VideoPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Set in onAttachedToEngine and read by configChannel, which therefore needs the engine attach
     * to come before any activity attach.
     */
    private FlutterPluginBinding flutterPluginBinding;
    private Activity activity;
    private MethodChannel channel;
    private VideoDelegate delegate;
    private QZViewFactory viewFactory;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Without an activity no channel is set up, so calls on "video_plugin" get no handler from
        // this path.
        if (registrar.activity() == null) return;
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "video_plugin");

        VideoDelegate delegate = new VideoDelegate(registrar.activity());
        registrar.addActivityResultListener(delegate);
        registrar.addRequestPermissionsResultListener(delegate);

        VideoPlugin videoPlugin = new VideoPlugin();
        videoPlugin.delegate = delegate;
        channel.setMethodCallHandler(videoPlugin);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("initClient")) {
            // initClient is answered here; the other three calls answer through the delegate.
            delegate.initClient();
            result.success(null);
        } else if (call.method.equals("startVideoPage")) {
            delegate.startVideoPage(call, result);
        } else if (call.method.equals("startPhonePage")) {
            delegate.startPhonePage(call, result);
        } else if (call.method.equals("startVideoListPage")) {
            delegate.startVideoListPage(call, result);
        } else {
            result.notImplemented();
        }
    }


    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        flutterPluginBinding = binding;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        flutterPluginBinding = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        configChannel(binding);
    }

    /**
     * Keeps the channel and handler; onReattachedToActivityForConfigChanges replaces them.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // A new activity gets a fresh channel and delegate, and the view factory gets the new
        // activity.
        configChannel(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
        // Only the handler is removed; the delegate and view factory stay until the next attach
        // replaces or updates them.
        channel.setMethodCallHandler(null);
    }

    private void configChannel(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // A new channel object on the same name; setting its handler replaces any handler a
        // previous attach put on this messenger.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "video_plugin");

        VideoDelegate delegate = new VideoDelegate(activity);
        // The delegate receives results for requests 10001 and 23 from this activity binding.
        binding.addActivityResultListener(delegate);
        binding.addRequestPermissionsResultListener(delegate);
        this.delegate = delegate;

        channel.setMethodCallHandler(this);
        // Registered once under QZViewPlugin.NATIVE_VIEW_TYPE_ID, as the registry keeps the first
        // factory of a view type; a later attach hands that factory the current activity.
        if (viewFactory == null) {
            viewFactory = new QZViewFactory(activity, flutterPluginBinding.getBinaryMessenger());
            flutterPluginBinding.getPlatformViewRegistry().registerViewFactory(QZViewPlugin.NATIVE_VIEW_TYPE_ID,
                    viewFactory);
        } else {
            viewFactory.setActivity(activity);
        }
    }

}
