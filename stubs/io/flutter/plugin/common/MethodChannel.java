// Stand-in for the Flutter embedding (not served): a named channel on a BinaryMessenger.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.platformHandlers.put(name, handler);
    }

    /** Hands the call to the Dart side's handler of this channel, if it has one. */
    public void invokeMethod(String method, Object arguments) {
        // Runs the Dart handler synchronously on the caller's thread with a null result; Flutter
        // delivers the call asynchronously.
        MethodCallHandler dart = messenger.dartHandlers.get(name);
        if (dart != null) {
            dart.onMethodCall(new MethodCall(method, arguments), null);
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
