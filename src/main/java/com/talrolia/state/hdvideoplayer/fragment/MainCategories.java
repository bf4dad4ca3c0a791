/*
 * Builds a plain list of the all string resource followed by each distinct video folder name from
 * MediaStore, and opens CategoryActivity for the tapped entry. The tapped name travels as both the
 * id and the title of a Track that carries no path.
 */
package com.talrolia.state.hdvideoplayer.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.talrolia.state.hdvideoplayer.CategoryActivity;
import com.talrolia.state.hdvideoplayer.model.Track;

import java.util.ArrayList;
import java.util.List;

import nuzar.zek.musicplayer.R;

/**
 * "All" and every folder that holds videos. A tap shows that folder's videos.
 */
public class MainCategories extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_list, container, false);
		final List<String> names = new ArrayList<String>();
		names.add(getString(R.string.all));
		// Because the rows are sorted by folder name, repeats come together. The contains check
		// keeps only the first of each, so rows Camera, Camera, Download give all, Camera,
		// Download.
		Cursor cursor = getActivity().getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
		// With no cursor, only the all entry is listed.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (!names.contains(cursor.getString(0)))
					names.add(cursor.getString(0));
			}
			cursor.close();
		}
		AbsListView grid = (AbsListView) view.findViewById(R.id.grid);
		grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The folder name is both the id that MediaByCategory filters on and the title.
				Track track = new Track();
				// Position 0 passes the all entry's own text as the id.
				track.setId(names.get(position));
				track.setTitle(names.get(position));
				startActivity(new Intent(getActivity(), CategoryActivity.class)
						.putExtra("EXTRA_TRACK", track));
			}
		});
		return view;
	}
}
