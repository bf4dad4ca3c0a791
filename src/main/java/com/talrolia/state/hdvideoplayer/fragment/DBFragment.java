/*
 * Base for list pages that fill their SimpleCursorAdapter from a loader. Subclasses build the
 * loader in getCursorLoader and must assign adapter before the first load finishes, since both
 * callbacks swap cursors into it.
 */
package com.talrolia.state.hdvideoplayer.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

import com.talrolia.state.hdvideoplayer.BaseActivity;

import nuzar.zek.musicplayer.R;

/**
 * A page whose list adapter is fed by a loader's cursor.
 */
@SuppressWarnings("deprecation")
public abstract class DBFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Set by the subclass when it builds its view.
	 */
	protected SimpleCursorAdapter adapter;

	/**
	 * BaseActivity.sLayout 1, 2 and 3 select the grids of 2, 3 and 4 columns; any other value the
	 * list.
	 */
	protected int getLayout() {
		int id = R.layout.fragment_video_list;
		switch (BaseActivity.sLayout) {
		case 3:
			id = R.layout.fragment_video_grid_4;
			break;
		case 2:
			id = R.layout.fragment_video_grid_3;
			break;
		case 1:
			id = R.layout.fragment_video_grid_2;
			break;
		}
		return id;
	}

	protected abstract Loader<Cursor> getCursorLoader(int id, Bundle args);

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return getCursorLoader(id, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor hands back the old cursor without closing it; the loader owns and closes its
		// cursors.
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		adapter.swapCursor(null);
	}
}
