/*
 * Lists recently viewed videos by joining two sources: the app's last-view table supplies track
 * ids newest first, and the device's external video store supplies the rows for those ids. The
 * adapter starts with no cursor and is filled through the loader started with this fragment as
 * callbacks, whose loader comes from getCursorLoader. Tapping a row plays from that cursor
 * position, and an interstitial ad may be requested when the view is created.
 */
package com.talrolia.state.hdvideoplayer.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talrolia.state.hdvideoplayer.adapter.VideoAdapter;
import com.talrolia.state.hdvideoplayer.db.MyProvider;

import nuzar.zek.musicplayer.Const;
import nuzar.zek.musicplayer.R;

@SuppressWarnings("deprecation")
public class MainLastView extends DBFragment {

	protected AbsListView grid;
	protected static int LOADER_ID = "MainLastView".hashCode();

	private InterstitialAd mInterstitialAd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout(), container, false);
		grid = (AbsListView) view.findViewById(R.id.grid);
		initList();

		mInterstitialAd = new InterstitialAd(getActivity());
		mInterstitialAd.setAdUnitId(getString(R.string.admob_inter_id));
		if (Const.isActive_adMob) {
			mInterstitialAd.setAdListener(new InterstitialListener());
			this.requestNewInterstitial();
		}
		return view;
	}

	protected void initList() {
		String[] c = { MediaStore.Video.Media.TITLE };
		int[] v = { R.id.title };
		// Starting with a null cursor lets the grid exist before the loader has delivered any
		// data.
		adapter = new VideoAdapter(getActivity(), R.layout.row_video, null, c, v);
		grid.setAdapter(adapter);
		getActivity().getLoaderManager().restartLoader(getLoaderId(), null,
				this);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				playVideos(getActivity(), cursor, position, false);
			}
		});
	}

	/**
	 * The same id each time, so restartLoader replaces the earlier loader instead of leaving it
	 * running.
	 */
	protected int getLoaderId() {
		return LOADER_ID;
	}

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		StringBuilder builder = new StringBuilder();
		Cursor cursor = getActivity()
				.getContentResolver()
				.query(MyProvider.LAST_VIEW_URI, null, null, null,
						"date_added DESC");
		if (cursor != null && cursor.moveToFirst()) {
			do {
				builder.append(cursor.getString(cursor
						.getColumnIndex("track_id")));
				// Adding a comma after every row except the last keeps the IN list well formed.
				if (!cursor.isLast()) {
					builder.append(",");
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		String selection = MediaStore.Video.Media._ID + " IN ("
				+ builder.toString() + ")";
		return new CursorLoader(getActivity(),
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection,
				null, null);
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	private class InterstitialListener extends AdListener {

		@Override
		public void onAdClosed() {

		}

		@Override
		public void onAdLoaded() {
			mInterstitialAd.show();
		}

	}

}
