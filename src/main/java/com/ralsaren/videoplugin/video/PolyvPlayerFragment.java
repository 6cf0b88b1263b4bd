/*
 * Fragment whose whole view is a PolyvVideoView created in onCreateView. onViewCreated starts the
 * "vid" from its arguments, play may switch videos later, and onDestroyView destroys the view.
 * requireArguments throws if the fragment was added without arguments.
 */
package com.ralsaren.videoplugin.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.video.PolyvVideoView;

/**
 * 播放器: plays the "vid" argument once created, and any vid given to play.
 */
public class PolyvPlayerFragment extends Fragment {
	private PolyvVideoView videoView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		videoView = new PolyvVideoView(inflater.getContext());
		return videoView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		play(requireArguments().getString("vid"));
	}

	public void play(String vid) {
		// An empty vid leaves the current playback untouched.
		if (TextUtils.isEmpty(vid)) {
			return;
		}
		// The current video is released before the new vid is set, so only the new one is loaded.
		videoView.release();
		videoView.setVid(vid, PolyvBitRate.ziDong.getNum(), false);
	}

	@Override
	public void onDestroyView() {
		videoView.destroy();
		super.onDestroyView();
	}
}
