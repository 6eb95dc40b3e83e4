/*
 * Returns its argument, so a check can wrap an assignment and fail at the call site on null.
 */
package com.bridetra.alone.ssp.ads;

/**
 * Argument checks of the ad SDK.
 */
public class ArgumentChecker {

    /** Throws NullPointerException for null and returns the value otherwise. */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
