/*
 * Shows the media of one category. It reads a Track from the launching Intent, puts the track's
 * name in the title and loads a MediaByCategory fragment for its id into this layout. Tapping the
 * title image closes the screen.
 */
package com.talrolia.state.hdvideoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.state.hdvideoplayer.fragment.MediaByCategory;
import com.talrolia.state.hdvideoplayer.model.Track;

import nuzar.zek.musicplayer.R;

public class CategoryActivity extends BaseActivity implements View.OnClickListener {

	private Intent nIntent;
	private TextView mTitle;
	private ImageView nTitleImage;
	private Track mTrack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_window);

		nIntent = getIntent();
		// The caller must supply this extra. If it is missing, getParcelableExtra returns null and
		// the getName call below throws.
		mTrack = nIntent.getParcelableExtra("EXTRA_TRACK");

		mTitle = (TextView) findViewById(R.id.title);
		nTitleImage = (ImageView) findViewById(R.id.titleImage);
		nTitleImage.setOnClickListener(this);

		mTitle.setText(mTrack.getName());

		changePage(MediaByCategory.newInstance(mTrack.getId()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titleImage) {
			finish();
		}
	}

	/**
	 * Overridden because this layout's fragment host is R.id.main rather than the base class's
	 * R.id.container.
	 */
	@Override
	protected void changePage(Fragment frag) {
		if (frag != null)
			getSupportFragmentManager().beginTransaction().replace(R.id.main, frag).commit();
	}
}
