/*
 * Loading and showing are separate steps. loadAd ends in onAdLoaded or onAdFailed, and isReady
 * lets the caller test for a loaded ad before calling show. The methods are protected, so only
 * subclasses and same-package code such as the driving adapter can reach them.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

import java.util.Map;

/**
 * Base of the full-screen network adapters (interstitial, full-screen and rewarded video). A
 * CustomEventAdapter creates one by class name with its no-argument constructor and drives it
 * through these slots.
 */
public abstract class BaseInterstitialAdapter {

    /**
     * What an adapter reports. onRewarded carries the reward (currency name and amount) once the
     * user has earned it.
     */
    public interface AdLoaderListener {
        void onAdLoaded();

        void onAdFailed(AdErrorCode error);

        void onAdShown();

        void onAdClicked();

        void onLeftApplication();

        void onAdClosed();

        void onRewarded(String currencyName, int amount);
    }

    /**
     * Starts loading. serverExtras are the waterfall entry's keys (appId, placementId, ...) and the
     * unit's (currencyName, amount, passScan ...); localExtras are the app's (sizes, unit id, consent).
     */
    protected abstract void loadAd(Context context, AdLoaderListener listener, Map<String, Object> localExtras,
            Map<String, String> serverExtras);

    protected abstract void show();

    /**
     * Abstract teardown; each subclass decides what it releases.
     */
    protected abstract void invalidate();

    /** The hook the host activity's resume and pause reach, or null. */
    protected abstract AdTrackingHandler getAdTrackingHandler();

    /**
     * show returns nothing, so this is the only way to learn beforehand whether an ad can be
     * shown.
     */
    protected abstract boolean isReady();
}
