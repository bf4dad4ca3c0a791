/*
 * Lists device videos from one media folder, named by the string passed to newInstance; the
 * localized "all" string instead lists every external video.
 */
package com.talrolia.state.hdvideoplayer.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import nuzar.zek.musicplayer.R;

public class MediaByCategory extends VideoMedia {

	private String mCategoryId;
	private String mAllString;

	public static MediaByCategory newInstance(String bucketId) {
		MediaByCategory fragment = new MediaByCategory();
		Bundle args = new Bundle();
		args.putString("EXTRA_ID", bucketId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fields are set before super.onCreate, so they are ready if the superclass's creation
		// already leads to getCursorLoader.
		mCategoryId = getArguments().getString("EXTRA_ID");
		mAllString = getString(R.string.all);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		String selection = null;
		String[] selectionArgs = null;
		// The stored value is compared with BUCKET_DISPLAY_NAME, the folder's display name,
		// through a bound argument; only an exact match with the "all" text drops the filter.
		if (!mAllString.equals(mCategoryId)) {
			selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
			selectionArgs = new String[] { mCategoryId };
		}
		return new CursorLoader(getActivity(),
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection,
				selectionArgs, null);
	}

}
