// Stand-in for the Flutter embedding (not served).
package io.flutter.plugin.platform;

public class PlatformViewsController {
    private final PlatformViewRegistry registry = new PlatformViewRegistry();

    public PlatformViewRegistry getRegistry() {
        return registry;
    }
}
