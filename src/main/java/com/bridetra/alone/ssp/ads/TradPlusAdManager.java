/*
 * Singleton that loads ads through the TradPlus SDK in three forms: a banner added to a container,
 * an interstitial shown as soon as it loads, and a video that is loaded first and shown later by
 * showVideo. Each load reads its placement key from AppConfigReader, arms a timeout on the
 * main-thread handler, and sends numbered stage events to AdStatsReporter. The listener flags
 * hadReturned and hadRetry tie the timeout, the load result and a single retry together. Attempt 0
 * may hand off to the retry callback, and attempt 1 is the final one. The video listener, retry
 * callback, entity and attempt are kept in fields shared with showVideo and notifyFailMsg, so each
 * new loadVideo replaces the state of the one before.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.tradplus.ads.mobileads.TradPlusView;

public class TradPlusAdManager {

    private static final String TAG = "ad_tradplus";
    private static final TradPlusAdManager INSTANCE = new TradPlusAdManager();
    /**
     * These defaults are overwritten by the configured key at the start of each matching load.
     */
    private static String bannerPosId ="IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
    private static String videoPosId = "VID_HD_16_9_15S_APP_INSTALL#YOUR_PLACEMENT_ID";
    private static String blockPosId = "CAROUSEL_IMG_SQUARE_LINK#YOUR_PLACEMENT_ID";
    /**
     * Timeouts of every load are posted to this one static handler.
     * removeCallbacksAndMessages(null) drops every pending task on it, including timeouts armed by
     * other loads.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private CallBackListener videoListener;
    private InterstitialManager videoAd;
    InterstitialManager interstitial;
    private boolean videoReady = false;
    private ViewEntity videoEntity;
    /**
     * Attempt number of the latest loadVideo. The show callbacks and notifyFailMsg read it instead
     * of a per-call value.
     */
    private int videoAttempt;
    private AdRetryListener retryCallback;

    public void initialize(Context ctx){
        TradPlusManager.getInstance().initSdk(ctx);
    }

    public static TradPlusAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * An empty key fails at once with 10030. Otherwise a 320x50 TradPlusView is created, loaded
     * and added to the container, and its callbacks report the click, load and failure events.
     */
    public void loadBanner(final Activity ctx, final ViewGroup container, final ViewEntity ad, final TimeOutListener listener) {
        bannerPosId = AppConfigReader.getString(ctx, "tradplus_banner_key");
        Log.e("ad_", "pos_id_banner : " + bannerPosId);
        if (TextUtils.isEmpty(bannerPosId)) {
            listener.onFailed(10030);
            // Position 2 selects the first family of event codes and every other position selects
            // the second. For example, a missing key reports 1020303 at position 2 and 1040303 at
            // position 1.
            if(ad.getPostion() == 2){
                AdStatsReporter.getInstance().report(ctx,1020303, bannerPosId, "tradplus", ad.getRequestTime(),0);
            }else{
                AdStatsReporter.getInstance().report(ctx,1040303, bannerPosId, "tradplus", ad.getRequestTime(),0);
            }

            return;
        }

        if(ad.getPostion() == 2){
            AdStatsReporter.getInstance().report(ctx,1020111, bannerPosId, "tradplus", ad.getRequestTime(),0);
        }else{
            AdStatsReporter.getInstance().report(ctx,1040111, bannerPosId, "tradplus", ad.getRequestTime(),0);
        }
        final TradPlusView bannerView = new TradPlusView(ctx);
        bannerView.setAdUnitId(bannerPosId);
        bannerView.setVisibility(View.VISIBLE);
        bannerView.setAdSize(320, 50);

        bannerView.loadAd();
        bannerView.setAdViewListener(new TradPlusView.AdViewListener() {
            @Override
            public void onAdClicked(TradPlusView view) {
                if(listener!=null){
                    listener.onClick(2);
                }
                if(ad.getPostion() == 2){
                    AdStatsReporter.getInstance().report(ctx,1020400, "", "tradplus", ad.getRequestTime(),0);
                }else{
                    AdStatsReporter.getInstance().report(ctx,1040400, "", "tradplus", ad.getRequestTime(),0);
                }
            }

            @Override
            public void onAdLoaded(TradPlusView view) {
                Log.i("ad_", "banner展示成功 : " + bannerView.getVisibility());
                if(listener!=null){
                    listener.onSuccess("");
                }
                if(ad.getPostion() == 2){
                    AdStatsReporter.getInstance().report(ctx,1020302, "", "tradplus", ad.getRequestTime(),0);
                }else{
                    AdStatsReporter.getInstance().report(ctx,1040302, "", "tradplus", ad.getRequestTime(),0);
                }
            }

            @Override
            public void onAdCollapsed(TradPlusView view) {
            }

            @Override
            public void onAdExpanded(TradPlusView view) {
            }

            @Override
            public void onAdFailed(TradPlusView view, AdErrorCode error) {
                // On failure every child of the container is removed, including the banner view
                // added below.
                container.removeAllViews();
                KkLogger.getLogger(TAG).error("failed:" + error.toString());
                if(listener!=null){
                    listener.onFailed(10004);
                }
                if(ad.getPostion() == 2){
                    AdStatsReporter.getInstance().report(ctx,1020303, "", "tradplus", ad.getRequestTime(),0);
                }else{
                    AdStatsReporter.getInstance().report(ctx,1040303, "", "tradplus", ad.getRequestTime(),0);
                }
            }

            @Override
            public void a(Object data) {
            }
        });

        // The view goes into the container before any load result arrives.
        container.addView(bannerView);
    }
    /**
     * Arms a timeout, builds a fresh InterstitialManager in the interstitial field, and shows the
     * ad from the load-result callback as soon as it is ready.
     */
    public void loadInterstitial(final Activity ctx, final ViewEntity ad, final TimeOutListener listener, final AdRetryListener retryCallback, final int attempt) {
        blockPosId = AppConfigReader.getString(ctx, "tradplus_block_key");

        if (TextUtils.isEmpty(blockPosId)) { // 未获取到参数
            // With no key, the caller gets 10020 through finishWithError, and no timeout or
            // manager is created.
            finishWithError(listener, 10020,attempt);
            AdStatsReporter.getInstance().report(ctx,1051303, blockPosId, "tradplus", ad.getRequestTime(),attempt);
            return;
        }
        // When it fires, this reports 11004. If the listener has already returned, finishWithError
        // swallows 11004, but the stats report below is still sent.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithError(listener, 11004,attempt);
                AdStatsReporter.getInstance().report(ctx,1082101, blockPosId, "tradplus", ad.getRequestTime(), attempt);
            }
        }, AppConfigReader.getTimeout(ctx,"tradplusblock"));
        interstitial = new InterstitialManager(ctx, blockPosId);

        // The callback is set before init so that its onFinished can start load. This makes load
        // follow the completion of init.
        interstitial.setCallback(new Callback() {
            @Override
            public void onFinished() {
                interstitial.load();
            }
        });

        interstitial.init();
        interstitial.setLoadResultListener(new AdLoadCallback() {
            @Override
            public void onLoadResult(boolean isSuccess, String posId) {
                Log.i("ad_", "插屏全部加载完成");
                if (!isSuccess) {
                    Log.i("ad_", "load插屏 error :");
                    // Any result cancels the pending timeout, along with every other task on the
                    // shared handler.
                    mainHandler.removeCallbacksAndMessages(null);
                    // Only attempt 0 with a retry callback hands off. Setting hadRetry keeps this
                    // attempt's later failures silent in finishWithError.
                    if (retryCallback != null && attempt<1) {
                        retryCallback.onRetry("tradplus");
                        if (listener != null) {
                            listener.hadRetry = true;
                        }
                    } else {
                        finishWithError(listener, 10004,attempt);
                    }
                    AdStatsReporter.getInstance().report(ctx,1051303, "", "tradplus", ad.getRequestTime(), attempt);
                } else {
                    // If the result is a success but the ad is not ready, nothing is shown and the
                    // timeout stays armed, so it later reports 11004.
                    if (interstitial.isReady()) {
                        Log.i("ad_", "插屏加载成功");
                        interstitial.show();
                        mainHandler.removeCallbacksAndMessages(null);
                        if (listener != null) {
                            if (listener instanceof TimeOutListener) {
                                // hadReturned makes sure success is delivered at most once, even
                                // if the timeout has already answered.
                                if (!listener.hadReturned) {
                                    listener.hadReturned = true;
                                    listener.onSuccess("");
                                }
                            } else {
                                listener.onSuccess("");
                            }
                        }
                        AdStatsReporter.getInstance().report(ctx,1051302, "", "tradplus", ad.getRequestTime(), attempt);
                    }

                }
            }

        });

        interstitial.setAdListener(new InterstitialAd.AdListener() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {

            }

            @Override
            public void onAdError(InterstitialAd interstitialAd, String currencyName, int amount) {

            }

            @Override
            public void onAdFailed(InterstitialAd interstitialAd, AdErrorCode adError) {

            }

            @Override
            public void onAdShown(InterstitialAd interstitialAd) {
            }

            // A close is passed to the listener as onClick(1), and a click below as onClick(2).
            @Override
            public void onAdClosed(InterstitialAd interstitialAd) {
                KkLogger.getLogger(TAG).info("close:");
                if (listener != null) {
                    listener.onClick(1);
                }
                AdStatsReporter.getInstance().report(ctx,1051502, "", "tradplus", ad.getRequestTime(),attempt);
            }

            @Override
            public void onAdClicked(InterstitialAd interstitialAd) {
                if (listener != null) {
                    listener.onClick(2);
                }
                AdStatsReporter.getInstance().report(ctx,1051400, "", "tradplus", ad.getRequestTime(),attempt);
            }
        });
    }

    /**
     * Stores the listener, retry callback, entity and attempt in fields so that the later
     * callbacks and showVideo use them. It arms a timeout only when cb is non-null, then builds
     * videoAd and registers its listeners.
     */
    public void loadVideo(final Activity ctx, final ViewEntity ad, final CallBackListener cb, final AdRetryListener retry, final int attempt) {
        videoPosId = AppConfigReader.getString(ctx, "tradplus_video_key");

        videoListener = cb;
        retryCallback = retry;
        videoReady = false;
        videoEntity=ad;
        videoAttempt=attempt;
        if (cb != null) {
            // The handler is never cleared here. The timeout is held back only by the flags: after
            // onReady sets hadReturned, it does nothing.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cb != null) {
                        // An attempt that handed the load to a retry leaves the answer to it.
                        if (!cb.hadReturned && (attempt == 1 || !cb.hadRetry)) {
                            cb.onFailed(11004);
                            cb.hadReturned = true;
                            AdStatsReporter.getInstance().report(ctx,1082102, "", "tradplus", ad.getRequestTime(),attempt);
                        }
                    }
                }
            }, AppConfigReader.getTimeout(ctx,"tradplusvideo"));
        }
        videoAd = new InterstitialManager(ctx, videoPosId);
        videoAd.setCallback(new Callback() {
            @Override
            public void onFinished() {
                videoAd.load();
            }
        });
        videoAd.init();
        videoAd.setLoadResultListener(new AdLoadCallback() {
            @Override
            public void onLoadResult(boolean isSuccess, String posId) {
                Log.i("ad_", "视频全部加载完成");
                if (!isSuccess) {
                    Log.e(TAG, "Rewarded video ad failed to load: ");
                    // A retry needs attempt 0, a non-null listener and no earlier retry on it.
                    // Setting hadRetry silences this attempt's timeout and notifyFailMsg.
                    if (retryCallback != null && attempt<1 ) {
                        if (videoListener == null) return;
                        if (videoListener.hadRetry) return;
                        retryCallback.onRetry("tradplus");
                        videoListener.hadRetry = true;
                    } else {
                        // This is the final failure, on attempt 1 or with no retry callback. The
                        // placement id goes to the caller as a message.
                        notifyFailMsg(videoListener, "unitId : " + posId);
                        AdStatsReporter.getInstance().report(ctx,1064203, "", "tradplus", ad.getRequestTime(), attempt);
                    }
                } else {
                    Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                    // Marking hadReturned after onReady stops the timeout from reporting 11004
                    // later.
                    videoReady = true;
                    KkLogger.getLogger(TAG).info("视频准备完成");
                    if (videoListener != null) {
                        videoListener.onReady();
                        videoListener.hadReturned = true;
                        AdStatsReporter.getInstance().report(ctx,1064202, "", "tradplus", ad.getRequestTime(), attempt);
                    }
                }
            }

        });

        videoAd.setAdListener(new InterstitialAd.AdListener() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {

            }

            // Completion reaches the listener through this callback. It reads videoEntity and
            // videoAttempt, so it reports against the latest loadVideo.
            @Override
            public void onAdError(InterstitialAd interstitialAd, String currencyName, int amount) {
                Log.d(TAG, "Rewarded video completed!");
                KkLogger.getLogger(TAG).info("视频播放完成");
                if (videoListener != null) {
                    videoListener.onComplete();
                }
                AdStatsReporter.getInstance().report(ctx,1064610, "", "tradplus", videoEntity.getRequestTime(),videoAttempt);
            }

            @Override
            public void onAdFailed(InterstitialAd interstitialAd, AdErrorCode adError) {

            }

            @Override
            public void onAdClosed(InterstitialAd interstitialAd) {
                Log.d(TAG, "Rewarded video ad closed!");
                if (videoListener != null) {
                    videoListener.onClick(1);
                }
                AdStatsReporter.getInstance().report(ctx,1064502, "", "tradplus", videoEntity.getRequestTime(),videoAttempt);
            }

            @Override
            public void onAdShown(InterstitialAd interstitialAd) {
                interstitialAd.getAdViewId();
            }

            @Override
            public void onAdClicked(InterstitialAd interstitialAd) {

            }
        });
        AdStatsReporter.getInstance().report(ctx,1064111, "", "tradplus", ad.getRequestTime(),attempt);
    }

    /**
     * Shows the video when videoAd reports ready. Otherwise it passes a message through
     * notifyFailMsg, which stays silent if the listener has already returned, for example after
     * onReady.
     */
    public void showVideo(final Activity ctx) {
        if (videoAd != null) {
            if (videoAd.isReady()) {
                videoAd.show();

            } else {
                notifyFailMsg(videoListener, "视频未准备完成");
            }
        } else {
            notifyFailMsg(videoListener, "视频未准备完成");
        }
    }
    /**
     * Delivers one terminal failure. If the listener has not returned, it is marked as returned,
     * and onFailed runs on attempt 1 or when no retry was handed off. Attempt 0 with hadRetry
     * returns silently. Once the listener has returned, every code except the timeout code 11004
     * is still forwarded.
     */
    public void finishWithError(TimeOutListener listener, int errorCode, int attempt) {
        if (listener != null) {
            if (!listener.hadReturned) {
                listener.hadReturned = true;
                if(attempt==1){
                    listener.onFailed(errorCode);
                }else if(!listener.hadRetry){
                    listener.onFailed(errorCode);
                }
            } else {
                if(errorCode!=11004){
                    listener.onFailed(errorCode);
                }
            }
        }
    }
    /**
     * Reports at most once: on the final attempt (1), or on attempt 0 if no retry was requested.
     */
    private void notifyFailMsg(CallBackListener cb, String msg) {
        // The listener is marked as returned even when the message is suppressed, so later
        // failures for it are dropped. The videoAttempt field decides whether the message is
        // reported.
        if (cb != null) {
            if (!cb.hadReturned) {
                cb.hadReturned = true;
                if (videoAttempt == 1 || !cb.hadRetry) {
                    cb.onFailMsg(msg);
                }
            }
        }
    }
}
