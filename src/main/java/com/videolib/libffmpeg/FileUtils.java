/*
 * Builds the app's folder layout on external storage and removes theme frame folders. init must
 * run first, because it sets the static File fields that getThemeDir and deleteThemeDir build on;
 * MyApplication.onCreate calls it. formatTime turns durations into minutes:seconds labels.
 */
package com.videolib.libffmpeg;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * The app's folders on external storage: saved videos, the overlay frame and the frames drawn for
 * each transition theme.
 */
public class FileUtils {

    public static File mainDirectory;
    public static File videoDirectory;
    public static File tempDirectory;
    public static File frameFile;

    /** Places the folders under the current external storage and creates them. */
    public static void init() {
        mainDirectory = new File(Environment.getExternalStorageDirectory(), "Video Maker");
        videoDirectory = new File(mainDirectory, "Videos");
        tempDirectory = new File(mainDirectory, ".temp");
        frameFile = new File(tempDirectory, "frame.png");
        // mkdirs also creates mainDirectory on the way, so these two calls build the whole tree.
        videoDirectory.mkdirs();
        tempDirectory.mkdirs();
    }

    /** The folder of a theme's frames, created when missing. */
    public static File getThemeDir(String themeName) {
        File dir = new File(tempDirectory, themeName);
        dir.mkdirs();
        return dir;
    }

    public static boolean deleteThemeDir(String themeName) {
        return deleteFile(new File(tempDirectory, themeName));
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        // Children are deleted first because File.delete removes a folder only once it is empty;
        // listFiles gives null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** Milliseconds as "mm:ss". */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        // Minutes do not roll over into hours: 65000 ms gives "01:05", and 3600000 ms gives
        // "60:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
