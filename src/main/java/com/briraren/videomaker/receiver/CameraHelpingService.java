/*
 * Receives a list of image references, renders each one as a numbered JPEG frame in the app's tmp
 * storage directory, and then either announces the result or shuts down. onStartCommand goes
 * foreground and reads the extra. It builds a SlideshowPrepareTask, whose constructor loads the
 * list into AppState. That task's onPostExecute clears old files and starts FrameExportTask.
 * FrameExportTask records the screen size, writes the frames and rebuilds AppState.frameFiles,
 * then chooses between showNotification and stopSelf. The tasks share state through AppState
 * static fields and the service's preferences, and the result notification can end with an
 * optional torch flash.
 */
package com.briraren.videomaker.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.WindowManager;

import com.briraren.videomaker.R;
import com.briraren.videomaker.activity.ImageEditActivity;
import com.briraren.videomaker.util.AppState;
import com.briraren.videomaker.util.BitmapUtils;
import com.briraren.videomaker.util.FileUtils;
import com.briraren.videomaker.util.LogUtils;
import com.briraren.videomaker.util.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Foreground service that takes the "imglist" extra as AppState.notifyImages, writes the images in
 * AppState.imagePaths as numbered JPEG frames into the tmp storage directory, and then either
 * posts a notification offering to make a movie or stops itself.
 */
public class CameraHelpingService extends Service {

