/*
 * Static helpers for integer preferences, time and date text, and relaunching the app.
 */
package com.talrolia.state.hdvideoplayer.utils;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyUtils {

	public static void putGlobalPrefInt(Context context, String key, int value) {
		// Using the application context avoids holding an activity; the default preferences file
		// is the same either way.
		putPrefInt(context.getApplicationContext(), key, value);
	}

	public static void putPrefInt(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}

	public static int getPrefInt(Context context, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}

	/**
	 * 125 gives "02:05"; an hour or more gives "1:02:05".
	 */
	public static String secondsToString(long seconds) {
		// For 3725 seconds, h is 1, m is 62 % 60 = 2 and s is 5, giving "1:02:05".
		long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
				: String.format(Locale.US, "%02d:%02d", m, s);
	}

	/**
	 * Takes MediaStore's DATE_ADDED, which is in seconds.
	 */
	public static String convertDateToString(long seconds) {
		// The date is shown in the device's default time zone.
		return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(seconds * 1000));
	}

	/**
	 * Starts the launcher screen again on a cleared task. The process keeps running.
	 */
	public static void restartApplication(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// CLEAR_TASK takes effect only together with NEW_TASK, which also lets a non-activity
		// context start the intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
