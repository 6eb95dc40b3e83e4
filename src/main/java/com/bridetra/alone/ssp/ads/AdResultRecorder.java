/*
 * Counts successes and failures for each type:platform key and logs both counts after each record.
 */
package com.bridetra.alone.ssp.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * Tally of ad outcomes per ad type and platform for the life of the process; each outcome is
 * logged with the running tally.
 */
public class AdResultRecorder {
    /**
     * Each array holds two counts, [filled, failed]; it is created on the first outcome for its
     * key.
     */
    private static final Map<String, int[]> TALLY = new HashMap<>();

    public static void recordBanner(String platform, boolean success) {
        record("banner", platform, success);
    }

    public static void recordInterstitial(String platform, boolean success) {
        record("interstitial", platform, success);
    }

    public static void recordSplash(String platform, boolean success) {
        record("splash", platform, success);
    }

    public static void recordNative(String platform, boolean success) {
        record("native", platform, success);
    }

    /**
     * Synchronized on the class, so the HashMap is only touched under one lock; on a fresh key,
     * recordSplash("p", false) makes [0,1] and logs "splash:p filled 0, failed 1".
     */
    private static synchronized void record(String type, String platform, boolean success) {
        String key = type + ":" + platform;
        int[] tally = TALLY.get(key);
        if (tally == null) {
            tally = new int[2];
            TALLY.put(key, tally);
        }
        tally[success ? 0 : 1]++;
        KkLogger.getLogger("AdResult").info(key + " filled " + tally[0] + ", failed " + tally[1]);
    }
}
