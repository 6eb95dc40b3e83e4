/*
 * Gives callers a single creation point for the controller that drives a TradPlusView's load
 * cycle.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

import com.tradplus.ads.mobileads.TradPlusView;

/** Makes the controller that drives an ad view's load cycle. */
public class AdViewControllerFactory {
    /**
     * Returns a new controller on every call; nothing is cached.
     */
    public static AdViewController create(Context context, TradPlusView adView) {
        return new AdViewController(context, adView);
    }
}
