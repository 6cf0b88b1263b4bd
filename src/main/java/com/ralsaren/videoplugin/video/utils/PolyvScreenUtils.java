/*
 * Reports whether the context's current configuration is landscape; any other orientation,
 * undefined included, gives false.
 */
package com.ralsaren.videoplugin.video.utils;

import android.content.Context;
import android.content.res.Configuration;

public class PolyvScreenUtils {
	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
