/*
 * Base for fragment-hosting screens: it applies display settings held in static flags before
 * subclasses build their views, then swaps fragments into one container. The flags are read only
 * in onCreate, so a change affects screens created afterwards.
 */
package com.talrolia.state.hdvideoplayer;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import nuzar.zek.musicplayer.R;

public class BaseActivity extends FragmentActivity {

	/**
	 * These flags are shared by every subclass instance. They are volatile, so a write on one
	 * thread is seen by the next onCreate.
	 */
	public static volatile boolean isPortraitMode, isSleepMode,
			isBUiltInVideoViewer, isSwitchNextVideo;
	public static volatile int sSortOrder, sLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isPortraitMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (isSleepMode) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
	}

	protected void changePage(Fragment frag) {
		if (frag != null)
			getSupportFragmentManager().beginTransaction().replace(R.id.container, frag).commit();
	}
}
