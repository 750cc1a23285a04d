package com.bumptech.glide.h;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches one key per package name for the life of the process, so the package lookup in b normally
 * runs once per package.
 */
public final class a {

    private static final ConcurrentHashMap<String, Key> a = new ConcurrentHashMap<>();

    public static Key a(Context context) {
        String packageName = context.getPackageName();

        Key result = a.get(packageName);
        if (result == null) {
            result = b(context);
            // Two threads may both build a key; putIfAbsent keeps the first one stored, so every
            // caller gets the same instance.
            Key existing = a.putIfAbsent(packageName, result);
            if (existing != null) {
                result = existing;
            }
        }
        return result;
    }

    /**
     * Builds a d key from the package versionCode, e.g. version 12 gives the string "12".
     */
    private static Key b(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String versionCode = "";

        // Without package info a random value is used, so cached entries are not shared.
        if (packageInfo != null) {
            versionCode = String.valueOf(packageInfo.versionCode);
        } else {
            versionCode = UUID.randomUUID().toString();
        }

        return new d(versionCode);
    }
}
