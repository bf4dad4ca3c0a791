/*
 * Drives the settings screen the way a user would and checks two effects of each preference
 * change: the static flags on BaseActivity that the change listeners set, and whether closing
 * SettingsActivity starts MainActivitymain with FLAG_ACTIVITY_CLEAR_TASK. The restart path is then
 * followed further by launching MainActivitymain, running the SetupService it starts and checking
 * that the saved preferences come back into those flags. Started activities are read from
 * Robolectric's queue, so each helper call takes the next start and leaves none behind for later
 * checks.
 */
package com.talrolia.state.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.talrolia.state.hdvideoplayer.app.SettingsActivity;
import com.talrolia.state.hdvideoplayer.service.SetupService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import nuzar.zek.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by launch() so a test can act on the launch screen after the service has run.
     */
    private MainActivitymain launched;

    @Before
    public void setUp() {
        TestMedia.setUp();
        // These are the same values the second test expects when nothing is saved. Resetting them
        // means every test starts from the defaults whatever ran before, since static fields
        // outlive a single test.
        BaseActivity.sLayout = 0;
        BaseActivity.isSleepMode = false;
        BaseActivity.isPortraitMode = false;
        BaseActivity.isSwitchNextVideo = true;
        BaseActivity.isBUiltInVideoViewer = true;
    }

    /**
     * Robolectric removes the intent it returns, so a second call yields the next start or null.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Changes a preference the way a tap on it does. */
    private static void change(ActivityController<SettingsActivity> settings, String key, Object value) {
        PreferenceFragment fragment = (PreferenceFragment)
                settings.get().getFragmentManager().findFragmentById(R.id.content);
        Preference pref = fragment.findPreference(key);
        // The listener is called directly and must accept the value. Calling it stores nothing, so
        // the value is then set on the preference by hand, as a tap would do after acceptance.
        // Only list and checkbox preferences are handled; any other kind fails the cast.
        assertTrue(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value));
        if (pref instanceof ListPreference) ((ListPreference) pref).setValue((String) value);
        else ((CheckBoxPreference) pref).setChecked((Boolean) value);
    }

    /** Closes settings and returns the activity started by closing, if any. */
    private static Intent close(ActivityController<SettingsActivity> settings) {
        settings.get().finish();
        // Drives the rest of the lifecycle after finish() so that any restart SettingsActivity
        // starts on leaving is queued; the result is null when closing started nothing.
        settings.pause().stop().destroy();
        return nextStarted();
    }

    /** Opens the launch screen and runs the SetupService it starts. */
    private SetupService launch(Intent intent) {
        launched = Robolectric.buildActivity(MainActivitymain.class, intent).setup().get();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SetupService.class.getName(), start.getComponent().getClassName());
        // Creates the service from the very intent the activity queued and delivers one start
        // command with flags 0 and start id 1, so it reads the saved preferences before the test
        // checks them.
        return Robolectric.buildService(SetupService.class, start).create().startCommand(0, 1).get();
    }

    @Test
    public void layoutChangeRestartsTheAppWhichThenShowsTheGrid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens SettingsActivity from the menu; its intent is the next start, taken just below.
        main.mSpringMenu.findViewById(R.id.rrr5).performClick();
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup();
        change(settings, "layout", "2");
        Intent restart = close(settings);
        assertEquals(MainActivitymain.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // With the static layout back at zero, the three grid columns checked below can only come
        // from SetupService reading the saved "2".
        BaseActivity.sLayout = 0; // as a fresh start has it
        launch(restart);
        launched.findViewById(R.id.img_video).performClick();
        main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        // Lets the grid's loader and posted work finish before its columns are read.
        TestMedia.idle();
        assertEquals(3, ((GridView) main.findViewById(R.id.grid)).getNumColumns());
    }

    @Test
    public void setupServiceRestoresEachSavedFlagOrItsDefaultAndStops() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Every saved value is the opposite of its default, so each assertion below can only pass
        // if that flag was read from the preferences.
        prefs.edit().putString("layout", "3").putBoolean("sleep_mode_off", true)
                .putBoolean("switch_to_next_video", false).putBoolean("portrait_mode_off", true)
                .putBoolean("main_video_viewer", false).commit();
        SetupService service = launch(null);
        assertEquals(3, BaseActivity.sLayout);
        assertTrue(BaseActivity.isSleepMode);
        assertFalse(BaseActivity.isSwitchNextVideo);
        assertTrue(BaseActivity.isPortraitMode);
        assertFalse(BaseActivity.isBUiltInVideoViewer);
        // The service stops itself once the flags are restored.
        assertTrue(shadowOf(service).isStoppedBySelf());

        // With no saved values, every flag falls back to the default that setUp also uses.
        prefs.edit().clear().commit();
        launch(null);
        assertEquals(0, BaseActivity.sLayout);
        assertFalse(BaseActivity.isSleepMode);
        assertTrue(BaseActivity.isSwitchNextVideo);
        assertFalse(BaseActivity.isPortraitMode);
        assertTrue(BaseActivity.isBUiltInVideoViewer);
    }

    @Test
    public void closingWithoutARestartingChangeDoesNotRestartEvenAfterARestart() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        change(settings, "sleep_mode_off", true);
        assertTrue(BaseActivity.isSleepMode);
        // Turning "sleep_mode_off" on sets isSleepMode and makes closing queue a restart with
        // FLAG_ACTIVITY_CLEAR_TASK. close() consumes that intent, so the null below cannot be a
        // leftover of it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, close(settings).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        change(settings, "switch_to_next_video", false);
        assertFalse(BaseActivity.isSwitchNextVideo);
        // Changing only "switch_to_next_video" updates the flag at once but queues no restart.
        assertNull(close(settings));
    }
}
