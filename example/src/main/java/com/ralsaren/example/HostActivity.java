/*
 * Stands in for a Flutter app's activity around one FlutterEngine. It is both the older
 * PluginRegistry, which hands each plugin a Registrar, and the ActivityPluginBinding given to
 * VideoPlugin. Both kinds of plugin reach the same engine messenger and platform view registry.
 * Listeners they add land in the two shared lists that onActivityResult and
 * onRequestPermissionsResult walk. onCreate must run before call or showView, since only then have
 * the plugins set their channel handlers.
 */
package com.ralsaren.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ralsaren.galleryplugin.GalleryPlugin;
import com.ralsaren.multiimagepickerplugin.MultiImagePickerPlugin;
import com.ralsaren.pdfplugin.PdfPlugin;
import com.ralsaren.qrplugin.QrPlugin;
import com.ralsaren.videoplugin.VideoPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Flutter app's activity: registers every plugin as Flutter's generated registrant does, hands
 * activity and permission results on to the plugins' listeners, and sends calls as Dart does.
 */
public class HostActivity extends Activity implements PluginRegistry, ActivityPluginBinding {
    /**
     * Every registrar, the VideoPlugin binding, messenger() and viewRegistry() point at this one
     * engine, created together with the activity.
     */
    public final FlutterEngine engine = new FlutterEngine();
    /**
     * Holds the keys handed out by registrarFor; hasPlugin reads this set, and asking for the same
     * key again throws.
     */
    private final Set<String> plugins = new HashSet<>();
    /**
     * Filled through both the Registrar and the ActivityPluginBinding in registration order, and
     * that order decides which listener sees a result first.
     */
    private final List<ActivityResultListener> activityResultListeners = new ArrayList<>();
    private final List<RequestPermissionsResultListener> permissionsResultListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each of the four registrar-based plugins gets its own key, and the order of these calls
        // sets the order of their result listeners.
        GalleryPlugin.registerWith(registrarFor("com.ralsaren.galleryplugin.GalleryPlugin"));
        MultiImagePickerPlugin.registerWith(registrarFor("com.ralsaren.multiimagepickerplugin.MultiImagePickerPlugin"));
        PdfPlugin.registerWith(registrarFor("com.ralsaren.pdfplugin.PdfPlugin"));
        QrPlugin.registerWith(registrarFor("com.ralsaren.qrplugin.QrPlugin"));
        // VideoPlugin uses the embedding interface: it is attached to the engine first and then to
        // this activity, which serves as its ActivityPluginBinding.
        VideoPlugin videoPlugin = new VideoPlugin();
        videoPlugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger(), viewRegistry()));
        videoPlugin.onAttachedToActivity(this);
    }

    public BinaryMessenger messenger() {
        return engine.getDartExecutor().getBinaryMessenger();
    }

    public PlatformViewRegistry viewRegistry() {
        return engine.getPlatformViewsController().getRegistry();
    }

    /** What the engine does when Dart shows a platform view: creates it and puts it on screen. */
    public PlatformView showView(String viewType, int id, Object creationParams) {
        // Whatever view the registry's factory for viewType builds is added on top of the existing
        // content at full width and height.
        PlatformView view = viewRegistry().createView(viewType, this, id, creationParams);
        addContentView(view.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Dart's side of a method call: the reply arrives in reply. */
    public void call(String channel, String method, Object arguments, MethodChannel.Result reply) {
        // The handler registered for the channel answers through reply with success, error or
        // notImplemented.
        messenger().send(channel, new MethodCall(method, arguments), reply);
    }

    @Override
    public Registrar registrarFor(final String pluginKey) {
        // Set.add returns false for a key already present, so a reused key fails at once instead
        // of handing out a second registrar.
        if (!plugins.add(pluginKey)) {
            throw new IllegalStateException("Plugin key " + pluginKey + " is already in use");
        }
        // Each registrar is a thin view onto this activity. activity and activeContext return it,
        // context returns the application context, and its listeners go into the same lists as
        // those added through the binding.
        return new Registrar() {
            @Override
            public Activity activity() {
                return HostActivity.this;
            }

            @Override
            public Context context() {
                return getApplicationContext();
            }

            @Override
            public Context activeContext() {
                return HostActivity.this;
            }

            @Override
            public BinaryMessenger messenger() {
                return HostActivity.this.messenger();
            }

            @Override
            public PlatformViewRegistry platformViewRegistry() {
                return viewRegistry();
            }

            @Override
            public Registrar addActivityResultListener(ActivityResultListener listener) {
                HostActivity.this.addActivityResultListener(listener);
                // Returns the registrar itself so calls can be chained.
                return this;
            }

            @Override
            public Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
                HostActivity.this.addRequestPermissionsResultListener(listener);
                return this;
            }
        };
    }

    @Override
    public boolean hasPlugin(String pluginKey) {
        return plugins.contains(pluginKey);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void addActivityResultListener(ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    @Override
    public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
        permissionsResultListeners.add(listener);
    }

    /** Each listener in turn, until one takes the result. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Listeners are asked in the order they were added. The first one to return true ends the
        // walk, and if none does, the result is dropped.
        for (ActivityResultListener listener : activityResultListeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Follows the same rule as activity results: the first listener that returns true takes
        // the permission result.
        for (RequestPermissionsResultListener listener : permissionsResultListeners) {
            if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return;
            }
        }
    }
}
