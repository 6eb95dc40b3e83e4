/*
 * Loads and shows a rewarded video ad. loadAd needs an app id in server extras, otherwise it
 * reports a configuration error. With an app id it reads the placement, currency name, amount and
 * passScan, registers the listener, initializes the SDK and schedules loadRewardAd five seconds
 * later. loadRewardAd stores the reward config in the registry, then requests one video oriented
 * to match the screen. The loaded ad gets a ToutiaoRewardListener for the placement.
 * onRewardVideoCached signals loaded, and show plays the ad on the stored Activity or reports a
 * show failure.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ToutiaoRewardVideoAdapter extends BaseInterstitialAdapter implements TTAdNative.RewardVideoAdListener {
    private String appId;
    private String placementId;
    private String amount;
    private String currencyName;
    private String passScan;
    private TTAdNative adNative;
    private TTRewardVideoAd rewardAd;
    private AdListenerRegistry registry;
    private WeakReference<Context> contextRef;

    public static final String KEY_CURRENCY_NAME = "currencyName";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_PASS_SCAN = "passScan";

    @Override
    protected void loadAd(Context context, AdLoaderListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        contextRef = new WeakReference<>(context);
        registry = AdListenerRegistry.getInstance();
        // Throws NullPointerException when serverExtras is null.
        if (hasAppId(serverExtras)) {
            appId = serverExtras.get("appId");
            placementId = serverExtras.get("placementId");
            currencyName = serverExtras.get(KEY_CURRENCY_NAME);
            amount = serverExtras.get(KEY_AMOUNT);
            passScan = serverExtras.get(KEY_PASS_SCAN);
            registry.registerListener(placementId,listener);
            ToutiaoSdkHelper.init(context, appId);
            // 延迟5秒后再加载广告
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The runnable holds a strong reference to the context until the delayed load
                    // runs.
                    loadRewardAd(context);
                }
            }, 5000);
        } else {
            listener.onAdFailed(AdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private void loadRewardAd(Context context) {
        // For example, amount "5" gives 5 and an empty or null amount gives 0; a non-numeric
        // amount throws NumberFormatException.
        int count = TextUtils.isEmpty(amount)?0:Integer.parseInt(amount);
        // The config is stored before the request so that ToutiaoRewardListener can find it when
        // the reward is verified.
        registry.registerConfig(placementId,new RewardConfig(currencyName,amount));
        // Only ORIENTATION_LANDSCAPE (2) maps to horizontal (2); any other orientation to 1.
        int orientation = context.getResources().getConfiguration().orientation;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName(currencyName)//奖励的名称
                .setRewardAmount(count)//奖励的数量
                .setUserID("UserCoconut")//用户id
                .setOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1)//设置期望视频播放的方向，为TTAdConstant.HORIZONTAL或者TTAdConstant.VERTICAL
                .build();
        TTAdManager adManager = ToutiaoSdkHelper.getAdManager();
        // The native loader is created once per adapter and reused on later loads.
        if (adNative == null) {
            adNative = adManager.createAdNative(context);
        }
        adNative.loadRewardVideoAd(adSlot, this);
    }

    @Override
    protected void invalidate() {

    }

    @Override
    protected void show() {
        Context context = contextRef.get();
        if (context == null || rewardAd == null) {
            // 加载失败
            if (registry.getListener(placementId) != null) {
                registry.getListener(placementId).onAdFailed(AdErrorCode.SHOW_FAILED);
            }
            return;
        }
        // The stored context must be an Activity, or the cast throws ClassCastException.
        rewardAd.showRewardVideoAd((Activity) context);
    }

    @Override
    protected boolean isReady() {
        // Reports ready unconditionally; show checks for a loaded ad and reports SHOW_FAILED when
        // there is none.
        return true;
    }

    @Override
    protected AdTrackingHandler getAdTrackingHandler() {
        // Tracking handler whose resume and pause callbacks do nothing.
        return new ActivityCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }
        };
    }

    private boolean hasAppId(Map<String, String> serverExtras) {
        // Throws NullPointerException when serverExtras is null.
        return serverExtras.containsKey("appId");
    }

    @Override
    public void onError(int code, String message) {
        AdErrorCode error = AdErrorCode.NO_FILL;
        error.setErrormessage(message);
        error.setCode(""+code);
        if (registry.getListener(placementId) != null) {
            registry.getListener(placementId).onAdFailed(error);
        }
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        rewardAd = ttRewardVideoAd;
        // The interaction listener finds both the host listener and the reward config through the
        // placement id.
        rewardAd.setRewardAdInteractionListener(new ToutiaoRewardListener(placementId));
    }

    @Override
    public void onRewardVideoCached() {
        // Loaded is signalled only once the video is cached. This throws NullPointerException if
        // no listener is registered for the placement.
        registry.getListener(placementId).onAdLoaded();
    }
}
