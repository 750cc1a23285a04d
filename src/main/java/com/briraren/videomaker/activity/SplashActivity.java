/*
 * Shows a splash screen where four images fade in one after another and then replaces itself with
 * LauncherActivity. The sequence is a chain of animation end listeners: each fade starts the next
 * image's fade, and the end of the fourth opens the launcher. How long it lasts comes entirely
 * from the four animation resources, with no timer of its own.
 */
package com.briraren.videomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.briraren.videomaker.R;

import pl.droidsonroids.gif.GifImageView;

public class SplashActivity extends AppCompatActivity {

    /**
     * Loaded in startAnimations; the end listener of each one starts the fade of the next image.
     */
    private Animation anim1,anim2,anim3,anim4;
    private ImageView logo1,logo2,logo3,logo4;
    GifImageView splashGif;



    /**
     * Must run after setContentView, since it looks up views from the splash layout.
     */
    private void findViews()
    {
        logo1 =(ImageView)findViewById(R.id.ivImg1);
        logo2 =(ImageView)findViewById(R.id.ivImg2);
        logo3 =(ImageView)findViewById(R.id.ivImg3);
        logo4 =(ImageView)findViewById(R.id.ivImg4);
        splashGif = (GifImageView)findViewById(R.id.ivLoadImage);
    }

    private void startSplashSequence()
    {
        startAnimations();
    }

    // Fades the four images in one after another, then opens the launcher.
    private void startAnimations() {
        anim1 = AnimationUtils.loadAnimation(this, R.anim.alpha_1);
        anim2 = AnimationUtils.loadAnimation(this, R.anim.alpha_2);
        anim3 = AnimationUtils.loadAnimation(this, R.anim.alpha_3);
        anim4 = AnimationUtils.loadAnimation(this, R.anim.alpha_4);

        logo1.setVisibility(View.VISIBLE);
        logo1.startAnimation(anim1);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The second image becomes visible only once the first fade has finished.
                logo2.setVisibility(View.VISIBLE);
                logo2.startAnimation(anim2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {



            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The third image follows the second in the same way, and the fourth follows the
                // third below.
                logo3.setVisibility(View.VISIBLE);
                logo3.startAnimation(anim3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        anim3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                logo4.setVisibility(View.VISIBLE);
                logo4.startAnimation(anim4);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        anim4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
               // The last fade is done, so the splash hands over to the launcher.
               openLauncher();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void openLauncher()
    {
        // finish() only marks this activity to close; the startActivity call after it still runs,
        // and the splash is not left on the back stack beneath the launcher.
        finish();
        startActivity(new Intent(SplashActivity.this, LauncherActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be removed before setContentView, because Android rejects window feature
        // requests after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen hides the status bar while the splash is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splashscreen);

        findViews();

        startSplashSequence();
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
