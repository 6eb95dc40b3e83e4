/*
 * One static method that builds a CustomEventAdapter from the same arguments; a bad adapter class
 * shows up as isInvalidated() on the result, not as an exception.
 */
package com.bridetra.alone.ssp.ads;

import java.util.Map;

/**
 * Makes the CustomEventAdapter through which an InterstitialAd loads one waterfall entry.
 */
public class CustomEventFactory {

    public static CustomEventAdapter create(InterstitialAd interstitialAd, String className,
            Map<String, String> serverExtras, String adUnitId, Map<String, Object> extraParams) {
        return new CustomEventAdapter(interstitialAd, className, serverExtras, adUnitId, extraParams);
    }
}
