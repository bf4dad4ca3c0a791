/*
 * Shows the user's favorite videos, read from the app's content provider, either all together or
 * filtered by a named playlist picked from a spinner whose first entry means all favorites.
 * Picking an entry runs a fresh favorites query and replaces the list adapter, and the chosen
 * position is saved in preferences so the next spinner rebuild restores it. Rename, delete and
 * reorder dialogs change the database. Rename and delete then send the
 * "ACTION_UPDATE_MAIN_FAVORITE" broadcast, which the receiver answers by rebuilding the spinner.
 * The receiver is registered in onCreate and must be unregistered in onDestroy, together with
 * dropping any pending handler retries.
 */
package com.talrolia.state.hdvideoplayer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mobeta.android.dslv.DragSortListView;
import com.talrolia.state.hdvideoplayer.BaseActivity;
import com.talrolia.state.hdvideoplayer.adapter.DragListAdapter;
import com.talrolia.state.hdvideoplayer.adapter.FavoriteAdapter;
import com.talrolia.state.hdvideoplayer.adapter.SpinnerAdapter;
import com.talrolia.state.hdvideoplayer.db.MyProvider;
import com.talrolia.state.hdvideoplayer.db.MySql;
import com.talrolia.state.hdvideoplayer.utils.MyUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import nuzar.zek.musicplayer.Const;
import nuzar.zek.musicplayer.R;

@SuppressWarnings("deprecation")
@SuppressLint("InflateParams")
public class MainFavorite extends BaseFragment {

	private static final String SPINNER_POSITION_FAVORITE = "SPINNER_POSITION_FAVORITE";

	protected static int LOADER_ID = "FavoriteAll".hashCode();

	private AbsListView mGrid;
	private InterstitialAd mInterstitialAd;
	private Spinner mTypeSpinner;
	private ImageButton mDragButton;
	private ImageView mFavoriteDrag;
	private ImageView mFavoriteRename;
	private ImageView mFavoriteDelete;
	private String mCurrentPlaylistName;
	private ArrayAdapter<String> mAdapterType;
	private FavoriteAdapter mAdapter;

