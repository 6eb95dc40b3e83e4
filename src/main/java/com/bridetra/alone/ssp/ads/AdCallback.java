/*
 * A controller calls one of these methods for each outcome of a single native ad.
 */
package com.bridetra.alone.ssp.ads;

/**
 * What a NativeAdController reports about its ad: failed, clicked, shown.
 */
public interface AdCallback {
    void onAdFailed(AdErrorCode error);

    void onAdClicked();

    void onAdShown();
}
