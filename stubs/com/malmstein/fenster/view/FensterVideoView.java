/*
 * Stand-in for Fenster's video view (the Fenster player library is not served here): a VideoView
 * that plays a path and tells its controller when playback starts or pauses.
 */
package com.malmstein.fenster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.malmstein.fenster.controller.SimpleMediaFensterPlayerController;

public class FensterVideoView extends VideoView {

    private SimpleMediaFensterPlayerController playStateListener;

    public FensterVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(String path) {
        setVideoPath(path);
    }

    public void setMediaController(SimpleMediaFensterPlayerController controller) {
        controller.setVideoView(this);
    }

    public void setOnPlayStateListener(SimpleMediaFensterPlayerController listener) {
        playStateListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (playStateListener != null) playStateListener.onPlayStateChanged(true);
    }

    @Override
    public void pause() {
        super.pause();
        if (playStateListener != null) playStateListener.onPlayStateChanged(false);
    }
}