	/**
	 * Matches the action that the rename and delete worker threads broadcast after they change the
	 * database.
	 */
	private IntentFilter mBroadcastFilterUpdate = new IntentFilter(
			"ACTION_UPDATE_MAIN_FAVORITE");
	private BroadcastReceiver mOnResponceRequestUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Retry every second until the fragment is visible again, or until onDestroy drops it
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isVisible()) {
						mHandler.postDelayed(this, 1000);
						return;
					}
					initSpinnerPlaylist();
				}
			}, 1000);
		}
	};
	/**
	 * The receiver only uses this handler when a broadcast arrives, after construction, so its
	 * later declaration is harmless; its callbacks run on the thread that built the fragment.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onDestroy() {
		// Balances the registerReceiver call in onCreate; without it the activity keeps a
		// reference to this fragment's receiver.
		getActivity().unregisterReceiver(mOnResponceRequestUpdate);
		// Clears retry runnables still queued by the receiver, so initSpinnerPlaylist never runs
		// on a destroyed fragment.
		mHandler.removeCallbacksAndMessages(null);
		if (mAdapter != null)
			mAdapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().registerReceiver(mOnResponceRequestUpdate,
				mBroadcastFilterUpdate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutFavorite(), container, false);
		mGrid = (AbsListView) view.findViewById(R.id.grid);

		mInterstitialAd = new InterstitialAd(getActivity());
		mInterstitialAd.setAdUnitId(getString(R.string.admob_inter_id));
		// The ad object is always created, but it only gets a listener and a load request when the
		// ad flag is on.
		if (Const.isActive_adMob) {
			mInterstitialAd.setAdListener(new InterstitialListener());
			this.requestNewInterstitial();
		}
		initList(view);
		return view;
	}

	/**
	 * Maps BaseActivity.sLayout values 1, 2 and 3 to the grid_2, grid_3 and grid_4 layouts; any
	 * other value, including 0, keeps the list layout.
	 */
	private int getLayoutFavorite() {
		int id = R.layout.fragment_favorite_list;
		switch (BaseActivity.sLayout) {
		case 3:
			id = R.layout.fragment_favorite_grid_4;
			break;
		case 2:
			id = R.layout.fragment_favorite_grid_3;
			break;
		case 1:
			id = R.layout.fragment_favorite_grid_2;
			break;
		}
		return id;
	}

	protected void initList(View view) {
		mTypeSpinner = (Spinner) view.findViewById(R.id.spinnerPlaylist);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.favoriteDelete:
					removePlaylist();
					break;
				case R.id.favoriteDrag:
					showDragDialog();
					break;
				case R.id.favoriteRename:
					editPlaylist();
					break;
				}
			}
		};
		mFavoriteDrag = (ImageView) view.findViewById(R.id.favoriteDrag);
		mFavoriteRename = (ImageView) view.findViewById(R.id.favoriteRename);
		mFavoriteDelete = (ImageView) view.findViewById(R.id.favoriteDelete);
		mFavoriteDrag.setOnClickListener(listener);
		mFavoriteRename.setOnClickListener(listener);
		mFavoriteDelete.setOnClickListener(listener);

		// The adapter item is its cursor already moved to the clicked row, so the cursor and
		// position go straight to playVideosDB.
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				playVideosDB(getActivity(), cursor, position, true);
			}
		});

		// Must run after the three icon views are found, because the selection listener changes
		// their visibility.
		initSpinnerPlaylist();
	}

	@SuppressWarnings("deprecation")
	private void initSpinnerPlaylist() {
		final List<String> list = new ArrayList<String>();
		String[] PROJECTION = new String[] { "playlist_name" };
		list.add(getString(R.string.all_videos));
		Cursor cursor = getActivity().getContentResolver().query(
				MyProvider.PLAYLIST_URI, PROJECTION, null, null, null);
		// A null or empty playlist query leaves only the "all videos" entry.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(cursor
						.getColumnIndex("playlist_name")));
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();

		mAdapterType = new SpinnerAdapter(getActivity(), list.toArray(new String[0]),
				SpinnerAdapter.PageType.FAVORITE);
		mAdapterType.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		mTypeSpinner.setAdapter(mAdapterType);

		mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String[] PROJECTION = new String[] { "track_name",
						"publishedAt" };
				int[] TO = new int[] { R.id.title, R.id.titlePublishedAt };
				String selection = null;
				String sort = null;
				String playlistName = "";
				String[] selectionArgs = null;
				String name = (String) parent.getItemAtPosition(position);
				// Position 0 means all favorites: no filter, order by position_video, rename and
				// delete hidden, and a fixed marker name stored as the current playlist. Any other
				// position filters on playlist_name = ? with that entry's text and orders by
				// position_playlist.
				if (position != 0) {
					selection = "playlist_name = ?";
					selectionArgs = new String[] { name };
					playlistName = name;
					mCurrentPlaylistName = name;
					mFavoriteRename.setVisibility(View.VISIBLE);
					mFavoriteDelete.setVisibility(View.VISIBLE);
					sort = "position_playlist";
				} else if (position == 0) {
					mCurrentPlaylistName = "---videoplayer---";
					mFavoriteRename.setVisibility(View.GONE);
					mFavoriteDelete.setVisibility(View.GONE);
					sort = "position_video";
				}

				// The list's earlier cursor is closed before a new one takes its place.
				if (mAdapter != null)
					mAdapter.changeCursor(null);
				// A null projection returns every column of the favorites table, and the adapter
				// binds track_name and publishedAt from it.
				Cursor c = getActivity().getContentResolver().query(
						MyProvider.FAVORITE_URI, null, selection,
						selectionArgs, sort);
				mAdapter = new FavoriteAdapter(getActivity(),
						R.layout.row_video, c, PROJECTION, TO, playlistName);
				mGrid.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// Saved here so the next rebuild of the spinner returns to this entry.
				MyUtils.putPrefInt(getActivity(), SPINNER_POSITION_FAVORITE,
						position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// The listener is installed before this call, so restoring the selection loads that
		// entry's videos. A saved position past the end falls back to 0: with two playlists there
		// are 3 entries, so a saved 3 fails 3 < 3 and selects "all videos".
		final int latSpinnerPosition = MyUtils.getPrefInt(getActivity(),
				SPINNER_POSITION_FAVORITE, 0);
		if (latSpinnerPosition < mAdapterType.getCount()) {
			mTypeSpinner.setSelection(latSpinnerPosition);
		} else {
			mTypeSpinner.setSelection(0);
		}
	}

	/**
	 * Only reachable while a named playlist is selected, since the rename icon is hidden at
	 * position 0. The text is trimmed; an unchanged or empty name closes the dialog with no
	 * change. Otherwise the rename runs off the UI thread and is followed by the refresh
	 * broadcast.
	 */
	private void editPlaylist() {
		final Activity ctx = getActivity();
		View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_edit_video,
				null);
		final EditText inputTitle = (EditText) view.findViewById(R.id.titleEdit);
		inputTitle.setText(mCurrentPlaylistName);
		inputTitle.setSelection(mCurrentPlaylistName.length());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.dialog_edit_playlist);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						final String title = inputTitle.getText().toString().trim();
						if (title.equals(mCurrentPlaylistName)) {
							return;
						} else if (TextUtils.isEmpty(title)) {
							return;
						} else {
							new Thread(new Runnable() {
								@Override
								public void run() {
									MySql.renamePlaylist(ctx,
											mCurrentPlaylistName, title);
									ctx.sendBroadcast(new Intent(
											"ACTION_UPDATE_MAIN_FAVORITE"));
								}
							}).start();
						}
					}

				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.setView(view);
		alert.show();
		// The dialog creates its buttons during show(), so their text colour can only be set after
		// that call.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
				Color.parseColor("#ffffff"));
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
				Color.parseColor("#ffffff"));
	}

	/**
	 * The checkbox picks the database call: checked uses MySql.removePlaylist, unchecked uses
	 * removePlaylistWithoutElements. Either call runs on a worker thread. Only when it reports
	 * success is the saved spinner position reset to 0 and the refresh broadcast sent, so the
	 * rebuilt spinner opens on "all videos" rather than a shifted index.
	 */
	private void removePlaylist() {
		if (TextUtils.isEmpty(mCurrentPlaylistName)) {
			return;
		}
		final Activity ctx = getActivity();
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.dialog_remove_playlist, null);
		final CheckBox checkbox = (CheckBox) view
				.findViewById(R.id.checkboxIsRemoveItems);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(getString(R.string.dialog_delete_playlist_body) + " "
				+ mCurrentPlaylistName + " ?");
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Log.e("checkbox.isChecked()", checkbox.isChecked() + "");
						if (checkbox.isChecked()) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (MySql.removePlaylist(
											ctx.getApplicationContext(),
											mCurrentPlaylistName)) {
										MyUtils.putPrefInt(ctx,
												SPINNER_POSITION_FAVORITE, 0);
										ctx.sendBroadcast(new Intent(
												"ACTION_UPDATE_MAIN_FAVORITE"));
									}
								}
							}).start();
						} else {
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (MySql
											.removePlaylistWithoutElements(
													ctx.getApplicationContext(),
													mCurrentPlaylistName)) {
										MyUtils.putPrefInt(ctx,
												SPINNER_POSITION_FAVORITE, 0);
										ctx.sendBroadcast(new Intent(
												"ACTION_UPDATE_MAIN_FAVORITE"));
									}
								}
							}).start();
						}
					}

				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.setView(view);
		alert.show();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
				Color.parseColor("#ffffff"));
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
				Color.parseColor("#ffffff"));
	}

	/**
	 * Hands the list's current cursor to the drag adapter, so the dialog shows the same rows and
	 * order. On OK the dragged order is saved under the current playlist name (the marker name for
	 * "all videos"). A new MainFavorite then replaces this page so the list is queried again.
	 * Nothing happens if no adapter or cursor exists yet.
	 */
	private void showDragDialog() {
		final Activity ctx = getActivity();
		if (mAdapter == null) {
			return;
		}
		final Cursor mCursor = mAdapter.getCursor();
		if (mCursor == null) {
			return;
		}
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.fragment_list_drag, null);
		String[] columns = { "track_name" };
		int[] to = { R.id.title };
		final DragListAdapter adapter = new DragListAdapter(ctx, R.layout.row_video_drag,
				mCursor, columns, to, 0);
		((DragSortListView) view.findViewById(R.id.grid)).setAdapter(adapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LinkedList<String> data = adapter.getDragModel();
						MySql.setNewPosition(ctx, data, mCurrentPlaylistName);
						changePage(new MainFavorite());
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.setView(view);
		alert.show();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
				Color.parseColor("#ffffff"));
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
				Color.parseColor("#ffffff"));
	}

	/**
	 * The listener shows the ad as soon as it finishes loading, so each view creation with ads on
	 * can show one interstitial.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Shows the interstitial right after it loads; closing it triggers nothing.
	 */
	private class InterstitialListener extends AdListener {

		@Override
		public void onAdClosed() {

		}

		@Override
		public void onAdLoaded() {
			mInterstitialAd.show();
		}

	}

}
