/*
 * Plays a list of videos. The first entry starts playing and a tappable list of all entries sits
 * below the player. onCreate reads the list from the launching intent, hands the first entry's vid
 * to a PolyvPlayerFragment, and then builds the views. The shared `list` feeds both the initial
 * playback and VideoAdapter. Tapping a row changes the toolbar title and tells the same fragment
 * to play that row's vid. Back and rotation handling keep the toolbar in step with the screen
 * orientation.
 */
package com.ralsaren.videoplugin.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralsaren.videoplugin.R;
import com.ralsaren.videoplugin.video.utils.AndroidBarUtils;
import com.ralsaren.videoplugin.video.utils.PolyvScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PolyvPlayerListActivity extends FragmentActivity {
	private Toolbar player_toolbar;
	private RecyclerView lv_list;
	PolyvPlayerFragment polyvPlayerFragment;
	/**
	 * Rows read from the intent. Each map is looked up by the keys "vid", "name", "image" and
	 * "duration", as text except "image", which goes to Glide.
	 */
	ArrayList<HashMap> list = new ArrayList<>();
	/**
	 * Stays empty when the first entry has no vid, so the toolbar then shows no title.
	 */
	private String title = "";
	private TextView toolbar_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//沉浸式状态栏
		AndroidBarUtils.setTranslucent(this);
		AndroidBarUtils.setBarDarkMode(this, true);
		// The "list" extra must be a serialized ArrayList of maps; it replaces the empty list set
		// on the field.
		list = (ArrayList<HashMap>) getIntent().getExtras().getSerializable("list");
		setContentView(R.layout.activity_player_list);
		polyvPlayerFragment = new PolyvPlayerFragment();
		Bundle extras = new Bundle();
		// Only the first entry starts playback. If its vid is empty, the fragment still gets added
		// with empty arguments, and only a toast reports the problem.
		String vid = (String) list.get(0).get("vid");
		if (!TextUtils.isEmpty(vid)) {
			extras.putString("vid", vid);
			title = (String) list.get(0).get("name");
		} else {
			Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
		}
		polyvPlayerFragment.setArguments(extras);
		// setContentView has to run first so that fl_container exists to hold the fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, polyvPlayerFragment).commit();
		// Runs after `title` is assigned, because initView copies it into the toolbar.
		initView();
	}

	private void initView() {
		player_toolbar = findViewById(R.id.player_toolbar);
		toolbar_title = findViewById(R.id.toolbar_title);
		toolbar_title.setText(title);
		lv_list = findViewById(R.id.lv_list);
		lv_list.setLayoutManager(new LinearLayoutManager(this));
		VideoAdapter videoAdapter = new VideoAdapter(this);
		lv_list.setAdapter(videoAdapter);

		player_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back in landscape only rotates to portrait, so leaving takes a second press.
		if (PolyvScreenUtils.isLandscape(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toolbar is hidden in landscape and shown again in portrait, driven by each
		// configuration change.
		if (PolyvScreenUtils.isLandscape(this)) {
			player_toolbar.setVisibility(View.GONE);
		} else {
			player_toolbar.setVisibility(View.VISIBLE);
		}
	}

	class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
		private LayoutInflater inflater;

		VideoAdapter(Activity activity) {
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new VideoHolder(inflater.inflate(R.layout.video_item, parent, false));
		}

		@Override
		public void onBindViewHolder(VideoHolder holder, int position) {
			// The map is captured by the click listener below, so a tap acts on the row as it was
			// bound.
			HashMap item = list.get(position);
			Glide.with(PolyvPlayerListActivity.this).load(item.get("image")).into(holder.iv_img);
			holder.tv_title.setText((String) item.get("name"));
			holder.tv_time.setText((String) item.get("duration"));
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tap reuses the existing fragment via play() rather than replacing it,
					// and keeps `title` in step with the toolbar.
					title = (String) item.get("name");
					toolbar_title.setText(title);
					polyvPlayerFragment.play((String) item.get("vid"));
				}
			});
		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		class VideoHolder extends RecyclerView.ViewHolder {
			View rootView;
			ImageView iv_img;
			TextView tv_title;
			TextView tv_time;

			public VideoHolder(View rootView) {
				super(rootView);
				this.rootView = rootView;
				this.iv_img = rootView.findViewById(R.id.iv_img);
				this.tv_title = rootView.findViewById(R.id.tv_title);
				this.tv_time = rootView.findViewById(R.id.tv_time);
			}
		}
	}
}
