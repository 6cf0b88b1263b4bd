// Stand-in for the Flutter embedding (not served): the host implements it.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {
    Activity getActivity();

    void addActivityResultListener(PluginRegistry.ActivityResultListener listener);

    void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);
}
