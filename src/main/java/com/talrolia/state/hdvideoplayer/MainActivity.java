/*
 * Hosts the video side of the app: a header bar, a slide-in spring menu and one container whose
 * fragment is swapped as the user picks a section. Each menu row closes the menu, builds a new
 * fragment, sets the header text and passes the fragment to changePage. The search icon does the
 * same without touching the menu. Every touch is routed through the spring menu, so the menu must
 * exist before the first touch arrives. When ads are active, an interstitial is requested at start
 * and shown as soon as it loads.
 */
package com.talrolia.state.hdvideoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.rebound.SpringConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talrolia.state.hdvideoplayer.app.SettingsActivity;
import com.talrolia.state.hdvideoplayer.fragment.MainCategories;
import com.talrolia.state.hdvideoplayer.fragment.MainFavorite;
import com.talrolia.state.hdvideoplayer.fragment.MainLastView;
import com.talrolia.state.hdvideoplayer.fragment.MainSearch;
import com.talrolia.state.hdvideoplayer.fragment.MainVideos;
import com.talrolia.state.hdvideoplayer.model.Constant;
import com.talrolia.state.hdvideoplayer.utils.MyUtils;

import nuzar.zek.musicplayer.Const;
import nuzar.zek.musicplayer.R;

public class MainActivity extends AppCompatActivity implements MenuListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Index of the page opened at start. It is saved in preferences as the last opened page and is
     * not changed anywhere in this class.
     */
    private int mCurrentPageId;
    private Toolbar mToolbar;
    SpringMenu mSpringMenu;
    ListView listView;
    public ImageView frame_Back, frame_more, frame_search;
    TextView headertext;
    private InterstitialAd mInterstitialAd;
    /**
     * These are distinct from the same-named flags in BaseActivity, because this class extends
     * AppCompatActivity instead.
     */
    public static volatile boolean isPortraitMode, isSleepMode;
    /**
     * Holds the most recently created page fragment; the settings row's handler reuses it.
     */
    Fragment frag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_inter_id));
        // The listener and the first request are set up only when ads are active; the unit id is
        // set either way.
        if (Const.isActive_adMob) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The interstitial is shown the moment its request completes, without waiting
                    // for any user action.
                    mInterstitialAd.show();
                }

                @Override
                public void onAdClosed() {
                }

            });
            requestNewInterstitial();
        }
        // Lets content extend under the system bars while keeping insets stable, so the layout
        // does not jump when the bars change.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        frame_Back = (ImageView) findViewById(R.id.back);
        frame_search = (ImageView) findViewById(R.id.frame_search);
        frame_more = (ImageView) findViewById(R.id.frame_more);
        headertext = (TextView) findViewById(R.id.headertext);

        mSpringMenu = new SpringMenu(MainActivity.this, R.layout.view_menu);
        mSpringMenu.setMenuListener(MainActivity.this);
        mSpringMenu.setFadeEnable(true);
        mSpringMenu.setChildSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(20, 5));
        mSpringMenu.setDragOffset(0.4f);

        // This second menu replaces the reference in mSpringMenu. The row lookups, toggles and
        // touch dispatch below all use the menu_spring layout.
        mSpringMenu = new SpringMenu(MainActivity.this, R.layout.menu_spring);
        mSpringMenu.setMenuListener(MainActivity.this);
        mSpringMenu.setFadeEnable(true);
        mSpringMenu.setChildSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(20, 5));
        mSpringMenu.setDragOffset(0.4f);

        // Rows r1 to r5 are looked up inside the menu's own view tree, not the activity layout, so
        // these ids must exist in R.layout.menu_spring.
        RelativeLayout r1 = (RelativeLayout) mSpringMenu.findViewById(R.id.rrr1);
        RelativeLayout r2 = (RelativeLayout) mSpringMenu.findViewById(R.id.rrr2);
        RelativeLayout r3 = (RelativeLayout) mSpringMenu.findViewById(R.id.rrr3);
        RelativeLayout r4 = (RelativeLayout) mSpringMenu.findViewById(R.id.rrr4);
        RelativeLayout r5 = (RelativeLayout) mSpringMenu.findViewById(R.id.rrr5);
        frame_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon toggles the menu open or closed instead of leaving the screen.
                if (mSpringMenu.isOpened()) {
                    mSpringMenu.closeMenu();
                } else {
                    mSpringMenu.openMenu();
                }
            }
        });

        frame_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag = new MainSearch();

                headertext.setText("Search");
                changePage(frag);
            }
        });


        frame_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wrapping the context applies the PopupMenu style to the popup without changing
                // the activity theme.
                ContextThemeWrapper ctw = new ContextThemeWrapper(MainActivity.this, R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(ctw, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.setting, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                        MainActivity.this.startActivity(intent);
                        return true;
                    }
                });
                popup.show();
            }
        });

        // Starts on the all-videos page (index 0) and records that choice before showing it.
        mCurrentPageId = 0;
        frag = new MainVideos();
        MyUtils.putGlobalPrefInt(MainActivity.this, Constant.PREF_LAST_OPSEN_PAGE, mCurrentPageId);
        Log.i("onClick ", "menu");
        changePage(frag);

        r1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpringMenu.closeMenu();
                frag = new MainVideos();
                headertext.setText("all video");
                changePage(frag);
            }
        });
        r2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpringMenu.closeMenu();
                frag = new MainCategories();
                headertext.setText("Folder");
                changePage(frag);
            }
        });
        r3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpringMenu.closeMenu();
                frag = new MainFavorite();
                headertext.setText("Favorite");
                changePage(frag);
            }
        });
        r4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpringMenu.closeMenu();
                frag = new MainLastView();
                headertext.setText("History");
                changePage(frag);
            }
        });

        r5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpringMenu.closeMenu();

                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
                // frag still holds the page shown last. The container is therefore replaced with
                // that same fragment object while settings opens on top.
                changePage(frag);
            }
        });


    }

    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * This and the other MenuListener, seek bar and radio group callbacks in this class have empty
     * bodies.
     */
    @Override
    public void onProgressUpdate(float progress, boolean done) {
    }

    @Override
    public void onMenuOpen() {
    }

    @Override
    public void onMenuClose() {

    }

    public void onCheckedChanged(RadioGroup group,
                                 @IdRes int checkedId) {

    }

    /**
     * Uses replace rather than add, so only one page fragment lives in the container, and a null
     * fragment is ignored. No back-stack entry is added, so Back leaves the activity instead of
     * returning to the previous page.
     */
    protected void changePage(Fragment frag) {
        if (frag != null)
            getSupportFragmentManager().beginTransaction().replace(R.id.container, frag).commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event is handed to the spring menu and the menu's result is returned.
        // super.dispatchTouchEvent is not called here, so delivery to other views depends on the
        // menu.
        return mSpringMenu.dispatchTouchEvent(ev);
    }

    /**
     * Builds a request with a test-device entry and starts loading. When loading completes, the
     * onAdLoaded listener set in onCreate runs.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);

    }
}
