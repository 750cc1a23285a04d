/*
 * Drives the video-making path under Robolectric, starting from three selected solid-colour
 * photos: preview theme and frame taps, the services that render theme frames and encode the
 * video, the progress screen, and the player it opens. setUp leaves three images in the app's
 * selection with birthdayTheme at 1, so each test starts where the picking screens hand over. The
 * host never runs services here, so runStarted takes the last queued service intent and runs it by
 * hand. waitFor polls the main looper while background work finishes. The finished video is then
 * decoded with jcodec to count its frames and sample its pixels.
 */
package com.briraren.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.briraren.videomaker.activity.PreviewActivity;
import com.briraren.videomaker.activity.ProgressActivity;
import com.briraren.videomaker.activity.SimpleMediaPlayerActivity;
import com.briraren.videomaker.adapter.FrameAdapter;
import com.briraren.videomaker.model.MediaItem;
import com.briraren.videomaker.service.CreateVideoService;
import com.briraren.videomaker.service.ImageCreatorService;
import com.briraren.videomaker.util.AppState;
import com.exampleqwe.foldergallery.MyApplication;
import com.malmstein.fenster.controller.SimpleMediaFensterPlayerController;
import com.slideshow.theme.model.ThemeType;
import com.videolib.libffmpeg.FileUtils;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MakingTest {
    /**
     * Application singleton whose selection and generated frame list the tests read and assert on.
     */
    MyApplication app;

    @Before
    public void setUp() throws Exception {
        // Resets static app state first, because the following lines write into it.
        TestSupport.registerMediaStore();
        // A nonzero birthday flag fills the frame list with that theme's frames; at 0 only the
        // no-frame cell remains, as the last test shows.
        AppState.birthdayTheme = 1;
        app = MyApplication.getInstance();
        int[] colors = {Color.BLUE, Color.GREEN, Color.CYAN};
        for (int i = 0; i < 3; i++) {
            MediaItem item = new MediaItem();
            // Each photo is a 64x48 solid colour in the app's main directory, and the first one is
            // blue, which the video check relies on.
            item.imagePath = TestSupport.writeImage(new File(FileUtils.mainDirectory, "p" + i + ".jpg"), 64, 48, colors[i]).getPath();
            app.addSelectedImage(item);
        }
    }

    /** Runs the service started last, as the host would. */
    void runStarted(Class<? extends Service> cls) throws Exception {
        Intent started = null;
        // Drains the queue of started services and keeps the last; if none was started, started
        // stays null and the next line throws.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started = i;
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, the way a first start
        // is delivered.
        Robolectric.buildService(cls, started).create().startCommand(0, 1);
    }

    View cell(Activity a, int list, int position) {
        RecyclerView rv = a.findViewById(list);
        // Only laid-out positions have a holder; a position not on screen returns null and this
        // line throws.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void themeTapRegeneratesTheFramesForThatTheme() throws Exception {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // Theme cell 2 maps to the third ThemeType constant.
        cell(preview, R.id.rvThemes, 2).findViewById(R.id.clickableView).performClick();
        assertEquals(ThemeType.values()[2], app.selectedTheme);
        runStarted(ImageCreatorService.class);
        // The expected frame total depends only on the three selected images.
        int total = ImageCreatorService.getFrameCount(3);
        assertTrue(TestSupport.waitFor(() -> app.videoImages.size() == total));
        File dir = FileUtils.getThemeDir(ThemeType.values()[2].name());
        // The theme directory holds exactly one file per frame, named with five zero-padded digits
        // and starting at frame_00000.jpg.
        assertEquals(total, dir.list().length);
        assertEquals(new File(dir, "frame_00000.jpg").getPath(), app.videoImages.get(0));
    }

    @Test
    public void frameTapWritesTheFrameAtTheVideoSize() {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        cell(preview, R.id.rvFrames, 1).findViewById(R.id.clickableView).performClick();
        // With birthdayTheme at 1, frame cell 1 selects birthday_03.
        assertEquals(R.drawable.birthday_03, preview.getFrame());
        Bitmap frame = BitmapFactory.decodeFile(FileUtils.frameFile.getPath());
        assertEquals(MyApplication.videoWidth, frame.getWidth());
        assertEquals(MyApplication.videoHeight, frame.getHeight());
        // The frame's corner is opaque in this exact colour, and its centre is fully transparent,
        // which is where the photo shows through.
        assertEquals(0xfff06292, frame.getPixel(0, 0));
        assertEquals(0, frame.getPixel(240, 240));
    }

    @Test
    public void videoFromThreePhotosWithFrameOpensThePlayer() throws Exception {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        runStarted(ImageCreatorService.class);
        // Waits until every theme frame is generated before the frame tap and Done.
        assertTrue(TestSupport.waitFor(() -> app.videoImages.size() == ImageCreatorService.getFrameCount(3)));
        cell(preview, R.id.rvFrames, 1).findViewById(R.id.clickableView).performClick();
        preview.findViewById(R.id.btnDone).performClick();
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();
        runStarted(CreateVideoService.class);
        Intent player = null;
        // Each round advances the main looper by 400 ms of simulated time and sleeps 5 ms of real
        // time so the encoder thread can progress; 500 rounds allow up to 200 simulated seconds.
        for (int i = 0; i < 500 && player == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            player = shadowOf(progress).getNextStartedActivity();
            Thread.sleep(5);
        }
        // Calls that come while the bar animates are dropped, so the text stops somewhere in stage two.
        String shown = ((TextView) progress.findViewById(R.id.tvPercentage)).getText().toString();
        // Stage two starts at 25%, so any value above that proves the second stage reported.
        assertTrue(shown, Float.parseFloat(shown.replace("%", "")) > 25);
        // The completion notification with id 1001 opens the same video path as the player intent
        // and is tagged with KEY Notification.
        Intent tap = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1001).contentIntent).getSavedIntent();
        assertEquals("Notification", tap.getStringExtra("KEY"));
        assertEquals(player.getStringExtra(Intent.EXTRA_TEXT), tap.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(SimpleMediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        File video = new File(player.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(FileUtils.videoDirectory, video.getParentFile());
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(video));
        Picture first = grab.getNativeFrame();
        // The frame read on the line above counts as one, and the loop adds one for each further
        // frame until null.
        int frames = 1;
        while (grab.getNativeFrame() != null) frames++;
        // The video has exactly one encoded frame per generated image.
        assertEquals(ImageCreatorService.getFrameCount(3), frames);
        Picture rgb = Picture.create(first.getWidth(), first.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(first.getColor(), ColorSpace.RGB).transform(first, rgb);
        byte[] px = rgb.getPlaneData(0);
        // Offsets into the interleaved RGB plane, three bytes per pixel with red first, for pixels
        // (10,10) and (240,240).
        int edge = 3 * (10 * first.getWidth() + 10), middle = 3 * (240 * first.getWidth() + 240);
        // jcodec stores samples as signed bytes shifted by 128, so adding 128 restores 0 to 255;
        // the edge pixel's red and blue must be within 24 of the frame corner colour checked in
        // the earlier test.
        assertTrue(Math.abs(px[edge] + 128 - 0xf0) < 24 && Math.abs(px[edge + 2] + 128 - 0x92) < 24);
        // At the centre the frame is transparent, so the first photo's blue dominates and its red
        // stays low.
        assertTrue(px[middle + 2] + 128 > 200 && px[middle] + 128 < 40);
    }

    @Test
    public void playerFromProgressPlaysTheVideoAlone() {
        Intent intent = new Intent(app, SimpleMediaPlayerActivity.class)
                .putExtra(Intent.EXTRA_TEXT, "/v/new.mp4").putExtra("KEY", "FromProgress");
        SimpleMediaPlayerActivity player = Robolectric.buildActivity(SimpleMediaPlayerActivity.class, intent).setup().get();
        assertEquals("/v/new.mp4", shadowOf((VideoView) player.findViewById(R.id.play_video_texture)).getVideoPath());
        SimpleMediaFensterPlayerController controller = player.findViewById(R.id.play_video_controller);
        assertEquals(View.GONE, controller.nextButton.getVisibility());
        assertEquals(View.GONE, controller.previousButton.getVisibility());
    }

    @Test
    public void progressMapsTheStagesAndFrameCellZeroIsNoFrame() {
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        TextView text = (TextView) progress.findViewById(R.id.tvPercentage);
        // Stage one fills 0 to 25%, so 40 maps to 40 × 0.25 = 10.
        progress.onFirstStageProgress(40);
        // Idling a simulated second lets the bar animation finish, so the text is final before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("10.0%", text.getText().toString());
        // Stage two fills 25 to 100%, so 40 maps to 25 + 40 × 0.75 = 55.
        progress.onSecondStageProgress(40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("55.0%", text.getText().toString());

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        ImageView none = cell(preview, R.id.rvFrames, 0).findViewById(R.id.ivThumb);
        // Cell 0, the no-frame choice, carries a background; real frame cells have none.
        assertNotNull(none.getBackground());
        assertNull(((ImageView) cell(preview, R.id.rvFrames, 1).findViewById(R.id.ivThumb)).getBackground());
        cell(preview, R.id.rvFrames, 0).findViewById(R.id.clickableView).performClick();
        assertEquals(R.drawable.ic_trans, preview.getFrame());
        // Reached without a category (album's empty view, camera notification): no frame only.
        AppState.birthdayTheme = 0;
        assertEquals(1, new FrameAdapter(preview).getItemCount());

        // Seconds are truncated, so 59 999 ms shows as 00:59.
        assertEquals("00:59", FileUtils.formatTime(59_999));
        // Minutes do not roll over into hours: 3 665 000 ms is 3665 s, which is 61 min 5 s.
        assertEquals("61:05", FileUtils.formatTime(3_665_000));
    }
}
