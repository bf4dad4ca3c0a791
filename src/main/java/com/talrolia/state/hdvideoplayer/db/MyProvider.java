/*
 * Exposes three SQLite tables (favorites, playlists and recently viewed tracks) to the app as a
 * content provider. Each call runs its URI through the shared UriMatcher to pick a table and, for
 * single-row URIs, to add an id condition to the caller's selection. The work then runs on a
 * database opened through the nested SQLiteOpenHelper, which onCreate must set up before any other
 * call. Writes notify observers of the request URI, and query registers its cursor on that same
 * URI, so open cursors learn of those changes.
 */
package com.talrolia.state.hdvideoplayer.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class MyProvider extends ContentProvider {

	private static final String TAG = "AppProvider";
	public static final String AUTHORITY = "com.talrolia.state.hdvideoplayer.authorities_my_provider";

	private static final String TABLE_FAVORITE = "table_favorite";
	private static final String TABLE_PLAYLIST = "table_playlist";
	private static final String TABLE_LAST_VIEW = "table_last_view";

	private static final String _ID = "_id";
	private static final String TRACK_ID = "track_id";

	// database content provider
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");
	/**
	 * CONTENT_URI ends in a slash, so each table URI is the authority followed by the bare table
	 * name. For example, PLAYLIST_URI has the path table_playlist, which the matcher maps to
	 * ALL_PLAYLIST, and appending /5 maps it to SINGLE_PLAYLIST.
	 */
	public static final Uri PLAYLIST_URI = Uri.parse(CONTENT_URI + TABLE_PLAYLIST);
	public static final Uri FAVORITE_URI = Uri.parse(CONTENT_URI + TABLE_FAVORITE);
	public static final Uri LAST_VIEW_URI = Uri.parse(CONTENT_URI + TABLE_LAST_VIEW);

	public static final int ALL_FAVORITE = 1;
	public static final int SINGLE_FAVORITE = 2;

	public static final int ALL_PLAYLIST = 3;
	public static final int SINGLE_PLAYLIST = 4;

	public static final int ALL_LAST_VIEW = 5;
	public static final int SINGLE_LAST_VIEW = 6;

	/**
	 * With NO_MATCH, an unregistered URI matches -1, which every switch below sends to an
	 * IllegalArgumentException. The "/#" patterns match only a numeric last segment, so the id
	 * pasted into SQL below is all digits.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, TABLE_FAVORITE, ALL_FAVORITE);
		sUriMatcher.addURI(AUTHORITY, TABLE_FAVORITE + "/#", SINGLE_FAVORITE);

		sUriMatcher.addURI(AUTHORITY, TABLE_PLAYLIST, ALL_PLAYLIST);
		sUriMatcher.addURI(AUTHORITY, TABLE_PLAYLIST + "/#", SINGLE_PLAYLIST);

		sUriMatcher.addURI(AUTHORITY, TABLE_LAST_VIEW, ALL_LAST_VIEW);
		sUriMatcher.addURI(AUTHORITY, TABLE_LAST_VIEW + "/#", SINGLE_LAST_VIEW);
	}

	/**
	 * Returns a dir type for whole-table URIs and an item type for single-row URIs.
	 */
	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case ALL_FAVORITE:
			return "vnd.android.cursor.dir/vnd.endcodedev.all_favorite";

		case SINGLE_FAVORITE:
			return "vnd.android.cursor.item/vnd.endcodedev.single_favorite";

		case ALL_PLAYLIST:
			return "vnd.android.cursor.dir/vnd.endcodedev.all_playlist";

		case SINGLE_PLAYLIST:
			return "vnd.android.cursor.item/vnd.endcodedev.single_playlist";

		case ALL_LAST_VIEW:
			return "vnd.android.cursor.dir/vnd.endcodedev.all_last_view";

		case SINGLE_LAST_VIEW:
			return "vnd.android.cursor.item/vnd.endcodedev.single_last_view";

		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		// Starts at the last-view table, so both last-view cases need only leave it; every other
		// case overwrites it.
		String tableName = TABLE_LAST_VIEW;
		switch (sUriMatcher.match(uri)) {
		case ALL_PLAYLIST:
			tableName = TABLE_PLAYLIST;
			break;

		case SINGLE_PLAYLIST:
			tableName = TABLE_PLAYLIST;
			String id = uri.getLastPathSegment();
			// The row id is ANDed onto any caller selection, so a single-row URI can only narrow
			// the delete. For example, a null selection with .../table_playlist/5 gives "_id = 5".
			if (TextUtils.isEmpty(selection))
				selection = _ID + " = " + id;
			else
				selection += " AND " + _ID + " = " + id;
			break;

		case ALL_LAST_VIEW:
			// --- default ---
			break;

		// Single last-view deletes match on track_id rather than the row _id, so the number in the
		// URI is read as a track id here.
		case SINGLE_LAST_VIEW:
			String id_ = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection))
				selection = TRACK_ID + " = " + id_;
			else
				selection += " AND " + TRACK_ID + " = " + id_;
			break;

		case ALL_FAVORITE:
			tableName = TABLE_FAVORITE;
			break;

		// Favorite deletes by URI also match on track_id, so every favorite row for that track is
		// removed, across all playlists.
		case SINGLE_FAVORITE:
			tableName = TABLE_FAVORITE;
			String trackId = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection))
				selection = TRACK_ID + " = " + trackId;
			else
				selection += " AND " + TRACK_ID + " = " + trackId;
			break;
		default:
			throw new IllegalArgumentException("Wrong URI: " + uri);
		}

		SQLiteDatabase db = mDatabase.getWritableDatabase();

		int count = db.delete(tableName, selection, selectionArgs);

		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public boolean onCreate() {
		Log.d(TAG, "on create DB");
		// Only builds the helper; the database file is opened or created on the first
		// getReadableDatabase or getWritableDatabase call.
		mDatabase = new AppDB(getContext());
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (values == null)
			throw new NullPointerException();

		SQLiteDatabase db = mDatabase.getWritableDatabase();

		String tableName = TABLE_LAST_VIEW;
		switch (sUriMatcher.match(uri)) {

		// A single-row URI inserts into the same table as its whole-table URI, and the id in its
		// path is ignored.
		case ALL_FAVORITE:
		case SINGLE_FAVORITE:
			tableName = TABLE_FAVORITE;
			break;

		case ALL_PLAYLIST:
		case SINGLE_PLAYLIST:
			tableName = TABLE_PLAYLIST;
			break;

		case ALL_LAST_VIEW:
		case SINGLE_LAST_VIEW:
			// --- default ---
			break;

		default:
			throw new IllegalArgumentException("Invalid Uri: " + uri);
		}

		long result = db.insert(tableName, null, values);

		// SQLiteDatabase.insert returns -1 on failure, for example when a duplicate playlist_name
		// hits the UNIQUE constraint, so only a new row id yields a URI. That URI appends the id
		// to CONTENT_URI, not to the table URI, and MySql uses it only as a null check.
		if (result > 0) {
            Uri _uri = ContentUris.withAppendedId(CONTENT_URI, result);
            getContext().getContentResolver().notifyChange(uri, null);
            Log.i(TAG, "INSERTED");
            return _uri;
        } else {
			Log.i(TAG, "NOT INSERTED");
		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String tableName = TABLE_LAST_VIEW;
		switch (sUriMatcher.match(uri)) {

		// Each single-row case adds an _id filter and then falls through to its whole-table case,
		// which sets the table. SQLiteQueryBuilder ANDs that filter with the caller's selection.
		// Here the number is matched against _id for all three tables, whereas favorite delete and
		// update match it against track_id.
		case SINGLE_FAVORITE:
			qb.appendWhere(_ID + " =" + uri.getLastPathSegment());
		case ALL_FAVORITE:
			tableName = TABLE_FAVORITE;
			break;

		case SINGLE_PLAYLIST:
			qb.appendWhere(_ID + " =" + uri.getLastPathSegment());
		case ALL_PLAYLIST:
			tableName = TABLE_PLAYLIST;
			break;

		case SINGLE_LAST_VIEW:
			qb.appendWhere(_ID + " =" + uri.getLastPathSegment());
		case ALL_LAST_VIEW:
			// --- default ---
			break;

		default:
			throw new IllegalArgumentException("Invalid Uri: " + uri);
		}

		Log.i("query", tableName);

		if (selection != null && selectionArgs != null) {
			Log.i("query", selection);
			Log.i("query", Arrays.toString(selectionArgs));
		}

		qb.setTables(tableName);

		SQLiteDatabase db = mDatabase.getReadableDatabase();

		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Ties the cursor to this URI, so a notifyChange on it from insert, update or delete makes
		// the cursor's observers reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;

	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		String tableName = TABLE_LAST_VIEW;
		switch (sUriMatcher.match(uri)) {
		case ALL_PLAYLIST:
			tableName = TABLE_PLAYLIST;
			break;

		case SINGLE_PLAYLIST:
			tableName = TABLE_PLAYLIST;
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection))
				selection = _ID + " = " + id;
			else
				selection += " AND " + _ID + " = " + id;
			break;

		case ALL_LAST_VIEW:
			// --- default ---
			break;

		// Unlike delete, a single last-view update matches the row _id.
		case SINGLE_LAST_VIEW:
			String id_ = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection))
				selection = " " + _ID + " = " + id_;
			else
				selection += " AND " + _ID + " = " + id_;
			break;

		case ALL_FAVORITE:
			tableName = TABLE_FAVORITE;
			break;

		case SINGLE_FAVORITE:
			tableName = TABLE_FAVORITE;
			String trackId = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection))
				selection = "track_id" + " = " + trackId;
			else
				selection += " AND track_id" + " = " + trackId;
			break;

		default:
			throw new IllegalArgumentException("Wrong URI: " + uri);
		}
		SQLiteDatabase db = mDatabase.getWritableDatabase();

		int count = db.update(tableName, values, selection, selectionArgs);

		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	/**
	 * Defines version 1 of the db_watch_video schema. Playlists and favorites are linked only by
	 * the playlist_name text, which MySql keeps in step on rename and delete.
	 */
	private static class AppDB extends SQLiteOpenHelper {
		public static final int DATABASE_VERSION = 1;
		public static final String DATABASE_NAME = "db_watch_video";

		public AppDB(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// playlist_name is UNIQUE, so inserting a name that already exists makes insert return
			// null.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PLAYLIST
					+ " ( " 
					+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "playlist_name" + " VARCHAR UNIQUE" 
					+ ");");

			// Holds one row per track per playlist, with the track's data copied in.
			// position_video and position_playlist store the orders written by
			// MySql.setNewPosition.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE
					+ " ( " 
					+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "position_video" + " INTEGER DEFAULT 0, "
					+ "position_playlist" + " INTEGER DEFAULT 0, "
					+ "other" + " VARCHAR, "
					+ "playlist_name" + " VARCHAR, "
					+ "type" + " VARCHAR, "
					+ "channel_id" + " VARCHAR, "
					+ "channel_title" + " VARCHAR, "
					+ TRACK_ID + " VARCHAR, "
					+ "track_name" + " VARCHAR, "
					+ "track_duration" + " VARCHAR, "
					+ "stream" + " VARCHAR, "
					+ "artwork" + " VARCHAR, "
					+ "publishedAt" + " VARCHAR, "
					+ "date_added" + " DATETIME DEFAULT CURRENT_TIMESTAMP" 
					+ ");");
			
			// Holds only track ids and the time each was added; date_added is filled in by its
			// default.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LAST_VIEW
					+ " ( " 
					+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "other" + " VARCHAR, "
					+ TRACK_ID + " VARCHAR, "
					+ "date_added" + " DATETIME DEFAULT CURRENT_TIMESTAMP" 
					+ ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(TAG, "on upgrade table");
			// Reruns the CREATE TABLE IF NOT EXISTS statements, so existing tables and rows stay
			// as they are and only missing tables are added.
			onCreate(db);
		}
	}
	
	private AppDB mDatabase;

}
