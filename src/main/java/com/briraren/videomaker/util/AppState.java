/*
 * Holds only public static fields and two pure helpers, so screens, services and the camera watch
 * share values by reading and writing them directly. Nothing here synchronises that access, and
 * the values last only as long as the process. ImageEditActivity reads frameFiles, and
 * ImageCreatorService uses computeBounds.
 */
package com.briraren.videomaker.util;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * State shared across screens, services and the camera watch.
 */
public class AppState {

    /** Category flags: 1 while that category was chosen. */
    public static int birthdayTheme = 0;
    public static int christmasTheme = 0;
    public static int loveTheme = 0;
    public static int romanticTheme = 0;

    /** Camera session: times of the first and last photo, -1 when none. */
    public static long startTimestamp = -1;
    public static long endTimestamp = -1;
    /** Folder of the last photo the receiver saw. */
    public static String cameraFolderMarker = "";
    /** Photos the receiver recorded. */
    public static List<String> processedImages = new ArrayList<>();
    public static boolean cameraServiceStarted = false;
    public static boolean cameraBackAvailable = true;
    public static boolean cameraFrontAvailable = true;

    public static int monitorState = -1;
    public static boolean savingInProgress = false;
    public static boolean savePending = false;
    public static String[] savedImages;
    /** The batch being added to the gallery. */
    public static List<String> pendingImages = new ArrayList<>();
    /** The photos handed to CameraHelpingService, shown in its notification. */
    public static String[] notifyImages;
    /** The images CameraHelpingService exports as frames. */
    public static List<String> imagePaths = new ArrayList<>();
    /** The exported frame files. */
    public static List<String> frameFiles = new ArrayList<>();
    public static boolean exporting = false;

    public static int screenWidth;
    public static int screenHeight;

    /**
     * The bitmap fitted, centred, into a square of the given side: left, top, right, bottom.
     */
    public static int[] computeBounds(Bitmap bitmap, int size) {
        // The smaller ratio makes the whole bitmap fit: 1000x750 into 720 gives scale 0.72 and
        // size 720x540, with left 0 and top (720-540)/2 = 90, so the result is {0, 90, 720, 630}.
        float scale = Math.min((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        // Integer halving puts any odd leftover pixel on the right or bottom.
        int left = (size - width) / 2;
        int top = (size - height) / 2;
        return new int[]{left, top, left + width, top + height};
    }

    /** A title for the camera session's movie, from today's date. */
    public static String getDefaultTitle() {
        // Day without a leading zero and an English month abbreviation, the same in every device
        // locale.
        return new SimpleDateFormat("d MMM", Locale.US).format(new Date());
    }
}
