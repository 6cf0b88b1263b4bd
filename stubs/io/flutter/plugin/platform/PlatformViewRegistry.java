// Stand-in for the Flutter embedding (not served): view factories by view type.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /** False, and the first factory stays, when the view type is already registered. */
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** Host side: what the engine does when Dart shows a view of this type; null for an unknown type. */
    public PlatformView createView(String viewTypeId, Context context, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        return factory == null ? null : factory.create(context, viewId, args);
    }
}
