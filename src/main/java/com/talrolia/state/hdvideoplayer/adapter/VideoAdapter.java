/*
 * Shows the device's videos from a MediaStore cursor as list or grid rows, each with its title,
 * duration, date and thumbnail. Each row's menu button either shows a loaded interstitial ad or
 * opens MenuActivitymain with a Track built from that cursor row. When an ad was shown instead,
 * the ad listener builds the same Track after the ad closes and then loads the next ad. The fields
 * position and ad_sr carry the clicked row and the kind of click from onClick to that listener, so
 * they must still hold those values when the ad closes.
 */
package com.talrolia.state.hdvideoplayer.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Video;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.talrolia.state.hdvideoplayer.BaseActivity;
import com.talrolia.state.hdvideoplayer.MenuActivitymain;
import com.talrolia.state.hdvideoplayer.model.Track;
import com.talrolia.state.hdvideoplayer.utils.MyImageUtil;
import com.talrolia.state.hdvideoplayer.utils.MyUtils;

import nuzar.zek.musicplayer.Common;
import nuzar.zek.musicplayer.Const;
import nuzar.zek.musicplayer.R;

public class VideoAdapter extends SimpleCursorAdapter implements
        View.OnClickListener {

    /**
     * One interstitial is shared by every row; it is loaded in the constructor and loaded again
     * after each close.
     */
    private InterstitialAd mInterstitialAd;
    protected LayoutInflater mInflater;
    private MyImageUtil mMyImageUtil;
    private boolean isGrid;
    /**
     * Layout id that newView inflates; the constructor replaces it with the grid layout when grid
     * mode is on.
     */
    private int row;
    /**
     * Set to 0 by a menu click; the ad listener opens the menu only when it is 0.
     */
    int ad_sr;
    private FragmentActivity ctx;
    /**
     * Cursor position of the last clicked row, read from the button's tag; it stays null until the
     * first click.
     */
    Integer position = null;

    public VideoAdapter(FragmentActivity c, int row, Cursor cursor,
                        String[] from, int[] to) {
        // Flags 0 registers no content observer, so the adapter does not requery by itself when
        // the media store changes.
        super(c, row, cursor, from, to, 0);
        this.row = row;

        // Any nonzero layout setting selects the grid; for example sLayout 1 inflates
        // row_video_grid whatever row id was passed in.
        isGrid = BaseActivity.sLayout != 0;
        if (isGrid)
            this.row = R.layout.row_video_grid;

        ctx = c;

        mInflater = LayoutInflater.from(c);
        mMyImageUtil = Common.getInstance().getMyImageUtil();

        // The ad object is created even when ads are off, because onClick calls isLoaded on it;
        // with no load requested that returns false and clicks open the menu directly.
        mInterstitialAd = new InterstitialAd(ctx);
        if (Const.isActive_adMob) {
            try {
                mInterstitialAd.setAdUnitId(ctx.getResources().getString(
                        R.string.admob_inter_id));
                mInterstitialAd.setAdListener(new ClosedAdListener());
                // Initiate a generic request to load it with an ad
                requestNewInterstitial();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        position = (Integer) view.getTag();
        switch (view.getId()) {

            case R.id.menuButton:
                ad_sr = 0;
                // If an ad is ready it is shown, and opening the menu waits for onAdClosed, which
                // reads the position stored above.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Cursor cursor = getCursor();
                    // This moves the adapter's shared cursor; bindView moves it again for each row
                    // it binds.
                    cursor.moveToPosition(position);
                    String id = cursor.getString(cursor
                            .getColumnIndex(Video.Media._ID));
                    String title = cursor.getString(cursor
                            .getColumnIndex(Video.Media.TITLE));
                    String path = cursor.getString(cursor
                            .getColumnIndex(Video.Media.DATA));
                    long duration = cursor.getLong(cursor
                            .getColumnIndex(Video.Media.DURATION));
                    long publishedAt = cursor.getLong(cursor
                            .getColumnIndex(Video.Media.DATE_ADDED));
                    String buckedId = cursor.getString(cursor
                            .getColumnIndex(Video.Media.BUCKET_ID));
                    String bucked_name = cursor.getString(cursor
                            .getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME));

                    Track track = new Track();
                    track.setId(id);
                    track.setChannelTitle(bucked_name);
                    track.setChannelId(buckedId);
                    // The media store keeps duration in milliseconds, so 125000 becomes 125
                    // seconds before it is formatted.
                    track.setDuration(MyUtils.secondsToString(duration / 1000));
                    track.setPath(path);
                    track.setType("media");
                    track.setPublisgedAt(MyUtils
                            .convertDateToString(publishedAt));
                    track.setTitle(title);
                    // Passing the Track as an extra compiles only because Track is Serializable or
                    // Parcelable; the menu screen reads it back under the key EXTRA_TRACK.
                    ctx.startActivity(new Intent(ctx, MenuActivitymain.class)
                            .putExtra("EXTRA_TRACK", track)
                            .putExtra("EXTRA_IS_FAVORITE",
                                    false));
                }
                break;
            default:
                break;
        }
    }

    // Loads the next interstitial ad
    private void requestNewInterstitial() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Listener attached to the shared interstitial in the constructor.
     */
    class ClosedAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            // Opens the menu for the row that was clicked when this ad was shown.
            if (ad_sr == 0) {
                Cursor cursor = getCursor();
                // position is unboxed here, so it relies on onClick having set it before the ad
                // was shown.
                cursor.moveToPosition(position);
                String id = cursor.getString(cursor
                        .getColumnIndex(Video.Media._ID));
                String title = cursor.getString(cursor
                        .getColumnIndex(Video.Media.TITLE));
                String path = cursor.getString(cursor
                        .getColumnIndex(Video.Media.DATA));
                long duration = cursor.getLong(cursor
                        .getColumnIndex(Video.Media.DURATION));
                long publishedAt = cursor.getLong(cursor
                        .getColumnIndex(Video.Media.DATE_ADDED));
                String buckedId = cursor.getString(cursor
                        .getColumnIndex(Video.Media.BUCKET_ID));
                String bucked_name = cursor.getString(cursor
                        .getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME));

                Track track = new Track();
                track.setId(id);
                track.setChannelTitle(bucked_name);
                track.setChannelId(buckedId);
                track.setDuration(MyUtils.secondsToString(duration / 1000));
                track.setPath(path);
                track.setType("media");
                track.setPublisgedAt(MyUtils.convertDateToString(publishedAt));
                track.setTitle(title);
                ctx.startActivity(new Intent(ctx, MenuActivitymain.class)
                        .putExtra("EXTRA_TRACK", track)
                        .putExtra("EXTRA_IS_FAVORITE", false));
            }
            // An interstitial is shown once per load, so a new ad is requested after every close
            // for the next click to use.
            requestNewInterstitial();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates the row layout chosen in the constructor, which is the grid layout when grid
        // mode is on.
        return mInflater.inflate(row, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The superclass fills the views named in the from/to mapping before the fields below are
        // set by hand.
        super.bindView(view, context, cursor);

        ImageView menuButton = (ImageView) view.findViewById(R.id.menuButton);

        TextView titleTextView = (TextView) view
                .findViewById(R.id.title);

        TextView titlePublishedAt = (TextView) view
                .findViewById(R.id.titlePublishedAt);

        TextView timeText = (TextView) view
                .findViewById(R.id.time);

        String title = cursor.getString(cursor
                .getColumnIndex(Video.Media.TITLE));
        String path = cursor.getString(cursor.getColumnIndex(Video.Media.DATA));
        Long duration = cursor.getLong(cursor
                .getColumnIndex(Video.Media.DURATION));
        long publishedAt = cursor.getLong(cursor
                .getColumnIndex(Video.Media.DATE_ADDED));

        titleTextView.setText(title);
        // Rows are recycled, so the tag is reset to this row's cursor position on every bind so
        // that onClick reads the right row.
        menuButton.setTag(cursor.getPosition());
        // The adapter itself handles clicks for every row's menu button.
        menuButton.setOnClickListener(this);

        timeText.setText("Duratation: "
                + MyUtils.secondsToString(duration / 1000));

        // Only the date view is null-checked; the layout may leave it out, while title, time and
        // menu button must be present.
        if (titlePublishedAt != null)
            titlePublishedAt.setText("Date: "
                    + MyUtils.convertDateToString(publishedAt));

        CircularImageView imageView = (CircularImageView) view
                .findViewById(R.id.thumbnail);

        // The thumbnail is loaded from the video file's path.
        mMyImageUtil.loadImageLocalVideo(path, imageView);
    }
}
