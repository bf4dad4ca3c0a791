package com.talrolia.state.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.talrolia.state.hdvideoplayer.fragment.MainFavorite;
import com.talrolia.state.hdvideoplayer.fragment.MainVideos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import nuzar.zek.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void smoke() {
        MainActivitymain launch = Robolectric.buildActivity(MainActivitymain.class).setup().get();
        launch.findViewById(R.id.img_video).performClick();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(page instanceof MainVideos);
        main.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.mSpringMenu.findViewById(R.id.rrr3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFavorite);
    }
}
