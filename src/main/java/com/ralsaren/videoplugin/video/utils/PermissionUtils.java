/*
 * Camera permission check for the video plugin, delegating to the image picker plugin's
 * PermissionUtils with the CAMERA permission and request code 23.
 */
package com.ralsaren.videoplugin.video.utils;

import android.Manifest;
import android.app.Activity;

public class PermissionUtils {
	/**
	 * True when CAMERA is held; otherwise asks for it with request code 23, which VideoDelegate
	 * answers, and returns false.
	 */
	public static boolean checkCamera(Activity activity) {
		return com.ralsaren.multiimagepickerplugin.utils.PermissionUtils.checkPermissionFirst(activity, 23,
				new String[]{Manifest.permission.CAMERA});
	}
}
