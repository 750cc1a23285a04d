/*
 * Runs on the IntentService worker thread. It polls the shared app.videoImages list until the
 * frame count for the current selection is reached, then encodes those frames with jcodec at the
 * shared FPS. The optional overlay image in FileUtils.frameFile is drawn over every frame.
 * Per-frame progress goes to the app's ProgressListener; afterwards the file goes to the media
 * scanner, a notification opens the player, and the listener's onVideoCreated runs on the main
 * thread.
 */
package com.briraren.videomaker.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.briraren.videomaker.R;
import com.briraren.videomaker.activity.SimpleMediaPlayerActivity;
import com.briraren.videomaker.util.LogUtils;
import com.exampleqwe.foldergallery.MyApplication;
import com.exampleqwe.foldergallery.ProgressListener;
import com.videolib.libffmpeg.FileUtils;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/**
 * Waits until ImageCreatorService has drawn every frame, then encodes the frames, with the overlay
 * frame on each, into an MP4 in the video folder; tells the progress listener, the media store and
 * the user.
 */
public class CreateVideoService extends IntentService {

    public static final int NOTIFICATION_ID = 1001;

    private MyApplication app;

    public CreateVideoService() {
        super("CreateVideoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        app = MyApplication.getInstance();
        // Uses the same formula as ImageCreatorService, so both agree on when drawing is done;
        // with 4 images the total is 4*8 + 3*6 = 50.
        int total = ImageCreatorService.getFrameCount(app.getSelectedImages().size());
        try {
            // Polls every 100 ms; an interrupt ends the wait through the catch below, and no video
            // is made.
            while (app.videoImages.size() < total) {
                Thread.sleep(100);
            }
            // The timestamp in the name keeps each run's file distinct.
            File video = new File(FileUtils.videoDirectory, "video_" + System.currentTimeMillis() + ".mp4");
            encode(video, total);
            // The scan broadcast lets the media store, and so the album, list the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(video)));
            notifyCreated(video.getAbsolutePath());
            final String path = video.getAbsolutePath();
            // The listener opens the player, which must happen on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ProgressListener listener = app.getOnProgressListener();
                    if (listener != null) {
                        listener.onVideoCreated(path);
                    }
                }
            });
        } catch (IOException | InterruptedException e) {
            LogUtils.warning("CreateVideoService", "video not created: " + e);
        }
    }

    private void encode(File video, int total) throws IOException {
        int width = MyApplication.videoWidth;
        int height = MyApplication.videoHeight;
        // Read once, then drawn unscaled at the top-left of every frame.
        Bitmap overlay = FileUtils.frameFile.exists() ? BitmapFactory.decodeFile(FileUtils.frameFile.getAbsolutePath()) : null;
        // One bitmap, canvas and pixel buffer are reused for all frames; each saved frame is video
        // size drawn at 0,0, so it covers the previous one.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] pixels = new int[width * height];
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(video, ImageCreatorService.FPS);
        for (int i = 0; i < total; i++) {
            Bitmap image = BitmapFactory.decodeFile(app.videoImages.get(i));
            canvas.drawBitmap(image, 0, 0, null);
            // Recycled at once, so only one decoded frame is held at a time.
            image.recycle();
            if (overlay != null) {
                canvas.drawBitmap(overlay, 0, 0, null);
            }
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // jcodec keeps RGB as signed bytes around 0.
            Picture picture = Picture.create(width, height, ColorSpace.RGB);
            byte[] data = picture.getPlaneData(0);
            for (int p = 0; p < pixels.length; p++) {
                // Each channel 0..255 maps to -128..127, so red 255 becomes 127 and 0 becomes
                // -128; the three bytes of pixel p sit at 3p, 3p+1 and 3p+2.
                data[3 * p] = (byte) (((pixels[p] >> 16) & 0xff) - 128);
                data[3 * p + 1] = (byte) (((pixels[p] >> 8) & 0xff) - 128);
                data[3 * p + 2] = (byte) ((pixels[p] & 0xff) - 128);
            }
            encoder.encodeNativeFrame(picture);
            ProgressListener listener = app.getOnProgressListener();
            if (listener != null) {
                // Second-stage percent after frame i; with 50 frames the first call reports 2.
                listener.onSecondStageProgress(100f * (i + 1) / total);
            }
        }
        // The file is only a complete MP4 after finish writes the remaining container data.
        encoder.finish();
    }

    /** Notification 1001: the video is ready; a tap plays it. */
    private void notifyCreated(String path) {
        Intent intent = new Intent(this, SimpleMediaPlayerActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, path);
        intent.putExtra("KEY", "Notification");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new video
        // replaces its extras, and the fixed id 1001 replaces the previous notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.video_created))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
