/*
 * Defines the extra key under which a camera screen returns an image path, and reads that path
 * from a result Intent. A null Intent or a missing extra gives null.
 */
package com.ralsaren.multiimagepickerplugin.opencv;

import android.content.Intent;

/**
 * 拍照结果。CameraQuestionActivity puts the saved image's path under "image_path".
 */
public class IDCardCamera {
    public static final String IMAGE_PATH = "image_path";

    /**
     * null when the screen returned without a picture.
     */
    public static String getImagePath(Intent data) {
        return data == null ? null : data.getStringExtra(IMAGE_PATH);
    }
}
