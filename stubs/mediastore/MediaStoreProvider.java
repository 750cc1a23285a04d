/*
 * Stand-in for the device's media store (authority "media"), which the host provides on a phone:
 * tests and the start class register it with Robolectric.setupContentProvider. Like the media
 * scanner, it indexes the image and video files under external storage into SQLite tables and
 * answers the app's queries with their selection, arguments and sort order as given. Like the
 * scanner, it leaves out folders whose name starts with ".". Rows stay
 * when their file is deleted, as on a device until the next full scan.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
            + " bucket_display_name TEXT, title TEXT, _display_name TEXT, datetaken INTEGER,"
            + " date_added INTEGER, duration INTEGER, mime_type TEXT)";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images " + COLUMNS);
        db.execSQL("CREATE TABLE video " + COLUMNS);
        return true;
    }

    /** external/images/media[/id] or external/video/media[/id]. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1).equals("video") ? "video" : "images";
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Scans external storage again on every query, so newly written files show up at once; the
        // device's media store does not rescan on a query and learns of new files from its
        // scanner.
        scan(Environment.getExternalStorageDirectory());
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile());
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 3) {
            selection = "_id=?";
            selectionArgs = new String[]{segments.get(3)};
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                if (!file.getName().startsWith(".")) scan(file);
                continue;
            }
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            boolean video = extension.equals("mp4");
            // Only MP4, PNG and JPEG files are indexed, while the device's scanner takes many more
            // formats.
            String mime = video ? "video/mp4" : extension.equals("png") ? "image/png"
                    : extension.equals("jpg") || extension.equals("jpeg") ? "image/jpeg" : null;
            if (mime == null || file.length() == 0) continue;
            String table = video ? "video" : "images";
            String path = file.getAbsolutePath();
            Cursor existing = db.query(table, new String[]{"_id"}, "_data=?", new String[]{path}, null, null, null);
            boolean known = existing.getCount() > 0;
            existing.close();
            if (known) continue;
            ContentValues values = new ContentValues();
            values.put("_data", path);
            values.put("bucket_display_name", file.getParentFile().getName());
            values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            values.put("_display_name", name);
            values.put("datetaken", file.lastModified());
            values.put("date_added", file.lastModified() / 1000);
            values.put("duration", video ? durationOf(file) : 0);
            values.put("mime_type", mime);
            db.insert(table, null, values);
        }
    }

    /** Reads an MP4's length in milliseconds from its video track. */
    private static long durationOf(File file) {
        try (FileChannelWrapper channel = NIOUtils.readableChannel(file)) {
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(channel);
            return Math.round(demuxer.getVideoTrack().getMeta().getTotalDuration() * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Collection URIs give null here, while the device's media store answers them with a
        // directory MIME type.
        if (uri.getPathSegments().size() <= 3) return null;
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Adds nothing and returns null, while the device's media store adds a row and returns its
     * URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Removes nothing and reports zero rows, unlike the device's media store, which deletes
     * matching rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Changes nothing and reports zero rows, unlike the device's media store, which updates
     * matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
