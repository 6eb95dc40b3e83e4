/*
 * Subclasses report through AdListener. onAdLoaded hands the ready view to the caller to show,
 * onAdFailed gives the error code, and the other two report clicks and leaving the app.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Base of the banner and native network adapters. A TradPlusView creates one by class name with
 * its no-argument constructor, loads it and shows the view it hands back.
 */
public abstract class BaseAdAdapter {

    public interface AdListener {
        void onAdLoaded(View adView);

        void onAdFailed(AdErrorCode error);

        void onAdClicked();

        void onLeftApplication();
    }

    /**
     * Starts loading. serverExtras are the waterfall entry's keys (appId, placementId, ...);
     * localExtras hold the size (com_mopub_ad_width, com_mopub_ad_height) and the app's extras.
     */
    public abstract void loadAd(Context context, AdListener listener, Map<String, Object> localExtras,
            Map<String, String> serverExtras);

    /**
     * Abstract teardown; each subclass decides what it releases.
     */
    public abstract void invalidate();
}
