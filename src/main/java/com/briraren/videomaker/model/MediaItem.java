/*
 * Plain fields; the camera path fills imagePath and bucket and leaves selectedCount at zero.
 */
package com.briraren.videomaker.model;

/**
 * One image of the gallery: its file, its folder and how often it is in the selection.
 */
public class MediaItem {
    public String imagePath;
    public String bucket;
    public int selectedCount;
}
