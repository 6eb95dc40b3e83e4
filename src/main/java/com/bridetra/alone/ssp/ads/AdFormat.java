/*
 * The ad formats a request can carry; AdLoader, for example, sends NATIVE.
 */
package com.bridetra.alone.ssp.ads;

/**
 * The kind of ad a request is for.
 */
public enum AdFormat {
    INTERSTITIAL,
    NATIVE,
    REWARDED_VIDEO
}
