/*
 * Searches MediaStore videos by title as the user types. Its layout wraps the list built by
 * VideoMedia under a search field. Each edit stores the text in mQuery and restarts the loader,
 * whose selection reads mQuery.
 */
package com.talrolia.state.hdvideoplayer.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import nuzar.zek.musicplayer.R;

/**
 * The videos whose title holds the typed text. An empty field lists nothing.
 */
public class MainSearch extends VideoMedia {

	/**
	 * Starts empty, so the first load, started inside super.onCreateView, lists nothing.
	 */
	private String mQuery = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_search, container, false);
		view.addView(super.onCreateView(inflater, view, savedInstanceState));
		((EditText) view.findViewById(R.id.searchText)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mQuery = s.toString();
				reload();
			}
		});
		return view;
	}

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		// Typing cat gives LIKE '%cat%'. The second argument is the raw text, and its test against
		// the empty string fails while nothing is typed. Percent and underscore typed by the user
		// act as LIKE wildcards.
		return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Video.Media.TITLE + " LIKE ? AND ? <> ''",
				new String[] { "%" + mQuery + "%", mQuery }, MediaStore.Video.Media.TITLE);
	}
}
