// Stand-in for the device's media store (authority "media"), written for this project's Robolectric runs.
package device;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] TABLES = {"video", "audio"};
    private static final Uri[] URIS = {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI};
    /**
     * Only the external video and audio media uris, with or without a row id, are matched; query,
     * insert, update and delete throw IllegalArgumentException for any other uri, whereas the
     * platform's media provider also serves images, files and internal storage.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI("media", "external/" + TABLES[i] + "/media", 2 * i);
            MATCHER.addURI("media", "external/" + TABLES[i] + "/media/#", 2 * i + 1);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String cols = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                        + " title TEXT, duration INTEGER, date_added INTEGER, bucket_id TEXT,"
                        + " bucket_display_name TEXT, _size INTEGER, mime_type TEXT";
                db.execSQL("CREATE TABLE video (" + cols + ")");
                db.execSQL("CREATE TABLE audio (" + cols + ", artist TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Returns {table, selection, selectionArgs} for the uri, adding "_id = ?" for a single row. */
    private static Object[] target(Uri uri, String selection, String[] args) {
        int match = MATCHER.match(uri);
        if (match < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        if (match % 2 == 1) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            args = DatabaseUtils.appendSelectionArgs(args, new String[]{uri.getLastPathSegment()});
        }
        return new Object[]{TABLES[match / 2], selection, args};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Object[] t = target(uri, selection, selectionArgs);
        Cursor c = helper.getReadableDatabase().query((String) t[0], projection, (String) t[1],
                (String[]) t[2], null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri has a null type in this stub, unlike the platform's media provider, which
        // reports a MIME type for its media uris.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match < 0 || match % 2 == 1) throw new IllegalArgumentException("Unknown URI " + uri);
        long id = helper.getWritableDatabase().insertOrThrow(TABLES[match / 2], null, values);
        Uri row = ContentUris.withAppendedId(URIS[match / 2], id);
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Object[] t = target(uri, selection, selectionArgs);
        int n = helper.getWritableDatabase().update((String) t[0], values, (String) t[1], (String[]) t[2]);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Object[] t = target(uri, selection, selectionArgs);
        int n = helper.getWritableDatabase().delete((String) t[0], (String) t[1], (String[]) t[2]);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    /** Adds one file as the device's media scanner would; null if its extension is not media. */
    public static Uri index(ContentResolver resolver, File file, long durationMs) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        boolean video = Arrays.asList("mp4", "mkv", "avi", "3gp", "webm").contains(ext);
        boolean audio = Arrays.asList("mp3", "m4a", "ogg", "wav", "flac").contains(ext);
        if (!video && !audio) return null;
        File parent = file.getAbsoluteFile().getParentFile();
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", name);
        v.put("title", name.substring(0, dot));
        v.put("duration", durationMs);
        v.put("date_added", file.lastModified() / 1000);
        v.put("bucket_id", parent == null ? "" : String.valueOf(parent.getPath().hashCode()));
        v.put("bucket_display_name", parent == null ? "" : parent.getName());
        v.put("_size", file.length());
        v.put("mime_type", (video ? "video/" : "audio/") + mime(ext));
        return resolver.insert(video ? URIS[0] : URIS[1], v);
    }

    private static String mime(String ext) {
        switch (ext) {
            case "mkv": return "x-matroska";
            case "avi": return "x-msvideo";
            case "3gp": return "3gpp";
            case "mp3": return "mpeg";
            case "m4a": return "mp4";
            case "wav": return "x-wav";
            default: return ext;
        }
    }
}
