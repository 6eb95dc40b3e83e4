/*
 * Wraps one BaseInterstitialAdapter made by reflection and relays its load and show events to a
 * CustomEventListener for the InterstitialAd. loadInterstitial starts a timeout of the ad's delay
 * on the main thread. A load result or the timeout, whichever comes first, removes that timer.
 * invalidate tears down the adapter and drops the listener, so later reports from the adapter go
 * nowhere. The listener must be set before loading, or the results are lost.
 */
package com.bridetra.alone.ssp.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the network adapter of one waterfall entry for an InterstitialAd. It creates the adapter
 * from its class name, gives it the entry's server extras and the ad's local extras, passes its
 * reports on to the CustomEventListener (the reward as onRewarded) and fails the load when
 * the adapter has not answered within the ad's timeout.
 */
public class CustomEventAdapter implements BaseInterstitialAdapter.AdLoaderListener {

    public interface CustomEventListener {
        void onAdLoaded();

        void onAdLoadFailed(AdErrorCode errorCode);

        /** The reward: currency name and amount. */
        void onRewarded(String currencyName, int amount);

        void onAdShown();

        void onAdClicked();

        void onAdClosed();
    }

    /**
     * Uses the main looper, so the timeout reports on the main thread whatever thread
     * loadInterstitial runs on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InterstitialAd interstitialAd;
    private final Map<String, String> serverExtras;
    private final Map<String, Object> localExtras;
    private BaseInterstitialAdapter interstitial;
    private CustomEventListener listener;
    /**
     * Set by a failed construction or by invalidate; once it is true, load and show do nothing.
     */
    private boolean invalidated;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            LogUtil.logDebug("Adapter did not answer in time.");
            // A timeout is reported as no fill and goes through the same path as an adapter
            // failure, which clears the timer first.
            onAdFailed(AdErrorCode.NETWORK_NO_FILL);
        }
    };

    /**
     * An adapter class that can't be found or made leaves this invalidated, which the
     * InterstitialAd reports as ADAPTER_NOT_FOUND.
     */
    public CustomEventAdapter(InterstitialAd interstitialAd, String className, Map<String, String> serverExtras,
            String adUnitId, Map<String, Object> extraParams) {
        this.interstitialAd = interstitialAd;
        // Copied into TreeMaps, so later changes to the passed maps don't reach the adapter, and
        // keys are kept sorted.
        this.serverExtras = new TreeMap<>(serverExtras);
        this.localExtras = new TreeMap<>(interstitialAd.getLocalExtras());
        // The order sets precedence: the ad's local extras come first, extraParams override
        // matching keys, and the ad unit id is put over both.
        this.localExtras.putAll(extraParams);
        this.localExtras.put("com_mopub_ad_unit_id", adUnitId);
        try {
            // The class must extend BaseInterstitialAdapter and have an accessible no-argument
            // constructor; otherwise asSubclass or newInstance throws and the catch marks this
            // wrapper invalidated.
            interstitial = Class.forName(className).asSubclass(BaseInterstitialAdapter.class)
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LogUtil.logDebug("Couldn't create adapter " + className + ": " + e);
            invalidated = true;
        }
    }

    public void loadInterstitial() {
        if (invalidated) {
            return;
        }
        // The timer is posted before loadAd, so an adapter that answers at once still finds a
        // timer to remove.
        handler.postDelayed(timeout, interstitialAd.getAdTimeoutDelay());
        interstitial.loadAd(interstitialAd.getActivity(), this, localExtras, serverExtras);
    }

    public void showInterstitial() {
        if (!invalidated) {
            interstitial.show();
        }
    }

    public void invalidate() {
        // The timer is removed first, so it can't fire after the teardown.
        handler.removeCallbacks(timeout);
        if (interstitial != null) {
            interstitial.invalidate();
        }
        interstitial = null;
        listener = null;
        invalidated = true;
    }

    public boolean isInvalidated() {
        return invalidated;
    }

    public void setAdapterListener(CustomEventListener listener) {
        this.listener = listener;
    }

    public AdTrackingHandler getAdTrackingHandler() {
        // Null after invalidate or after a failed construction.
        return interstitial == null ? null : interstitial.getAdTrackingHandler();
    }

    public BaseInterstitialAdapter getInterstitial() {
        return interstitial;
    }

    @Override
    public void onAdLoaded() {
        // Every relay checks listener, because invalidate clears it while the adapter may still
        // report.
        handler.removeCallbacks(timeout);
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onAdFailed(AdErrorCode error) {
        handler.removeCallbacks(timeout);
        if (listener != null) {
            listener.onAdLoadFailed(error);
        }
    }

    @Override
    public void onAdShown() {
        if (listener != null) {
            listener.onAdShown();
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onLeftApplication() {
        // Only logged, because CustomEventListener has no matching callback.
        LogUtil.logDebug("Interstitial left the application.");
    }

    @Override
    public void onAdClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onRewarded(String currencyName, int amount) {
        if (listener != null) {
            listener.onRewarded(currencyName, amount);
        }
    }
}
