/*
 * Loads the title typeface from a font file in the app's assets, creating a new Typeface on each
 * call.
 */
package com.briraren.videomaker.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's title font, from assets.
 */
public class FontUtil {

    private static final String FONT_FILE = "DejaVuSans.ttf";

    public static Typeface getTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), FONT_FILE);
    }
}
