/*
 * Loads and shows an interstitial through UnifiedInterstitialAD for the placementId in the server
 * parameters, and maps its callbacks to an AdLoaderListener. loadAd stores the listener in the
 * AdRegistry under that placementId and reads it back, so a later load for the same placement
 * replaces the registry entry. isReady always returns true, and no tracking handler is supplied.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class TxInterstitialAdapter extends BaseInterstitialAdapter implements UnifiedInterstitialADListener {

    private AdLoaderListener listener;
    private UnifiedInterstitialAD interstitialAD;

    private String appId;
    private String placementId;

    @Override
    protected void loadAd(Context context, AdLoaderListener listener, Map<String, Object> localExtras,
            Map<String, String> serverParams) {
        // If server params are null or empty, earlier appId and placementId values are reused. On
        // a first load they stay null, and null becomes the registry key, which a HashMap accepts.
        if (serverParams != null && serverParams.size() > 0) {
            appId = serverParams.get("appId");
            placementId = serverParams.get("placementId");
        }
        AdRegistry registry = AdRegistry.getInstance();
        registry.putListener(placementId, listener);
        // Reads back the entry just stored, so the field holds the listener passed to this call.
        this.listener = registry.getListener(placementId);
        interstitialAD = new UnifiedInterstitialAD((Activity) context, appId, placementId, this);
        interstitialAD.loadAD();
    }

    @Override
    protected AdTrackingHandler getAdTrackingHandler() {
        return null;
    }

    @Override
    protected boolean isReady() {
        return true;
    }

    @Override
    protected void show() {
        if (interstitialAD != null) {
            interstitialAD.show();
        } else {
            // Reached before any load or after invalidate. In both cases it reports SHOW_FAILED to
            // the listener set by loadAd.
            listener.onAdFailed(AdErrorCode.SHOW_FAILED);
        }
    }

    @Override
    protected void invalidate() {
        // Closes, then destroys, then clears the ad. A later show then reports SHOW_FAILED, and a
        // second invalidate does nothing.
        if (interstitialAD != null) {
            interstitialAD.close();
            interstitialAD.destroy();
            interstitialAD = null;
        }
    }

    @Override
    public void onADReceive() {
        if (listener != null) {
            listener.onAdLoaded();
        }

    }

    @Override
    public void onNoAD(AdError adError) {
        if (listener != null) {
            AdErrorCode error = AdErrorCode.NO_FILL;
            // The network's code, as a string, and its message are copied onto NO_FILL before it
            // is reported.
            error.setCode(String.valueOf(adError.getErrorCode()));
            error.setErrormessage(adError.getErrorMsg());
            listener.onAdFailed(error);
        }
    }

    @Override
    public void onADOpened() {
        if (listener != null) {
            listener.onAdShown();
        }
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onADLeftApplication() {
        if (listener != null) {
            listener.onLeftApplication();
        }
    }

    @Override
    public void onADClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onVideoCached() {

    }
}
