/*
 * Plays a video full screen from a URL, with a title bar shown and hidden together with the
 * MediaController. Optional extras control autoplay and whether the activity closes when playback
 * completes. A tap toggles both overlays, and one delayed task hides the title bar on the same
 * 5000 ms timeout the controller uses. Playback pauses in onPause and restarts in onResume only if
 * it was playing when paused.
 */
package com.garlanex.app.store.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.garlanex.app.R;
import com.garlanex.app.util.activity.MakaCommonActivity;

public class VideoViewActivity extends MakaCommonActivity {

	public static final String URL_EXTRA = "URL";
	public static final String TITLE_EXTRA = "TITLE";
	public static final String AUTO_PLAY_EXTRA = "autoPlay";
	public static final String EXIT_ON_COMPLETE_EXTRA = "exitOnComplate";
	public static final int CONTROLS_TIMEOUT_MS = 5000;

	private VideoView videoView;
	/**
	 * Set only by onPause and cleared by onResume, so it records whether this pause interrupted
	 * playback.
	 */
	private boolean wasPlaying;
	private MediaController mediaController;
	private View titleBar;
	
	/**
	 * Consumes every touch and toggles only on ACTION_UP, so one tap toggles exactly once.
	 */
	private final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP)
				toggleControls();
			return true;
		}

	};
	/**
	 * Hides only the title bar; the controller hides itself through the timeout passed to show.
	 */
	private Runnable hideControlsTask = new Runnable() {
		@Override
		public void run() {
			titleBar.setVisibility(View.GONE);
		}
	};
	private boolean autoPlay = true;
	private boolean exitOnComplete = false;
	private final View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private View.OnClickListener placeholderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private void toggleControls() {
		if (mediaController.isShowing()) {
			// The pending hide is removed so a stale timer cannot act after this manual hide.
			titleBar.removeCallbacks(hideControlsTask);
			mediaController.hide();
			titleBar.setVisibility(View.GONE);
		} else {
			showControls();
		}
	}

	private void showControls() {
		// Removing the old task first means only the latest show counts: a tap at 0 s and another
		// at 3 s hides the title bar at 8 s, not 5 s.
		titleBar.removeCallbacks(hideControlsTask);
		mediaController.show(CONTROLS_TIMEOUT_MS);
		titleBar.postDelayed(hideControlsTask, CONTROLS_TIMEOUT_MS);
		titleBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video_view);
		
		final String title = getIntent().getStringExtra(TITLE_EXTRA);
		final String url = getIntent().getStringExtra(URL_EXTRA);
		// Absent extras keep the field defaults: autoplay on and no exit on completion.
		autoPlay = getIntent().getBooleanExtra(AUTO_PLAY_EXTRA, autoPlay);
		exitOnComplete = getIntent().getBooleanExtra(EXIT_ON_COMPLETE_EXTRA, exitOnComplete);

		mediaController = new MediaController(this);
		titleBar = findViewById(R.id.title_bar);
		videoView = (VideoView) findViewById(R.id.video);
		videoView.setOnTouchListener(touchListener);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				if(exitOnComplete)
					finish();
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});
		// The title bar starts visible and is hidden after the same timeout even when no tap
		// occurs.
		titleBar.postDelayed(hideControlsTask, CONTROLS_TIMEOUT_MS);
		videoView.setVideoPath(url);
		
		if(autoPlay)
			videoView.start();
		TextView titleTextView = (TextView) findViewById(R.id.title);
		setTitle(title);
		titleTextView.setText(title);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!videoView.isPlaying() && wasPlaying)
			videoView.start();
		// Cleared after each resume, so a later resume does not restart a video the user paused.
		wasPlaying = false;
	}
	
	@Override
	protected void onPause() {
		// wasPlaying is set only when something was actually playing, so a paused video stays
		// paused after returning.
		if(videoView.isPlaying()){
			videoView.pause();
			wasPlaying = true;
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}

	public static void start(Context context, String url, String title) {
		Intent intent = new Intent(context, VideoViewActivity.class);
		intent.putExtra(URL_EXTRA, url);
		intent.putExtra(TITLE_EXTRA, title);
		// A context that is not an Activity has no task to launch into, so FLAG_ACTIVITY_NEW_TASK
		// is added. The autoplay and exit extras are not set here, so the defaults apply.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Takes a View so it can serve as a click handler; it simply delegates to the normal back
	 * handling.
	 */
	public void onBackClick(View view) {
		onBackPressed();
	}

}
