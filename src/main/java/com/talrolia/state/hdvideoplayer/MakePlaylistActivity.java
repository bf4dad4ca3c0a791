/*
 * Dialog-style screen that asks for a playlist name and returns it to the caller. A non-empty name
 * is sent back with RESULT_OK under EXTRA_ALBUM_TITLE and the screen closes. Cancel closes the
 * screen without setting a result, and an empty name leaves it open.
 */
package com.talrolia.state.hdvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nuzar.zek.musicplayer.R;

public class MakePlaylistActivity extends Activity {

	public static final String TAG = "CreatePlaylistActivity";
	private Button mSaveButton;
	private EditText Playlist;
	private TextView nPrompt;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// While this screen is in front, the volume keys adjust music volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// This must run before setContentView, because the framework rejects feature requests
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_make_playlist);
		// The window is full width but only as tall as its content, so it sits like a dialog.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		nPrompt = (TextView) findViewById(R.id.prompt);
		Playlist = (EditText) findViewById(R.id.playlist);

		// Waits 200 ms so the EditText is attached and focusable before the keyboard is asked to
		// show for it.
		Playlist.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(Playlist, 0);
			}
		}, 200);

		mSaveButton = (Button) findViewById(R.id.create);
		mSaveButton.setOnClickListener(mOpenClicked);

		Button button = (Button) findViewById(R.id.cancel);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


		String formatString = getString(R.string.create_playlist);
		// Formatting with an empty string fills the template's placeholder with nothing.
		String promptString = String.format(formatString, "");
		nPrompt.setText(promptString);
	}

	private View.OnClickListener mOpenClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String albumName = Playlist.getText().toString();
			// Any name of one or more characters, spaces included, is accepted; an empty field
			// keeps the screen open.
			if (albumName != null && albumName.length() > 0) {
				setResult(
						RESULT_OK,
						new Intent().putExtra("EXTRA_ALBUM_TITLE", albumName));

				finish();
			}
		}
	};
}
