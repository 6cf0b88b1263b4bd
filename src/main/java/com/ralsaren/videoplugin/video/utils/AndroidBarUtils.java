/*
 * Static helpers that change how an Activity's window draws the status bar: one lets content run
 * under a transparent bar, the other switches the bar's icons between dark and light. Both read
 * the decor view's current system UI flags and OR in or mask out bits, so flags already set are
 * kept.
 */
package com.ralsaren.videoplugin.video.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏
 */
public class AndroidBarUtils {
	/**
	 * The content is laid out under a transparent status bar.
	 */
	public static void setTranslucent(Activity activity) {
		Window window = activity.getWindow();
		// setStatusBarColor only takes effect while the window draws the system bar backgrounds,
		// so this flag must be added first.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		View decorView = window.getDecorView();
		decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	/**
	 * Dark status bar icons, for a light bar, when dark is true.
	 */
	public static void setBarDarkMode(Activity activity, boolean dark) {
		View decorView = activity.getWindow().getDecorView();
		int flags = decorView.getSystemUiVisibility();
		if (dark) {
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		} else {
			flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		decorView.setSystemUiVisibility(flags);
	}
}
