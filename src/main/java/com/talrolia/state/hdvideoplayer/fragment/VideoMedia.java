package com.talrolia.state.hdvideoplayer.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.talrolia.state.hdvideoplayer.adapter.VideoAdapter;

import nuzar.zek.musicplayer.R;

/**
 * A list of MediaStore videos, as the subclass's loader selects and sorts them. A tap plays.
 */
@SuppressWarnings("deprecation")
public abstract class VideoMedia extends DBFragment {

	protected static int LOADER_ID = "VideoMedia".hashCode();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout(), container, false);
		AbsListView grid = (AbsListView) view.findViewById(R.id.grid);
		adapter = new VideoAdapter(getActivity(), R.layout.row_video, null,
				new String[] { MediaStore.Video.Media.TITLE }, new int[] { R.id.title });
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				playVideos(getActivity(), (Cursor) parent.getItemAtPosition(position), position, false);
			}
		});
		reload();
		return view;
	}

	/**
	 * The loader is built again from getCursorLoader; the same id replaces the earlier one, whose
	 * cursor would otherwise still be reloaded into this list.
	 */
	protected void reload() {
		getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);
	}
}
