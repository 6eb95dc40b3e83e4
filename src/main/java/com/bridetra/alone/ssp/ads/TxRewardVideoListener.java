/*
 * Forwards reward video events for one placement to the AdLoaderListener stored in the AdRegistry
 * under that id. It looks the listener up again on every event, so the one from the latest load
 * for that id is used. Rewards use the stored currency name and amount, and the cached, exposure
 * and completion events are ignored.
 */
package com.bridetra.alone.ssp.ads;

import android.text.TextUtils;

import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class TxRewardVideoListener implements RewardVideoADListener {
    private String adId;
    private AdRegistry registry;

    public TxRewardVideoListener(String adId) {
        this.adId = adId;
        registry = AdRegistry.getInstance();
    }

    @Override
    public void onADLoad() {
        if (registry.getListener(adId) != null) {
            registry.getListener(adId).onAdLoaded();
        }
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onADShow() {
        if (registry.getListener(adId) != null) {
            registry.getListener(adId).onAdShown();
        }
    }

    @Override
    public void onADExpose() {

    }

    @Override
    public void onReward() {
        // An empty amount counts as 1: "" gives 1 and "5" gives 5. A non-numeric amount makes
        // parseInt throw NumberFormatException.
        if (registry.getRewardInfo(adId) != null) {
            String type = registry.getRewardInfo(adId).getCurrencyName();
            int amount = TextUtils.isEmpty(registry.getRewardInfo(adId).getAmount()) ? 1
                    : Integer.parseInt(registry.getRewardInfo(adId).getAmount());
            registry.getListener(adId).onRewarded(type, amount);
        }
    }

    @Override
    public void onADClick() {
        if (registry.getListener(adId) != null) {
            registry.getListener(adId).onAdClicked();
        }
    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onADClose() {
        if (registry.getListener(adId) != null) {
            registry.getListener(adId).onAdClosed();
        }
    }

    @Override
    public void onError(AdError adError) {
        // Error code 5002 is dropped without any report. Every other code is logged and reported
        // as NETWORK_NO_FILL carrying the network's code and message.
        if (adError.getErrorCode() != 5002) {
            LogUtil.logDebug("txadnet errormsg = " + adError.getErrorMsg() + " code = " + adError.getErrorCode());
            AdErrorCode error = AdErrorCode.NETWORK_NO_FILL;
            error.setErrormessage(adError.getErrorMsg());
            error.setCode(adError.getErrorCode() + "");
            if (registry.getListener(adId) != null) {
                registry.getListener(adId).onAdFailed(error);
            }
        }
    }
}
