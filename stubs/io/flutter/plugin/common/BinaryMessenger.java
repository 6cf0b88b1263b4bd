// Stand-in for the Flutter embedding (not served): no engine and no byte codec. Messages travel as
// Java objects between the platform channels and the host that plays the Dart side.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here; in Flutter, BinaryMessenger is an interface carrying ByteBuffer messages, with
 * none of these Dart-side methods.
 */
public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new HashMap<>();
    final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    /** Dart side: sends a call to the channel's platform handler; no handler answers notImplemented. */
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
    }

    /** Dart side: receives the calls the platform side makes with invokeMethod on the channel. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Dart side: listens on an event channel; false when nothing streams on it. */
    public boolean listen(String channel, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onListen(null, sink);
        }
        return handler != null;
    }
}
