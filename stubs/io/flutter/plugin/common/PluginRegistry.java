// Stand-in for the Flutter embedding (not served): the v1 plugin registry the host implements.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    boolean hasPlugin(String pluginKey);

    /**
     * Only part of Flutter's v1 Registrar; publish, textures and asset lookups are absent.
     */
    interface Registrar {
        Activity activity();

        Context context();

        Context activeContext();

        BinaryMessenger messenger();

        PlatformViewRegistry platformViewRegistry();

        Registrar addActivityResultListener(ActivityResultListener listener);

        Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener);
    }

    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
