/*
 * Robolectric tests that drive the favorites and playlist screens by clicks and then check both
 * what the screen lists and the rows the provider returns. Helpers such as start, favorites and
 * select return this, so a test can chain them. They all share the main field, so start must run
 * before any other screen helper. Dialogs are reached through the latest AlertDialog, and settle
 * replaces a plain click where an OK button starts a worker thread. The favorite helper writes
 * rows straight through MySql instead of going through the screens.
 */
package com.talrolia.state.hdvideoplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.mobeta.android.dslv.DragSortListView;
import com.talrolia.state.hdvideoplayer.db.MyProvider;
import com.talrolia.state.hdvideoplayer.db.MySql;
import com.talrolia.state.hdvideoplayer.model.Track;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import nuzar.zek.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Holds the real file the delete test removes; JUnit deletes the folder after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = ctx.getContentResolver();
    /**
     * Set by start; every screen helper below reads it, so they fail with a null reference if
     * start has not run first.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestMedia.setUp();
    }

    @Test
    public void addToNewPlaylistFromTheVideoMenuShowsInFavoritesAndATapPlays() {
        String id = TestMedia.video("Movies", "Clip", 5000, 0);
        MenuActivitymain menu = start().menu(0);
        // On the all-videos page the row menu hides the move entry; the move test checks that the
        // favorites page hides the favorite entry instead.
        assertEquals(View.GONE, menu.findViewById(R.id.menuMove).getVisibility());
        menu.findViewById(R.id.menuPlaylist).performClick();
        pick("New playlist");
        // "New playlist" asks for a result rather than just starting an activity, so the test
        // builds MakePlaylistActivity from that exact intent and hands its result back by hand
        // with receiveResult.
        ShadowActivity.IntentForResult asked = shadowOf(menu).getNextStartedActivityForResult();
        MakePlaylistActivity make = Robolectric.buildActivity(MakePlaylistActivity.class, asked.intent).setup().get();
        ((EditText) make.findViewById(R.id.playlist)).setText("Trips");
        make.findViewById(R.id.create).performClick();
        shadowOf(menu).receiveResult(asked.intent, shadowOf(make).getResultCode(), shadowOf(make).getResultIntent());
        assertTrue(menu.isFinishing());
        // Spinner position 0 is "All videos", so position 1 is the first playlist, here Trips.
        favorites().select(1);
        assertEquals(asList("All videos", "Trips"), playlists());
        assertEquals(asList("Clip"), titles());
        // With this static flag off, a tap leaves the app with a content URI built from the
        // video's MediaStore id instead of opening the built-in player.
        BaseActivity.isBUiltInVideoViewer = false;
        grid().performItemClick(null, 0, 0);
        assertEquals(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id),
                shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void moveAFavoriteToAnotherPlaylist() {
        favorite("A", "1", "Clip");
        MySql.createPlaylist(ctx, "B");
        // The spinner puts "All videos" before the playlists, so A sits at position 1 and B at
        // position 2.
        MenuActivitymain menu = start().favorites().select(1).menu(0);
        assertEquals(View.GONE, menu.findViewById(R.id.menuFavorite).getVisibility());
        menu.findViewById(R.id.menuMove).performClick();
        pick("B");
        TestMedia.idle();
        assertEquals(asList(), titles());
        assertEquals(asList("Clip"), select(2).titles());
    }

    @Test
    public void removeAFavoriteFromItsPlaylistOnly() {
        favorite("A", "1", "Clip");
        // The same track id sits in two playlists, so removing it must touch only the selected
        // playlist's row.
        favorite("B", "1", "Clip");
        start().favorites().select(1).menu(0).findViewById(R.id.menuRemove).performClick();
        TestMedia.idle();
        assertEquals(asList(), titles());
        assertEquals(asList("Clip"), select(2).titles());
    }

    @Test
    public void renameAFavoriteAndItsVideo() {
        // The favorite goes in with an empty playlist name and is reached at spinner position 0,
        // so no select is needed.
        favorite("", TestMedia.video("Movies", "Clip", 5000, 0), "Clip");
        start().favorites().menu(0).findViewById(R.id.menuRename).performClick();
        rename("Holiday").performClick();
        TestMedia.idle();
        assertEquals(asList("Holiday"), titles());
        // Renaming also writes the new title to the MediaStore row, not just to the favorite's
        // track_name.
        assertEquals(asList("Holiday"), column(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "title"));
    }

    @Test
    public void deleteTheFileRemovesItsVideoAndFavorite() throws Exception {
        File file = tmp.newFile("clip.mp4");
        // The file is indexed so that it has a MediaStore id; the last path segment of the
        // returned URI becomes the favorite's track id.
        String id = device.MediaStoreProvider.index(resolver, file, 0).getLastPathSegment();
        favorite("", id, "clip");
        start().menu(0).findViewById(R.id.menuDelete).performClick();
        TestMedia.idle();
        assertFalse(file.exists());
        assertEquals(0, grid().getCount());
        assertEquals(asList(), column(MyProvider.FAVORITE_URI, "track_id"));
    }

    @Test
    public void renameAPlaylist() throws Exception {
        favorite("A", "1", "Clip");
        // favoriteRename is a button on the main screen itself, not an entry in a row menu.
        start().favorites().select(1).main.findViewById(R.id.favoriteRename).performClick();
        settle(rename("Best"));
        assertEquals(asList("All videos", "Best"), playlists());
        assertEquals(asList("Clip"), select(1).titles());
    }

    @Test
    public void deleteAPlaylistWithAndWithoutItsVideos() throws Exception {
        favorite("A", "1", "One");
        favorite("B", "2", "Two");
        start().favorites().select(1);
        // With the box checked, A's favorite One goes together with the playlist.
        deletePlaylist(true);
        assertEquals(asList("All videos", "B"), playlists());
        assertEquals(asList("Two"), titles());
        // B is now at spinner position 1; with the box unchecked, deleting B keeps Two as a
        // favorite and empties its playlist_name, as the last assertion shows.
        select(1).deletePlaylist(false);
        assertEquals(asList("All videos"), playlists());
        assertEquals(asList("Two"), titles());
        assertEquals(asList(""), column(MyProvider.FAVORITE_URI, "playlist_name"));
    }

    @Test
    public void aDragChangesTheSavedOrder() {
        favorite("", "1", "One");
        favorite("", "2", "Two");
        start().favorites().main.findViewById(R.id.favoriteDrag).performClick();
        ((DragSortListView) dialog().findViewById(R.id.grid)).moveItem(0, 1);
        // Nothing is saved until this button is pressed; moveItem only reorders the dialog's list.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.idle();
        assertEquals(asList("Two", "One"), titles());
    }

    @Test
    public void providerServesSingleRowsByIdAndRejectsUnknownUris() {
        favorite("", "7", "One");
        favorite("", "8", "Two");
        // Rows come back sorted by _id, so index 1 is the second insert, "Two".
        String second = column(MyProvider.FAVORITE_URI, "_id").get(1);
        assertEquals(asList("Two"), column(Uri.withAppendedPath(MyProvider.FAVORITE_URI, second), "track_name"));
        // Deleting by the path segment 7 removes exactly one row, the one named One.
        assertEquals(1, resolver.delete(Uri.withAppendedPath(MyProvider.FAVORITE_URI, "7"), null, null));
        assertEquals(asList("Two"), column(MyProvider.FAVORITE_URI, "track_name"));
        try {
            // A path the provider doesn't match must throw rather than return an empty cursor.
            resolver.query(Uri.withAppendedPath(MyProvider.CONTENT_URI, "table_other"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void deletingAnEmptyPlaylistReportsTrue() {
        MySql.createPlaylist(ctx, "E");
        // Both removal methods report true even when no favorite belongs to the playlist.
        assertTrue(MySql.removePlaylist(ctx, "E"));
        MySql.createPlaylist(ctx, "E");
        assertTrue(MySql.deletePlaylist(ctx, "E"));
        assertEquals(asList(), column(MyProvider.PLAYLIST_URI, "playlist_name"));
    }

    private void favorite(String playlist, String id, String title) {
        Track track = new Track();
        track.setId(id);
        track.setTitle(title);
        // An empty name skips creating the playlist, but the favorite row is still added with that
        // empty playlist name.
        if (!playlist.isEmpty()) MySql.createPlaylist(ctx, playlist);
        MySql.addToPlaylist(ctx, track, playlist);
    }

    private FavoritesTest start() {
        // A fresh MainActivity on each call; it opens on the all-videos page.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestMedia.idle();
        return this;
    }

    private FavoritesTest favorites() {
        // The rrr3 row of the slide-out menu opens the favorites page with its playlist spinner.
        main.mSpringMenu.findViewById(R.id.rrr3).performClick();
        TestMedia.idle();
        return this;
    }

    private FavoritesTest select(int position) {
        ((Spinner) main.findViewById(R.id.spinnerPlaylist)).setSelection(position);
        TestMedia.idle();
        return this;
    }

    /** Taps a row's menu button and opens the menu it asks for. */
    private MenuActivitymain menu(int row) {
        // getView builds a fresh row view off screen, so its menu button can be clicked without a
        // layout pass; the click starts MenuActivitymain through main.
        grid().getAdapter().getView(row, null, grid()).findViewById(R.id.menuButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MenuActivitymain.class, intent).setup().get();
    }

    /**
     * Clicks every entry equal to item. A missing entry clicks nothing, so a misspelt name shows
     * up only in later assertions.
     */
    private void pick(String item) {
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (item.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
    }

    private void deletePlaylist(boolean withVideos) throws Exception {
        main.findViewById(R.id.favoriteDelete).performClick();
        ((CheckBox) dialog().findViewById(R.id.checkboxIsRemoveItems)).setChecked(withVideos);
        settle(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Clicks OK (run by the dialog's handler), joins the worker it starts, runs its refresh. */
    private void settle(View ok) throws Exception {
        // Records the threads alive before the click, so the new ones can be told apart
        // afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ok.performClick();
        TestMedia.idle();
        // Each new thread is waited for at most 5000 ms; one that runs longer is left running.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t)) t.join(5000);
        TestMedia.idle();
        TestMedia.idle();
    }

    /**
     * Robolectric keeps the AlertDialog shown last, so each call returns the dialog opened most
     * recently.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Fills the title field but returns the OK button unclicked, so the caller chooses between a
     * plain click and settle.
     */
    private View rename(String title) {
        ((EditText) dialog().findViewById(R.id.titleEdit)).setText(title);
        return dialog().getButton(AlertDialog.BUTTON_POSITIVE);
    }

    private ListView grid() {
        return (ListView) main.findViewById(R.id.grid);
    }

    /** What a list shows: favorites' names, or the spinner's entries. */
    private List<String> rows(AdapterView<?> view) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            Object item = view.getItemAtPosition(i);
            Cursor c = item instanceof Cursor ? (Cursor) item : null;
            out.add(c != null ? c.getString(c.getColumnIndex("track_name")) : (String) item);
        }
        return out;
    }

    private List<String> titles() {
        return rows(grid());
    }

    private List<String> playlists() {
        return rows((Spinner) main.findViewById(R.id.spinnerPlaylist));
    }

    private List<String> column(Uri uri, String name) {
        List<String> out = new ArrayList<>();
        // Reads a single column ordered by _id, so results compare in a fixed order;
        // try-with-resources closes the cursor.
        try (Cursor c = resolver.query(uri, new String[] { name }, null, null, "_id")) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }
}
