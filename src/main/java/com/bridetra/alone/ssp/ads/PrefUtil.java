/*
 * Opens the named preferences file on every call, so callers pick the file and key each time. Each
 * getter returns the fallback when the key is absent. Each put uses apply, which updates the
 * in-memory values at once and writes to disk in the background.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

/**
 * Reads and writes one value of a named preferences file.
 */
public class PrefUtil {

    public static boolean getBoolean(Context context, String prefs, String key, boolean fallback) {
        return context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getBoolean(key, fallback);
    }

    public static void putBoolean(Context context, String prefs, String key, boolean value) {
        context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String prefs, String key, int fallback) {
        return context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getInt(key, fallback);
    }

    public static void putInt(Context context, String prefs, String key, int value) {
        context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
