/*
 * Full-screen player driven entirely by the Intent extras built in newIntent. onCreate sets the
 * orientation and window flags, wires the seek bar, sets the completion result and starts the
 * video. A Runnable on the main handler then runs every 500 ms to sync the seek bar with the
 * position and show due questions. onDestroy removes that Runnable before destroying the video
 * view, so no tick runs after the view is gone.
 */
package com.ralsaren.videoplugin.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener;
import com.ralsaren.videoplugin.R;
import com.ralsaren.videoplugin.video.hudong.ClassInFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 全屏播放页面. Each entry of listDots is shown once, as a question over the video, when playback
 * reaches its "dot_time" (seconds). At the end the result "dakaFinish" (isDaka) or "videoFinish" is
 * set, and the page closes itself when autoFinish.
 */
public class PolyvPlayerActivity extends FragmentActivity {

	/**
	 * Only landScape exists. It travels as a Serializable extra and is compared by identity in
	 * onCreate.
	 */
	public enum PlayMode {
		landScape
	}

	private PolyvVideoView videoView;
	private SeekBar seekBar;
	/**
	 * Pending question entries. Each one is removed when shown, so the list shrinks as playback
	 * goes on.
	 */
	private ArrayList<HashMap> listDots;
	private final Handler handler = new Handler();
	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			// Max is reset from getDuration on every tick, and progress uses the same millisecond
			// scale that seekTo and the dot check use.
			int position = videoView.getCurrentPosition();
			seekBar.setMax(videoView.getDuration());
			seekBar.setProgress(position);
			showDots(position);
			// Reposts itself, so the loop runs from handler.post in onCreate until removeCallbacks
			// in onDestroy.
			handler.postDelayed(this, 500);
		}
	};

	public static Intent newIntent(Context context, PlayMode playMode, String vid, boolean canDrag, boolean isDaka,
								   ArrayList listDots, boolean autoFinish) {
		Intent intent = new Intent(context, PolyvPlayerActivity.class);
		intent.putExtra("playMode", playMode);
		intent.putExtra("vid", vid);
		intent.putExtra("canDrag", canDrag);
		intent.putExtra("isDaka", isDaka);
		intent.putExtra("listDots", listDots);
		intent.putExtra("autoFinish", autoFinish);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		// In any other mode the orientation is left as the manifest or the system sets it.
		if (intent.getSerializableExtra("playMode") == PlayMode.landScape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.polyv_activity_player);
		// A missing extra leaves listDots null, which showDots treats as no questions.
		listDots = (ArrayList<HashMap>) intent.getSerializableExtra("listDots");
		videoView = findViewById(R.id.polyv_video_view);
		seekBar = findViewById(R.id.seek_bar);
		// 只有允许拖动时才能拖动进度条
		seekBar.setEnabled(intent.getBooleanExtra("canDrag", false));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser excludes the tick's own setProgress calls, which would otherwise seek
				// the video to its current position every 500 ms.
				if (fromUser) {
					videoView.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		videoView.setOnCompletionListener(new IPolyvOnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer iMediaPlayer) {
				boolean isDaka = intent.getBooleanExtra("isDaka", false);
				// The result's "data" extra tells a daka run apart from plain playback.
				setResult(Activity.RESULT_OK, new Intent().putExtra("data", isDaka ? "dakaFinish" : "videoFinish"));
				if (intent.getBooleanExtra("autoFinish", false)) {
					finish();
				}
			}
		});
		videoView.setVid(intent.getStringExtra("vid"), PolyvBitRate.ziDong.getNum(), false);
		handler.post(progress);
	}

	/**
	 * 到达打点时间时显示互动题, once each.
	 */
	private void showDots(int position) {
		if (listDots == null) {
			return;
		}
		for (Iterator<HashMap> iterator = listDots.iterator(); iterator.hasNext(); ) {
			HashMap dot = iterator.next();
			// dot_time is in seconds and position in milliseconds, so a dot_time of 30 fires on
			// the first tick at or past 30000. Any Number type works, since only intValue is read.
			if (((Number) dot.get("dot_time")).intValue() * 1000 <= position) {
				// Removing through the iterator avoids a ConcurrentModificationException, and it
				// means seeking back never shows the same question twice.
				iterator.remove();
				// commitAllowingStateLoss lets a tick add the fragment even after the activity
				// state has been saved, where commit would throw.
				getSupportFragmentManager().beginTransaction()
						.add(R.id.fl_hudong, ClassInFragment.putData(dot, new ClassInFragment()))
						.commitAllowingStateLoss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(progress);
		videoView.destroy();
		super.onDestroy();
	}
}
