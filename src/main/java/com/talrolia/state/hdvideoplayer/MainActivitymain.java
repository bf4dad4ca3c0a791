/*
 * Start screen where the user picks the audio player or the video player. It also sets up ads,
 * starts a background setup service and requests storage permission. A banner ad loads at once,
 * and an interstitial is prepared and reloaded each time it closes. showinterstitial either shows
 * that interstitial or finishes the screen. Pressing Back finishes this screen and then opens
 * Start_Activity.
 */
package com.talrolia.state.hdvideoplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talrolia.state.hdvideoplayer.service.SetupService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import nuzar.zek.musicplayer.LauncherActivity.MainActivity_mu;
import nuzar.zek.musicplayer.R;
import nuzar.zek.musicplayer.Start_Activity;

public class MainActivitymain extends AppCompatActivity {
    InterstitialAd mInterstitialAd;
    /**
     * Request code sent with the storage permission request; it comes back to
     * onRequestPermissionsResult with the result.
     */
    private int STORAGE_PERMISSION_CODE = 23;
    ImageView img_audio, img_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        AdView adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        // admobInterAd assigns the field itself and also returns it. The field must be set before
        // loadAdmobAd runs, because loadAdmobAd reads it.
        mInterstitialAd = admobInterAd();
        loadAdmobAd();

        // The service is started whatever the outcome of the permission request below.
        startService(new Intent(this, SetupService.class));
        isReadStorageAllowed();
        // The request is made on every creation. If the permission is already granted, the system
        // reports the result without showing a dialog.
        requestStoragePermission();
        img_audio = (ImageView) findViewById(R.id.img_audio);
        img_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivitymain.this, MainActivity_mu.class);
                startActivity(i);
            }
        });
        img_video = (ImageView) findViewById(R.id.img_video);
        img_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivitymain.this, MainActivity.class));
            }
        });
        // The returned flag is ignored. On devices without the needed window class, the call only
        // prints the exception and returns false.
        setMiuiStatusBarDarkMode(this, true);
    }

    private InterstitialAd admobInterAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_inter_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading the next ad as soon as one closes keeps an interstitial ready for the
                // next showinterstitial call.
                loadAdmobAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);

            }

            @Override
            public void onAdLoaded() {
                Log.e("Admob ad", "adloaded");
            }

            @Override
            public void onAdOpened() {

            }
        });
        return mInterstitialAd;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    public void showinterstitial() {
        // If no ad is ready, the screen finishes at once rather than waiting for one.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity first, and Start_Activity is then launched
        // from it.
        startActivity(new Intent(MainActivitymain.this, Start_Activity.class));

    }

    /**
     * Looks up, by reflection, a window flag constant and a setExtraFlags method on a class that
     * exists only on some device builds. The flag is always passed as the mask, and as the value
     * only when darkmode is true, so true sets the bit and false clears it. Any failure in the
     * lookup or the call is caught, printed and reported as false.
     */
    public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }

    private boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;

        //If permission is not granted returning false
        return false;
    }

    //Requesting permission
    private void requestStoragePermission() {

        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is not acted upon.
    }
}
