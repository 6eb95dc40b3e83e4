/*
 * Passes reward video events to the listener registered under one placement id in the shared
 * registry. It looks the listener up on every event, so the latest registration for the key is
 * used. Show, bar click and close become shown, clicked and closed. A verified reward passes on
 * the currency name and amount from the stored config. Video complete, video error and skip are
 * ignored.
 */
package com.bridetra.alone.ssp.ads;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class ToutiaoRewardListener implements TTRewardVideoAd.RewardAdInteractionListener {
    private String placementId;
    private AdListenerRegistry registry;

    public ToutiaoRewardListener(String placementId) {
        this.placementId = placementId;
        registry = AdListenerRegistry.getInstance();
    }
    @Override
    public void onAdShow() {
        if (registry.getListener(placementId) != null) {
            registry.getListener(placementId).onAdShown();
        }
    }

    @Override
    public void onAdVideoBarClick() {
        if (registry.getListener(placementId) != null) {
            registry.getListener(placementId).onAdClicked();
        }
    }

    @Override
    public void onAdClose() {
        if (registry.getListener(placementId) != null) {
            registry.getListener(placementId).onAdClosed();
        }
    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError() {

    }

    @Override
    public void onRewardVerify(boolean verified, int rewardAmount, String rewardName) {
        // The SDK's own reward amount and name are only logged; the values passed on come from the
        // registered config.
        LogUtil.logDebug("------i = " + rewardAmount + " s = " + rewardName);
        // Rewards only when the SDK reports verification and a config exists; a null or empty
        // amount gives 0, and a listener must be registered for the key.
        if (verified && registry.getConfig(placementId) != null) {
            String currencyName = registry.getConfig(placementId).getCurrencyName();
            String amount = registry.getConfig(placementId).getAmount();
            // Integer.parseInt throws NumberFormatException for a non-numeric amount. For example,
            // "10" gives 10 and "" gives 0.
            registry.getListener(placementId).onRewarded(currencyName, TextUtils.isEmpty(amount) ? 0 : Integer.parseInt(amount));
        }
    }

    @Override
    public void onSkippedVideo() {

    }
}
