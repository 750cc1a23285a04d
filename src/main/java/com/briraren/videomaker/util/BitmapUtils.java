/*
 * Decodes image files into bitmaps that can be drawn on, and mixes two bitmaps: loadBitmap passes
 * whatever decodes through prepareBitmap, and blend paints onto prepareBitmap's mutable ARGB_8888
 * copy of the first bitmap.
 */
package com.briraren.videomaker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bitmap helpers for the camera watch's notification picture.
 */
public class BitmapUtils {

    public static Bitmap loadBitmap(String path) {
        // A path that does not decode gives null here, and prepareBitmap passes that null on.
        return prepareBitmap(BitmapFactory.decodeFile(path));
    }

    /** A mutable ARGB copy that can be drawn on; null for null. */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** The two bitmaps of one size mixed half and half. */
    public static Bitmap blend(Bitmap a, Bitmap b) {
        Bitmap result = prepareBitmap(a);
        Paint paint = new Paint();
        // An alpha of 128 out of 255 draws b at about half strength over the copy of a, so each
        // pixel ends near the average of the two.
        paint.setAlpha(128);
        new Canvas(result).drawBitmap(b, 0, 0, paint);
        return result;
    }
}
