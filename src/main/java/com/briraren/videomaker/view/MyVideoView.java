/*
 * Plays video as VideoView does, and calls its listener after each start or pause: hidePlayButton
 * after start and showPlayButton after pause. With no listener set, playback works the same and
 * nothing is called.
 */
package com.briraren.videomaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its listener when playback starts or pauses, so the play button can
 * hide or show.
 */
public class MyVideoView extends VideoView {

    public interface OnPlayPauseListener {
        void showPlayButton();

        void hidePlayButton();
    }

    private OnPlayPauseListener listener;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPlayPauseListner(OnPlayPauseListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (listener != null) listener.hidePlayButton();
    }

    @Override
    public void pause() {
        super.pause();
        if (listener != null) listener.showPlayButton();
    }
}
