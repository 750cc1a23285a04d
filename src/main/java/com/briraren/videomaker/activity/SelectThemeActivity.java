/*
 * Lets the user pick one of four themes, records the choice in static AppState flags and moves on
 * to image selection. A tap clears all flags, remembers the choice as a code (101 love, 102
 * Christmas, 103 romantic, 104 birthday) and shows an interstitial if one is loaded; the ad's
 * close callback then switches on that code to start the theme. Without a loaded ad the theme
 * starts straight away. Each start method opens ImageSelectionActivity only when the application
 * has at least one image, and shows a toast otherwise.
 */
package com.briraren.videomaker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.briraren.videomaker.R;
import com.briraren.videomaker.util.AppState;
import com.exampleqwe.foldergallery.MyApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SelectThemeActivity extends AppCompatActivity implements View.OnClickListener {

    SharedPreferences themePrefs;


    ImageView romanticButton;
    ImageView birthdayButton;
    ImageView loveButton;
    ImageView christmasButton;

    private Toolbar         toolbar;
    private InterstitialAd         interstitialAd;
    /**
     * Theme code from the last tap, read by the ad close callback; 0 until the first tap, which
     * matches no case there.
     */
    int selectedTheme;



    /**
     * Runs before findViews because it looks up the banner view itself; the interstitial is loaded
     * here so it may be ready by the first tap.
     */
    private void setupAds() {
        AdView adView;
        adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Continue with the theme that was picked before the ad was shown.
                switch (selectedTheme)
                {
                    case 101:
                        startLoveTheme();
                        // The flag is set again after the start method returns, the same as on the
                        // direct path in onClick.
                        AppState.loveTheme = 1;
                        break;

                    case 102:
                        startChristmasTheme();
                        AppState.christmasTheme = 1;
                        break;

                    case 103:
                        startRomanticTheme();
                        AppState.romanticTheme = 1;
                        break;

                    case 104:
                        startBirthdayTheme();
                        AppState.birthdayTheme = 1;
                        break;
                }
                // Loads a fresh interstitial so a later tap can show one too.
                requestNewAd();
            }
        });
    }
    private void requestNewAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void setupToolbar()
    {
        // Relies on findViews having run first, since it uses the toolbar field.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        themePrefs = getSharedPreferences("themepreference", Context.MODE_PRIVATE);
    }


    private void findViews ()
    {
        toolbar         =  (Toolbar) findViewById(R.id.toolbar);
        birthdayButton  =  (ImageView) findViewById(R.id.ivBirthday);
        christmasButton =  (ImageView) findViewById(R.id.ivChristmas);
        loveButton      =  (ImageView) findViewById(R.id.ivLove);
        romanticButton  =  (ImageView) findViewById(R.id.ivRomantic);
    }

    private void setupListeners ()
    {
        birthdayButton.setOnClickListener(this);
        christmasButton.setOnClickListener(this);
        loveButton.setOnClickListener(this);
        romanticButton.setOnClickListener(this);

        // The toolbar's up arrow behaves the same as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The four start methods differ only in which AppState flag they set; each checks the
     * application's image list first so image selection is not opened from here with no images.
     */
    private void startLoveTheme()
    {
        if(MyApplication.getInstance().getAllImages().size() > 0) {
            // Leaves edit mode and drops any video selection listener so image selection opens in
            // its non-edit state with no listener attached.
            MyApplication.isEditMode = false;
            MyApplication.getInstance().setVideoSelectionListener(null);
            startActivity(new Intent(SelectThemeActivity.this, ImageSelectionActivity.class));
            AppState.loveTheme = 1;
        }

        else
        {  Toast.makeText(getApplicationContext(), "No images found in device\nPlease add images in sdCard", Toast.LENGTH_LONG).show();}
    }

    private void startBirthdayTheme()
    {
        if(MyApplication.getInstance().getAllImages().size() > 0) {
            MyApplication.isEditMode = false;
            MyApplication.getInstance().setVideoSelectionListener(null);
            startActivity(new Intent(SelectThemeActivity.this, ImageSelectionActivity.class));
            AppState.birthdayTheme = 1;
        }
        else
        {Toast.makeText(getApplicationContext(), "No images found in device\nPlease add images in sdCard", Toast.LENGTH_LONG).show();}
    }

    private void startRomanticTheme()
    {
        if(MyApplication.getInstance().getAllImages().size() > 0) {
            MyApplication.isEditMode = false;
            MyApplication.getInstance().setVideoSelectionListener(null);
            startActivity(new Intent(SelectThemeActivity.this, ImageSelectionActivity.class));
            AppState.romanticTheme = 1;
        }
        else
        {Toast.makeText(getApplicationContext(), "No images found in device\nPlease add images in sdCard", Toast.LENGTH_LONG).show();}
    }

    private void startChristmasTheme()
    {
        if(MyApplication.getInstance().getAllImages().size() > 0) {
            MyApplication.isEditMode = false;
            MyApplication.getInstance().setVideoSelectionListener(null);
            startActivity(new Intent(SelectThemeActivity.this, ImageSelectionActivity.class));
            AppState.christmasTheme = 1;
        }
        else
        {Toast.makeText(getApplicationContext(), "No images found in device\nPlease add images in sdCard", Toast.LENGTH_LONG).show();}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_theme);
        // Clears any flag left from an earlier visit, since AppState fields are static and outlive
        // this activity.
        if(AppState.birthdayTheme == 1)
            AppState.birthdayTheme = 0;
        if(AppState.loveTheme == 1)
            AppState.loveTheme = 0;
        if(AppState.christmasTheme == 1)
            AppState.christmasTheme = 0;
        if(AppState.romanticTheme == 1)
            AppState.romanticTheme = 0;


        // setupAds runs first; findViews must come before setupToolbar and setupListeners, which
        // use the views it finds.
        setupAds();
        findViews();
        setupToolbar();
        setupListeners();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onClick(View v) {
        // The screen may come back without being created again, so a tap clears the theme picked
        // before.
        AppState.birthdayTheme = AppState.christmasTheme = AppState.loveTheme = AppState.romanticTheme = 0;
        switch (v.getId()) {
            case R.id.ivBirthday:
                // Each case stores its code first so that onAdClosed can start the right theme
                // after the ad.
                selectedTheme = 104;
                // A shown ad defers the theme to onAdClosed; otherwise the theme starts now.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {

                    startBirthdayTheme();
                    // Set after the call in either branch of startBirthdayTheme, including when it
                    // only showed the toast; the other three cases do the same for their flags.
                    AppState.birthdayTheme = 1;
                }
                break;
            case R.id.ivChristmas:
                selectedTheme = 102;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {

                    startChristmasTheme();
                    AppState.christmasTheme = 1;
                }
                break;
            case R.id.ivLove:
                selectedTheme = 101;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    startLoveTheme();
                    AppState.loveTheme = 1;
                }
                break;
            case R.id.ivRomantic:
                selectedTheme = 103;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    startRomanticTheme();
                    AppState.romanticTheme = 1;
                }
                break;
        }
    }
}
