/*
 * Two fixed strings that the SDK's classes share, so they stay identical everywhere.
 */
package com.bridetra.alone.ssp.ads;

/**
 * Names the ad SDK shares: its log tag and its preferences file.
 */
public class SdkConstants {
    public static final String TAG = "TradPlus";
    public static final String PREFS_NAME = "tradplus_sdk";
}
