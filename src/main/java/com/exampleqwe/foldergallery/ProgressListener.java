/*
 * Callbacks for video creation: progress through two stages, then the path of the finished video.
 */
package com.exampleqwe.foldergallery;

/**
 * Told of video creation: frame drawing and encoding progress (0-100), then the new file.
 */
public interface ProgressListener {
    void onFirstStageProgress(float percent);

    void onSecondStageProgress(float percent);

    void onVideoCreated(String videoPath);
}
