/*
 * Plays one video path from the launching intent and lets the user step through the shared
 * VideoAlbumAdapter list with next and previous buttons. onCreate wires the Fenster controller to
 * the video view; onResume then reads the index, path and source key from the intent and starts
 * playback, hiding next and previous for some sources. Changes in control visibility switch the
 * system bars between immersive and normal, and back returns to VideoAlbumActivity.
 */
package com.briraren.videomaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.briraren.videomaker.R;
import com.briraren.videomaker.adapter.VideoAlbumAdapter;
import com.malmstein.fenster.controller.SimpleMediaFensterPlayerController;
import com.malmstein.fenster.controller.FensterPlayerControllerVisibilityListener;
import com.malmstein.fenster.view.FensterVideoView;

public class SimpleMediaPlayerActivity extends Activity implements FensterPlayerControllerVisibilityListener {

    /**
     * Position of the playing video in VideoAlbumAdapter.videoList, kept in step with
     * currentVideoPath by the next and previous buttons.
     */
    private int    currentIndex;
    private int nextIndex;
    private FensterVideoView videoView;
    private SimpleMediaFensterPlayerController controller;
    /**
     * Static, so other classes can read the path now playing; cleared in onCreate and set again in
     * onResume and on each next or previous tap.
     */
    public static String currentVideoPath;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_simple_media_player);

        findViews();

        resetState();
        setupControls();
    }

    private void setupControls() {

        controller.setVisibilityListener(this);
        videoView.setMediaController(controller);
        videoView.setOnPlayStateListener(controller);

        // Next button
        controller.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the last entry: with three videos, a tap at index 2 does nothing.
                if(currentIndex<VideoAlbumAdapter.videoList.size()-1){
                    nextIndex=currentIndex+1;
                    currentVideoPath = VideoAlbumAdapter.videoList.get(nextIndex).path;
                    videoView.setVideo(currentVideoPath);
                    videoView.start();
                    videoView.invalidate();
                    currentIndex++;
                }
            }
        });
        // Previous button
        controller.previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first entry, so a tap at index 0 does nothing.
                if(currentIndex>0){
                    nextIndex=currentIndex-1;
                    currentVideoPath = VideoAlbumAdapter.videoList.get(nextIndex).path;
                    videoView.setVideo(currentVideoPath);
                    videoView.start();
                    videoView.invalidate();
                    currentIndex--;
                }


            }
        });

    }

    private void resetState() {

      currentVideoPath ="";
      currentIndex=0;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume, so returning to this screen restarts at the intent's index and
        // path, not at the one reached with next or previous.
        currentIndex = getIntent().getIntExtra(getString(R.string.video_position_key), 0);
        Intent  intent = getIntent();

        String  key = intent.getStringExtra("KEY");
        String  path = intent.getStringExtra(Intent.EXTRA_TEXT);
        currentVideoPath = path;
        // For launches from ProgressActivity ("FromProgress") or from a notification, the next and
        // previous buttons are hidden.
        if(key.equals("FromProgress"))
        {
            controller.hideNextPrevious();

        }
        if(key.equals("Notification"))
        {
            controller.hideNextPrevious();
        }

        videoView.setVideo(path);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback while another screen is in front; onResume starts it again from the
        // intent's path.
        videoView.pause();
    }

    private void applyImmersiveMode(boolean isEnable) {

        int     visibility;

        // Hidden controls give full immersion, with the status and navigation bars hidden and low
        // profile on; shown controls keep only the layout flags, so the bars return while the
        // content still lays out beneath them.
        if (!isEnable)
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
        else
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(visibility);

        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Once the system clears the low-profile flag, the player controls are brought
                // back.
                if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
                    controller.show();
                }
            }
        });

    }

    @Override
    public void onControlsVisibilityChange(boolean isEnable) {
        applyImmersiveMode(isEnable);
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen, then opens the album with CLEAR_TOP so activities above an
        // existing album instance are cleared; EXTRA_FROM_VIDEO marks that it came from the
        // player.
        super.onBackPressed();
        Intent  intent = new Intent(SimpleMediaPlayerActivity.this, VideoAlbumActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_FROM_VIDEO", true);
        startActivity(intent);
    }

    private int getOrientation(){
        return this.getResources().getConfiguration().orientation;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the shared control bar is hidden; any other orientation shows it.
        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
            SimpleMediaFensterPlayerController.controlBar.setVisibility(View.GONE);
        }
        else
        {SimpleMediaFensterPlayerController.controlBar.setVisibility(View.VISIBLE);
        }
    }

    private void findViews(){
        videoView = (FensterVideoView) findViewById(R.id.play_video_texture);
        controller = (SimpleMediaFensterPlayerController) findViewById(R.id.play_video_controller);
    }


}
