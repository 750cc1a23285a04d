/*
 * Forwards tagged messages to Android's log as debug, verbose, info or warning entries; log and d
 * both write debug entries, and i and info both write info entries.
 */
package com.briraren.videomaker.util;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log.
 */
public class LogUtils {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
    }
}
