/*
 * Shows one video's title and a set of menu rows, and carries out the tapped action through MySql
 * before closing. The intent extras read in onCreate decide which rows appear. onClick sends each
 * row either straight to a MySql call followed by finish, or to a dialog that finishes only once a
 * choice is made. The playlist path runs choosePlaylist, then either toPlaylist directly or
 * MakePlaylistActivity and onActivityResult, with isMove set beforehand to tell toPlaylist whether
 * to move or add.
 */
package com.talrolia.state.hdvideoplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrolia.state.hdvideoplayer.db.MyProvider;
import com.talrolia.state.hdvideoplayer.db.MySql;
import com.talrolia.state.hdvideoplayer.fragment.BaseFragment;
import com.talrolia.state.hdvideoplayer.model.Track;

import java.util.ArrayList;
import java.util.List;

import nuzar.zek.musicplayer.R;

/**
 * What can be done with one video: play, favorites and playlists, rename, delete. A favorite
 * ("EXTRA_IS_FAVORITE") can also be moved to another playlist or removed from "EXTRA_PLAYLIST".
 */
public class MenuActivitymain extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches, so it knows the result names a new playlist.
	 */
	private static final int REQUEST_NEW_PLAYLIST = 1;

	private Track mTrack;
	private String mPlaylist;
	/** Whether the chosen playlist receives the favorite moved, rather than a new copy. */
	private boolean isMove;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		mTrack = getIntent().getParcelableExtra("EXTRA_TRACK");
		mPlaylist = getIntent().getStringExtra("EXTRA_PLAYLIST");
		// Favorites show Move and Remove instead of Favorite; any other video shows the reverse.
		boolean isFavorite = getIntent().getBooleanExtra("EXTRA_IS_FAVORITE", false);

		((TextView) findViewById(R.id.title)).setText(mTrack.getName());
		for (int id : new int[] { R.id.menuPlay, R.id.menuFavorite, R.id.menuPlaylist, R.id.menuMove,
				R.id.menuRemove, R.id.menuRename, R.id.menuDelete })
			findViewById(id).setOnClickListener(this);
		findViewById(R.id.menuFavorite).setVisibility(isFavorite ? View.GONE : View.VISIBLE);
		findViewById(R.id.menuMove).setVisibility(isFavorite ? View.VISIBLE : View.GONE);
		findViewById(R.id.menuRemove).setVisibility(isFavorite ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Rows that open a dialog return early so the activity stays open; every other row falls
		// through to finish.
		switch (v.getId()) {
		case R.id.menuPlay:
			ArrayList<Track> tracks = new ArrayList<Track>();
			tracks.add(mTrack);
			BaseFragment.play(this, tracks, 0);
			break;
		case R.id.menuFavorite:
			MySql.addToPlaylist(this, mTrack, "");
			break;
		case R.id.menuPlaylist:
		case R.id.menuMove:
			// Set before the dialog opens, because the choice arrives later in a callback that
			// reads it.
			isMove = v.getId() == R.id.menuMove;
			choosePlaylist();
			return;
		case R.id.menuRemove:
			MySql.removeFavorite(this, mTrack, mPlaylist);
			break;
		case R.id.menuRename:
			rename();
			return;
		case R.id.menuDelete:
			MySql.removeMedia(this, mTrack.getId(), mTrack.getPath());
			break;
		}
		finish();
	}

	/**
	 * Lists the playlists, and last a new one, which MakePlaylistActivity names.
	 */
	private void choosePlaylist() {
		// The playlist names come first, in provider order, and the new-playlist entry is appended
		// last, so its index is always names.size() - 1. With playlists A and B the list is A, B,
		// new, and picking index 2 starts MakePlaylistActivity.
		final List<String> names = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(MyProvider.PLAYLIST_URI,
				new String[] { "playlist_name" }, null, null, null);
		while (cursor.moveToNext())
			names.add(cursor.getString(0));
		cursor.close();
		names.add(getString(R.string.new_playlist));
		new AlertDialog.Builder(this).setTitle(R.string.choose_playlist)
				.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == names.size() - 1) {
							startActivityForResult(new Intent(MenuActivitymain.this,
									MakePlaylistActivity.class), REQUEST_NEW_PLAYLIST);
						} else {
							toPlaylist(names.get(which));
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or other result leaves the activity open with nothing changed. The returned
		// name is created as a playlist before the track is added or moved into it.
		if (requestCode == REQUEST_NEW_PLAYLIST && resultCode == RESULT_OK) {
			String name = data.getStringExtra("EXTRA_ALBUM_TITLE");
			MySql.createPlaylist(this, name);
			toPlaylist(name);
		}
	}

	private void toPlaylist(String name) {
		if (isMove)
			MySql.moveToPlaylist(this, mTrack, name);
		else
			MySql.addToPlaylist(this, mTrack, name);
		finish();
	}

	private void rename() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_video, null);
		final EditText inputTitle = (EditText) view.findViewById(R.id.titleEdit);
		inputTitle.setText(mTrack.getName());
		new AlertDialog.Builder(this).setTitle(R.string.dialog_edit_video).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The old name is passed along with the new, trimmed one, so whitespace
						// typed around the title is dropped.
						MySql.renameFavorite(MenuActivitymain.this, mTrack, mTrack.getName(),
								inputTitle.getText().toString().trim());
						finish();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
