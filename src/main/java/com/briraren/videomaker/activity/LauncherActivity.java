/*
 * Routes the two buttons to the theme picker or the album. On every way out of the menu, Home
 * through onUserLeaveHint or Back, it re-arms a one-shot alarm that starts MyNotificationService a
 * day later.
 */
package com.briraren.videomaker.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.briraren.videomaker.R;
import com.briraren.videomaker.receiver.MyNotificationService;

/**
 * The main menu: create a new video or open the saved ones. Leaving the app schedules the
 * reminder notification.
 */
public class LauncherActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        findViewById(R.id.btnCreate).setOnClickListener(this);
        findViewById(R.id.btnMyVideos).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCreate) {
            startActivity(new Intent(this, SelectThemeActivity.class));
        } else {
            startActivity(new Intent(this, VideoAlbumActivity.class));
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        scheduleReminder();
    }

    @Override
    public void onBackPressed() {
        // Scheduled before super, which finishes the activity.
        scheduleReminder();
        super.onBackPressed();
    }

    /** One day later MyNotificationService posts the reminder that opens this menu. */
    private void scheduleReminder() {
        Intent intent = new Intent(getApplicationContext(), MyNotificationService.class);
        // setPackage restricts the intent to this app's own package.
        intent.setPackage(getPackageName());
        // Request code 2 with the same intent yields the same PendingIntent each time, so
        // AlarmManager.set replaces the earlier alarm and the reminder stays one day after the
        // latest exit.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 2, intent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME counts time since boot, including sleep, but does not wake the device,
        // so the alarm fires at the first wake after the day has passed.
        alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY,
                pendingIntent);
    }
}
