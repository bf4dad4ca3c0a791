/*
 * Plays a list of tracks one at a time in a VideoView with standard media controls, starting at
 * the position the caller gives. play loads the path and title at mPosition; onCompletion advances
 * mPosition and calls play again, or finishes.
 */
package com.talrolia.state.hdvideoplayer;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.talrolia.state.hdvideoplayer.db.MySql;
import com.talrolia.state.hdvideoplayer.model.Track;

import java.util.ArrayList;

import nuzar.zek.musicplayer.R;

/**
 * The app's own player. It plays "EXTRA_TRACKS" from "EXTRA_POSITION"; when a video ends it goes
 * on to the next one if BaseActivity.isSwitchNextVideo is set, and closes otherwise.
 */
public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

	private ArrayList<Track> mTracks;
	private int mPosition;
	private VideoView mVideoView;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		mTracks = getIntent().getParcelableArrayListExtra("EXTRA_TRACKS");
		mPosition = getIntent().getIntExtra("EXTRA_POSITION", 0);
		mTitle = (TextView) findViewById(R.id.title);
		mVideoView = (VideoView) findViewById(R.id.videoView);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnCompletionListener(this);
		play();
	}

	private void play() {
		Track track = mTracks.get(mPosition);
		mTitle.setText(track.getName());
		mVideoView.setVideoPath(track.getPath());
		mVideoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// With three tracks ending at position 2, 2 + 1 < 3 fails and the activity closes. Each
		// following track is written to the history here; the first was already recorded by
		// BaseFragment.play.
		if (isSwitchNextVideo && mPosition + 1 < mTracks.size()) {
			mPosition++;
			MySql.addToLastView(this, mTracks.get(mPosition));
			play();
		} else {
			finish();
		}
	}
}
