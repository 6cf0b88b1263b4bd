/*
 * Connects the Flutter method channel "multi_image_picker_plugin" to an ImagePickerDelegate.
 * registerWith builds the delegate from the registrar's activity and hooks it up for activity
 * results and permission results. It then installs a handler that routes "picker" to chooseImg and
 * "pickerPaper" to pickerPaper, and answers any other method as not implemented.
 */
package com.ralsaren.multiimagepickerplugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

public class MultiImagePickerPlugin implements MethodCallHandler {

    private final Registrar registrar;
    private final ImagePickerDelegate delegate;

    MultiImagePickerPlugin(Registrar registrar, ImagePickerDelegate delegate) {
        this.registrar = registrar;
        this.delegate = delegate;
    }

    /**
     * Plugin registration.
     */
    public static void registerWith(Registrar registrar) {
        final ImagePickerDelegate delegate = new ImagePickerDelegate(registrar.activity());
        final MultiImagePickerPlugin plugin = new MultiImagePickerPlugin(registrar, delegate);
        // These two registrations are how the delegate receives the results of activities and
        // permission prompts started from the registrar's activity.
        registrar.addActivityResultListener(delegate);
        registrar.addRequestPermissionsResultListener(delegate);

        final MethodChannel channel =
                new MethodChannel(registrar.messenger(), "multi_image_picker_plugin");
        channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        if (call.method.equals("picker")) {
            delegate.chooseImg(call, result);
        } else if (call.method.equals("pickerPaper")) {
            delegate.pickerPaper(call, result);
        } else {
            result.notImplemented();
        }
    }
}
