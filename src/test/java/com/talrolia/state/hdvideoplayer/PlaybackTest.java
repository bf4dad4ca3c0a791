/*
 * Robolectric tests of how a tapped video is played, either by the built-in VideoPlayerActivity or
 * by handing a MediaStore content URI to another app, and how playing records history. setUp adds
 * two videos, a and b, to the Movies folder and keeps their ids; the name sort puts a at position
 * 0 and b at position 1. Each test sets the BaseActivity statics it depends on before opening
 * MainActivity, because statics carry over from one test to the next.
 */
package com.talrolia.state.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.talrolia.state.hdvideoplayer.db.MyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import nuzar.zek.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * MediaStore ids returned by TestMedia.video, compared with the ids in view intents and
     * history rows.
     */
    private String idA, idB;

    @Before
    public void setUp() {
        TestMedia.setUp();
        BaseActivity.sLayout = 0;
        idA = TestMedia.video("Movies", "a", 60000, 100);
        idB = TestMedia.video("Movies", "b", 60000, 200);
    }

    /** All videos (sorted by name) as the app opens it. */
    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestMedia.idle();
        return main;
    }

    /**
     * Unlike the other tests' performItemClick(null, ...), this passes the row view and the
     * adapter's id. It returns the intent the click started, taken off Robolectric's queue.
     */
    private static Intent tap(Activity activity, int position) {
        AbsListView grid = activity.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Counts every row behind LAST_VIEW_URI; try-with-resources closes the cursor.
     */
    private static int historyRows(Activity activity) {
        try (Cursor c = activity.getContentResolver().query(MyProvider.LAST_VIEW_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void builtInPlayerPlaysTheTappedVideoAndGoesOnOnlyWhenSet() {
        BaseActivity.isBUiltInVideoViewer = true;
        BaseActivity.isSwitchNextVideo = true;
        MainActivity main = main();
        // With the built-in flag on, a tap opens VideoPlayerActivity rather than an outside
        // viewer.
        Intent play = tap(main, 0);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        // The player is given the file path, not the content URI.
        assertEquals("/sdcard/Movies/a", video.getVideoPath());
        assertEquals("a", ((TextView) player.findViewById(R.id.title)).getText().toString());
        // Calling the completion listener directly ends a; with isSwitchNextVideo on, the player
        // loads the next row, b.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("/sdcard/Movies/b", video.getVideoPath());
        // Both a and b count as played, one history row each.
        assertEquals(2, historyRows(player));
        video.getOnCompletionListener().onCompletion(null); // the list's end
        // There is no row after b, so this completion finishes the player.
        assertTrue(player.isFinishing());

        BaseActivity.isSwitchNextVideo = false;
        // A new player built from the same intent starts on a again; with the flag off, completion
        // leaves a loaded and closes the player.
        player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("/sdcard/Movies/a", video.getVideoPath());
        assertTrue(player.isFinishing());
    }

    @Test
    public void withoutBuiltInPlayerTheListAndTheMenuHandTheUriToAnotherApp() {
        BaseActivity.isBUiltInVideoViewer = false;
        MainActivity main = main();
        // Under the name sort, position 1 is b, so the URI ends in idB.
        Intent view = tap(main, 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                Long.parseLong(idB)), view.getData());

        ((AbsListView) main.findViewById(R.id.grid)).getChildAt(0).findViewById(R.id.menuButton).performClick();
        // The menu of row 0 starts MenuActivitymain, whose play entry must build the same kind of
        // view intent, here for a.
        Intent menuIntent = shadowOf(main).getNextStartedActivity();
        MenuActivitymain menu = Robolectric.buildActivity(MenuActivitymain.class, menuIntent).setup().get();
        menu.findViewById(R.id.menuPlay).performClick();
        view = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                Long.parseLong(idA)), view.getData());
    }

    @Test
    public void playingAFavoriteRecordsItAndHistoryListsIt() {
        BaseActivity.isBUiltInVideoViewer = true;
        BaseActivity.isSwitchNextVideo = true;
        MainActivity main = main();
        // Add "b" to the favorites through its row menu, then play it from the Favorite page.
        AbsListView grid = main.findViewById(R.id.grid);
        grid.getChildAt(1).findViewById(R.id.menuButton).performClick();
        MenuActivitymain menu = Robolectric.buildActivity(MenuActivitymain.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // No dialog follows the favorite entry; the next step already finds b on the favorites
        // page.
        menu.findViewById(R.id.menuFavorite).performClick();

        // rrr3 opens the favorites page, whose only row is now b.
        main.mSpringMenu.findViewById(R.id.rrr3).performClick();
        TestMedia.idle();
        Intent play = tap(main, 0);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        assertEquals("/sdcard/Movies/b", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
        // Only the play from the favorites page was recorded, giving one row.
        assertEquals(1, historyRows(main));

        // rrr4 opens history; its row carries the played video's MediaStore _ID.
        main.mSpringMenu.findViewById(R.id.rrr4).performClick();
        TestMedia.idle();
        grid = main.findViewById(R.id.grid);
        assertEquals(1, grid.getAdapter().getCount());
        Cursor row = (Cursor) grid.getAdapter().getItem(0);
        assertEquals(idB, row.getString(row.getColumnIndex(MediaStore.Video.Media._ID)));
    }
}
