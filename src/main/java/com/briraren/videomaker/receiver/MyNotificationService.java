package com.briraren.videomaker.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.briraren.videomaker.R;
import com.briraren.videomaker.activity.LauncherActivity;
import com.briraren.videomaker.util.PreferenceHelper;

/**
 * One-shot service that posts a single notification and stops itself at once.
 */
@SuppressLint("NewApi")
public class MyNotificationService extends Service {

	PreferenceHelper prefs;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Called when the service is being created.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/* The service is starting, due to a call to startService() */
	@Override
	public void onStart(Intent intent, int startId) {
		prefs = PreferenceHelper.getInstance(getApplicationContext());
		
		super.onStart(intent, startId);
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(getString(R.string.slide_show_maker))
				.setContentText(getString(R.string.create_amazing_video_))
				.setTicker(
						null)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true);
		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(this,
				LauncherActivity.class);
		// NEW_TASK is needed to start an activity from a service context. SINGLE_TOP reuses
		// LauncherActivity when it is already on top.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// ONE_SHOT lets the tap fire only once. UPDATE_CURRENT replaces an existing matching
		// PendingIntent's extras.
		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(
				this,
				0,
				resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_ONE_SHOT
		);
		
		builder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 replaces any earlier notification from this service instead of stacking.
		mNotificationManager.notify(1, builder.build());
		stopSelf();
	}
	

	/**
	 * Called by the system to notify a Service that it is no longer used and is
	 * being removed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
