/*
 * Binds favorite rows to list or grid views, adding a duration label, a thumbnail and a menu
 * button to the columns SimpleCursorAdapter fills. Each button launches MenuActivitymain with the
 * row's Track, marked as a favorite, and the playlist name given to the constructor.
 */
package com.talrolia.state.hdvideoplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talrolia.state.hdvideoplayer.BaseActivity;
import com.talrolia.state.hdvideoplayer.MenuActivitymain;
import com.talrolia.state.hdvideoplayer.db.MySql;
import com.talrolia.state.hdvideoplayer.model.Track;

import nuzar.zek.musicplayer.Common;
import nuzar.zek.musicplayer.R;

/**
 * Rows of table_favorite. Each row's menu button opens MenuActivitymain for that favorite and the
 * playlist on show.
 */
public class FavoriteAdapter extends SimpleCursorAdapter {

	private final Activity mActivity;
	private final String mPlaylistName;

	public FavoriteAdapter(Activity activity, int row, Cursor cursor, String[] from, int[] to,
			String playlistName) {
		// As in VideoAdapter, any non-zero sLayout shows the grid row.
		super(activity, BaseActivity.sLayout != 0 ? R.layout.row_video_grid : row, cursor, from, to, 0);
		mActivity = activity;
		mPlaylistName = playlistName;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The base call fills the mapped columns first; the rest reads the same cursor row into a
		// Track.
		super.bindView(view, context, cursor);
		final Track track = MySql.initTrack(cursor);
		((TextView) view.findViewById(R.id.time)).setText("Duration: " + track.getDuration());
		// The frame is decoded on every bind, on the thread that binds the row.
		Common.getInstance().getMyImageUtil().loadImageLocalVideo(track.getPath(),
				(ImageView) view.findViewById(R.id.thumbnail));
		// A fresh listener is set on each bind because row views are reused; it captures this
		// row's track, not the one the view showed before.
		view.findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, MenuActivitymain.class)
						.putExtra("EXTRA_TRACK", track)
						.putExtra("EXTRA_IS_FAVORITE", true)
						.putExtra("EXTRA_PLAYLIST", mPlaylistName));
			}
		});
	}
}
