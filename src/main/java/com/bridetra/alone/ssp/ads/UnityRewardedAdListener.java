/*
 * Forwards Unity Ads events to adapter callbacks that UnityAdsRegistry finds by placement id.
 * Ready becomes loaded, start becomes shown, finish may grant a reward and then closes, and an
 * error becomes a failure. Any registered instance may receive any placement's events, so the
 * reward data is read from the registry's handler, not from this instance's fields. When no
 * callback is registered for a placement, the event does nothing.
 */
package com.bridetra.alone.ssp.ads;

import android.text.TextUtils;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Unity Ads' listener for rewarded placements. Unity reports every placement to the listeners it
 * was given, so each event goes to the adapter callback that UnityAdsRegistry holds for the
 * event's placement, and a completed play grants the reward of the handler registered for it.
 */
public class UnityRewardedAdListener implements IUnityAdsListener {
    /**
     * Used only by onUnityAdsError, because Unity's errors carry no placement.
     */
    private final String placementId;
    private final String currencyName;
    private final String amount;

    public UnityRewardedAdListener(String placementId, String currencyName, String amount) {
        this.placementId = placementId;
        this.currencyName = currencyName;
        this.amount = amount;
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        // Looked up by the event's own placement id, not by this listener's field.
        BaseInterstitialAdapter.AdLoaderListener callback = UnityAdsRegistry.getInstance().getCallback(placementId);
        if (callback != null) {
            callback.onAdLoaded();
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        BaseInterstitialAdapter.AdLoaderListener callback = UnityAdsRegistry.getInstance().getCallback(placementId);
        if (callback != null) {
            callback.onAdShown();
        }
    }

    /**
     * A play that was not skipped or broken earns the reward before the close is reported. An
     * empty amount counts as 1.
     */
    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        BaseInterstitialAdapter.AdLoaderListener callback = UnityAdsRegistry.getInstance().getCallback(placementId);
        if (callback == null) {
            return;
        }
        UnityRewardedAdListener handler = UnityAdsRegistry.getInstance().getHandler(placementId);
        if (result == UnityAds.FinishState.COMPLETED && handler != null) {
            // For example, amount "5" grants 5 of the currency. A SKIPPED or ERROR finish, or a
            // missing handler, grants nothing, but the close is still reported.
            callback.onRewarded(handler.currencyName,
                    TextUtils.isEmpty(handler.amount) ? 1 : Integer.parseInt(handler.amount));
        }
        callback.onAdClosed();
    }

    /**
     * Unity's errors name no placement: they go to this listener's own.
     */
    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        BaseInterstitialAdapter.AdLoaderListener callback = UnityAdsRegistry.getInstance().getCallback(placementId);
        if (callback != null) {
            // The failure always reports as NETWORK_NO_FILL, with Unity's error name as its code
            // and Unity's message as its text.
            AdErrorCode adError = AdErrorCode.NETWORK_NO_FILL;
            adError.setCode(String.valueOf(error));
            adError.setErrormessage(message);
            callback.onAdFailed(adError);
        }
    }
}
