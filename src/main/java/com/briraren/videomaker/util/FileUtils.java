/*
 * Finds the app's external files folder and manages its tmp subfolder of frame images. cleanUp
 * empties tmp and recreates it before new frames are written there, and filterList picks the frame
 * images out of a list of paths, in order.
 */
package com.briraren.videomaker.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Files of the camera watch: the storage folder and its tmp folder of exported frames.
 */
public class FileUtils {

    public static String getStorageDir(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    /** Empties <storage>/tmp, creating it when missing. */
    public static void cleanUp(Context context) {
        File tmp = new File(getStorageDir(context), "tmp");
        File[] files = tmp.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // mkdirs after the loop makes sure tmp exists even on a first run, when listFiles gave
        // null.
        tmp.mkdirs();
    }

    /** The frame files of the list, in name order. */
    public static List<String> filterList(List<String> paths) {
        List<String> frames = new ArrayList<>();
        for (String path : paths) {
            if (new File(path).getName().matches("frame_\\d+\\.jpg")) {
                frames.add(path);
            }
        }
        // This sorts whole path strings, so within one folder, equal-width zero-padded numbers
        // come out in frame order; for example, frame_00002.jpg sorts before frame_00010.jpg.
        Collections.sort(frames);
        return frames;
    }
}
