/*
 * Watches for camera sessions and gathers the photos saved to the camera folder during them,
 * running as a sticky foreground service. onCreate finds the camera folders, registers camera
 * availability callbacks on API 21+, and checks for a front camera. onStartCommand posts the
 * notification and starts CameraMonitorThread, which wakes every 500 ms. Once AppState holds both
 * a start and an end timestamp and the cameras look free, the thread queries MediaStore. With
 * three or more matches it runs ImageSaveTask, which adds the paths, sorted, as Camera-bucket
 * items and then schedules CameraHelpingService. The thread, pollRunnable and the task share
 * capturedPaths and several AppState fields.
 */
package com.briraren.videomaker.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.briraren.videomaker.R;
import com.briraren.videomaker.activity.ImageEditActivity;
import com.briraren.videomaker.model.MediaItem;
import com.briraren.videomaker.util.AppState;
import com.briraren.videomaker.util.LogUtils;
import com.briraren.videomaker.util.PreferenceHelper;
import com.exampleqwe.foldergallery.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraStateService extends Service {

	/**
	 * Created in onCreate on the main thread, so availability callbacks are delivered on the main
	 * looper.
	 */
	private Handler callbackHandler;
	/**
	 * Kept so that onDestroy can unregister it; it stays null when registration never happened.
	 */
	CameraManager.AvailabilityCallback availabilityCallback;
	/**
	 * Created in the constructor, so it is bound to the looper of the thread that builds the
	 * service; it runs pollRunnable.
	 */
	Handler handler;
	Context context;

	/**
	 * Written by the monitor thread on each query and read later by pollRunnable and
	 * ImageSaveTask; it is null until the first query.
	 */
	List<String> capturedPaths;
	ArrayList<String> cameraPackages = new ArrayList<String>();
	int sdkVersion = Build.VERSION.SDK_INT;
	PreferenceHelper prefs;
	String dcimCameraPath, altCameraPath;
	/**
	 * Set by findFrontCameraId so that isCameraBusy skips the front camera probe.
	 */
	boolean noFrontCamera = false;
	/**
	 * Built with the service but started only from onStartCommand, because a Thread cannot be
	 * started twice.
	 */
	CameraMonitorThread monitorThread = new CameraMonitorThread();

	public CameraStateService() {

		handler = new Handler();
	}

	/**
	 * Resolves activities with MATCH_DEFAULT_ONLY and returns their package names in resolver
	 * order. A package with two matching activities appears twice, and the list is empty when
	 * nothing matches.
	 */
	public static ArrayList<String> getIntentPackages(Context context,
													  String intent) {

		PackageManager manager = context.getPackageManager();
		List<ResolveInfo> resolvedPackages = manager.queryIntentActivities(
				new Intent(intent), PackageManager.MATCH_DEFAULT_ONLY);
		ArrayList<String> packages = new ArrayList<String>();

		for (int i = 0; i < resolvedPackages.size(); i++) {
			LogUtils.d("CAM","Package Name : " +resolvedPackages.get(i).activityInfo.packageName);
			packages.add(resolvedPackages.get(i).activityInfo.packageName);
		}


		return packages;
	}

	/**
	 * Replaces the list rather than merging, so a repeated call never accumulates duplicates.
	 */
	public void loadCameraPackages() {
		ArrayList<String> pkgs = getIntentPackages(getApplicationContext(),
				MediaStore.ACTION_IMAGE_CAPTURE);
		cameraPackages = pkgs;
	}

	@SuppressLint("NewApi")
	public void registerCameraCallbacks() {

		idleRunnable = new Runnable() {

			@Override
			public void run() {
			}

		};
		// Uses the context field, which onCreate assigns before calling this method; an earlier
		// call would fail with a NullPointerException.
		CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		try {
			String[] cms = manager.getCameraIdList();
			for (int i = 0; i < cms.length; i++) {
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}

		if (Build.VERSION.SDK_INT >= 21) {
			manager.registerAvailabilityCallback(availabilityCallback = new CameraManager.AvailabilityCallback() {
				@Override
				public void onCameraAvailable(String cameraId) {
					super.onCameraAvailable(cameraId);

					// Camera id "0" counts as the back camera and every other id as the front one,
					// so with three cameras the front flag follows whichever non-zero id changed
					// last.
					if (cameraId.equals("0")) {
						AppState.cameraBackAvailable = true;
					} else {
						AppState.cameraFrontAvailable = true;
					}



				}

				@Override
				public void onCameraUnavailable(String cameraId) {
					super.onCameraUnavailable(cameraId);

					if (cameraId.equals("0")) {

						AppState.cameraBackAvailable = false;

					} else {
						AppState.cameraFrontAvailable = false;
					}



				}
			}, callbackHandler);
		}

	}

	/**
	 * The primary path is public DCIM/Camera. The grandparent of external storage is then listed,
	 * e.g. /storage/emulated/0 gives /storage, and any other volume with a DCIM folder becomes
	 * altCameraPath. If several volumes qualify, the last one listed wins; if none does, or the
	 * grandparent cannot be listed, altCameraPath stays null.
	 */
	public void findCameraDirs() {

		dcimCameraPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).getAbsolutePath();
		dcimCameraPath += "/Camera";

		File externalStorageDir = Environment.getExternalStorageDirectory();
		File extParent = new File(externalStorageDir.getParent());
		File intParent = new File(extParent.getParent());

		File[] storages = intParent.listFiles();
		for (int i = 0; storages != null && i < storages.length; i++) {

			File dcim = new File(storages[i].getAbsolutePath() + "/DCIM");
			if (dcim.exists()) {

				// Skips the volume that holds the primary folder, so altCameraPath always names a
				// different volume.
				if (!dcimCameraPath.equals(dcim.getAbsolutePath() + "/Camera")) {
					altCameraPath = dcim.getAbsolutePath() + "/Camera";
				}
			}

		}

	}

	/**
	 * Uses the legacy Camera API to return the index of the first front-facing camera. When there
	 * is none it sets noFrontCamera and returns -1.
	 */
	int findFrontCameraId() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return i;
			}
		}
		noFrontCamera = true;
		return -1;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is refused; the service is only ever started.
		return null;
	}

	@Override
	public void onCreate() {
		LogUtils.d("CAM","onCreate");
		callbackHandler = new Handler();
		// This call uses getApplicationContext directly, so it does not depend on the context
		// field assigned on the next line.
		loadCameraPackages();
		context = getApplicationContext();
		prefs = PreferenceHelper.getInstance(context);
		findCameraDirs();

		if (Build.VERSION.SDK_INT >= 21) {
			registerCameraCallbacks();
		}

		findFrontCameraId();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupting ends the thread's sleep, and run then returns. If the interrupt lands
		// between sleeps, the flag stays set and the next sleep throws at once.
		monitorThread.interrupt();
		// Drops any delayed poll still queued, so the handler stops reposting after the service is
		// gone.
		handler.removeCallbacks(monitorThread.pollRunnable);
		if (availabilityCallback != null)
			((CameraManager) getSystemService(Context.CAMERA_SERVICE)).unregisterAvailabilityCallback(availabilityCallback);

	}

	/**
	 * Orders the pending paths lexicographically by full path string.
	 */
	class StringComparator implements Comparator {
		public int compareStrings(String a, String b) {
			return a.compareTo(b);
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareStrings((String) o1, (String) o2);
		}
	}

	class CameraMonitorThread extends Thread {
		/**
		 * Runs on handler while a save is pending. With monitorState -1 it reposts itself every
		 * 500 ms. At 1 it copies capturedPaths to savedImages and starts a save. At 0 it clears
		 * the saving preference and resets the state to -1. For any other value, polling simply
		 * stops.
		 */
		Runnable pollRunnable = new Runnable() {
			@Override
			public void run() {
				if (AppState.monitorState == 1)
				{
					handler.removeCallbacks(pollRunnable);
					AppState.savedImages = capturedPaths
							.toArray(new String[capturedPaths.size()]);
					handler.removeCallbacks(pollRunnable);
					new ImageSaveTask(getApplicationContext()).execute();
				} else if (AppState.monitorState == 0)
				{
					prefs.putBoolean("pref_key_saveing_cam_img", false);
					AppState.monitorState = -1;
					handler.removeCallbacks(pollRunnable);
				} else if (AppState.monitorState == -1) {
					handler.postDelayed(pollRunnable, 500);
				}

			}
		};


		final BitmapFactory.Options decodeOptions;

		public CameraMonitorThread() {
			decodeOptions = new BitmapFactory.Options();

		}

		@SuppressLint("NewApi")
		public List<String> queryRecentImages(Context context) {
			ContentResolver cr = getContentResolver();
			String[] projection = new String[]{Media.DATA, Media.DATE_ADDED,
					Media.DATE_TAKEN};
			// The pattern is a path prefix; for example "/storage/emulated/0/DCIM/Camera" becomes
			// "/storage/emulated/0/DCIM/Camera%". The second argument keeps only rows taken at or
			// after the session start, and the newest-added rows come first.
			String filter = MediaStore.Images.Media.DATA + " like(?)";
			filter += " AND " + MediaStore.Images.Media.DATE_TAKEN + ">=?";
			Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, filter, new String[]{dcimCameraPath + "%",
							AppState.startTimestamp + ""},
					Media.DATE_ADDED + " DESC");

			// nothing in the primary camera folder, try the one on the other storage
			if (cursor.getCount() <= 0) {
				cursor.close();
				// Uses the same filter against the alternate volume's camera folder.
				cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, filter, new String[]{altCameraPath + "%",
								AppState.startTimestamp + ""},
						Media.DATE_ADDED + " DESC");
			}

			final List<String> pathsToScan = new ArrayList<String>();
			LogUtils.v("ListingImages", " query count=" + cursor.getCount());
			if (cursor.moveToFirst()) {

				final int dateColumn = cursor.getColumnIndex(Media.DATE_TAKEN);
				final int pathColumn = cursor
						.getColumnIndexOrThrow(Media.DATA);

				do {

					final String imagePath = cursor.getString(pathColumn);

					// A row is kept only when its path contains the camera folder marker, it was
					// taken at or after the start, and it already appears in
					// AppState.processedImages.
					if (imagePath.contains(AppState.cameraFolderMarker)
							&& isTakenAfterStart(cursor.getLong(dateColumn))
							&& isAlreadyProcessed(cursor.getString(pathColumn))) {
						pathsToScan.add(cursor.getString(pathColumn));
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			return pathsToScan;
		}


		// Opening a camera fails while another app is holding it.
		@SuppressLint("NewApi")
		public boolean isCameraBusy() {
			Camera c = null;
			try {
				// Each probe opens a camera and releases it in finally, so the camera is never
				// kept. The first failed open is treated as the camera being in use.
				c = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			} catch (RuntimeException e) {
				e.printStackTrace();
				return true;
			} finally {
				if (c != null) {
					c.stopPreview();
					c.release();
				}
			}
			// Devices without a front camera are judged on the back camera alone.
			if (noFrontCamera)
				return false;
			c = null;
			try {
				c = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
			} catch (RuntimeException e) {
				e.printStackTrace();
				return true;
			} finally {
				if (c != null) {
					c.stopPreview();
					c.release();
				}
			}
			return false;
		}

		@SuppressLint("SimpleDateFormat")
		public boolean isTakenAfterStart(long taken_at) {
			// The tolerance is zero, so the test reduces to taken_at >= startTimestamp. For
			// example, start 1000 and taken 999 gives a diff of -1, which returns false.
			long futureTolerance = 1000 * 60 * 0;

			long timeDiff = taken_at - AppState.startTimestamp;
			if (timeDiff >= (0 - futureTolerance)) {
				return true;
			}
			return false;
		}

		/**
		 * Compares each entry with equals in a linear scan, so the cost grows with the processed
		 * list.
		 */
		public boolean isAlreadyProcessed(String path) {
			for (int i = 0; i < AppState.processedImages.size(); i++) {
				if (AppState.processedImages.get(i).equals(path)) {
					return true;
				}
			}
			return false;
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			// The loop ends when onDestroy interrupts it. A session is handled only when both
			// timestamps are set.
			while (true) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				// After a session is handled, both timestamps are reset to -1 so it is processed
				// once. While the cameras look busy they stay set and are retried every 500 ms.
				if (AppState.startTimestamp != -1 && AppState.endTimestamp != -1) {
					if (Build.VERSION.SDK_INT >= 21) {
						if (AppState.cameraBackAvailable
								&& AppState.cameraFrontAvailable) {
							capturedPaths = queryRecentImages(getApplicationContext());
							// Sessions with fewer than three photos save nothing, yet the
							// timestamps below are still reset, so the session is dropped.
							if (capturedPaths.size() >= 3) {
								prefs.putBoolean("pref_key_saveing_cam_img", true);
								// If a save is already running, the session is flagged pending and
								// pollRunnable is handed to the handler's looper to wait on
								// monitorState.
								if (!AppState.savingInProgress) {
									AppState.savedImages = capturedPaths
											.toArray(new String[capturedPaths.size()]);
									LogUtils.i(
											"SAVE",
											"run() "
													+ prefs.getBoolean(
													"pref_key_saveing_cam_img",
													false));
									ImageSaveTask ist = new ImageSaveTask(
											getApplicationContext());
									ist.execute();
								} else {
									AppState.savePending = true;
									handler.post(pollRunnable);
								}
							}
							AppState.startTimestamp = -1;
							AppState.endTimestamp = -1;
						} else {
							LogUtils.i("SER", " LOL Wait NOT NOW...");
						}
					} else {
						LogUtils.i("SER","Else Call");
						// Below API 21 the availability flags are never updated, so busyness is
						// probed by opening the cameras.
						if (!(isCameraBusy())) {
							CameraStateService.this.capturedPaths = queryRecentImages(getApplicationContext());
							if (CameraStateService.this.capturedPaths.size() >= 3) {
								prefs.putBoolean("pref_key_saveing_cam_img", true);
								if (!AppState.savingInProgress) {
									AppState.savedImages = CameraStateService.this.capturedPaths
											.toArray(new String[CameraStateService.this.capturedPaths.size()]);
									ImageSaveTask ist = new ImageSaveTask(
											getApplicationContext());
									ist.execute();
								} else {
									AppState.savePending = true;
									handler.post(pollRunnable);
								}
							}
							AppState.startTimestamp = -1;
							AppState.endTimestamp = -1;

						} else {
							LogUtils.i("SER", "Wait NOT NOW...");
						}
					}

				}

			}
		}

	}

	/**
	 * The background step copies capturedPaths into AppState.pendingImages and sorts them. It adds
	 * one Camera-bucket MediaItem per path to the application, then clears the list. The UI-thread
	 * step then schedules CameraHelpingService.
	 */
	public class ImageSaveTask extends AsyncTask<Void, Integer, Void> {

		Context appContext;
		PreferenceHelper prefs;

		public ImageSaveTask(Context applContext) {
			super();
			appContext = applContext;
			prefs = PreferenceHelper.getInstance(appContext);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected Void saveImages(Void... params) {
			if (capturedPaths != null) {
				// Clearing first means items left over from an earlier run are never added again.
				if (AppState.pendingImages.size() > 0)
					AppState.pendingImages.clear();
				for (int i = 0; i < capturedPaths.size(); i++) {
					AppState.pendingImages.add(capturedPaths.get(i));
				}

				StringComparator scp = new StringComparator();
				Collections.sort(AppState.pendingImages, scp);

				for (int i = 0; i < AppState.pendingImages.size(); i++) {
					MediaItem mi = new MediaItem();
					mi.imagePath = AppState.pendingImages.get(i);
					mi.bucket = "Camera";
					MyApplication.getInstance().addItem(mi);
				}

				if(AppState.pendingImages.size()>0)
					AppState.pendingImages.clear();
				prefs.putString("OPEN_CAMERA_BUCKET", "YES");
				System.gc();

			}
			return null;
		}

		protected void scheduleHelper(Void result) {
			Intent intent = new Intent(
					getApplicationContext(), CameraHelpingService.class);
			intent.setPackage(getPackageName());
			// Reads capturedPaths when the task finishes, so if the monitor thread has stored a
			// newer list by then, that list is sent.
			String imgList[] = CameraStateService.this.capturedPaths
					.toArray(new String[capturedPaths.size()]);
			intent.putExtra("imglist", imgList);

			PendingIntent pintent = PendingIntent.getService(
					getApplicationContext(), 1, intent,
					PendingIntent.FLAG_ONE_SHOT);
			AlarmManager alarm = (AlarmManager) getApplicationContext()
					.getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME does not wake the device; the helper starts about one second later,
			// or on the next wake.
			alarm.set(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + 1000, pintent);
			// Called here because onPostExecute delegates to this method instead of calling super
			// itself.
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			return saveImages(arg0);
		}

		@Override
		protected void onPostExecute(Void result) {
			scheduleHelper(result);
		}

	}

	private Runnable idleRunnable;

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {


		// Tapping the notification opens ImageEditActivity.
		Intent editIntent = new Intent(getApplicationContext(),ImageEditActivity.class);
		PendingIntent pendingEditIntent = PendingIntent.getActivity(CameraStateService.this, 0, editIntent, 0);

		Notification note = new Notification.Builder(getApplicationContext())
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setOngoing(true)
				.setContentTitle(getString(R.string.slide_show))
				.setContentText(getString(R.string.create_good_slieshow_))
				.setContentIntent(pendingEditIntent)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true)
				.build();
		// Id 305 keeps the service in the foreground with this ongoing notification.
		startForeground(305,note);

		// Repeated start commands reach this line again, and the state check keeps the thread from
		// being started twice.
		if(monitorThread.getState()== Thread.State.NEW)
			monitorThread.start();
		// START_STICKY asks the system to recreate the service after a kill, possibly with a null
		// intent; the intent is not read here.
		return Service.START_STICKY;
	}

	@Override
	public ComponentName startService(Intent service) {
		return super.startService(service);
	}

	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Intent restartServiceTask = new Intent(getApplicationContext(),this.getClass());
		restartServiceTask.setPackage(getPackageName());
		PendingIntent restartPendingIntent =PendingIntent.getService(getApplicationContext(), 1,restartServiceTask, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager myAlarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		myAlarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() +1000, restartPendingIntent);
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public boolean stopService(Intent service) {
		return super.stopService(service);
	}

}
