/*
 * Checks the camera watch end to end under Robolectric. Photos saved in DCIM are reported by
 * NEW_PICTURE broadcasts to CameraStateReceiver, which records them in AppState and starts
 * CameraStateService. When the shadow camera manager shows the cameras free again, a session with
 * three photos schedules an alarm for CameraHelpingService. That service writes square frame
 * images to the app's tmp folder and posts notification 307. Adding and removing shadow cameras
 * drives camera availability, and waitFor and sleep give the service's background thread time to
 * react. Further tests cover repeated and untimed photos, shutdown, images that fail to decode,
 * the bounds calculation and the launcher reminder.
 */
package com.briraren.videomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import com.briraren.videomaker.activity.ImageEditActivity;
import com.briraren.videomaker.activity.LauncherActivity;
import com.briraren.videomaker.model.MediaItem;
import com.briraren.videomaker.receiver.CameraHelpingService;
import com.briraren.videomaker.receiver.CameraStateReceiver;
import com.briraren.videomaker.receiver.CameraStateService;
import com.briraren.videomaker.receiver.MyNotificationService;
import com.briraren.videomaker.util.AppState;
import com.briraren.videomaker.util.PreferenceHelper;
import com.exampleqwe.foldergallery.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    Application app;
    File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    /**
     * The current time rounded down to a whole second and moved 100 s back, so every photo time
     * used here, up to t + 11000, lies in the past.
     */
    long t = System.currentTimeMillis() / 1000 * 1000 - 100000;

    @Before
    public void setUp() {
        TestSupport.registerMediaStore();
        app = RuntimeEnvironment.getApplication();
        // The camera app holds the camera while it takes the photos; the monitor thread waits.
        AppState.cameraBackAvailable = false;
    }

    File photo(String name, long time) throws Exception {
        // Every photo is a 40×30 opaque red image, which the frame check later finds in the middle
        // of the square frame.
        File f = TestSupport.writeImage(new File(dcim, name), 40, 30, 0xffff0000);
        // The file time set here is read back as AppState.startTimestamp and endTimestamp in the
        // receiver test.
        f.setLastModified(time);
        return f;
    }

    /** What the camera app does after saving: a NEW_PICTURE broadcast with the media store uri. */
    void report(File... photos) {
        for (File f : photos) {
            Cursor c = app.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?", new String[]{f.getPath()}, null);
            // The photo must already be in the media store; otherwise the cursor is empty and
            // getLong throws.
            c.moveToFirst();
            new CameraStateReceiver().onReceive(app, new Intent("android.hardware.action.NEW_PICTURE", ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, c.getLong(0))));
            c.close();
        }
    }

    @Test
    public void threePhotosBecomeGalleryItemsFramesAndANotificationThatOpensTheArrangeScreen() throws Exception {
        File[] p = {photo("Camera/a.jpg", t), photo("Camera/b.jpg", t + 1000), photo("Camera/c.jpg", t + 2000)};
        report(p);
        // The start request from the receiver is taken from the shadow application and run by
        // hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CameraStateService.class.getName(), started.getComponent().getClassName());
        ServiceController<CameraStateService> state = Robolectric.buildService(CameraStateService.class, started).create().startCommand(0, 1);
        // The camera app closes: both cameras are free again.
        ShadowCameraManager cameras = shadowOf(app.getSystemService(CameraManager.class));
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameras.addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // waitFor polls because the alarm is set from the service's monitor thread, not from the
        // test thread.
        assertTrue(TestSupport.waitFor(() -> alarms.peekNextScheduledAlarm() != null));

        List<String> gallery = new ArrayList<>();
        for (MediaItem item : MyApplication.getInstance().getImagesByFolder("Camera")) gallery.add(item.imagePath);
        // The Camera folder must hold the three photos oldest first.
        assertEquals(Arrays.asList(p[0].getPath(), p[1].getPath(), p[2].getPath()), gallery);
        assertEquals("YES", PreferenceHelper.getInstance(app).getString("OPEN_CAMERA_BUCKET", null));

        // getNextScheduledAlarm removes the alarm it returns, so the scheduled list is empty again
        // by the second session's check.
        Intent helper = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(CameraHelpingService.class, helper).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        assertTrue(TestSupport.waitFor(() -> notifications.getNotification(307) != null));
        File tmp = new File(app.getExternalFilesDir(null), "tmp");
        // Frames are numbered from 1 in report order with five-digit padding; frame_00000.jpg must
        // also be written, but it is not listed.
        assertEquals(Arrays.asList(tmp + "/frame_00001.jpg", tmp + "/frame_00002.jpg", tmp + "/frame_00003.jpg"), AppState.frameFiles);
        assertTrue(new File(tmp, "frame_00000.jpg").exists());
        Bitmap frame = BitmapFactory.decodeFile(AppState.frameFiles.get(0));
        assertEquals(frame.getWidth(), frame.getHeight());
        // The red channel of the middle pixel must be above 0xc0, which shows the red photo was
        // drawn into the square.
        assertTrue((frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2) & 0xff0000) > 0xc00000);
        Notification n = notifications.getNotification(307);
        // The notification text wraps the title from getDefaultTitle.
        assertEquals("Create " + AppState.getDefaultTitle() + " Movie?", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ImageEditActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isFromCameraNotification", false));

        // A second session (the same running service) keeps two photos: an unreported one, one
        // taken before its start and one in another folder are left out, so nothing is scheduled.
        cameras.removeCamera("0");
        // Removing camera 0 marks the camera as taken, which opens the second session; idle lets
        // the availability callback run.
        TestSupport.idle();
        photo("Camera/x.jpg", t + 10500);
        // Times are set around d at t + 10000: old at t - 60000 comes before it, and x at t +
        // 10500 falls inside the session but is never broadcast.
        report(photo("Camera/d.jpg", t + 10000), photo("Camera/old.jpg", t - 60000), photo("Screenshots/s.jpg", t + 10800), photo("Camera/e.jpg", t + 11000));
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Once the camera is free again, the session ends and startTimestamp is reset to -1.
        assertTrue(TestSupport.waitFor(() -> AppState.startTimestamp == -1));
        // The extra sleep and idle leave room for a late alarm before the check that none was set.
        Thread.sleep(500);
        TestSupport.idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
        state.destroy();
    }

    @Test
    public void receiverRecordsARepeatedPhotoOnceAndKeepsTheSessionStart() throws Exception {
        File a = photo("Camera/a.jpg", t), b = photo("Camera/b.jpg", t + 1000);
        // a is reported twice: the list keeps one entry, and the start and end times come from the
        // first and last distinct photos.
        report(a, a, b);
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), AppState.processedImages);
        assertEquals(t, AppState.startTimestamp);
        assertEquals(t + 1000, AppState.endTimestamp);

        // A photo without a capture time is recorded and starts the service; the times stay.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList("_data", "datetaken"));
        row.setResults(new Object[][]{{dcim + "/Camera/n.jpg", null}});
        Uri uri = Uri.parse("content://camera/1");
        // The shadow resolver returns this one-row cursor for the made-up uri, which gives a photo
        // with a null capture time.
        shadowOf(app.getContentResolver()).setCursor(uri, row);
        new CameraStateReceiver().onReceive(app, new Intent("android.hardware.action.NEW_PICTURE", uri));
        // The receiver must close the cursor it was given.
        assertTrue(row.isClosed());
        assertEquals(dcim + "/Camera/n.jpg", AppState.processedImages.get(2));
        assertEquals(t, AppState.startTimestamp);
        assertEquals(t + 1000, AppState.endTimestamp);
    }

    @Test
    public void stateServiceStartsWithoutAListableStorageRootAndStopsWatchingAtDestroy() throws Exception {
        // A storage root that does not exist, so listing it gives null.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/no-such-root/emulated/0"));
        ServiceController<CameraStateService> service = Robolectric.buildService(CameraStateService.class).create().startCommand(0, 1);
        // A non-zero id shows that the service still went to the foreground without a listable
        // root.
        assertNotEquals(0, shadowOf(service.get()).getLastForegroundNotificationId());
        service.destroy();
        // After destroy, a camera becoming free must no longer reach the service, so
        // cameraBackAvailable stays false.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        TestSupport.idle();
        assertFalse(AppState.cameraBackAvailable);
        AppState.cameraBackAvailable = true;
        // With the camera marked free and a session open, 700 ms without startTimestamp being
        // reset to -1 shows that the monitor thread has stopped too.
        AppState.startTimestamp = AppState.endTimestamp = t;
        Thread.sleep(700);
        assertEquals(t, AppState.startTimestamp);
    }

    CameraHelpingService help(String... images) throws Exception {
        // imglist carries the image paths that the helper turns into frames.
        CameraHelpingService helper = Robolectric.buildService(CameraHelpingService.class, new Intent().putExtra("imglist", images)).create().startCommand(0, 1).get();
        assertTrue(TestSupport.waitFor(() -> shadowOf(app.getSystemService(NotificationManager.class)).getNotification(307) != null));
        // Clearing the notifications makes the next call wait for a new 307 instead of finding
        // this one.
        app.getSystemService(NotificationManager.class).cancelAll();
        return helper;
    }

    @Test
    public void helperSkipsAnImageThatDoesNotDecodeAndNotifiesForASingleOne() throws Exception {
        File good = photo("Camera/a.jpg", t), broken = new File(dcim, "Camera/broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Three bytes that do not form any image file.
            out.write(new byte[]{1, 2, 3});
        }
        CameraHelpingService helper = help(broken.getPath(), good.getPath());
        assertNotEquals(0, shadowOf(helper).getLastForegroundNotificationId());
        // The broken image at list position 1 is skipped without renumbering, so the good one
        // keeps number 2 and becomes frame_00002.jpg.
        assertEquals(Arrays.asList(new File(app.getExternalFilesDir(null), "tmp/frame_00002.jpg").getPath()), AppState.frameFiles);
        // A single image must still lead to notification 307.
        help(good.getPath());
    }

    @Test
    public void computeBoundsFitsTheBitmapCentredInTheSquare() {
        // Bounds are left, top, right and bottom: 200×100 scales by 0.5 to 100×50, centred from y
        // 25 to 75, and 30×60 scales by 100/60 to 50×100, centred from x 25 to 75.
        assertArrayEquals(new int[]{0, 25, 100, 75}, AppState.computeBounds(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 100));
        assertArrayEquals(new int[]{25, 0, 75, 100}, AppState.computeBounds(Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888), 100));
    }

    @Test
    public void leavingTheMainMenuSchedulesTheReminderThatOpensIt() {
        // userLeaving is when the launcher is expected to schedule its reminder alarm.
        Robolectric.buildActivity(LauncherActivity.class).setup().userLeaving();
        Intent reminder = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        // Running the alarm's service must post notification 1, whose tap intent reopens
        // LauncherActivity.
        Robolectric.buildService(MyNotificationService.class, reminder).create().startCommand(0, 1);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(LauncherActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
