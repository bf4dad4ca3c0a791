/*
 * Static helpers that change favorites, playlists and recently viewed tracks through MyProvider's
 * URIs, and that remove or retitle videos in the MediaStore. Favorite rows carry a playlist_name
 * text, so creating, renaming or deleting a playlist touches the playlist table first and then the
 * matching favorite rows. Most helpers that change favorites broadcast ACTION_UPDATE_MAIN_FAVORITE
 * so that screens reload. Those that add or remove a favorite also update Common's favorite map.
 * Several helpers catch exceptions and report them as a false result.
 */
package com.talrolia.state.hdvideoplayer.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.talrolia.state.hdvideoplayer.model.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import nuzar.zek.musicplayer.Common;

public class MySql {

	/**
	 * Returns true only when a non-empty path names an existing file and that file was deleted;
	 * otherwise it returns false.
	 */
	private static boolean deleteFile(final String path) {
		boolean bol = false;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists())
				bol = file.delete();
		}
		return bol;
	}

	/**
	 * Each step runs only if the previous one succeeded: first the file, then the MediaStore row,
	 * then the favorites. The same id serves as the MediaStore _id and as the favorites' track_id,
	 * so a video removed here also leaves every playlist.
	 */
	public static boolean removeMedia(Context context, final String id, final String path) {
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		boolean bol = deleteFile(path);
		if (bol) {
			ContentResolver contentResolver = context.getContentResolver();
			bol = contentResolver.delete(uri, "_id" + "=?", new String[] { id }) > 0;
			if (bol) {
				removeFavorite(context, id);
			}
		}
		return bol;
	}

	/**
	 * Moves every favorite row for this track, whatever playlist it is in now, to newPlaylist.
	 * Returns false if no row changed or if the provider threw.
	 */
	public static boolean moveToPlaylist(Context context, Track track, final String newPlaylist) {
		ContentResolver contentResolver = context.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("playlist_name", newPlaylist);

		String selection = "track_id" + " = ?";
		String[] selectionArgs = { track.getId() };

		try {
			int i = contentResolver.update(MyProvider.FAVORITE_URI, values, selection, selectionArgs);
			if (i > 0)
				context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true));
			return i > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns false when the provider returns null, for example when the name already exists under
	 * the UNIQUE constraint.
	 */
	public static boolean createPlaylist(Context context, final String playlistName) {
		ContentResolver contentResolver = context.getContentResolver();

		ContentValues values = new ContentValues(1);
		values.put("playlist_name", playlistName);

		boolean result = true;
		try {
			result = contentResolver.insert(MyProvider.PLAYLIST_URI, values) != null;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Adds a favorite row that copies the track's fields; its playlist_name is what places it in a
	 * playlist. Calling this twice with the same track and playlist adds two rows, because the
	 * table has no unique constraint on that pair.
	 */
	public static boolean addToPlaylist(Context context, Track track, final String playlistName) {
		ContentResolver contentResolver = context.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("playlist_name", playlistName);
		values.put("track_id", track.getId());
		values.put("track_name", track.getName());
		values.put("stream", track.getPath());
		values.put("artwork", track.getThumbnailURL());
		values.put("channel_id", track.getChannelId());
		values.put("channel_title", track.getChannelTitle());
		values.put("type", track.getType());
		values.put("publishedAt", track.getPublisgedAt());
		values.put("track_duration", track.getDuration());

		boolean result = false;
		try {
			result = contentResolver.insert(MyProvider.FAVORITE_URI, values) != null;
			if (result) {
				// The map and the broadcast change only after a row was inserted.
				Common.getInstance().addToFavoriteMap(track);
				context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each call adds a new row, so a track viewed twice has two rows, told apart by date_added.
	 */
	public static boolean addToLastView(Context context, Track track) {
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("track_id", track.getId());

		boolean result = true;
		try {
			result = contentResolver.insert(MyProvider.LAST_VIEW_URI, values) != null;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	public static boolean deletePlaylist(Context context, final String playlistName) {

		if (TextUtils.isEmpty(playlistName)) {
			return false;
		}

		ContentResolver contentResolver = context.getContentResolver();
		String selection;
		selection = "playlist_name" + " = ?";
		String[] selectionArgs = { playlistName };
		// Favorites are deleted only when a playlist row was removed. The result tells whether the
		// playlist was deleted, whether or not it held favorites.
		int count = contentResolver.delete(MyProvider.PLAYLIST_URI, selection, selectionArgs);

		boolean result = false;
		if (count > 0) {
			selection = "playlist_name" + " = ?";
			// selectionArgs still holds the playlist name, so every favorite tagged with it is
			// deleted.
			contentResolver.delete(MyProvider.FAVORITE_URI, selection, selectionArgs);
			result = true;
		}
		return result;
	}

	/**
	 * Renames the playlist row first, then the favorites that carry the old name. The result comes
	 * from the favorites update, so a renamed playlist that holds no favorites returns false. An
	 * unknown oldName also returns false, with nothing changed.
	 */
	public static boolean renamePlaylist(Context context, final String oldName, final String newName) {

		if (newName == null || newName.length() <= 0) {
			return false;
		}

		Uri uri = MyProvider.PLAYLIST_URI;
		ContentResolver contentResolver = context.getContentResolver();

		ContentValues values = new ContentValues(1);
		values.put("playlist_name", newName);
		String where = "playlist_name" + " = ?";
		String[] selectionArgs = { oldName };
		int nRow = contentResolver.update(uri, values, where, selectionArgs);

		if (nRow > 0) {
			uri = MyProvider.FAVORITE_URI;
			where = "playlist_name" + " = ?";
			nRow = contentResolver.update(uri, values, where, selectionArgs);
		}
		return nRow > 0;
	}

	/**
	 * With an empty playlist, the track is removed from every playlist; otherwise it is removed
	 * only from the named one. For example, ("42", "Music") deletes the rows where track_id = 42
	 * and playlist_name = Music.
	 */
	public static boolean removeFavorite(Context context, Track track, String playlist) {
		boolean result = false;
		try {

			Log.i("removeFavorite", track.getId());
			String where = "track_id" + " = ?";
			String[] selectionArgs = { track.getId() };

			if (!TextUtils.isEmpty(playlist)) {
				where += " AND " + "playlist_name" + " = ?";
				selectionArgs = new String[] { track.getId(), playlist };
			}

			result = context.getContentResolver().delete(MyProvider.FAVORITE_URI, where, selectionArgs) > 0;
			if (result) {
				Common.getInstance().removeFromFavoriteMap(track);
				context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Removes the id from all playlists; the map is updated by id here, since no Track is given.
	 */
	public static boolean removeFavorite(Context context, String id) {
		boolean result = false;
		try {

			Log.i("removeFavorite", "" + id);
			String where = "track_id" + " = ?";
			String[] selectionArgs = { "" + id };

			result = context.getContentResolver().delete(MyProvider.FAVORITE_URI, where, selectionArgs) > 0;
			if (result) {
				Common.getInstance().removeFromFavoriteMap(id);
				context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Renames the track in favorites and also sets the MediaStore title of the video whose _id
	 * equals the track id. The MediaStore update runs even when no favorite changed, and its
	 * outcome does not affect the result, which is true only when a favorite row changed.
	 */
	public static boolean renameFavorite(Context context, Track track, String oldName, String newName) {
		Log.i("editFavorite", track.getId());
		boolean result = false;
		try {
			if (!TextUtils.isEmpty(newName)) {
				String selection = "track_id" + " = ?";
				String[] selectionArgs = { track.getId() };

				ContentValues values = new ContentValues();
				values.put("track_name", newName);
				ContentResolver contentResolver = context.getContentResolver();

				int n = contentResolver.update(MyProvider.FAVORITE_URI, values, selection, selectionArgs);
				if (n > 0) {
					context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true));
				}
				ContentValues values1 = new ContentValues();
				values1.put(MediaStore.Video.Media.TITLE, newName);
				contentResolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values1, "_id = ?", selectionArgs);
				result = n > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a Track from the cursor's current row. The cursor must be positioned on a row and
	 * must include each column read here. Every Track built this way is marked as a video.
	 */
	public static Track initTrack(Cursor cursor) {
		Track track = new Track();
		int index;
		index = cursor.getColumnIndex("publishedAt");
		String publishedAt = cursor.getString(index);
		index = cursor.getColumnIndex("track_id");
		String id = cursor.getString(index);
		index = cursor.getColumnIndex("track_name");
		String title = cursor.getString(index);
		index = cursor.getColumnIndex("stream");
		String path = cursor.getString(index);
		index = cursor.getColumnIndex("type");
		String type = cursor.getString(index);
		index = cursor.getColumnIndex("artwork");
		String artworkUrl = cursor.getString(index);
		index = cursor.getColumnIndex("track_duration");
		String duration = cursor.getString(index);
		index = cursor.getColumnIndex("channel_id");
		String channelId = cursor.getString(index);
		index = cursor.getColumnIndex("channel_title");
		String channelTitle = cursor.getString(index);
		track.setId(id);
		track.setVideo(true);
		track.setDuration(duration);
		track.setPath(path);
		track.setType(type);
		track.setThumbnailURL(artworkUrl);
		track.setTitle(title);
		track.setChannelId(channelId);
		track.setChannelTitle(channelTitle);
		track.setPublisgedAt(publishedAt);
		return track;
	}

	/**
	 * Stores each favorite's index in the list as its position; for example, ids [8, 3] give row 8
	 * position 0 and row 3 position 1. The playlist chooses the column: "---videoplayer---" uses
	 * position_video, any other non-empty name uses position_playlist, and an empty name leaves
	 * the key as position.
	 */
	public static void setNewPosition(Context context, LinkedList<String> favorite, String playlist) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		String where;
		String key = "position";
		String _id;
		int i = 0;

		for (; i < favorite.size(); i++) {
			_id = favorite.get(i);
			if (!TextUtils.isEmpty(playlist)) {
				if (playlist.equals("---videoplayer---")) {
					key = "position_video";
				} else {
					key = "position_playlist";
				}
			}
			where = "_id" + " = ?";
			ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(MyProvider.FAVORITE_URI)
					.withValue(key, String.valueOf(i));
			builder.withSelection(where, new String[] { _id });
			operations.add(builder.build());
		}

		try {
			// Sends all the updates to MyProvider in one applyBatch call. Errors are only logged,
			// and the caller gets no result.
			ContentProviderResult[] results = context.getContentResolver()
					.applyBatch(MyProvider.AUTHORITY, operations);
			for (ContentProviderResult contentProviderResult : results) {
				Log.i("setNewPosition()", "" + contentProviderResult.count);
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	public static boolean removePlaylist(Context context, final String playlist) {
		boolean result = false;
		if (TextUtils.isEmpty(playlist)) {
			return false;
		}

		String where = "playlist_name" + " = ? ";
		String[] selectionArgs = { playlist };
		ContentResolver contentResolver = context.getContentResolver();
		// Same order and result as deletePlaylist.
		int count = contentResolver.delete(MyProvider.PLAYLIST_URI, where, selectionArgs);
		if (count > 0) {
			where = "playlist_name" + " = ? ";
			contentResolver.delete(MyProvider.FAVORITE_URI, where, selectionArgs);
			result = true;
		}
		return result;
	}

	public static boolean removePlaylistWithoutElements(Context context, String playlist) {
		if (TextUtils.isEmpty(playlist)) {
			return false;
		}

		boolean result = false;
		String where = "playlist_name" + " = ? ";
		String[] selectionArgs = { playlist };
		ContentResolver contentResolver = context.getContentResolver();
		// The playlist is looked up before it is deleted, so its favorites are found and kept.
		Cursor cursor = contentResolver.query(MyProvider.PLAYLIST_URI, null, where, selectionArgs, null);
		// A cursor reads its rows lazily: counting them runs the lookup now, before the delete.
		if (cursor != null)
			cursor.getCount();
		// The result tells whether the playlist row was deleted, not whether any favorites
		// changed.
		result = contentResolver.delete(MyProvider.PLAYLIST_URI, where, selectionArgs) > 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				try {
					ContentValues values;
					// Each playlist row found clears playlist_name on the favorites that carry the
					// old name, leaving them in no playlist. Since playlist_name is UNIQUE, at
					// most one row is found, so the update runs at most once.
					do {
						values = new ContentValues();
						values.put("playlist_name", "");
						contentResolver.update(MyProvider.FAVORITE_URI, values, where, selectionArgs);
					} while (cursor.moveToNext());

				} catch (Exception e) {
				}
			}
			cursor.close();
		}
		return result;
	}
}
