/*
 * Gives the SDK one static source of wall-clock time, so all callers read the same clock.
 */
package com.bridetra.alone.ssp.ads;

/**
 * The clock of the ad SDK.
 */
public class TimeUtil {

    /** Milliseconds since the epoch. */
    public static long now() {
        return System.currentTimeMillis();
    }
}