    /**
     * Application context taken in onCreate; onStartCommand hands this to the prepare task rather
     * than the service itself.
     */
    Context context;
    PreferenceHelper preferences;
    /**
     * Assigned by SlideshowPrepareTask.onPostExecute, so it refers to the export started by the
     * most recent prepare task.
     */
    SlideshowPrepareTask.FrameExportTask exportTask;
    /**
     * Raw "imglist" array from the latest start intent, or null when the intent had no such extra.
     */
    String imageList[] = null;
    Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.info("CAM","onCreate");
        context = getApplicationContext();
        preferences = PreferenceHelper.getInstance(this.context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent notificationIntent = new Intent(getApplicationContext(), ImageEditActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification = new Notification.Builder(getApplicationContext())
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setOngoing(true)
                .setContentTitle(getString(R.string.slide_show))
                .setContentText(getString(R.string.create_good_slieshow_))
                .setContentIntent(pendingIntent)
                .build();

        // Id 306 belongs to this ongoing notification; showNotification later removes it with
        // stopForeground(true) and posts its result under a separate id, 307.
        startForeground(306, notification);

        // Reset on every start so that a start without "imglist" leaves notifyImages null, which
        // later makes the export stop the service instead of notifying.
        imageList = null;
        if (intent != null && intent.hasExtra("imglist")) {
            imageList = intent.getStringArrayExtra("imglist");
        }


        // The constructor overwrites AppState before execute, so each start command replaces the
        // list that any earlier start left there.
        new SlideshowPrepareTask(context, imageList).execute();

        // With START_STICKY the system may recreate the service with a null intent, which takes
        // the imageList == null path and ends in stopSelf after the export.
        return Service.START_STICKY;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        // FLAG_ONE_SHOT lets the restart intent fire once; request code 1 keeps it apart from the
        // activity PendingIntent built with code 0.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1,
                restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device, so the restart happens
        // about 1000 ms after removal, or later if the device is asleep.
        alarmService.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(service);
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    /**
     * Task that clears old temporary files and then starts exporting the images
     * to the temporary directory.
     */
    public class SlideshowPrepareTask extends AsyncTask<Void, Integer, Void> {

        Context context;
        PreferenceHelper preferences;

        /**
         * Sets AppState in the constructor rather than in a background step, so the lists are in
         * place before the task is even executed.
         */
        public SlideshowPrepareTask(Context ctx, String imageList[]) {
            super();
            this.context = ctx;
            preferences = PreferenceHelper.getInstance(context);
            AppState.notifyImages = imageList;
            // The list is a new ArrayList copy, so the later in-place rewriting of imagePaths
            // leaves the original strings in notifyImages untouched; a null array gives an empty
            // list, and no frames are written.
            AppState.imagePaths = imageList == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(imageList));
        }


        /**
         * Returns a square bitmap with a side of AppState.screenWidth (RGB_565, no alpha), with
         * the source drawn inside the rectangle that AppState.computeBounds gives. Parts of the
         * square outside that rectangle keep the new bitmap's initial pixels.
         */
        public Bitmap fitBitmapToScreen(Bitmap bitmap) {
            int size = AppState.screenWidth;
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Canvas can = null;
            int[] bounds = new int[4];
            can = new Canvas(result);
            Drawable draw = new BitmapDrawable(bitmap);
            // Read as left, top, right, bottom, the order that setBounds takes.
            bounds = AppState.computeBounds(bitmap, size);
            draw.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
            draw.draw(can);


            return result;

        }



        /**
         * Looks up the MediaStore DATA column for a content uri and returns the first row's value,
         * or null when the query yields no rows.
         */
        public String getFilePathFromUri(Uri uri) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            String imagePath = null;

            Cursor cursor = context.getContentResolver().query(uri,
                    filePathColumn, null, null, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                imagePath = cursor.getString(columnIndex);
            }
            cursor.close();
            return imagePath;
        }




        @Override
        protected Void doInBackground(Void... params) {
            // No background work here; the real work begins in onPostExecute on the main thread,
            // which runs after this returns.
            return null;
        }

        @SuppressLint("NewApi")
        public void flashTorch() {
            final boolean hasCameraFlash = context.getPackageManager().
                    hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (hasCameraFlash) {
                Thread thread = new Thread() {
                    // torch pattern: '0' switches on, any other character switches off
                    String code = "010101";

                    Camera cam;
                    Camera.Parameters p;
                    CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    // Stays null until the first '0' step sets it, so the pattern has to start
                    // with '0' before any off step on M and later.
                    String camId = null;


                    public void run() {

                        for (int i = 0; i < code.length(); i++) {
                            if (code.charAt(i) == '0') {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    // Before M, every '0' opens the camera anew and the following
                                    // off step releases it, so on and off steps must alternate for
                                    // each open to be matched by a release.
                                    cam = Camera.open();
                                    p = cam.getParameters();

                                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                    cam.setParameters(p);
                                    cam.startPreview();
                                } else {
                                    try {
                                        camId = "0";
                                        manager.setTorchMode(camId, true);
                                    } catch (CameraAccessException e) {
                                        e.printStackTrace();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } else {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    cam.stopPreview();
                                    cam.release();
                                } else {
                                    try {
                                        manager.setTorchMode(camId, false);
                                    } catch (CameraAccessException e) {
                                        e.printStackTrace();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            try {
                                // Each step lasts about 100 ms, so the six-character pattern gives
                                // three on/off blinks over roughly 600 ms.
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // A final off call on M and later leaves the torch dark even if the
                        // pattern ended on '0'; before M, only the reference is dropped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            try {
                                manager.setTorchMode(camId, false);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            cam = null;
                        }
                    }
                };
                thread.start();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // start the export of the images to the temporary directory

            // clean up any existing temporary files
            FileUtils.cleanUp(context);

            // Because the cleanup runs first, the frames written by this export are not removed by
            // it.
            exportTask = new FrameExportTask();

            exportTask.execute();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public class FrameExportTask extends AsyncTask<Void, Integer, Void> {

            public FrameExportTask() {
                super();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Frames go to the tmp folder under FileUtils.getStorageDir; the same path is
                // listed again further down to rebuild frameFiles.
                String tempDir = FileUtils.getStorageDir(context) + "/tmp";
                // turn plain file paths into file:// uris
                for (int file = 0; file < AppState.imagePaths.size(); file++) {
                    String curPath;
                    if (AppState.imagePaths.get(file).startsWith("/")) {
                        File f = new File(AppState.imagePaths.get(file).toString());
                        Uri contentUri = Uri.fromFile(f);
                        curPath = contentUri.toString();
                    } else {
                        curPath = AppState.imagePaths.get(file);
                    }

                    // Rewritten in place at the same index, so positions in imagePaths still match
                    // the input order that sets the frame numbers.
                    AppState.imagePaths.set(file, curPath);
                }


                // write every input image to the temporary directory as frame_%05d.jpg, starting at index 1;
                // the first image is also written as frame_00000.jpg

                for (int i = 0; i < AppState.imagePaths.size(); i++) {

                    String imagePath = "";

                    if (AppState.imagePaths.get(i).startsWith("file:///")) {
                        imagePath = AppState.imagePaths.get(i).substring(7, AppState.imagePaths.get(i).length()).replace("%20", " ");
                    } else {
                        // Any other form is treated as a content uri and turned into a file path
                        // through a MediaStore query.
                        imagePath = getFilePathFromUri(Uri.parse(AppState.imagePaths.get(i)));
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, null);
                    // An image that does not decode, or whose path was not found, gets no frame.
                    if (bitmap == null) {
                        continue;
                    }
                    // Scaled to its own width and height, so this yields a bitmap of unchanged
                    // size.
                    Bitmap scaledToScreen = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                    // The preference defaults to true, so frames are squared to the screen width
                    // unless it is set to false.
                    if (preferences.getBoolean("IS_ORIGNAL", true)) {
                        scaledToScreen = fitBitmapToScreen(scaledToScreen);
                    }
                    try {
                        // The number comes from the input index, not from a count of written
                        // frames: inputs 0, 1, 2 give frame_00001, frame_00002 and frame_00003,
                        // and an input that failed to decode leaves its number unused.
                        File fileFrame = new File(tempDir, "frame_" + String.format(Locale.US, "%05d", i + 1) + ".jpg");
                        FileOutputStream frameOut = new FileOutputStream(fileFrame);
                        scaledToScreen.compress(Bitmap.CompressFormat.JPEG, 70, frameOut);
                        frameOut.close();

                        if (i == 0) {

                            // The first frame is written a second time under number 00000; that
                            // copy is left out of frameFiles below.
                            File fileFrameFirst = new File(tempDir, "frame_" + String.format(Locale.US, "%05d", 0) + ".jpg");
                            FileOutputStream firstOut = new FileOutputStream(fileFrameFirst);
                            scaledToScreen.compress(Bitmap.CompressFormat.JPEG, 70, firstOut);
                            firstOut.close();
                            // KitKat and later scan the single file; older versions get a
                            // media-mounted broadcast for the file uri instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.fromFile(fileFrameFirst);
                                mediaScanIntent.setData(contentUri);
                                context.sendBroadcast(mediaScanIntent);
                            } else {
                                context.sendBroadcast(new Intent(
                                        Intent.ACTION_MEDIA_MOUNTED,
                                        Uri.fromFile(fileFrameFirst)));
                            }

                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(fileFrame);
                            mediaScanIntent.setData(contentUri);
                            context.sendBroadcast(mediaScanIntent);
                        } else {
                            context.sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.fromFile(fileFrame)));
                        }

                        // frameFiles is cleared and rebuilt from a full listing after every frame,
                        // so after the last frame it holds every file in tmp except names starting
                        // with frame_00000, in the order listFiles returns them.
                        File dir = new File(FileUtils.getStorageDir(context) + "/tmp");
                        if (dir.isDirectory()) {
                            if (AppState.frameFiles.size() > 0) {
                                AppState.frameFiles.clear();
                            }
                            File files[] = dir.listFiles();
                            if (files.length > 0) {
                                for (int ii = 0; ii < files.length; ii++) {
                                    String filePath = files[ii].getAbsolutePath();
                                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                                    if (!fileName.startsWith("frame_00000")) {
                                        AppState.frameFiles.add(filePath);
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    // Blocks the main thread for one second before the collected list is filtered
                    // and the outcome chosen.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                // filter the collected frame paths
                AppState.frameFiles = FileUtils.filterList(AppState.frameFiles);
                // While AppState.exporting is set, neither branch runs, so the service neither
                // notifies nor stops and stays in the foreground.
                if (!AppState.exporting) {
                    if (AppState.notifyImages != null) {
                        showNotification(AppState.notifyImages);
                    } else {
                        stopSelf();
                    }

                }

                // Cleared whichever branch was taken above.
                preferences.putBoolean("pref_key_saveing_cam_img", false);
                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                // Recorded here because onPreExecute runs before doInBackground, where
                // fitBitmapToScreen reads screenWidth.
                AppState.screenWidth = display.getWidth();
                AppState.screenHeight = display.getHeight();

                super.onPreExecute();
            }

            @SuppressLint("NewApi")
            public void showNotification(String arr[]) {
                // A list of one image blends that image with itself.
                Bitmap secondImage = BitmapFactory.decodeFile(arr[Math.min(1, arr.length - 1)]);
                secondImage = BitmapUtils.prepareBitmap(secondImage);

                Bitmap firstImage = BitmapUtils.loadBitmap(arr[0]);
                // When either image does not decode, the notification goes without its picture.
                Bitmap finalBmp = null;
                if (secondImage != null && firstImage != null) {
                    // Both inputs are scaled to 512 by 512 so the blend gets equal sizes; the
                    // result is then enlarged to 1024 by 1024 for the big picture.
                    Bitmap blendResult = BitmapUtils.blend(Bitmap.createScaledBitmap(firstImage, 512, 512, true), Bitmap.createScaledBitmap(secondImage, 512, 512, true));


                    finalBmp = Bitmap.createScaledBitmap(blendResult, 1024, 1024, true);
                }

                Intent openEditActivity = new Intent(context, ImageEditActivity.class);
                openEditActivity.putExtra("isFromCameraNotification", true);
                openEditActivity.putExtra("KEY", "FromCameraService");
                openEditActivity.putExtra("imglist", "");

                openEditActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A request code taken from the current time makes this a PendingIntent separate
                // from earlier ones, so it carries these extras.
                PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), openEditActivity, 0);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.app_icon)
                                .setContentTitle(getString(R.string.app_name))
                                .setContentText("Create " + AppState.getDefaultTitle() + " Movie?")
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setAutoCancel(true)
                                .setContentIntent(contentIntent);


                NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                bigStyle.bigPicture(finalBmp);
                bigStyle.setBigContentTitle(getString(R.string.app_name));
                bigStyle.setSummaryText("Create " + AppState.getDefaultTitle() + " Movie?");

                mBuilder.setStyle(bigStyle);


                if (preferences.getBoolean("notification_vibrate", false)) {
                    // In a vibration pattern, the first value is a delay and the values after it
                    // alternate between vibrating and pausing, in milliseconds.
                    mBuilder.setVibrate(new long[]{100, 500, 100, 500, 100, 1000});
                }

                if (preferences.getBoolean("notification_ring", true)) {
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                }

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notif = mBuilder.build();
                try {
                    // Waits another second on the calling thread before posting the built
                    // notification.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                notificationManager.notify(307, notif);
                if (preferences.getBoolean("notification_flesh", false)) {
                    flashTorch();
                }
                // Removes the ongoing 306 notification but keeps the 307 result notification, then
                // stops the service.
                stopForeground(true);

                stopSelf();
            }
        }

    }


}
