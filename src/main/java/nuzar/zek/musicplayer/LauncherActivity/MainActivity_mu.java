/*
 * Lists every audio file MediaStore knows, sorted by title, with its duration, and plays the
 * tapped file with a single MediaPlayer. play always releases the previous player through stop
 * before creating the next, and onDestroy releases the last one.
 */
package nuzar.zek.musicplayer.LauncherActivity;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talrolia.state.hdvideoplayer.utils.MyUtils;

import java.io.IOException;

import nuzar.zek.musicplayer.R;

/**
 * The audio player: lists the media store's audio files and plays the tapped one.
 */
public class MainActivity_mu extends AppCompatActivity {

    private MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        // The query runs on the main thread, and its cursor goes straight to the adapter.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                null, null, MediaStore.Audio.Media.TITLE);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2,
                cursor, new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor c, int column) {
                // Returning false leaves the title to the default binding; only the duration is
                // formatted.
                if (view.getId() != android.R.id.text2)
                    return false;
                ((TextView) view).setText(MyUtils.secondsToString(c.getLong(column) / 1000));
                return true;
            }
        });
        ListView list = (ListView) findViewById(R.id.audioList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                play(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
            }
        });
    }

    private void play(String path) {
        // Releasing first means only one file plays at a time.
        stop();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            // prepare blocks until the file is ready. A failure is only printed, which leaves a
            // player that never starts until the next tap or onDestroy releases it.
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        stop();
        super.onDestroy();
    }
}
