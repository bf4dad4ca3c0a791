/*
 * Robolectric tests of the screens around the video player: the launch screen, the start screen,
 * the audio list player, and the main screen's slide-out menu, header buttons and more popup.
 * Activities are built directly, and started reads what they launched by taking each intent off
 * Robolectric's queue, so successive calls see the starts in order. The main-screen test sends
 * taps through touch, so they pass through MainActivity.dispatchTouchEvent as a real screen's taps
 * would, instead of calling performClick.
 */
package com.talrolia.state.hdvideoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrolia.state.hdvideoplayer.app.SettingsActivity;
import com.talrolia.state.hdvideoplayer.fragment.MainCategories;
import com.talrolia.state.hdvideoplayer.fragment.MainSearch;
import com.talrolia.state.hdvideoplayer.fragment.MainVideos;
import com.talrolia.state.hdvideoplayer.service.SetupService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import nuzar.zek.musicplayer.LauncherActivity.MainActivity_mu;
import nuzar.zek.musicplayer.R;
import nuzar.zek.musicplayer.Start_Activity;

/** Launch screen, start screen, audio player and the video player's main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        TestMedia.setUp();
    }

    /**
     * Takes the oldest activity start not yet read and returns its class name; fails with a null
     * reference if nothing was started.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchScreenStartsSetupAsksForStorageOpensBothPlayersAndBackGoesToStart() {
        // Creating the launch screen starts SetupService and asks for storage read permission
        // before any click.
        MainActivitymain launch = Robolectric.buildActivity(MainActivitymain.class).setup().get();
        assertEquals(SetupService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(launch).getLastRequestedPermission().requestedPermissions);

        launch.findViewById(R.id.img_audio).performClick();
        assertEquals(MainActivity_mu.class.getName(), started(launch));
        launch.findViewById(R.id.img_video).performClick();
        assertEquals(MainActivity.class.getName(), started(launch));

        // Back finishes the launch screen and opens Start_Activity, whose button, as the next test
        // shows, opens the launch screen again.
        launch.onBackPressed();
        assertTrue(launch.isFinishing());
        assertEquals(Start_Activity.class.getName(), started(launch));
    }

    @Test
    public void startScreenOpensTheLaunchScreen() {
        Start_Activity start = Robolectric.buildActivity(Start_Activity.class).setup().get();
        start.findViewById(R.id.start).performClick();
        assertEquals(MainActivitymain.class.getName(), started(start));
    }

    @Test
    public void audioPlayerListsTheAudioFilesAndPlaysTheTappedOneAfterStoppingTheOneBefore() {
        TestMedia.audio("b song", 125000);
        TestMedia.audio("a song", 3000);
        TestMedia.video("Movies", "a film", 1000, 0);
        // ShadowMediaPlayer can only prepare sources it has media info for; each path gets a
        // duration of 1000 ms and no preparation delay.
        for (String path : new String[]{"/sdcard/Music/a song", "/sdcard/Music/b song"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each player's shadow as the player is created, so index 0 belongs to the first
        // tap and index 1 to the second.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        ListView list = Robolectric.buildActivity(MainActivity_mu.class).setup().get().findViewById(R.id.audioList);
        // Only the two audio entries are listed; the video added above is not.
        assertEquals(2, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        // Rows are sorted by title, so "a song" comes first even though it was added second.
        assertEquals("a song", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        // 3000 ms is 3 s, shown as 00:03.
        assertEquals("00:03", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());

        list.performItemClick(first, 0, 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The second tap releases the first player, leaving it in END, before a new player starts
        // on b's path.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(DataSource.toDataSource("/sdcard/Music/b song"), players.get(1).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    /** A tap as the screen delivers it: through MainActivity.dispatchTouchEvent. */
    private static void touch(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events share the down time and the up comes 50 ms later, which makes a plain tap
        // rather than a long press.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestMedia.idle();
    }

    private static void touch(Activity activity, View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // Aims at the view's centre: its window position plus half its width and height.
        touch(activity, xy[0] + view.getWidth() / 2f, xy[1] + view.getHeight() / 2f);
    }

    private static Fragment page(MainActivity main) {
        // The page that the menu and header swap lives in the container fragment slot.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void mainScreenMenuPassesTouchesOnAndItsRowsAndTheHeaderSwapThePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestMedia.idle();
        assertTrue(page(main) instanceof MainVideos);

        touch(main, main.findViewById(R.id.back));
        // The back button opens the menu rather than leaving the screen.
        assertTrue(main.mSpringMenu.isOpened());
        View row = main.mSpringMenu.findViewById(R.id.rrr2);
        assertEquals(View.VISIBLE, row.getVisibility());
        // A tap at the right edge, at y 300, lands outside the menu and closes it.
        touch(main, main.getWindow().getDecorView().getWidth() - 1, 300);
        assertFalse(main.mSpringMenu.isOpened());

        touch(main, main.findViewById(R.id.back));
        // Picking rrr2 both closes the menu and swaps in MainCategories with the header "Folder".
        touch(main, row);
        assertFalse(main.mSpringMenu.isOpened());
        assertTrue(page(main) instanceof MainCategories);
        assertEquals("Folder", ((TextView) main.findViewById(R.id.headertext)).getText().toString());

        touch(main, main.findViewById(R.id.frame_search));
        assertTrue(page(main) instanceof MainSearch);
        assertEquals("Search", ((TextView) main.findViewById(R.id.headertext)).getText().toString());

        // frame_more shows a PopupWindow; its list is found by searching the content view, and the
        // first entry opens SettingsActivity.
        touch(main, main.findViewById(R.id.frame_more));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        assertEquals(SettingsActivity.class.getName(), started(main));
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView it meets, or null if the tree has
        // none.
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        return null;
    }
}
