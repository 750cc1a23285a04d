/*
 * Plain fields with no logic; the album adapter reads all four.
 */
package com.briraren.videomaker.model;

/**
 * One saved video as the media store lists it.
 */
public class VideoItem {
    public long duration;
    public String path;
    public String title;
    public long dateTaken;
}
