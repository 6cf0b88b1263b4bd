/*
 * Copies an image file into the device's public Pictures directory for a Flutter app over the
 * "gallery_plugin" method channel. registerWith creates the channel and a handler that keeps the
 * registrar, which later supplies the context and the activity. onMethodCall answers
 * "getPlatformVersion" with the Android release string and sends "save" to save. save copies the
 * file on a new thread, then posts the true or false outcome back to the activity's UI thread.
 */
package com.ralsaren.galleryplugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GalleryPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Source of the application context used for the media-scan broadcast and of the activity used
     * to return to the UI thread.
     */
    private PluginRegistry.Registrar registrar;

    public GalleryPlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
    }

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "gallery_plugin");
        channel.setMethodCallHandler(new GalleryPlugin(registrar));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("save")) {
            save(call, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * A missing or empty "filePath" argument is answered with false at once, with no thread
     * started.
     */
    private void save(MethodCall call, final MethodChannel.Result result) {
        final String filePath = call.argument("filePath");
        if (TextUtils.isEmpty(filePath)) {
            result.success(false);
        } else {
            final File file = new File(filePath);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The copy runs off the UI thread because it reads and writes the whole file;
                    // the destination name is the source file's own name.
                    final boolean code = saveImageToGallery(registrar.context(), filePath, file.getName());
                    registrar.activity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            result.success(code);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Builds the destination as Pictures plus fileName, so "/x/y/a.jpg" is copied to
     * ".../Pictures/a.jpg", and an existing file of that name is overwritten. Returns false if
     * opening or copying throws; the finally block closes both streams either way. The media
     * scanner is only told about the file after a successful copy, and a failure while closing is
     * logged but still returns true.
     */
    private boolean saveImageToGallery(Context context, String filePath, String fileName) {
        FileInputStream fis = null;
        FileOutputStream ous = null;
        File destFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdir creates only this last directory, not missing parents.
        if (!destFile.exists()) {
            destFile.mkdir();
        }
        String savePath = destFile.getAbsolutePath() + "/" + fileName;
        File saveFile = new File(savePath);
        try {
            fis = new FileInputStream(filePath);
            ous = new FileOutputStream(saveFile);
            byte[] bytes = new byte[16 * 1024];
            int now;
            // read returns -1 at end of file, and only the bytes actually read are written, so a
            // 40 KiB file goes out as 16, 16 and 8 KiB.
            while ((now = fis.read(bytes)) != -1) {
                ous.write(bytes, 0, now);
            }
            Log.d("GalleryPlugin", "保存文件成功 savePath:" + savePath);
        } catch (Exception e) {
            Log.d("GalleryPlugin", "保存文件失败 savePath:" + savePath + "eMsg:" + e.getLocalizedMessage());
            return false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (ous != null) {
                    ous.close();
                }
            } catch (IOException e) {
                Log.d("GalleryPlugin", "保存文件失败 savePath:" + savePath);
            }
        }
        // Asks the media scanner to index the new file so that gallery apps list it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(saveFile);
        intent.setData(uri);
        context.sendBroadcast(intent);
        Log.d("GalleryPlugin", "刷新保存文件成功 savePath:" + savePath);
        return true;
    }
}
