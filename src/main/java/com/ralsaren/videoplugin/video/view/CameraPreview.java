/*
 * Front-facing variant of the image picker's camera preview view that ties the camera's start and
 * stop to window attach and detach.
 */
package com.ralsaren.videoplugin.video.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手机上课页面的前置摄像头预览: the camera is open while the view is on screen and shown.
 */
public class CameraPreview extends com.ralsaren.multiimagepickerplugin.opencv.CameraPreview {

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The facing is set in the constructor, before the view can attach and reach onStart.
		setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (getVisibility() == View.VISIBLE) {
			onStart();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// onStop runs before the parent's detach, the reverse of the order used on attach.
		onStop();
		super.onDetachedFromWindow();
	}
}
