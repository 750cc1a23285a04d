/*
 * Records each new picture that a broadcast points to, and starts a follow-up service. The
 * receiver reads the image's file path and capture time from the content resolver, then updates
 * AppState with the folder, the list of processed paths and the time range. Finally, it starts
 * CameraStateService unless AppState shows it already running.
 */
package com.briraren.videomaker.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;

import com.briraren.videomaker.util.AppState;
import com.briraren.videomaker.util.LogUtils;

@SuppressLint("DefaultLocale")
public class CameraStateReceiver extends BroadcastReceiver {

    String lastPath = "";
    /**
     * Static, so it holds the context of the most recent broadcast across receiver instances.
     */
    static Context appContext;

    public void handleNewImage(Context context, Intent intent) {
        // The intent's data uri must point to a MediaStore image row that has DATA and DATE_TAKEN
        // columns.
        Cursor cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
        String filePath, dateTaken;
        try {
            cursor.moveToFirst();
            filePath = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
            dateTaken = cursor.getString(cursor.getColumnIndex(ImageColumns.DATE_TAKEN));
        } finally {
            cursor.close();
        }
        lastPath = filePath;

        // Example: "/storage/DCIM/Camera/a.jpg" gives the folder "/storage/DCIM/Camera".
        AppState.cameraFolderMarker = filePath.substring(0, filePath.lastIndexOf("/"));

        // Only compares with the last entry, so repeated broadcasts for the same picture add it
        // once, while a path seen earlier but not last is added again.
        if (AppState.processedImages.size() == 0 || !AppState.processedImages.get(AppState.processedImages.size() - 1).equals(lastPath)) {
            AppState.processedImages.add(lastPath);
        }
        // -1 means no image recorded yet; the first timestamp stays until something sets it back
        // to -1. An image without a capture time leaves both times as they are.
        if (dateTaken != null) {
            if (AppState.startTimestamp == -1)
                AppState.startTimestamp = Long.parseLong(dateTaken);

            AppState.endTimestamp = Long.parseLong(dateTaken);
        }
        LogUtils.warning("CAM", "Camera Code");

        try {
            if (!AppState.cameraServiceStarted)
                context.startService(new Intent(context, CameraStateService.class));

        } catch (Exception ex) {
            LogUtils.warning("CAM", "Exception:- " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(final Context context, final Intent intent) {
        LogUtils.info("CAM","onReceive");

        appContext = context;
        handleNewImage(context, intent);
    }

}
