package com.bridetra.alone.ssp.ads;

/**
 * What a NativeAdController reports about its ad: failed, clicked, shown.
 */
public interface AdCallback {
    void onAdFailed(AdError2 error);

    void onAdClicked();

    void onAdShown();
}
