/*
 * Stand-in for Fenster's simple player controls (the Fenster player library is not served here):
 * a bar with previous, play/pause and next buttons over the video. A tap on the video
 * area shows or hides the bar, and the visibility listener is told each time.
 */
package com.malmstein.fenster.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.malmstein.fenster.view.FensterVideoView;

public class SimpleMediaFensterPlayerController extends FrameLayout {

    public Button nextButton;
    public Button previousButton;
    public static View controlBar;

    private final Button playPause;
    private final LinearLayout bar;
    private FensterVideoView videoView;
    private FensterPlayerControllerVisibilityListener visibilityListener;

    public SimpleMediaFensterPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        previousButton = addButton(context, "Previous");
        playPause = addButton(context, "Play");
        nextButton = addButton(context, "Next");
        controlBar = bar;
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) videoView.pause();
                else videoView.start();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bar.getVisibility() == VISIBLE) hide();
                else show();
            }
        });
    }

    private Button addButton(Context context, String label) {
        Button button = new Button(context);
        button.setText(label);
        bar.addView(button);
        return button;
    }

    public void setVisibilityListener(FensterPlayerControllerVisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setVideoView(FensterVideoView view) {
        videoView = view;
    }

    public void onPlayStateChanged(boolean playing) {
        playPause.setText(playing ? "Pause" : "Play");
    }

    /** Shows the controls. */
    public void show() {
        bar.setVisibility(VISIBLE);
        if (visibilityListener != null) visibilityListener.onControlsVisibilityChange(true);
    }

    private void hide() {
        bar.setVisibility(GONE);
        if (visibilityListener != null) visibilityListener.onControlsVisibilityChange(false);
    }

    /** Hides next and previous: the player shows one video only. */
    public void hideNextPrevious() {
        nextButton.setVisibility(GONE);
        previousButton.setVisibility(GONE);
    }
}
