package com.talrolia.state.hdvideoplayer.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The choices of a page's spinner: sort orders on the video page, playlists on the favorite page.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public enum PageType {
		FAVORITE, VIDEOS
	}

	public SpinnerAdapter(Context context, String[] items, PageType pageType) {
		super(context, android.R.layout.simple_spinner_item, items);
	}
}
