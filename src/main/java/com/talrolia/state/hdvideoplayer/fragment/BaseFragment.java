package com.talrolia.state.hdvideoplayer.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.talrolia.state.hdvideoplayer.BaseActivity;
import com.talrolia.state.hdvideoplayer.VideoPlayerActivity;
import com.talrolia.state.hdvideoplayer.db.MySql;
import com.talrolia.state.hdvideoplayer.model.Track;

import java.util.ArrayList;

import nuzar.zek.musicplayer.R;

/**
 * Base for the pages of the main screen: swaps pages and plays the videos of a list.
 */
public class BaseFragment extends Fragment {

	/**
	 * Replaces whatever the activity's R.id.container holds. A null fragment is ignored.
	 */
	protected void changePage(Fragment frag) {
		if (frag != null)
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, frag).commit();
	}

	/**
	 * A page inside this page; pages that have one point changePage at it.
	 */
	protected void changeSubPage(Fragment frag) {
		changePage(frag);
	}

	/**
	 * Plays the MediaStore row at position, with the cursor's other rows as the list to go on with.
	 */
	protected void playVideos(Activity activity, Cursor cursor, int position, boolean isFavorite) {
		ArrayList<Track> tracks = new ArrayList<Track>();
		for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
			Track track = new Track();
			track.setId(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
			track.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
			track.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
			track.setType("media");
			tracks.add(track);
		}
		play(activity, tracks, position);
	}

	/**
	 * Plays the favorite row at position, with the cursor's other rows as the list to go on with.
	 */
	protected void playVideosDB(Activity activity, Cursor cursor, int position, boolean isFavorite) {
		ArrayList<Track> tracks = new ArrayList<Track>();
		for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext())
			tracks.add(MySql.initTrack(cursor));
		play(activity, tracks, position);
	}

	/**
	 * Records the track in the history, then plays it in the app's own player or hands its
	 * MediaStore URI to another app.
	 */
	public static void play(Activity activity, ArrayList<Track> tracks, int position) {
		Track track = tracks.get(position);
		MySql.addToLastView(activity, track);
		if (BaseActivity.isBUiltInVideoViewer) {
			activity.startActivity(new Intent(activity, VideoPlayerActivity.class)
					.putParcelableArrayListExtra("EXTRA_TRACKS", tracks)
					.putExtra("EXTRA_POSITION", position));
		} else {
			Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					Long.parseLong(track.getId()));
			activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*"));
		}
	}
}
