/*
 * Returns the path of an "image" folder inside the app's cache directory, creating it first; the
 * result of mkdirs is not checked.
 */
package com.ralsaren.multiimagepickerplugin.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {
    /**
     * The app's cache folder for images, made when missing.
     */
    public static String getImageCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "image");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
