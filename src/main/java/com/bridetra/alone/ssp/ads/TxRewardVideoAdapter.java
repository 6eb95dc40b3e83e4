/*
 * Loads a reward video through RewardVideoAD. Its listener and reward settings are kept in the
 * AdRegistry under the placementId, where a TxRewardVideoListener created for each load reads them
 * as events arrive. loadAd fails with ADAPTER_CONFIGURATION_ERROR unless the server params contain
 * appId. show needs the Activity held weakly from loadAd, and invalidate only drops the ad
 * reference.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.lang.ref.WeakReference;
import java.util.Map;

public class TxRewardVideoAdapter extends BaseInterstitialAdapter {
    public static final String KEY_CURRENCY_NAME = "currencyName";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_PASS_SCAN = "passScan";
    /**
     * Weak, so the adapter does not keep the Activity alive. show works only while the context is
     * still in memory and is an Activity.
     */
    private WeakReference<Context> contextRef;
    private RewardVideoAD rewardVideoAD;
    private String appId;
    private String placementId;
    private String currencyName;
    private String amount;
    private String passScan;
    private AdRegistry adManager;

    @Override
    protected void loadAd(Context context, AdLoaderListener listener, Map<String, Object> localExtras,
            Map<String, String> serverParams) {
        this.contextRef = new WeakReference<>(context);
        adManager = AdRegistry.getInstance();
        // serverParams must not be null, because hasRequiredParams calls containsKey on it.
        if (hasRequiredParams(serverParams)) {
            appId = serverParams.get("appId"); // appid
            placementId = serverParams.get("placementId"); // 代码位id
            currencyName = serverParams.get(KEY_CURRENCY_NAME);
            amount = serverParams.get(KEY_AMOUNT);
            passScan = serverParams.get(KEY_PASS_SCAN);
            adManager.putListener(placementId, listener);
            // The amount is stored as text, and the listener parses it when the reward fires.
            adManager.putRewardInfo(placementId, new RewardConfig(currencyName, amount));
            loadRewardVideo(context);
        } else {
            listener.onAdFailed(AdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private void loadRewardVideo(Context context) {
        TxRewardVideoListener videoListener = new TxRewardVideoListener(placementId);
        rewardVideoAD = new RewardVideoAD(context, appId, placementId, videoListener, true);

        rewardVideoAD.loadAD();
    }

    @Override
    protected boolean isReady() {
        return true;
    }

    @Override
    protected void show() {
        // If the context has been collected or invalidate cleared the ad, the listener stored for
        // this placement receives SHOW_FAILED. With no stored listener, nothing happens.
        if (contextRef.get() != null && rewardVideoAD != null) {
            rewardVideoAD.showAD((Activity) contextRef.get());
        } else if (adManager.getListener(placementId) != null) {
            adManager.getListener(placementId).onAdFailed(AdErrorCode.SHOW_FAILED);
        }

    }

    @Override
    protected void invalidate() {
        rewardVideoAD = null;
    }

    @Override
    protected AdTrackingHandler getAdTrackingHandler() {
        return new ActivityCallbacks() {

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }
        };
    }

    /**
     * Only appId is checked, so placementId can still be null and then becomes the registry key.
     */
    private boolean hasRequiredParams(Map<String, String> serverParams) {
        if (serverParams.containsKey("appId")) {
            return true;
        }
        return false;
    }
}
