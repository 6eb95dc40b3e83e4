/*
 * Formats values for the ad SDK's events and stores the event server URL in the SDK's private
 * SharedPreferences, where getPushUrl reads it back. Because apply updates the in-memory
 * preferences at once, a read right after setEventServer already sees the new URL.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

/**
 * Formats the values the ad SDK puts in its events (network names, elapsed times, error codes)
 * and keeps the event (ev) server that the open config names.
 */
public class AdInfoFormatter {
    private static final String EV_SERVER_KEY = "ev_server";
    /**
     * Created lazily on the first getInstance call, under the class lock.
     */
    private static AdInfoFormatter instance;

    public static synchronized AdInfoFormatter getInstance() {
        if (instance == null) {
            instance = new AdInfoFormatter();
        }
        return instance;
    }

    /** A network name as events carry it: "" for none. */
    public String format(String name) {
        // trim also strips surrounding whitespace, so " abc " is sent as "abc".
        return name == null ? "" : name.trim();
    }

    /** Milliseconds since the given time, never negative. */
    public long elapsedSince(long createTime) {
        // The result is clamped to 0 when the clock reads earlier than createTime, for example
        // after a clock change.
        return Math.max(0, System.currentTimeMillis() - createTime);
    }

    /** An HTTP status as an event's error code. */
    public String toErrorCode(int httpStatus) {
        return String.valueOf(httpStatus);
    }

    public void setEventServer(Context context, String url) {
        context.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(EV_SERVER_KEY, url).apply();
    }

    /** Where stored events are pushed, or "" before an open config named it. */
    public String getPushUrl(Context context) {
        return context.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE).getString(EV_SERVER_KEY, "");
    }
}
