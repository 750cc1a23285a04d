/*
 * Runs on the IntentService worker thread, using a snapshot of the selection and the theme name
 * passed in the intent. It keeps at most two fitted photos in memory, the current one and the
 * next. Every frame is rendered into one reusable bitmap, saved as a numbered JPEG and appended to
 * app.videoImages, which the preview and CreateVideoService read. Before each frame it compares
 * its theme with the app's current theme and stops as soon as they differ.
 */
package com.briraren.videomaker.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.briraren.videomaker.model.MediaItem;
import com.briraren.videomaker.util.AppState;
import com.briraren.videomaker.util.LogUtils;
import com.exampleqwe.foldergallery.MyApplication;
import com.exampleqwe.foldergallery.ProgressListener;
import com.slideshow.theme.model.ThemeType;
import com.videolib.libffmpeg.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Draws the slideshow frames of the selected photos for one theme into that theme's folder: each
 * photo held, then the theme's transition to the next. Stops when another theme is chosen.
 */
public class ImageCreatorService extends IntentService {

    /** Frames a photo is shown still, and frames of each transition. */
    public static final int HOLD_FRAMES = 8;
    public static final int TRANSITION_FRAMES = 6;
    /** Frames per second of the preview and the video. */
    public static final int FPS = 6;

    private MyApplication app;

    public ImageCreatorService() {
        super("ImageCreatorService");
    }

    /** The number of frames drawn for the given number of photos. */
    public static int getFrameCount(int images) {
        // Each photo holds 8 frames and each gap between photos adds 6: 3 photos give 3*8 + 2*6 =
        // 36 frames, or 6 seconds at 6 FPS.
        return images * HOLD_FRAMES + (images - 1) * TRANSITION_FRAMES;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        app = MyApplication.getInstance();
        String theme = intent.getStringExtra("selected_theme");
        // valueOf throws on a name that is not a ThemeType constant.
        ThemeType type = ThemeType.valueOf(theme);
        // Copied so later changes to the selection do not reach this pass.
        ArrayList<MediaItem> images = new ArrayList<>(app.getSelectedImages());
        File dir = FileUtils.getThemeDir(theme);
        int total = getFrameCount(images.size());
        Bitmap frame = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        int written = 0;
        // Runs one at a time, so a stopped run of another theme added its last frame already.
        app.videoImages.clear();
        try {
            // The first photo is loaded up front; each loop step then loads only the next one.
            Bitmap current = loadPhoto(images.get(0).imagePath);
            for (int i = 0; i < images.size(); i++) {
                Bitmap next = i + 1 < images.size() ? loadPhoto(images.get(i + 1).imagePath) : null;
                // The last photo has no transition after it and gets only its 8 hold frames; every
                // other photo gets 8 + 6 = 14.
                int frames = next == null ? HOLD_FRAMES : HOLD_FRAMES + TRANSITION_FRAMES;
                for (int k = 0; k < frames; k++) {
                    // Another theme was chosen: its own run draws the frames from now on.
                    if (!theme.equals(app.getCurrentTheme())) {
                        return;
                    }
                    if (k < HOLD_FRAMES) {
                        canvas.drawBitmap(current, 0, 0, null);
                    } else {
                        // The transition step runs from 1 to 6 out of 7, so neither end repeats a
                        // still: k = 8 passes 1/7 and k = 13 passes 6/7.
                        type.drawFrame(canvas, current, next, k - HOLD_FRAMES + 1, TRANSITION_FRAMES + 1);
                    }
                    // Names count up across all photos, frame_00000.jpg then frame_00001.jpg, so
                    // they sort in play order; Locale.US keeps the digits ASCII.
                    File file = new File(dir, String.format(Locale.US, "frame_%05d.jpg", written));
                    FileOutputStream out = new FileOutputStream(file);
                    frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    // Added only after the file is closed, so readers of the list never get a
                    // half-written file.
                    app.videoImages.add(file.getAbsolutePath());
                    written++;
                    ProgressListener listener = app.getOnProgressListener();
                    if (listener != null) {
                        // First-stage percent; with 36 frames the first call reports about 2.8.
                        listener.onFirstStageProgress(100f * written / total);
                    }
                }
                current = next;
            }
        } catch (IOException e) {
            LogUtils.warning("ImageCreatorService", "frame not written: " + e);
        }
    }

    /** The photo fitted and centred on black, at the video size. */
    private Bitmap loadPhoto(String path) {
        int width = MyApplication.videoWidth;
        int height = MyApplication.videoHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only decode fills outWidth and outHeight without pixels. The sample size is
        // the smaller of the two size ratios: a 4000x3000 photo for a 720x720 video gives min(5,
        // 4) = 4, decoding about 1000x750, while smaller photos get 1.
        BitmapFactory.decodeFile(path, options);
        // Decode no larger than needed, so camera photos fit in memory.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        Bitmap photo = BitmapFactory.decodeFile(path, options);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        // A file that fails to decode leaves a black frame.
        if (photo != null) {
            // The bounds fit a square whose side is the video width, measured from the top-left.
            int[] bounds = AppState.computeBounds(photo, width);
            canvas.drawBitmap(photo, null, new Rect(bounds[0], bounds[1], bounds[2], bounds[3]), new Paint(Paint.FILTER_BITMAP_FLAG));
            photo.recycle();
        }
        return result;
    }
}
