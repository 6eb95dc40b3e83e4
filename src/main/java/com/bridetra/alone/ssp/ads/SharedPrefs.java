/*
 * A process-wide singleton over one preferences file, built on first use. Getters default to false
 * and 0 for missing keys, and puts are applied asynchronously.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's flags and counters, kept in one preferences file.
 */
public class SharedPrefs {

    public static final String NAME = "bridetra_prefs";

    private static SharedPrefs instance;

    private final SharedPreferences prefs;

    private SharedPrefs(Context context) {
        // Keeps the application context so the singleton never holds an activity. Only the first
        // caller's context is ever used.
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first calls on different threads cannot build two instances.
     */
    public static synchronized SharedPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefs(context);
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
