/*
 * Shared test setup: a fresh media provider and cleared static state for each test, solid-colour
 * image files for the picker and services to find, and helpers that run queued main-looper work,
 * either once or repeatedly until a condition holds.
 */
package com.briraren.videomaker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.briraren.videomaker.activity.ImageSelectionActivity;
import com.briraren.videomaker.util.AppState;
import com.exampleqwe.foldergallery.MyApplication;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

/** What the tests share: the media store stand-in, image files, and waiting on the main looper. */
public class TestSupport {

    /** Registers the media store stand-in and resets the static state that outlives one test. */
    public static void registerMediaStore() {
        // Registered under the authority media, which MediaStore URIs use, so the app's media
        // queries reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Static fields survive between tests in one JVM, so each one is reset to its starting
        // value here, with -1 for the timestamps.
        AppState.birthdayTheme = AppState.christmasTheme = AppState.loveTheme = AppState.romanticTheme = 0;
        AppState.startTimestamp = AppState.endTimestamp = -1;
        AppState.processedImages.clear();
        AppState.frameFiles.clear();
        AppState.cameraServiceStarted = false;
        MyApplication.isEditMode = false;
        ImageSelectionActivity.hasEditImages = false;
        ImageSelectionActivity.editImages = new ArrayList<>();
    }

    /** Writes a solid-colour image, JPEG or PNG by the file's extension. */
    public static File writeImage(File file, int width, int height, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 matters only for JPEG; PNG output ignores it.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    public static void idle() {
        // Runs the tasks that are already due without advancing the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most about ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of an idle plus a 10 ms sleep give roughly ten seconds; returning false on
        // timeout lets callers assert on the result.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }
}
