/*
 * Full-screen single-video player. Its vid comes from the "value" extra, and an optional camera
 * preview overlay is controlled by "hasCamera". The order in onCreate matters: initView finds the
 * video view, initData turns on player features and the completion listener, then play loads the
 * vid. When playback ends, the completion listener marks it finished and exits through
 * onBackPressed, which returns RESULT_OK with "phoneFinish". Leaving through the confirmation
 * dialog before the end returns no result.
 */
package com.ralsaren.videoplugin.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener;
import com.ralsaren.videoplugin.R;
import com.ralsaren.videoplugin.video.view.CameraPreview;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PolyvPlayerPhoneActivity extends FragmentActivity {

	private PolyvVideoView videoView = null;

	private ImageView class_in_back;
	private CameraPreview cameraPreview;
	/**
	 * Defaults to true when the extra is absent, so the preview shows unless the caller turns it
	 * off.
	 */
	Boolean hasCamera;
	String vid;
    /**
     * Set only by the completion listener; onBackPressed reads it to decide whether to report a
     * result.
     */
    boolean isPlayFinish;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.polyv_activity_phone);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		vid = getIntent().getStringExtra("value");
		hasCamera = getIntent().getBooleanExtra("hasCamera", true);
		initView();
		initData();
		play(vid);
	}

	private void initView() {
		videoView = findViewById(R.id.polyv_video_view);
		class_in_back = findViewById(R.id.class_in_back);
		cameraPreview = findViewById(R.id.cameraPreview);
		if (!hasCamera) {
			cameraPreview.setVisibility(View.GONE);
		}

		class_in_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog();
			}
		});
	}

	private void initData() {
		videoView.setOpenAd(true);
		// 开启片头和片尾
		videoView.setOpenTeaser(true);
		//开启问答
		videoView.setOpenQuestion(true);
		//开启字幕
		videoView.setOpenSRT(true);
		//开启预加载
		videoView.setOpenPreload(true,2);
		//开启跑马灯
		videoView.setOpenMarquee(true);
		//开启断点续播功能
		videoView.setAutoContinue(true);
		//视频播放完成
		videoView.setOnCompletionListener(new IPolyvOnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer iMediaPlayer) {
				isPlayFinish = true;
				// Routing through onBackPressed rather than finish() is what attaches the result.
				onBackPressed();
			}
		});
	}

	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_back, null);
		View tv_back = view.findViewById(R.id.tv_back);
		View tv_cancel = view.findViewById(R.id.tv_cancel);
		builder.setView(view);
		// Not cancelable, so only the two buttons can close it.
		builder.setCancelable(false);
		AlertDialog dialog = builder.show();

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishes without a result unless playback had already completed.
				finish();
			}
		});
	}

	public void play(String vid) {
		// An empty or missing vid leaves the view untouched.
		if (TextUtils.isEmpty(vid)) {
			return;
		}
		// Releases any current playback before loading the new vid with the ziDong bit rate.
		videoView.release();
		videoView.setVid(vid, PolyvBitRate.ziDong.getNum(), false);
	}

	@Override
	protected void onDestroy() {
		// The video view is destroyed before the activity's own teardown.
		videoView.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if(isPlayFinish){
			setResult(Activity.RESULT_OK,new Intent().putExtra("data", "phoneFinish"));
		}
		finish();
	}
}
