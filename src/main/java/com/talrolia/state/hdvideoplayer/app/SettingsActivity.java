/*
 * Shows a preference screen whose change listeners copy new values into BaseActivity's static
 * settings and mark whether the app needs a restart. A layout change always marks a restart, sleep
 * mode and portrait mode mark one only when the value really changes, and next-video and built-in
 * viewer take effect without one. The restart runs in onDestroy once the screen is really closed
 * and not just recreated. Two more items share the app or open its store page, using a link built
 * from the package name.
 */
package com.talrolia.state.hdvideoplayer.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.talrolia.state.hdvideoplayer.BaseActivity;
import com.talrolia.state.hdvideoplayer.utils.MyUtils;

import nuzar.zek.musicplayer.R;

public class SettingsActivity extends AppCompatActivity {

	/**
	 * Static so the fragment's listeners can set it. It is cleared when the restart is done.
	 */
	private static boolean isRestartApp;

	/**
	 * Back arrow in the custom layout; it acts like the system back key.
	 */
	ImageView back;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main3);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// replace instead of add, so that recreating the activity swaps in a new fragment rather
		// than stacking a second copy.
		getFragmentManager().beginTransaction()
				.replace(R.id.content, new SettingsFragment()).commit();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A rotation destroys this screen too; the restart waits until settings are closed.
		if (isRestartApp && !isChangingConfigurations()) {
			// The flag is cleared before restarting so that a later destroy does not restart the
			// app again.
			isRestartApp = false;
			MyUtils.restartApplication(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishing leads to onDestroy, so any pending restart also runs when the screen is
			// left this way.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public static class SettingsFragment extends PreferenceFragment {
		protected static final String TAG = "MySettings";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Load the preferences from an XML resource
			addPreferencesFromResource(R.xml.settings);

			final String[] entries_layout = getResources().getStringArray(
					R.array.entries_layout);
			final ListPreference layout = (ListPreference) findPreference("layout");
			// The stored value is an index string into the entries array; for example "1" shows
			// entries_layout[1], and a non-numeric or out-of-range value throws here.
			layout.setSummary(entries_layout[Integer.valueOf(layout.getValue())]);
			layout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					// sLayout is updated at once, and VideoAdapter reads it for its grid check
					// after the restart.
					Integer idLayout = Integer.valueOf(newValue.toString());
					// Unlike the checkboxes, this does not compare with the old value before
					// marking a restart.
					isRestartApp = true;
					BaseActivity.sLayout = idLayout;
					layout.setSummary(entries_layout[idLayout]);
					// Returning true lets the preference save the new value.
					return true;
				}
			});

			CheckBoxPreference isSleepMode = (CheckBoxPreference) findPreference("sleep_mode_off");
			isSleepMode
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							boolean isCheck = (Boolean) newValue;
							// A restart is marked only when the new value differs from the current
							// one.
							if (BaseActivity.isSleepMode != isCheck)
								isRestartApp = true;
							BaseActivity.isSleepMode = isCheck;
							return true;
						}
					});

			CheckBoxPreference isPlayNextVideo = (CheckBoxPreference) findPreference("switch_to_next_video");
			isPlayNextVideo
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {

							// Stored directly with no restart.
							BaseActivity.isSwitchNextVideo = (Boolean) newValue;
							return true;
						}
					});

			CheckBoxPreference isPortraitMode = (CheckBoxPreference) findPreference("portrait_mode_off");
			isPortraitMode
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {

							boolean isCheck = (Boolean) newValue;
							if (BaseActivity.isPortraitMode != isCheck)
								isRestartApp = true;
							BaseActivity.isPortraitMode = isCheck;
							return true;
						}
					});

			CheckBoxPreference isBuiltInVideoViewer = (CheckBoxPreference) findPreference("main_video_viewer");
			isBuiltInVideoViewer
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							BaseActivity.isBUiltInVideoViewer = (Boolean) newValue;
							return true;
						}
					});

			Spannable s = new SpannableString(
					getString(R.string.settings_video_viewer_summary));
			// The span colours the whole summary white, from index 0 to its length.
			s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
			isBuiltInVideoViewer.setSummary(s);

			Preference share = findPreference("share_app");
			share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.settings_share_app_summary));
					sendIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									"https://market.android.com/details?id="
											+ getActivity().getPackageName());
					startActivity(Intent.createChooser(sendIntent,
							getString(R.string.settings_share_app)));

					// The share chooser has already been started; returning false only reports the
					// click as not handled.
					return false;
				}

			});

			Preference rate = findPreference("rate_app");
			rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					String url = "https://market.android.com/details?id="
							+ getActivity().getPackageName();
					// ACTION_VIEW on the store link opens whichever installed app handles it.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					return false;
				}
			});
		}
	}
}
