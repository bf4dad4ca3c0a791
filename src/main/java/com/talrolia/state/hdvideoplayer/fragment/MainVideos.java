/*
 * Hosts the sort spinner for the videos page. Each selection puts a VideosBySort fragment for that
 * position into the sub-page and saves the position in preferences, and the view restores the
 * saved position on creation. An interstitial ad is requested when the ad flag is on.
 */
package com.talrolia.state.hdvideoplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talrolia.state.hdvideoplayer.adapter.SpinnerAdapter;
import com.talrolia.state.hdvideoplayer.utils.MyUtils;

import nuzar.zek.musicplayer.Const;
import nuzar.zek.musicplayer.R;

@SuppressWarnings("deprecation")
public class MainVideos extends BaseFragment {

	private static final String SPINNER_POSITION_SORT = "SPINNER_POSITION_SORT";

	private Spinner mSpinner;

	/**
	 * Replaces the whole main container through the activity's support fragment manager; a null
	 * fragment is ignored.
	 */
	@Override
	protected void changePage(Fragment fragment) {
		if (fragment == null) {
			return;
		}
		getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.mainLayout, fragment)
				.commit();
	}

	private static final int LOADER_INIT_ID = "MainCategories".hashCode();

	private ArrayAdapter<String> mAdapter;
	private InterstitialAd mInterstitialAd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_videos_and_categories,
				container, false);

		mInterstitialAd = new InterstitialAd(getActivity());
		mInterstitialAd.setAdUnitId(getString(R.string.admob_inter_id));
		if (Const.isActive_adMob) {
			mInterstitialAd.setAdListener(new InterstitialListener());
			this.requestNewInterstitial();
		}
		initSpinnerSort(view);
		return view;
	}

	/**
	 * Entries come from the entries_sort array, so the spinner position is passed to
	 * VideosBySort.newInstance as its sort index.
	 */
	private void initSpinnerSort(View view) {
		mSpinner = (Spinner) view.findViewById(R.id.spinner);
		String[] items = getResources().getStringArray(R.array.entries_sort);
		mAdapter = new SpinnerAdapter(getActivity(), items,
				SpinnerAdapter.PageType.VIDEOS);
		mAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				changeSubPage(VideosBySort.newInstance(position));
				MyUtils.putPrefInt(getActivity(), SPINNER_POSITION_SORT,
						position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Falls back to 0 when the saved index no longer fits: with 4 sort entries, a saved 5
		// selects the first entry. Because the listener is already installed, this selection loads
		// the matching sub-page.
		final int latSpinnerPosition = MyUtils.getPrefInt(getActivity(),
				SPINNER_POSITION_SORT, 0);
		if (latSpinnerPosition < mAdapter.getCount()) {
			mSpinner.setSelection(latSpinnerPosition);
		} else {
			mSpinner.setSelection(0);
		}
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
