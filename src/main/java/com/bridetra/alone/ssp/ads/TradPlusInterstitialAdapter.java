/*
 * Wraps one InterstitialManager per adapter. The first load creates and initialises it, later
 * loads ask it to load again, and show, isReady, dismiss and destroy delegate to it once it
 * exists. Its listener callbacks become EventType interstitial events keyed by ad unit id. Loading
 * and showing are posted to the UI thread, while isReady, dismiss and destroy run on the caller's
 * thread.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.util.Log;

public class TradPlusInterstitialAdapter extends AdsSdkBase implements InterstitialAd.AdListener, AdLoadCallback {
    private InterstitialManager interstitial;

    public TradPlusInterstitialAdapter(String adUnitId) {
        super(adUnitId);
    }

    public void preload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the autoLoad field from the base class, whereas loadInterstitial passes the
                // caller's flag.
                loadInterstitialInternal(getActivity(), adUnitId, autoLoad);
            }
        });
    }

    /**
     * The first call builds the manager, registers this adapter as load result listener and calls
     * init. The ad listener is attached only inside the init callback, which also starts the first
     * load when autoLoad is false. When autoLoad is true, no load is requested here. Later calls
     * only call load and ignore their autoLoad argument.
     */
    public void loadInterstitialInternal(Activity activity, String adUnitId, final boolean autoLoad) {
        if (interstitial == null) {
            interstitial = new InterstitialManager(activity, adUnitId, autoLoad);
            interstitial.setCallback(new Callback() {
                @Override
                public void onFinished() {
                    if (interstitial != null) {
                        interstitial.setAdListener(TradPlusInterstitialAdapter.this);
                        if (!autoLoad) {
                            interstitial.load();
                        }
                    }
                }
            });
            interstitial.setLoadResultListener(this);
            interstitial.init();
        } else {
            interstitial.load();
        }
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        EventType.InterstitialLoaded.Emit(interstitialAd.getAdUnitId());
    }

    @Override
    public void onAdFailed(InterstitialAd interstitialAd, AdErrorCode error) {
        EventType.InterstitialFailed.Emit(interstitialAd.getAdUnitId(), error.toString());
    }

    @Override
    public void onAdError(InterstitialAd ad, String currencyName, int amount) {
    }

    public void loadInterstitial(final boolean autoLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadInterstitialInternal(getActivity(), adUnitId, autoLoad);
            }
        });
    }

    @Override
    public void onLoadResult(boolean allReady, String unitId) {
        // Logs the same message whatever allReady is, and sends allReady as the string "true" or
        // "false".
        Log.d("TradPlus", "Interstitial ads all loaded.");
        EventType.InterstitialAllLoaded.Emit(String.valueOf(allReady), unitId);
    }

    @Override
    public void onAdClicked(InterstitialAd interstitialAd) {
        AdsSdkBase.EventType.InterstitialClicked.Emit(interstitialAd.getAdUnitId());
    }

    /**
     * Stays false until a load has created the manager.
     */
    public boolean isReady() {
        if (interstitial == null) {
            return false;
        }
        return interstitial.isReady();
    }

    public void show() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitial == null)
                    return;
                interstitial.show();
            }
        });
    }

    @Override
    public void onAdClosed(InterstitialAd interstitialAd) {
        EventType.InterstitialDismissed.Emit(interstitialAd.getAdUnitId());
    }

    public void dismiss() {
        if (interstitial == null)
            return;
        interstitial.checkUserViewAd();
    }

    @Override
    public void onAdShown(InterstitialAd interstitialAd) {
        EventType.InterstitialShown.Emit(interstitialAd.getAdUnitId(), interstitialAd.getAdViewId());
    }

    public void destroy() {
        if (interstitial != null)
            interstitial.onDestroy();
    }
}
