/*
 * Registrar-based plugin on the "pdf_plugin" channel. openPdf starts PdfActivity with the pdfUrl
 * and title arguments as extras and answers true at once, without waiting for that screen to
 * close. Any other method is answered with notImplemented.
 */
package com.ralsaren.pdfplugin;

import android.content.Intent;

import com.ralsaren.pdfplugin.dpf.PdfActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class PdfPlugin implements MethodChannel.MethodCallHandler {
    private PluginRegistry.Registrar registrar;

    public PdfPlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
    }

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "pdf_plugin");
        channel.setMethodCallHandler(new PdfPlugin(registrar));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("openPdf")) {
            Intent intent = new Intent(registrar.activity(), PdfActivity.class);
            // call.argument reads a key from a map argument, and a missing key stores a null
            // extra.
            intent.putExtra("pdfUrl", (String) call.argument("pdfUrl"));
            intent.putExtra("title", (String) call.argument("title"));
            // The registrar's activity starts the screen, so the registrar must have an activity
            // by the time openPdf arrives.
            registrar.activity().startActivity(intent);
            result.success(true);
        } else {
            result.notImplemented();
        }
    }
}
