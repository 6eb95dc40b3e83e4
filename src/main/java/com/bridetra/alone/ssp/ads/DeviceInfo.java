/*
 * A lazily made singleton that keeps the application context and answers device questions from it;
 * collect gathers the answers into ordered query parameters. Any getInstance(context) call
 * replaces the stored context, while getInstance() keeps the old one. getDeviceIdentifier
 * therefore returns empty text until some caller has passed a context.
 */
package com.bridetra.alone.ssp.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The device facts the ad SDK sends with its requests and events: the Android id, an id made once
 * per install, the country, the platform and the SDK version.
 */
public class DeviceInfo {
    private static final String SDK_VERSION = "1.2.0";
    private static DeviceInfo instance;
    /**
     * Always an application context when it is set, so the singleton keeps no activity alive.
     */
    private Context context;

    public static synchronized DeviceInfo getInstance(Context context) {
        // Both getInstance methods lock the class, so this nested call re-enters a lock the thread
        // already holds.
        DeviceInfo info = getInstance();
        if (context != null) {
            info.context = context.getApplicationContext();
        }
        return info;
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /** The query parameters that describe this device. */
    public static Map<String, String> collect(Context context) {
        DeviceInfo info = getInstance(context);
        // LinkedHashMap keeps insertion order, so the parameters come out in the order they are
        // put here.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("did", info.getDeviceIdentifier());
        // Uses the context passed in, not the stored one.
        params.put("ddid", info.getDdid(context));
        params.put("iso", info.getIso());
        params.put("p", info.getPlatform());
        params.put("sv", info.getSdkVersion());
        params.put("pkg", context.getPackageName());
        return params;
    }

    /** The Android id, or "" before a context is known. */
    @SuppressLint("HardwareIds")
    public String getDeviceIdentifier() {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** No advertising-id service is on the device's path, so this is the Android id. */
    public String getAid() {
        return getDeviceIdentifier();
    }

    /** An id made on first use and kept in the SDK's preferences. */
    public String getDdid(Context context) {
        // A missing entry marks the first use: a random UUID is saved with apply, which writes in
        // the background, and is returned at once.
        String ddid = context.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE).getString("ddid", null);
        if (ddid == null) {
            ddid = UUID.randomUUID().toString();
            context.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("ddid", ddid).apply();
        }
        return ddid;
    }

    public String getIso() {
        // The default locale's country, for example "US"; it is empty for a locale without a
        // country.
        return Locale.getDefault().getCountry();
    }

    public String getPlatform() {
        return "android";
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }
}
