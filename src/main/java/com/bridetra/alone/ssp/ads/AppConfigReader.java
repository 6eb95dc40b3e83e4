/*
 * Every caller shares one static Properties, loaded from the raw resource on first use. The lock
 * on settings keeps two threads from loading it at once. Values come back as strings, and
 * getTimeout parses them as milliseconds.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

import com.kk.bridetra.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's ad settings by name (res/raw/ad_settings.properties): the providers' app and position
 * keys, their timeouts, and the provider of each seat.
 */
public class AppConfigReader {
    private static Properties settings;

    /** The settings file, read once. */
    static synchronized Properties settings(Context context) {
        if (settings == null) {
            Properties loaded = new Properties();
            try (InputStream in = context.getResources().openRawResource(R.raw.ad_settings)) {
                loaded.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("ad settings unreadable", e);
            }
            // Assigned only after a full load, so a failed read leaves the cache empty and the
            // next call tries again.
            settings = loaded;
        }
        return settings;
    }

    /** The named setting, or "" when it is not set. */
    public static String getString(Context context, String name) {
        return settings(context).getProperty(name, "");
    }

    /** The named timeout in milliseconds. */
    public static long getTimeout(Context context, String name) {
        // A missing setting gives "", which throws NumberFormatException here, as any non-numeric
        // value does.
        return Long.parseLong(getString(context, name));
    }
}
