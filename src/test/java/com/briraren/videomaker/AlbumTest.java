/*
 * Checks the saved-video album and the two player screens under Robolectric, using real MP4 files
 * written into the app's video folder. Each test writes clips with chosen modification times and
 * builds VideoAlbumActivity. It then works the rows, buttons and listeners, and follows the intent
 * each screen starts into the next activity. The helpers video, album, row, text and next keep the
 * tests short. album idles after setup, so work the screen has queued is finished before any
 * assertion.
 */
package com.briraren.videomaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.briraren.videomaker.activity.ImageSelectionActivity;
import com.briraren.videomaker.activity.LauncherActivity;
import com.briraren.videomaker.activity.SimpleMediaPlayerActivity;
import com.briraren.videomaker.activity.VideoAlbumActivity;
import com.briraren.videomaker.activity.VideoPlayActivity;
import com.briraren.videomaker.adapter.VideoAlbumAdapter;
import com.briraren.videomaker.model.VideoItem;
import com.malmstein.fenster.controller.SimpleMediaFensterPlayerController;
import com.ramotion.circlemenu.CircleMenuView;
import com.videolib.libffmpeg.FileUtils;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    @Before
    public void setUp() {
        TestSupport.registerMediaStore();
    }

    /** A saved one-second MP4 (5 frames at 5 fps) with the given time. */
    private static File video(String name, long time) throws Exception {
        File file = new File(FileUtils.videoDirectory, name + ".mp4");
        // Five frames at 5 frames per second make a one-second clip, which the album must show as
        // "00:01".
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 5);
        for (int i = 0; i < 5; i++) encoder.encodeNativeFrame(Picture.create(64, 64, ColorSpace.RGB));
        encoder.finish();
        // The album is expected to order by modification time, so clips meant to appear first get
        // later times.
        file.setLastModified(time);
        return file;
    }

    private static VideoAlbumActivity album(Intent intent) {
        // setup takes the activity through create, start and resume, and idle then runs the
        // pending main-thread work.
        VideoAlbumActivity album = Robolectric.buildActivity(VideoAlbumActivity.class, intent).setup().get();
        TestSupport.idle();
        return album;
    }

    private static View row(Activity album, int position) {
        RecyclerView list = (RecyclerView) album.findViewById(R.id.rvVideoAlbum);
        // findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so
        // callers use this only for rows already on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity activity) {
        // Each call takes the next started intent off the shadow's queue, so successive calls see
        // intents in the order they were started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void albumListsSavedVideosNewestFirstAndStartsACreationWhenEmpty() throws Exception {
        // With EXTRA_FROM_VIDEO set to true, pressing back must return to the launcher as a fresh
        // task, which is checked below.
        VideoAlbumActivity album = album(new Intent().putExtra("EXTRA_FROM_VIDEO", true));
        View empty = album.findViewById(R.id.list_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.rvVideoAlbum).getVisibility());
        empty.performClick();
        assertEquals(ImageSelectionActivity.class.getName(), next(album).getComponent().getClassName());
        album.onBackPressed();
        Intent menu = next(album);
        assertEquals(LauncherActivity.class.getName(), menu.getComponent().getClassName());
        // Together, the two flags start the launcher in a new task with the earlier activities
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, menu.getFlags());

        video("older", 1_000_000_000_000L);
        video("newer", 1_100_000_000_000L);
        File gone = video("gone", 1_200_000_000_000L);
        // This album is built while all three clips exist, and the next one, built after gone is
        // deleted, must list only two; so the static videoList must be rebuilt for each album
        // rather than added to.
        album(null);
        gone.delete();
        album = album(null);
        assertEquals(2, VideoAlbumAdapter.videoList.size());
        // newer has the later time of the two remaining clips, so it is row 0.
        assertEquals("newer", text(row(album, 0), R.id.tvTitle));
        assertEquals("00:01", text(row(album, 0), R.id.tvDuration));
        assertEquals("older", text(row(album, 1), R.id.tvTitle));
        assertEquals(View.GONE, album.findViewById(R.id.list_empty).getVisibility());
    }

    @Test
    public void rowTapPlaysThatVideoAndNextPreviousStepThroughTheAlbum() throws Exception {
        String older = video("older", 1_000_000_000_000L).getPath();
        String newer = video("newer", 1_100_000_000_000L).getPath();
        VideoAlbumActivity album = album(null);
        row(album, 1).performClick();
        Intent intent = next(album);
        // Row 1 is the older clip, and its adapter position travels in the intent under the key
        // from R.string.video_position_key.
        assertEquals(1, intent.getIntExtra(album.getString(R.string.video_position_key), -1));
        SimpleMediaPlayerActivity player = Robolectric.buildActivity(SimpleMediaPlayerActivity.class, intent).setup().get();
        ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.play_video_texture));
        assertEquals(older, view.getVideoPath());
        SimpleMediaFensterPlayerController controller = (SimpleMediaFensterPlayerController) player.findViewById(R.id.play_video_controller);
        assertEquals(View.VISIBLE, controller.nextButton.getVisibility());
        // older is the last clip, so next leaves it playing; previous then moves to newer at
        // position 0, and next returns to older.
        controller.nextButton.performClick();
        assertEquals(older, view.getVideoPath());
        controller.previousButton.performClick();
        assertEquals(newer, view.getVideoPath());
        controller.nextButton.performClick();
        assertEquals(older, view.getVideoPath());
    }

    @Test
    public void emptyViewFollowsTheListAfterChanges() throws Exception {
        video("clip", 1_000_000_000_000L);
        VideoAlbumActivity album = album(null);
        RecyclerView list = (RecyclerView) album.findViewById(R.id.rvVideoAlbum);
        // Clears the adapter's static list directly and reports the removal, as a delete would, to
        // check that the empty view follows without the screen being rebuilt.
        VideoAlbumAdapter.videoList.clear();
        list.getAdapter().notifyItemRemoved(0);
        assertEquals(View.VISIBLE, album.findViewById(R.id.list_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // Adding one item and reporting the change must bring the list back and hide the empty
        // view again.
        VideoAlbumAdapter.videoList.add(new VideoItem());
        list.getAdapter().notifyDataSetChanged();
        assertEquals(View.GONE, album.findViewById(R.id.list_empty).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void playerSeeksPausesAndShares() throws Exception {
        String path = video("clip", 1_000_000_000_000L).getPath();
        VideoAlbumActivity album = album(null);
        // The row's share button opens VideoPlayActivity with that clip's path.
        row(album, 0).findViewById(R.id.btnShare).performClick();
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, next(album)).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals(path, video.getVideoPath());
        video.setDuration(5000);
        // Gives the shadow player a 5000 ms duration for this path, so prepare succeeds and
        // reports that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // Hands the prepared player to the activity's listener, which must set the seek bar
        // maximum to 5000 and the total label to "00:05".
        video.getOnPreparedListener().onPrepared(player);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.sbVideo);
        assertEquals(5000, seekBar.getMax());
        assertEquals("00:05", text(activity.getWindow().getDecorView(), R.id.tvDuration));

        View button = activity.findViewById(R.id.ivPlayPause);
        button.performClick();
        // Advancing the main looper one second runs the delayed UI work after the tap, by which
        // time the play button must be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, button.getVisibility());
        seekBar.setProgress(3000);
        // The shadow returns the listener the activity registered, and calling onStopTrackingTouch
        // acts as the user letting go at 3000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("00:03", text(activity.getWindow().getDecorView(), R.id.tvDuration1));
        assertEquals(3000, seekBar.getProgress());
        // Tapping the video itself must pause playback and bring the play button back.
        activity.findViewById(R.id.videoView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, button.getVisibility());

        CircleMenuView menu = (CircleMenuView) activity.findViewById(R.id.circle_menu);
        // Menu button 0 targets the com.whatsapp package: without it installed, the button only
        // shows a toast; once it is installed, it starts a chooser that wraps an intent for that
        // package.
        menu.getEventListener().onButtonClickAnimationEnd(menu, 0);
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        menu.getEventListener().onButtonClickAnimationEnd(menu, 0);
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.whatsapp", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        // Button 4 shares through a chooser whose intent carries the clip as a content URI from
        // the app's provider authority, not as a file path.
        menu.getEventListener().onButtonClickAnimationEnd(menu, 4);
        Intent share = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.briraren.videomaker.provider", uri.getAuthority());

        // Back from the player must go to the album screen.
        activity.onBackPressed();
        assertEquals(VideoAlbumActivity.class.getName(), next(activity).getComponent().getClassName());
    }
}
