/*
 * Holds app-wide state in the one application object, which any code reaches through getInstance
 * once onCreate has run. getAllImages fills the folder map from the media store, addItem adds one
 * image at a time, and screens read the map back by folder name. addSelectedImage and
 * removeSelectedImage change the selection list and each item's selectedCount together. onCreate
 * also creates the storage folders before any screen uses them.
 */
package com.exampleqwe.foldergallery;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.briraren.videomaker.adapter.ItemClickListener;
import com.briraren.videomaker.model.MediaItem;
import com.slideshow.theme.model.ThemeType;
import com.videolib.libffmpeg.FileUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The app object: the device's images by folder, the current selection, the chosen theme and the
 * frames drawn for it, and the listener that video creation reports to.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate and null until then.
     */
    private static MyApplication instance;

    public static boolean isEditMode = false;
    public static boolean imagesChanged = false;
    public static int videoWidth = 480;
    public static int videoHeight = 480;

    public int currentIndex = 0;
    /**
     * Starts at the first theme, FADE; currentTheme starts as this theme's name, which works
     * because this field is initialised first.
     */
    public ThemeType selectedTheme = ThemeType.values()[0];
    /** Paths of the slideshow frames, in order, as they are drawn. */
    public final ArrayList<String> videoImages = new ArrayList<>();

    /**
     * Maps a folder name to its images; insertion order keeps the folders in the order they were
     * first met.
     */
    private final LinkedHashMap<String, ArrayList<MediaItem>> allAlbum = new LinkedHashMap<>();
    private final ArrayList<MediaItem> selectedImages = new ArrayList<>();
    private String selectedFolderId = "";
    private String currentTheme = selectedTheme.toString();
    private ItemClickListener<Object> videoSelectionListener;
    private ProgressListener progressListener;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileUtils.init();
    }

    /**
     * The device's images by folder, read from the media store on each call. Images already known
     * keep their entry, so their selection counts stay.
     */
    public LinkedHashMap<String, ArrayList<MediaItem>> getAllImages() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Rows come newest first by DATE_TAKEN, so a folder met for the first time lists its
        // images newest first, while images already present keep their place.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaItem item = new MediaItem();
                item.imagePath = cursor.getString(0);
                item.bucket = cursor.getString(1);
                addItem(item);
            }
            cursor.close();
        }
        return allAlbum;
    }

    /** Adds an image to its folder unless that folder has it already. */
    public void addItem(MediaItem item) {
        // A folder name not seen before gets a new list, which is stored in the map before the
        // duplicate check.
        ArrayList<MediaItem> folder = allAlbum.get(item.bucket);
        if (folder == null) {
            folder = new ArrayList<>();
            allAlbum.put(item.bucket, folder);
        }
        // This is a linear scan by path, so a repeated image, such as the same photo reported
        // twice, is dropped rather than listed twice.
        for (MediaItem known : folder) {
            if (known.imagePath.equals(item.imagePath)) {
                return;
            }
        }
        folder.add(item);
    }

    public ArrayList<MediaItem> getImagesByFolder(String folderId) {
        ArrayList<MediaItem> folder = allAlbum.get(folderId);
        // The empty list returned for an unknown folder is new and is not stored, so adding to it
        // changes nothing in the map.
        return folder == null ? new ArrayList<MediaItem>() : folder;
    }

    public String getSelectedFolderId() {
        return selectedFolderId;
    }

    public void setSelectedFolderId(String folderId) {
        selectedFolderId = folderId;
    }

    public ArrayList<MediaItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * The same item may be added more than once, and selectedCount then counts its copies; for
     * example, two adds give 2.
     */
    public void addSelectedImage(MediaItem item) {
        selectedImages.add(item);
        item.selectedCount++;
    }

    public void removeSelectedImage(int position) {
        // Takes a list position, not an item; a position outside the list throws
        // IndexOutOfBoundsException, and only the removed entry's count drops by one.
        MediaItem item = selectedImages.remove(position);
        item.selectedCount--;
    }

    public void setSelectedIndex(int index) {
        currentIndex = index;
    }

    public void setCurrentTheme(String theme) {
        currentTheme = theme;
    }

    public String getCurrentTheme() {
        return currentTheme;
    }

    public void setVideoSelectionListener(ItemClickListener<Object> listener) {
        videoSelectionListener = listener;
    }

    public void setOnProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public ProgressListener getOnProgressListener() {
        return progressListener;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the full class name against every running service the system reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
