/*
 * Lists all MediaStore videos in one of three orders, chosen by an index stored in the fragment's
 * arguments.
 */
package com.talrolia.state.hdvideoplayer.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * All videos, in the order of R.array.entries_sort at the given index: name, date, duration.
 */
public class VideosBySort extends VideoMedia {

	/**
	 * Indexed by the position given to newInstance; any index other than 0, 1 or 2 throws when the
	 * loader is built.
	 */
	private static final String[] SORT_ORDERS = { MediaStore.Video.Media.TITLE,
			MediaStore.Video.Media.DATE_ADDED + " DESC", MediaStore.Video.Media.DURATION };

	public static VideosBySort newInstance(int position) {
		VideosBySort fragment = new VideosBySort();
		Bundle args = new Bundle();
		// Kept in the arguments so the choice survives the fragment being recreated.
		args.putInt("EXTRA_SORT", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				null, null, SORT_ORDERS[getArguments().getInt("EXTRA_SORT")]);
	}
}
