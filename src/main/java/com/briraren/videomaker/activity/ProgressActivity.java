/*
 * Shows the progress of video creation as an animated percentage whose text colour moves from red
 * to green, and opens the player once the video exists. The application object delivers progress
 * and completion through the ProgressListener callbacks, which are registered in onResume and
 * cleared in onStop. Two progress stages are mapped onto one 0-100 scale and passed to
 * animateProgress on the UI thread. When the video is done, an interstitial ad is shown if one is
 * loaded; its close callback, or the direct path when no ad is ready, then starts the player and
 * closes this screen.
 */
package com.briraren.videomaker.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.briraren.videomaker.R;
import com.briraren.videomaker.service.CreateVideoService;
import com.briraren.videomaker.util.LogUtils;
import com.exampleqwe.foldergallery.MyApplication;
import com.exampleqwe.foldergallery.ProgressListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ProgressActivity extends AppCompatActivity implements ProgressListener {
    private MyApplication app;
    private TextView percentageView;
    private InterstitialAd interstitialAd;
    /**
     * Holds 101 once onVideoCreated has run, which tells the ad close callback to open the player;
     * while it is still 0 the callback only reloads the ad.
     */
    private int pendingAction;
    String videoPath;

    private int redColor, greenColor;
    /**
     * Start (red) and end (green) colours in HSV form, filled once by initColors, plus a scratch
     * array that is reused on every animation frame.
     */
    final   float[] startHsv = new float[3];
    final   float[] endHsv   = new float[3];
    final   float[] currentHsv = new float[3];

    /**
     * Last target handed to an animator; the next animation starts from here so the number does
     * not jump back to zero.
     */
    float currentProgress = 0;

    /**
     * False while an animator runs; progress updates that arrive then are dropped rather than
     * queued.
     */
    boolean                 isAnimationIdle = true;

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the video is being created.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);

        // Keeps the display awake for the whole encoding so the screen does not switch off midway.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        app = MyApplication.getInstance();

        // setupAds looks up the banner view, so it has to run after setContentView.
        setupAds();
        initViews();
        initColors();
        initExtras();
    }

    private void initViews() {
        percentageView   = (TextView) findViewById(R.id.tvPercentage);
    }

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
                // Checks pendingAction so the player opens only after onVideoCreated has asked for
                // it.
                if (pendingAction == 101)
                    startPlayer(videoPath);
                requestNewAd();
            }
        });
    }

    private void startPlayer(String currentVideoPath) {
        Intent  intent;
        intent = new Intent(ProgressActivity.this, SimpleMediaPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Intent.EXTRA_TEXT, currentVideoPath);
        intent.putExtra("KEY", "FromProgress");
        startActivity(intent);
        // Calls the base implementation directly, bypassing the no-op override above, so this
        // screen closes once the player has been started.
        super.onBackPressed();
    }

    private void requestNewAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Animates the shown value from currentProgress to progressFloat over 300 ms with a linear
     * rate; calls made while an animator is running are ignored.
     */
    private synchronized void animateProgress(float progressFloat) {

        LogUtils.log("progress", "progress__"+progressFloat);
        if(isAnimationIdle) {
            ValueAnimator   animator;

            animator = ValueAnimator.ofFloat(currentProgress, progressFloat);
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Hue, saturation and value each move linearly with the shown percentage: at
                    // 50 each component sits halfway between red and green, and at 100 the colour
                    // equals green.
                    currentHsv[0] = startHsv[0] + (endHsv[0] - startHsv[0]) * (float) animation.getAnimatedValue() / 100f;
                    currentHsv[1] = startHsv[1] + (endHsv[1] - startHsv[1]) * (float) animation.getAnimatedValue() / 100f;
                    currentHsv[2] = startHsv[2] + (endHsv[2] - startHsv[2]) * (float) animation.getAnimatedValue() / 100f;

                    float progress =  (float) animation.getAnimatedValue();
                    // Pads to at least four characters with one decimal, so 7.5 shows as 07.5% and
                    // 55 as 55.0%.
                    percentageView.setText(String.format("%04.1f%%",progress));
                    percentageView.setTextColor(Color.HSVToColor(currentHsv));

                }
            });
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimationIdle = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimationIdle = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isAnimationIdle = true;
                }
            });
            animator.start();

            // Recorded as soon as the animator starts; an update dropped while it runs leaves this
            // unchanged, so the next animation begins from the last value actually animated to.
            currentProgress = progressFloat;
        }
    }

    private void initColors() {
        redColor = getResources().getColor(R.color.red_material);
        greenColor = getResources().getColor(R.color.m_green_accent);

        // Converted once here so each animation frame only interpolates the stored HSV arrays.
        Color.colorToHSV(redColor, startHsv);
        Color.colorToHSV(greenColor, endHsv);
    }

    private void initExtras() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and clearing in onStop means progress callbacks reach this screen only
        // between resume and stop.
        app.setOnProgressListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        app.setOnProgressListener(null);
        // If encoding is still running when the screen stops, the activity finishes instead of
        // staying in the background.
        if(MyApplication.isServiceRunning(this, CreateVideoService.class)) {

            finish();
        }

    }



    // The first stage fills 0-25% of the displayed progress.
    @Override
    public void onFirstStageProgress(final float percent) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // First stage covers 0-25: a stage percent of 40 shows as 25*40/100 = 10.
                animateProgress((25 * percent) / 100.0f);
            }
        });
    }

    // The second stage fills the remaining 25-100%.
    @Override
    public void onSecondStageProgress(final float percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Second stage covers 25-100: a stage percent of 40 shows as 25 + 75*40/100 = 55.
                animateProgress(25 + ((75 * percent) / 100.0f));
            }
        });
    }

    @Override
    public void onVideoCreated(String videoPath) {
        pendingAction = 101;
        // Kept in a field because the ad close callback needs the path later.
        this.videoPath = videoPath;
        // With no loaded ad the player opens at once; otherwise the ad's onAdClosed opens it.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startPlayer(videoPath);
        }
    }
}
