/*
 * Runs once when started: it copies saved preference values into BaseActivity's static flags, then
 * stops itself.
 */
package com.talrolia.state.hdvideoplayer.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.talrolia.state.hdvideoplayer.BaseActivity;

/**
 * Reads the saved settings back into BaseActivity's flags, with the defaults of settings.xml.
 */
public class SetupService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The layout choice is saved as a string, so it is parsed; a non-numeric value throws
		// NumberFormatException.
		BaseActivity.sLayout = Integer.parseInt(prefs.getString("layout", "0"));
		BaseActivity.isSleepMode = prefs.getBoolean("sleep_mode_off", false);
		BaseActivity.isSwitchNextVideo = prefs.getBoolean("switch_to_next_video", true);
		BaseActivity.isPortraitMode = prefs.getBoolean("portrait_mode_off", false);
		BaseActivity.isBUiltInVideoViewer = prefs.getBoolean("main_video_viewer", true);
		// All the work is done within this call, so the service ends at once, and START_NOT_STICKY
		// keeps it from being restarted.
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}
}
