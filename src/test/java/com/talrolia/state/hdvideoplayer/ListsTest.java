/*
 * Robolectric tests of the all-videos list with its sort spinner, the folder page, search and
 * history, over three videos that setUp adds before opening MainActivity. setUp also sets two
 * BaseActivity statics, because static fields keep their values from one test to the next. The
 * helpers find the grid inside whichever fragment sits in a container: mainLayout holds all
 * videos, and container holds the page chosen from the menu. The last test checks the duration and
 * date formatting in MyUtils.
 */
package com.talrolia.state.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrolia.state.hdvideoplayer.model.Track;
import com.talrolia.state.hdvideoplayer.utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nuzar.zek.musicplayer.R;

/** All videos with their sort, folders, search and history. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Opened by setUp; the sort test opens a second one to check that the chosen sort is kept.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestMedia.setUp();
        // Reset here because statics keep their values across tests in the same JVM.
        BaseActivity.sLayout = 0;
        BaseActivity.isBUiltInVideoViewer = true;
        TestMedia.video("Movies", "a movie", 9000, 100);
        TestMedia.video("Movies", "b film", 1000, 300);
        TestMedia.video("Clips", "c clip", 500, 200);
        main = start();
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestMedia.idle();
        return main;
    }

    /**
     * Cursor items give their MediaStore TITLE; any other item, such as a folder entry, is read
     * with toString.
     */
    private static List<String> titles(AbsListView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            titles.add(item instanceof Cursor ? ((Cursor) item).getString(((Cursor) item)
                    .getColumnIndex(MediaStore.Video.Media.TITLE)) : item.toString());
        }
        return titles;
    }

    private static AbsListView list(android.app.Activity activity, int containerId) {
        Fragment page = ((MainActivity) activity).getSupportFragmentManager().findFragmentById(containerId);
        // page is null if no fragment was added to that container, and its view is null before the
        // fragment has created it.
        return page.getView().findViewById(R.id.grid);
    }

    /**
     * Opens the slide-out menu with the back button, then taps the given row.
     */
    private void menuRow(int id) {
        main.findViewById(R.id.back).performClick();
        main.mSpringMenu.findViewById(id).performClick();
        TestMedia.idle();
    }

    @Test
    public void sortSpinnerOrdersAllVideosByNameDateOrDurationAndKeepsTheChoice() {
        // Selection 0 orders the videos by title.
        assertEquals(Arrays.asList("a movie", "b film", "c clip"), titles(list(main, R.id.mainLayout)));
        Spinner spinner = main.findViewById(R.id.spinner);
        // Selection 1 orders by the fourth argument given to TestMedia.video, highest first: 300,
        // 200, 100.
        spinner.setSelection(1);
        TestMedia.idle();
        assertEquals(Arrays.asList("b film", "c clip", "a movie"), titles(list(main, R.id.mainLayout)));
        // Selection 2 orders by the third argument, lowest first: 500, 1000, 9000.
        spinner.setSelection(2);
        TestMedia.idle();
        assertEquals(Arrays.asList("c clip", "b film", "a movie"), titles(list(main, R.id.mainLayout)));

        // The new activity opens with selection 2 and the same order, so the choice outlives the
        // activity.
        MainActivity again = start();
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(Arrays.asList("c clip", "b film", "a movie"), titles(list(again, R.id.mainLayout)));
    }

    @Test
    public void foldersListAllAndEachFolderAndATapShowsThatFoldersVideos() {
        menuRow(R.id.rrr2);
        AbsListView folders = list(main, R.id.container);
        // "All" comes first and then each folder name, which makes position 2 Movies.
        assertEquals(Arrays.asList("All", "Clips", "Movies"), titles(folders));

        folders.performItemClick(null, 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The folder is passed as a Track whose id holds the folder name.
        Track track = intent.getParcelableExtra("EXTRA_TRACK");
        assertEquals("Movies", track.getId());
        ActivityController<CategoryActivity> category = Robolectric.buildActivity(CategoryActivity.class, intent).setup();
        TestMedia.idle();
        assertEquals("Movies", ((TextView) category.get().findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("a movie", "b film"), titles(category.get().findViewById(R.id.grid)));
        // The title image works as a back button and finishes the category screen.
        category.get().findViewById(R.id.titleImage).performClick();
        assertTrue(category.get().isFinishing());

        // Position 0, "All", opens the category screen over every video, three here.
        folders.performItemClick(null, 0, 0);
        CategoryActivity all = Robolectric.buildActivity(CategoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestMedia.idle();
        assertEquals(3, ((AbsListView) all.findViewById(R.id.grid)).getCount());
    }

    @Test
    public void searchListsTitlesHoldingTheTextTakenAsAnArgumentAndNothingWhenEmpty() {
        // The apostrophe checks that a quote in the typed text still finds its row instead of
        // breaking the search.
        TestMedia.video("Clips", "it's late", 100, 100);
        main.findViewById(R.id.frame_search).performClick();
        TestMedia.idle();
        EditText field = main.findViewById(R.id.searchText);
        AbsListView results = list(main, R.id.container);
        // An empty field lists nothing, not every video.
        assertEquals(0, results.getCount());
        // Upper-case "FIL" still finds "b film", so the match ignores case.
        field.setText("FIL");
        TestMedia.idle();
        assertEquals(Arrays.asList("b film"), titles(results));
        field.setText("it's");
        TestMedia.idle();
        assertEquals(Arrays.asList("it's late"), titles(results));
        field.setText("");
        TestMedia.idle();
        assertEquals(0, results.getCount());
    }

    @Test
    public void historyListsTheVideosPlayedBefore() {
        menuRow(R.id.rrr4);
        assertEquals(0, list(main, R.id.container).getCount());
        AbsListView all = list(main, R.id.mainLayout);
        // Under the name sort, position 1 is "b film"; the built-in player flag from setUp keeps
        // the tap inside the app.
        all.performItemClick(null, 1, 1);
        menuRow(R.id.rrr4);
        // The tap alone records history; this test never builds the player activity.
        assertEquals(Arrays.asList("b film"), titles(list(main, R.id.container)));
    }

    @Test
    public void durationsAndDatesReadAsTheListsPassThem() {
        assertEquals("00:00", MyUtils.secondsToString(0));
        // 125 s is 2 min 5 s, shown as 02:05.
        assertEquals("02:05", MyUtils.secondsToString(125));
        // 3725 s is 1 h 2 min 5 s; once there is an hour, a leading hour field is added without
        // padding.
        assertEquals("1:02:05", MyUtils.secondsToString(3725));
        // 2023-11-14 12:00 UTC, in seconds as MediaStore's DATE_ADDED holds it.
        assertEquals("14/11/2023", MyUtils.convertDateToString(1699963200L));
    }
}
