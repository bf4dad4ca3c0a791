package com.talrolia.state.hdvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import device.MediaStoreProvider;

/** Test helper: the media store stand-in with rows in it, and a looper that settles. */
public class TestMedia {

    /** Registers the media store and runs loaders at once. Call first in each test. */
    public static void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Adds a video row (no file behind it) and returns its id. */
    public static String video(String folder, String title, long durationMs, long dateAdded) {
        return insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, folder, title, durationMs, dateAdded);
    }

    public static String audio(String title, long durationMs) {
        return insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", title, durationMs, 0);
    }

    private static String insert(Uri uri, String folder, String title, long durationMs, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, "/sdcard/" + folder + "/" + title);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, folder);
        values.put(MediaStore.Video.Media.BUCKET_ID, String.valueOf(folder.hashCode()));
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values).getLastPathSegment();
    }

    /** Runs what the main looper has due in the next two seconds (springs, posts, loaders). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
