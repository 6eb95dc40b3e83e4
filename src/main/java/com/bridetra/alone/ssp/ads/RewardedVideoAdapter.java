/*
 * Wraps one rewarded-video ad unit in an InterstitialManager and relays its callbacks to Unity as
 * RewardedVideo events. The first load creates and initializes the manager. When init finishes,
 * the adapter becomes its ad listener and starts a load, unless auto-loading was asked for. The
 * adapter is also the manager's load-result listener, which produces RewardedVideoAllLoaded.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.util.Log;

public class RewardedVideoAdapter extends AdsSdkBase implements InterstitialAd.AdListener ,AdLoadCallback {

    public RewardedVideoAdapter(String adUnitId) {
        super(adUnitId);
    }

    public void loadRewardedVideoAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                loadRewardedVideo(getActivity(), adUnitId, autoLoad);
            }
        });
    }

    /**
     * The autoLoad flag only counts on the first call, when the manager is created; after that
     * every call just invokes load(), so reloadRewardedVideo(true) on an existing manager still
     * loads explicitly.
     */
    public void loadRewardedVideo(Activity activity,final String placementId,final boolean autoLoad) {

        if (rewardedVideo == null) {
            rewardedVideo = new InterstitialManager(activity, placementId, autoLoad);
            rewardedVideo.setCallback(new Callback() {
                @Override
                public void onFinished() {
                    if (rewardedVideo == null) {
                        return;
                    }
                    rewardedVideo.setAdListener(RewardedVideoAdapter.this);
                    if (!autoLoad) {
                        rewardedVideo.load();
                    }
                }
            });
            rewardedVideo.setLoadResultListener(this);
            rewardedVideo.init();
        } else {
            rewardedVideo.load();
        }
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        EventType.RewardedVideoLoaded.Emit(ad.getAdUnitId());
    }

    @Override
    public void onAdFailed(InterstitialAd ad, AdErrorCode error) {
        EventType. RewardedVideoFailed.Emit(ad.getAdUnitId(),error.toString());
    }

    /**
     * Carries the reward: emits RewardedVideoReceivedReward with the ad unit, the currency name
     * and the amount as text.
     */
    @Override
    public void onAdError(InterstitialAd ad, String currencyName, int amount) {
        EventType. RewardedVideoReceivedReward.Emit(ad.getAdUnitId(),currencyName,String.valueOf(amount));
    }

    /**
     * Package-private and null until the first load task runs; the ready, pause and release
     * methods check for null before using it.
     */
    InterstitialManager rewardedVideo;

    public void reloadRewardedVideo(final boolean autoLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                loadRewardedVideo(getActivity(), adUnitId, autoLoad);
            }
        });
    }

    @Override
    public void onLoadResult(boolean allLoaded, String reason) {
        Log.d("TradPlus", "RewardedVideo ads all loaded.");
        // allLoaded is sent as "true" or "false", followed by the reason string.
        EventType.RewardedVideoAllLoaded.Emit(String.valueOf(allLoaded), reason);
    }

    @Override
    public void onAdClicked(InterstitialAd ad) {
        EventType. RewardedVideoClicked.Emit(ad.getAdUnitId());
    }

    public boolean isRewardedVideoReady()
    {
        if(this.rewardedVideo==null)
        {
            return false;
        }
        return rewardedVideo.isReady();
    }

    public void pauseRewardedVideo()
    {
        if(this.rewardedVideo!=null)
        {
            rewardedVideo.checkUserViewAd();
        }
    }

    @Override
    public void onAdClosed(InterstitialAd ad) {
        EventType.RewardedVideoDismissed.Emit(ad.getAdUnitId());
    }

    public void showRewardedVideo()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(rewardedVideo!=null)
                {
                    rewardedVideo.show();
                }
            }
        });

    }

    @Override
    public void onAdShown(InterstitialAd ad) {
        EventType. RewardedVideoShown.Emit(ad.getAdUnitId(),ad.getAdViewId());
    }

    public void releaseRewardedVideo()
    {
        if(this.rewardedVideo!=null)
        {
            rewardedVideo.onDestroy();
        }
    }
}
