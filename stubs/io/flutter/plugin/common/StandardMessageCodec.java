// Stand-in for the Flutter embedding (not served): messages stay Java objects, so there is nothing to encode.
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
