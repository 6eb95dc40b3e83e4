/*
 * Wraps an ad SDK's banner, interstitial, splash, native express and reward video formats behind
 * one eagerly created singleton. Each format's placement key is read from AppConfigReader, and the
 * shared static app id is filled from it when empty. Interstitial, splash and native loads share
 * one shape: an empty key fails at once with its own code; otherwise a start statistic is
 * reported, a timeout Runnable is posted on the static main-thread Handler, and the SDK request
 * starts. SDK callbacks then report success, click, close or failure to the caller's listener and
 * to AdStatsReporter. The listener's hadReturned and hadRetry flags decide what the caller hears,
 * and an attempt with retryCount 0 may hand the request to AdRetryListener once instead of
 * failing. Banner and interstitial holders keep one static SDK object that a new request destroys
 * and replaces, while reward video keeps its request state in instance fields that loadRewardVideo
 * sets before showRewardVideo reads them.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bridetra.alone.ssp.data.NativeADInfo;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtAdProvider {
    /**
     * Created eagerly, so every caller shares the same instance fields; a second loadRewardVideo
     * replaces the callback and retry state that rewardListener reports to.
     */
    private static final GdtAdProvider INSTANCE = new GdtAdProvider();
    private static final String PLATFORM_TAG = "GD";
    /**
     * Placement keys are static and shared by all callers. init fills only the empty ones, each
     * load method re-reads its own key on every call, and appId is filled only while it is empty.
     */
    private static String appId;
    private static String bannerKey;
    private static String blockKey;
    private static String splashKey;
    private static String nativeKey;
    /**
     * This field and context, adEntity, retryListener, retryCount and videoReady hold the state of
     * the latest reward video load; rewardListener reads them when the SDK calls back, not when
     * the load started.
     */
    private CallBackListener callback;
    /**
     * The native view currently placed in a container; the next onADLoaded destroys it before
     * showing a new one.
     */
    NativeExpressADView nativeAdView;
    /**
     * Static and bound to the main looper so the static nested holders can clear it. Every timeout
     * in this class is posted here, so removeCallbacksAndMessages(null) in any holder callback
     * also drops pending timeouts of other requests.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private ViewEntity adEntity;
    private AdRetryListener retryListener;
    private int retryCount;
    /**
     * True only between onVideoCached and the next show attempt or load; showRewardVideo refuses
     * to show while it is false.
     */
    private boolean videoReady = false;
    /**
     * One listener object serves every reward video load. Because it reads the provider's fields
     * at callback time, a late callback from an older request reports to whichever callback the
     * newest load stored.
     */
    private RewardVideoADListener rewardListener = new RewardVideoADListener() {
        @Override
        public void onADLoad() {
        }

        @Override
        public void onVideoCached() {
            videoReady = true;
            KkLogger.getLogger(PLATFORM_TAG).info("视频准备完成");
            // Setting hadReturned here makes the 8000 ms timeout from loadRewardVideo find the
            // request answered and stay silent, since that Runnable is never removed.
            if (GdtAdProvider.this.callback != null) {
                GdtAdProvider.this.callback.onReady();
                GdtAdProvider.this.callback.hadReturned = true;
                AdStatsReporter.getInstance().report(context, 1064202, "", "guangd", GdtAdProvider.this.adEntity.getRequestTime(), retryCount);
            }
        }

        @Override
        public void onADShow() {
        }

        @Override
        public void onADExpose() {
        }

        @Override
        public void onReward() {
        }

        @Override
        public void onADClick() {

        }

        @Override
        public void onVideoComplete() {
            KkLogger.getLogger(PLATFORM_TAG).info("视频播放完成");
            if (GdtAdProvider.this.callback != null) {
                // Completion is reported, but the statistic below is sent even when no callback is
                // set; it reads adEntity, so loadRewardVideo must have run before any callback
                // arrives.
                GdtAdProvider.this.callback.onComplete();
            }
            AdStatsReporter.getInstance().report(context, 1064610, "", "guangd", GdtAdProvider.this.adEntity.getRequestTime(), retryCount);
        }

        @Override
        public void onADClose() {
            KkLogger.getLogger(PLATFORM_TAG).info("视频关闭");
            if (GdtAdProvider.this.callback != null) {
                // Close is passed as onClick(1), the same value every other format's close
                // callback uses; clicks elsewhere use 2.
                GdtAdProvider.this.callback.onClick(1);
            }
            AdStatsReporter.getInstance().report(context, 1064502, "", "guangd", GdtAdProvider.this.adEntity.getRequestTime(), retryCount);
        }

        @Override
        public void onError(AdError adError) {
            KkLogger.getLogger(PLATFORM_TAG).info("视频：" + adError.getErrorMsg() + adError.getErrorMsg());
            // Only an attempt with retryCount 0 and a retry listener can retry. If the callback is
            // null or has already retried, the method returns with no failure message and no
            // statistic. Any other case is the final failure.
            if (retryListener != null && retryCount < 1) {
                if (callback == null) {
                    return;
                }
                if (callback.hadRetry) {
                    return;
                }
                retryListener.onRetry("guangd");
                callback.hadRetry = true;
            } else {
                // The error code is concatenated before the message into one string; notifyFailMsg
                // passes it on only if nothing has answered yet.
                notifyFailMsg(callback, adError.getErrorCode() + adError.getErrorMsg());
                AdStatsReporter.getInstance().report(context, 1064203, "", "guangd", GdtAdProvider.this.adEntity.getRequestTime(), retryCount);
            }
        }
    };

    private RewardVideoAD rewardVideoAd;

    public static GdtAdProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two threads cannot interleave the key reads; a key already set is kept, so
     * calling init again never overwrites it.
     */
    public synchronized void init(Context context) {
        if (TextUtils.isEmpty(appId)) {
            appId = AppConfigReader.getString(context, "gd_app_key");
        }

        if (TextUtils.isEmpty(bannerKey)) {
            bannerKey = AppConfigReader.getString(context, "gd_banner_key");
        }

        if (TextUtils.isEmpty(blockKey)) {
            blockKey = AppConfigReader.getString(context, "gd_block_key");
        }

        if (TextUtils.isEmpty(splashKey)) {
            splashKey = AppConfigReader.getString(context, "gd_splash_key");
        }

        if (TextUtils.isEmpty(nativeKey)) {
            nativeKey = AppConfigReader.getString(context, "gd_native_key");
        }

        // Runs on every call with whatever appId holds at that moment, including a value that is
        // still empty.
        GDTADManager.getInstance().initWith(context, appId);
    }

    public void loadBanner(final Activity activity, ViewGroup parent, final ViewEntity adEntity, final TimeOutListener listener) {
        // Re-read on each call, so a changed config value takes effect here even though init
        // already stored one.
        bannerKey = AppConfigReader.getString(activity, "gd_banner_key");
        if (TextUtils.isEmpty(bannerKey)) {
            // With an empty key the listener is called directly, without a null check, so callers
            // must pass a listener.
            AdResultRecorder.recordBanner("guangd", false);
            listener.onFailed(10030);
            // A position of 2 selects the 1020xxx statistic family and any other value the 1040xxx
            // family; BannerHolder's callbacks repeat the same choice.
            if (adEntity.getPostion() == 2)
                AdStatsReporter.getInstance().report(activity, 1020303, bannerKey, "guangd", adEntity.getRequestTime(), 0);
            else
                AdStatsReporter.getInstance().report(activity, 1040303, bannerKey, "guangd", adEntity.getRequestTime(), 0);
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            appId = AppConfigReader.getString(activity, "gd_app_key");
        }
        if (adEntity.getPostion() == 2)
            AdStatsReporter.getInstance().report(activity, 1020111, bannerKey, "guangd", adEntity.getRequestTime(), 0);
        else
            AdStatsReporter.getInstance().report(activity, 1040111, bannerKey, "guangd", adEntity.getRequestTime(), 0);
        // The order matters: create replaces any previous shared banner view and adds the new one
        // to parent, setListener attaches the listener, and only then does show start loadAD. With
        // a null parent, show fails synchronously through bannerListener, so the listener must
        // already be set.
        BannerHolder holder = BannerHolder.create(activity, appId, bannerKey, adEntity, parent);
        holder.setListener(listener);
        holder.show(parent);
    }

    public void releaseBanner(Activity activity) {
        // Destroys the shared banner view if one exists but neither detaches it from its parent
        // nor clears the static reference; removeBanner, run on close, is the path that detaches
        // it.
        UnifiedBannerView bannerView = BannerHolder.getBannerView();
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    public void destroyBanner() {
        UnifiedBannerView bannerView = BannerHolder.getBannerView();
        if (bannerView != null)
            bannerView.destroy();
    }

    public void destroyInterstitial() {
        // Destroys the shared interstitial but keeps the static reference, so a later
        // InterstitialHolder will still close and destroy it again before creating a new one.
        UnifiedInterstitialAD ad = InterstitialHolder.getInterstitialAd();
        if (ad != null) ad.destroy();
    }

    public void loadInterstitial(final Activity activity, final ViewEntity adEntity, final TimeOutListener listener, final AdRetryListener retryListener, final int retryCount) {
        blockKey = AppConfigReader.getString(activity, "gd_block_key");
        if (TextUtils.isEmpty(blockKey)) {
            AdResultRecorder.recordInterstitial("guangd", false);
            // retryCount is passed so notifyFailed can keep a first attempt quiet when that
            // listener has already handed off to a retry.
            notifyFailed(listener, 10020, retryCount);
            AdStatsReporter.getInstance().report(activity, 1051303, blockKey, "guangd", adEntity.getRequestTime(), retryCount);
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            appId = AppConfigReader.getString(activity, "gd_app_key");
        }
        // The timeout is an anonymous Runnable, so it cannot be removed on its own;
        // InterstitialHolder's onNoAD, onADOpened and onVideoError cancel it by clearing the whole
        // handler. Its delay comes from the GDblock config entry.
        if (listener != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyFailed(listener, 11004, retryCount);
                    AdStatsReporter.getInstance().report(activity, 1082101, blockKey, "guangd", adEntity.getRequestTime(), retryCount);
                }
            }, AppConfigReader.getTimeout(activity, "GDblock"));
        }
        // The holder constructor already calls loadAD; the listener is attached right after, and
        // the callbacks read timeoutListener only when they fire.
        InterstitialHolder holder = InterstitialHolder.create(activity, appId, blockKey, retryListener, retryCount, adEntity.getRequestTime());
        holder.setListener(listener);
        holder.onActivityReady(activity);
        AdStatsReporter.getInstance().report(activity, 1051111, blockKey, "guangd", adEntity.getRequestTime(), retryCount);
    }

    public void loadSplash(final Activity activity, ViewGroup container, final ViewEntity adEntity, TimeOutListener listener, AdRetryListener retryListener, final int retryCount) {
        splashKey = AppConfigReader.getString(activity, "gd_splash_key");
        if (TextUtils.isEmpty(splashKey)) {
            AdResultRecorder.recordSplash("guangd", false);
            AdStatsReporter.getInstance().report(activity, 1062303, splashKey, "guangd", adEntity.getRequestTime(), retryCount);
            notifyFailed(listener, 10040, retryCount);
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            appId = AppConfigReader.getString(activity, "gd_app_key");
        }
        // Direction 2 hands the whole request to SplashAdLauncher, so no timeout is armed and no
        // start statistic is reported here for that case.
        if (adEntity.getDirection() == 2) {
            SplashAdLauncher.getInstance().loadSplash(activity, adEntity, appId, splashKey, listener, retryListener, retryCount, 1, "guangd");
        } else {
            if (listener != null) {
                // Armed before the holder exists, so the timeout is already queued when any
                // SplashAD callback clears the shared handler.
                armSplashTimeout(activity, adEntity, listener, splashKey, "guangd", retryCount);
            }
            // Unlike banner and interstitial, the listener is passed to the constructor, so it is
            // set before fetchAndShowIn starts the request.
            SplashHolder.create(activity, container, appId, splashKey, listener, retryListener, retryCount, adEntity.getRequestTime());
            KkLogger.getLogger(PLATFORM_TAG).info("创建完成");
            AdStatsReporter.getInstance().report(activity, 1062111, splashKey, "guangd", adEntity.getRequestTime(), retryCount);
        }
    }

    /**
     * Reports 11004 and the 1082100 stat when a splash has not answered in time. SplashHolder's
     * callbacks cancel it, as they clear mainHandler.
     */
    void armSplashTimeout(final Activity activity, final ViewEntity adEntity, final TimeOutListener listener,
                          final String posId, final String platform, final int retryCount) {
        // Nothing keeps a reference to this Runnable, so only removeCallbacksAndMessages(null) in
        // SplashHolder's callbacks cancels it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyFailed(listener, 11004, retryCount);
                AdStatsReporter.getInstance().report(activity, 1082100, posId, platform, adEntity.getRequestTime(), retryCount);
            }
        }, AppConfigReader.getTimeout(activity, "GDsplash"));
    }

    public void loadNative(final Activity activity, final NativeADInfo adInfo, final ViewEntity adEntity, final TimeOutListener listener, final AdRetryListener retryListener, final int retryCount) {
        nativeKey = AppConfigReader.getString(activity, "gd_native_key");
        if (TextUtils.isEmpty(nativeKey)) {
            AdResultRecorder.recordNative("guangd", false);
            AdStatsReporter.getInstance().report(activity, 1072303, nativeKey, "guangd", adEntity.getRequestTime(), retryCount);
            notifyFailed(listener, 10050, retryCount);
            return;
        }

        // appId is filled here only when init or an earlier load has not already set it.
        if(TextUtils.isEmpty(appId)) appId = AppConfigReader.getString(activity,"gd_app_key");

        // Kept in a local so onNoAD and onADExposure can remove exactly this request's timeout
        // with removeCallbacks.
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                notifyFailed(listener, 11004, retryCount);
                AdStatsReporter.getInstance().report(activity, 1082103, nativeKey, "guangd", adEntity.getRequestTime(), retryCount);
            }
        };
        if (listener != null) {
            mainHandler.postDelayed(timeout, AppConfigReader.getTimeout(activity, "GDnative"));
        }

        AdStatsReporter.getInstance().report(activity, 1072111, nativeKey, "guangd", adEntity.getRequestTime(), retryCount);

        // Requests full width and content height; the anonymous listener captures activity,
        // adInfo, listener, retryCount and timeout from this call.
        NativeExpressAD nativeAD = new NativeExpressAD(activity, new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                appId, nativeKey, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                KkLogger.getLogger(PLATFORM_TAG).info(adError.getErrorCode() + ":" + adError.getErrorMsg());
                // Cancels this request's timeout (not those of other requests on the shared
                // handler) before choosing between retry and failure.
                mainHandler.removeCallbacks(timeout);
                if (retryListener != null && retryCount < 1) {
                    retryListener.onRetry("guangd");
                    if (listener != null) listener.hadRetry = true;
                } else {
                    notifyFailed(listener, 10004, retryCount);
                }
                // Both the retry and the failure branch record a failed native result and a
                // 1072303 statistic.
                AdResultRecorder.recordNative("guangd", false);
                AdStatsReporter.getInstance().report(activity, 1072303, nativeKey, "guangd", adEntity.getRequestTime(), retryCount);

            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                // The previous native view is destroyed before the container check, so even a load
                // that then fails leaves no old view alive.
                if (nativeAdView != null)
                    nativeAdView.destroy();
                // This failure leaves the timeout queued. Trace: notifyFailed marks hadReturned,
                // so when the timeout later calls notifyFailed with 11004, the already-returned
                // branch drops that code and the caller hears only 10050.
                if (adInfo == null || adInfo.container == null) {
                    notifyFailed(listener, 10050, retryCount);
                    return;
                }
                if (adInfo.container.getVisibility() != View.VISIBLE) {
                    adInfo.container.setVisibility(View.VISIBLE);
                }

                // The container is emptied so the new ad is its only child.
                if (adInfo.container.getChildCount() > 0) {
                    adInfo.container.removeAllViews();
                }
                // loadAD(1) below asks for one ad, and only the first list element is used; the
                // list is taken to be non-empty.
                nativeAdView = adList.get(0);
                adInfo.container.addView(nativeAdView);
                // Rendering starts here, but success is reported only on exposure, not on load or
                // render.
                nativeAdView.render();
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                KkLogger.getLogger(PLATFORM_TAG).info("exposure");
                // Removing the timeout first keeps a late 11004 from following the success; the
                // hadReturned guard below reports success only once per listener.
                mainHandler.removeCallbacks(timeout);
                if (listener != null) {
                    if (!listener.hadReturned) {
                        listener.hadReturned = true;
                        listener.onSuccess(nativeKey);
                    }
                }
                AdResultRecorder.recordNative("guangd", true);
                AdStatsReporter.getInstance().report(activity, 1072302, nativeKey, "guangd", adEntity.getRequestTime(), retryCount);
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                KkLogger.getLogger(PLATFORM_TAG).info("Click the AD");
                if (listener != null) {
                    listener.onClick(2);
                }
                AdStatsReporter.getInstance().report(activity, 1072400, nativeKey, "guangd", adEntity.getRequestTime(), retryCount);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                KkLogger.getLogger(PLATFORM_TAG).info("Click the close button");
                if (listener != null) {
                    listener.onClick(1);
                }
                // Only the closed view is destroyed; the nativeAdView field still points to it
                // until the next load.
                if (nativeExpressADView != null) {
                    nativeExpressADView.destroy();
                }
                AdStatsReporter.getInstance().report(activity, 1072502, nativeKey, "guangd", adEntity.getRequestTime(), retryCount);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
            }

        });
        //设置视频播放的选项
        VideoOption.Builder builder = new VideoOption.Builder();
        // Autoplay policy 0 together with muted playback sets how native video ads start.
        builder.setAutoPlayPolicy(0);//设置Video自动播放策略
        builder.setAutoPlayMuted(true);//设置视频默认为静音播放
        VideoOption option = builder.build();
        nativeAD.setVideoOption(option);
        //广告加载个数
        nativeAD.loadAD(1);
    }

    /**
     * Stores this request's state in the singleton's fields before anything can call back. Unlike
     * the other formats, empty keys are not checked, so the SDK is asked with whatever values the
     * config returns.
     */
    public void loadRewardVideo(final Activity activity, final ViewEntity adEntity, final CallBackListener listener, AdRetryListener retryListener, final int retryCount) {
        this.callback = listener;
        this.retryListener = retryListener;
        this.retryCount = retryCount;
        this.context = activity;
        this.adEntity = adEntity;
        // Cleared so that a show call made before this load caches a video fails instead of
        // showing an older ad.
        videoReady = false;
        String videoPosId = AppConfigReader.getString(activity, "gd_video_key");
        String appKey = AppConfigReader.getString(activity, "gd_app_key");
        if (listener != null) {
            // Fixed at 8000 ms rather than read from config, and never removed; it relies on
            // hadReturned to stay silent after a result.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // An attempt that handed the load to a retry leaves the answer to it.
                        if (!listener.hadReturned && (retryCount == 1 || !listener.hadRetry)) {
                            // Trace: an attempt with retryCount 0 whose onError set hadRetry skips
                            // this, while an attempt made with retryCount 1 reaches it whenever
                            // nothing answered within 8000 ms, whatever hadRetry holds.
                            listener.onFailed(11004);
                            listener.hadReturned = true;
                            AdStatsReporter.getInstance().report(activity, 1082102, "", "guangd", adEntity.getRequestTime(), retryCount);
                        }
                    }
                }
            }, 8000);
        }
        // Orientation is requested before the ad is created: direction 2 gives landscape, any
        // other value portrait.
        if (adEntity.getDirection() == 2) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Every load builds a new RewardVideoAD with the shared rewardListener and replaces the
        // previous one in rewardVideoAd.
        rewardVideoAd = new RewardVideoAD(activity, appKey, videoPosId, rewardListener);
        rewardVideoAd.loadAD();
        AdStatsReporter.getInstance().report(activity, 1064111, "", "guangd", adEntity.getRequestTime(), retryCount);
    }


    public void showRewardVideo(Context context) {
        // Showing needs all three: an ad object, one not yet shown, and a cached video. Example:
        // calling twice after one onVideoCached shows once, and the second call fails because the
        // first cleared videoReady.
        if (rewardVideoAd == null || rewardVideoAd.hasShown() || !videoReady) {
            notifyFailMsg(callback, "视频未准备完成");
        } else {
            rewardVideoAd.showAD();
        }
        // Cleared on both paths, so each cached video allows at most one showAD call.
        videoReady = false;
    }

    /**
     * Holds one request's listener and placement, while the SDK view itself is static, so only the
     * latest holder's banner exists at any time.
     */
    public static class BannerHolder {
        private String posId = "";
        private static UnifiedBannerView bannerView;
        private TimeOutListener timeoutListener;
        private Activity activity;
        private ViewEntity adEntity;

        /**
         * No ad leads to onFailed(10004); exposure leads to onSuccess; a click leads to
         * onClick(2); close leads to onClick(1) and removal. There is no hadReturned guard, so
         * every exposure calls onSuccess again.
         */
        private UnifiedBannerADListener bannerListener = new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                KkLogger.getLogger(PLATFORM_TAG).info(adError.getErrorCode() + ":" + adError.getErrorMsg());
                if (timeoutListener != null) {
                    timeoutListener.onFailed(10004);
                }
                AdResultRecorder.recordBanner("guangd", false);
                if (adEntity.getPostion() == 2)
                    AdStatsReporter.getInstance().report(activity, 1020303, posId, "guangd", adEntity.getRequestTime(), 0);
                else
                    AdStatsReporter.getInstance().report(activity, 1040303, posId, "guangd", adEntity.getRequestTime(), 0);
            }

            @Override
            public void onADReceive() {
                KkLogger.getLogger(PLATFORM_TAG).info("onADReceive");
            }

            @Override
            public void onADExposure() {
                KkLogger.getLogger(PLATFORM_TAG).info("exposure");
                if (timeoutListener != null) {
                    timeoutListener.onSuccess(posId);
                }
                AdResultRecorder.recordBanner("guangd", true);
                if (adEntity.getPostion() == 2)
                    AdStatsReporter.getInstance().report(activity, 1020302, posId, "guangd", adEntity.getRequestTime(), 0);
                else
                    AdStatsReporter.getInstance().report(activity, 1040302, posId, "guangd", adEntity.getRequestTime(), 0);
            }

            @Override
            public void onADClosed() {
                KkLogger.getLogger(PLATFORM_TAG).info("Click the close button");
                if (timeoutListener != null) {
                    timeoutListener.onClick(1);
                }
                if (adEntity.getPostion() == 2)
                    AdStatsReporter.getInstance().report(activity, 1020502, posId, "guangd", adEntity.getRequestTime(), 0);
                else
                    AdStatsReporter.getInstance().report(activity, 1040502, posId, "guangd", adEntity.getRequestTime(), 0);
                removeBanner();
            }

            @Override
            public void onADClicked() {
                KkLogger.getLogger(PLATFORM_TAG).info("Click the AD");
                if (timeoutListener != null) {
                    timeoutListener.onClick(2);
                }
                if (adEntity.getPostion() == 2)
                    AdStatsReporter.getInstance().report(activity, 1020400, posId, "guangd", adEntity.getRequestTime(), 0);
                else
                    AdStatsReporter.getInstance().report(activity, 1040400, posId, "guangd", adEntity.getRequestTime(), 0);
            }

            @Override
            public void onADLeftApplication() {
                KkLogger.getLogger(PLATFORM_TAG).info("left");
            }

            @Override
            public void onADOpenOverlay() {
                KkLogger.getLogger(PLATFORM_TAG).info("Open web");
            }

            @Override
            public void onADCloseOverlay() {
                KkLogger.getLogger(PLATFORM_TAG).info("Close web");
            }
        };

        public BannerHolder(Activity activity, String appId, String posId, ViewEntity adEntity, ViewGroup parent) {
            if (bannerView != null) {
                if (this.posId.equals(posId)) {
                    return;
                }
            }
            // The previous shared view is removed from the given parent and destroyed before the
            // new one replaces it.
            if (bannerView != null) {
                if (parent != null) parent.removeView(bannerView);
                bannerView.destroy();
            }
            this.posId = posId;
            this.activity = activity;
            this.adEntity = adEntity;
            // The new view reports to this holder's bannerListener, so callbacks use this holder's
            // posId, activity and entity.
            bannerView = new UnifiedBannerView(activity, appId, posId, bannerListener);
            // Without a parent the view is not added; show then reports the missing container.
            if (parent != null) parent.addView(bannerView, createLayoutParams());
        }

        /**
         * Both branches keep a 6.4:1 width-to-height ratio. Direction 2 uses a fixed 50 dp height,
         * centred horizontally, and ignores the screen size. Example at density 3: 50 dp is 150
         * px, so the size is 960 x 150 px.
         */
        private FrameLayout.LayoutParams createLayoutParams() {
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(point);
            if (adEntity.getDirection() == 2) {
                double width = DimenUtils.dp2px(activity, 50);
                int height = DimenUtils.dp2px(activity, 50);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * 6.4), height);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                return params;
            } else {
                int width = point.x;
                // Otherwise the banner spans the screen width. Example: a 1080 px screen gives
                // 1080 / 6.4 = 168.75, rounded to a height of 169 px.
                int height = Math.round(point.x / 6.4f);
                return new FrameLayout.LayoutParams(width, height);
            }
        }

        public void setListener(TimeOutListener listener) {
            timeoutListener = listener;
        }

        public void show(ViewGroup parent) {
            if (parent == null) {
                // A missing container goes through the same onNoAD path as an SDK failure, so the
                // listener, recorder and statistics see one kind of failure.
                bannerListener.onNoAD(new AdError(0, "container is error"));
                return;
            }
            if (bannerView != null) {
                // The view and its parent are both made visible before loading, so a banner hidden
                // by an earlier request can appear again.
                if (bannerView.getVisibility() != View.VISIBLE) {
                    bannerView.setVisibility(View.VISIBLE);
                }
                if (parent.getVisibility() != View.VISIBLE) {
                    parent.setVisibility(View.VISIBLE);
                }
                bannerView.loadAD();
            } else
                bannerListener.onNoAD(new AdError(0, "init error"));
        }

        private void removeBanner() {
            if (bannerView != null) {
                // The view is detached from whatever parent holds it now, not from the parent
                // passed at creation.
                ViewGroup parent = (ViewGroup) bannerView.getParent();
                if (parent != null) {
                    parent.removeView(bannerView);
                }
                bannerView.destroy();
            }
        }

        public static UnifiedBannerView getBannerView() {
            return bannerView;
        }

        private static BannerHolder create(Activity activity, String appId, String posId, ViewEntity adEntity, ViewGroup parent) {
            return new BannerHolder(activity, appId, posId, adEntity, parent);
        }
    }

    /**
     * Each splash request gets its own holder and SplashAD, and the ad is fetched and shown from
     * the constructor. splashCache is read only through getSplashHolder, keyed by the activity's
     * hash code.
     */
    public static class SplashHolder {
        private String posId;
        private Activity activity;
        private TimeOutListener timeoutListener;
        private long requestTime;
        static SparseArray<SplashHolder> splashCache = new SparseArray<>();
        private long createdAt = 0;

        private SplashAD splashAd;
        private int retryCount;
        private AdRetryListener retryListener;

        public SplashHolder(Activity activity, ViewGroup container, String appId, String posId, TimeOutListener listener, AdRetryListener retryListener, int retryCount, long requestTime) {
            this.activity = activity;
            this.posId = posId;
            this.timeoutListener = listener;
            this.retryListener = retryListener;
            this.retryCount = retryCount;
            this.requestTime = requestTime;
            splashAd = new SplashAD(activity, appId, posId, splashListener, 0);
            splashAd.fetchAndShowIn(container);
        }

        public void setListener(TimeOutListener listener) {
            this.timeoutListener = listener;
        }

        private SplashADListener splashListener = new SplashADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // Clears every pending post on the shared handler, not just this request's
                // timeout, before choosing between retry and failure.
                mainHandler.removeCallbacksAndMessages(null);
                KkLogger.getLogger(PLATFORM_TAG).info(adError.getErrorCode() + ":" + adError.getErrorMsg());
                if (retryListener != null && retryCount < 1) {
                    retryListener.onRetry("guangd");
                    if (timeoutListener != null) timeoutListener.hadRetry = true;
                } else {
                    // Called through the singleton because the nested class is static and has no
                    // outer instance.
                    GdtAdProvider.getInstance().notifyFailed(timeoutListener, 10004, retryCount);
                }
                AdResultRecorder.recordSplash("guangd", false);
                AdStatsReporter.getInstance().report(activity, 1062303, posId, "guangd", requestTime, retryCount);
            }

            @Override
            public void onADClicked() {
                KkLogger.getLogger(PLATFORM_TAG).info("Click the AD");
                if (timeoutListener != null) {
                    timeoutListener.onClick(2);
                }
                AdStatsReporter.getInstance().report(activity, 1062400, posId, "guangd", requestTime, retryCount);
            }

            @Override
            public void onADDismissed() {
                KkLogger.getLogger(PLATFORM_TAG).info("AD dismiss");
                if (timeoutListener != null) {
                    timeoutListener.onClick(1);
                }
                // Dismissal is reported as onClick(1), the close value used by the other formats.
                AdStatsReporter.getInstance().report(activity, 1062503, posId, "guangd", requestTime, retryCount);
            }

            @Override
            public void onADPresent() {
                // Presenting clears the shared handler so the timeout cannot report 11004 after
                // the splash is on screen.
                mainHandler.removeCallbacksAndMessages(null);
                KkLogger.getLogger(PLATFORM_TAG).info("AD show Success");
                if (timeoutListener != null) {
                    // hadReturned keeps success to one report even if the SDK presents again.
                    if (!timeoutListener.hadReturned) {
                        timeoutListener.hadReturned = true;
                        timeoutListener.onSuccess(posId);
                    }
                }
                AdStatsReporter.getInstance().report(activity, 1062302, posId, "guangd", requestTime, retryCount);

                AdResultRecorder.recordSplash("guangd", true);
            }

            @Override
            public void onADLoaded(long expireTime) {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                KkLogger.getLogger(PLATFORM_TAG).info("AD show time:" + millisUntilFinished);
            }
        };

        private void release() {
        }

        public static SplashHolder getSplashHolder(Activity activity) {
            // SparseArray needs an int key, so the activity's hashCode is used; the method returns
            // null when no holder is stored for it.
            int key = activity.hashCode();
            SplashHolder splashHolder = splashCache.get(key);
            if (splashHolder != null) {
                return splashHolder;
            }
            return null;
        }

        private static SplashHolder create(Activity activity, ViewGroup container, String appId, String posId, TimeOutListener listener, AdRetryListener retryListener, int retryCount, long requestTime) {
            return new SplashHolder(activity, container, appId, posId, listener, retryListener, retryCount, requestTime);
        }
    }

    /**
     * Like BannerHolder, the SDK object is static: a new holder with another placement closes,
     * destroys and drops the previous interstitial before loading its own.
     */
    public static class InterstitialHolder {
        private String posId = "";
        private static UnifiedInterstitialAD interstitialAd;
        private TimeOutListener timeoutListener;
        private Activity activity;
        private long requestTime;
        private int retryCount;
        private AdRetryListener retryListener;
        public InterstitialHolder(Activity activity, String appId, String posId, AdRetryListener retryListener, int retryCount, long requestTime) {
            if (interstitialAd != null) {
                // A new holder's posId is still empty at this point, so this early return happens
                // only when posId is also empty.
                if (this.posId.equals(posId)) {
                    return;
                }
            }
            this.posId = posId;
            if (interstitialAd != null) {
                interstitialAd.close();
                interstitialAd.destroy();
                interstitialAd = null;
            }
            this.posId = posId;
            this.activity = activity;
            this.retryListener = retryListener;
            this.retryCount = retryCount;
            // These fields are set before the interstitial is created, because its listeners read
            // them when the SDK calls back.
            this.requestTime = requestTime;

            //创建插屏广告
            interstitialAd = new UnifiedInterstitialAD(activity, appId, posId, interstitialListener);


            //设置视频播放的选项
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.build();

            // Video settings: autoplay with sound, policy 0, a maximum video length of 5 and play
            // policy 0 are all applied before loadAD below.
            builder.setAutoPlayMuted(false);
            VideoOption videoOption = builder
                    .setAutoPlayPolicy(0)
                    .build();
            interstitialAd.setVideoOption(videoOption);

            //设置最大视频时长
            interstitialAd.setMaxVideoDuration(5);

            //设置视频播放策略
            interstitialAd.setVideoPlayPolicy(0);

            //加载广告
            interstitialAd.loadAD();
        }

        public void setListener(TimeOutListener listener) {
            timeoutListener = listener;
        }



        private void destroyAd() {
            if (interstitialAd != null) interstitialAd.destroy();
        }

        public static UnifiedInterstitialAD getInterstitialAd() {
            return interstitialAd;
        }

        private static InterstitialHolder create(Activity activity, String appId, String posId, AdRetryListener retryListener, int retryCount, long requestTime) {
            return new InterstitialHolder(activity, appId, posId, retryListener, retryCount, requestTime);
        }


        public void onActivityReady(Activity activity) {

        }

        /**
         * Attached only for video creatives in onADReceive; of its callbacks, only onVideoError
         * acts, following the same retry-or-fail rule as onNoAD.
         */
        private UnifiedInterstitialMediaListener mediaListener = new UnifiedInterstitialMediaListener() {
            @Override
            public void onVideoInit() {
            }

            @Override
            public void onVideoLoading() {
            }

            @Override
            public void onVideoReady(long videoDuration) {
            }

            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError(AdError error) {
                // Clearing the shared handler cancels the load timeout, so a video error is
                // reported as a failure or a retry rather than as 11004.
                mainHandler.removeCallbacksAndMessages(null);
                KkLogger.getLogger(PLATFORM_TAG).info(error.getErrorCode() + ":" + error.getErrorMsg());
                if (retryListener != null && retryCount < 1) {
                    retryListener.onRetry("guangd");
                    if (timeoutListener != null) timeoutListener.hadRetry = true;
                } else {
                    GdtAdProvider.getInstance().notifyFailed(timeoutListener, 10004, retryCount);
                }
                AdResultRecorder.recordInterstitial("guangd", false);
                AdStatsReporter.getInstance().report(activity, 1051303, posId, "guangd", requestTime, retryCount);
            }

            @Override
            public void onVideoPageOpen() {
            }

            @Override
            public void onVideoPageClose() {
            }
        };

        private UnifiedInterstitialADListener interstitialListener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // Pattern type 2 marks a video creative, the only case that needs mediaListener.
                int patternType = interstitialAd.getAdPatternType(); //判断素材类型
                if (patternType == 2) {//视频
                    // 加载视频素材的情况下，设置视频的回调
                    interstitialAd.setMediaListener(mediaListener);
                }
                KkLogger.getLogger(PLATFORM_TAG).info("onAdCached");
                //回调中展示广告
                if (interstitialAd != null) {
                    // The ad is shown as soon as it is received; callers have no separate show
                    // step for this format.
                    interstitialAd.show();
                } else {
                    GdtAdProvider.getInstance().notifyFailed(timeoutListener, 10004, retryCount);
                }
            }

            @Override
            public void onVideoCached() {}

            @Override
            public void onNoAD(AdError adError) {
                mainHandler.removeCallbacksAndMessages(null);
                KkLogger.getLogger(PLATFORM_TAG).info(adError.getErrorCode() + ":" + adError.getErrorMsg());
                // At most one retry: a retryCount 0 attempt with a retry listener hands off and
                // sets hadRetry; every other case reports 10004 through notifyFailed.
                if (retryListener != null && retryCount < 1) {
                    retryListener.onRetry("guangd");
                    if (timeoutListener != null) timeoutListener.hadRetry = true;
                } else {
                    GdtAdProvider.getInstance().notifyFailed(timeoutListener, 10004, retryCount);
                }
                AdResultRecorder.recordInterstitial("guangd", false);
                AdStatsReporter.getInstance().report(activity, 1051303, posId, "guangd", requestTime, retryCount);
            }

            @Override
            public void onADOpened() {
                // Opening clears the handler, so an exposure that comes later no longer races the
                // timeout.
                mainHandler.removeCallbacksAndMessages(null);
                KkLogger.getLogger(PLATFORM_TAG).info("ad_open");
                AdStatsReporter.getInstance().report(activity, 1051410, posId, "guangd", requestTime, retryCount);
            }

            @Override
            public void onADExposure() {
                KkLogger.getLogger(PLATFORM_TAG).info("exposure");
                if (timeoutListener != null) {
                    // Success is reported once per listener, whatever number of exposures the SDK
                    // sends.
                    if (!timeoutListener.hadReturned) {
                        timeoutListener.hadReturned = true;
                        timeoutListener.onSuccess(posId);
                    }
                }
                AdResultRecorder.recordInterstitial("guangd", true);
                AdStatsReporter.getInstance().report(activity, 1051302, posId, "guangd", requestTime, retryCount);
            }

            @Override
            public void onADClicked() {
                KkLogger.getLogger(PLATFORM_TAG).info("Click the AD");
                if (timeoutListener != null) {
                    timeoutListener.onClick(2);
                }
                AdStatsReporter.getInstance().report(activity, 1051400, posId, "guangd", requestTime, retryCount);
            }

            @Override
            public void onADLeftApplication() {
                KkLogger.getLogger(PLATFORM_TAG).info("left");
            }

            @Override
            public void onADClosed() {
                KkLogger.getLogger(PLATFORM_TAG).info("Click the close button");
                if (timeoutListener != null) {
                    timeoutListener.onClick(1);
                }
                // Close is reported as onClick(1) but does not destroy the ad; the next holder or
                // destroyInterstitial does that.
                AdStatsReporter.getInstance().report(activity, 1051502, posId, "guangd", requestTime, retryCount);
            }
        };
    }


    /**
     * On the first result the listener is marked as returned. count 1, the final attempt, always
     * reports; an earlier attempt reports only if it has not handed off to a retry. Example: a
     * retryCount 0 request whose onNoAD retried later times out, so hadReturned becomes true and
     * onFailed is skipped.
     */
    public void notifyFailed(TimeOutListener listener, int code, final int count) {
        if (listener != null) {
            Log.i("ad_", " " + PLATFORM_TAG + "  : " + listener.hadReturned + "  " + listener.hadRetry + count);
            if (!listener.hadReturned) {
                listener.hadReturned = true;
                if (count == 1)
                    listener.onFailed(code);
                else {
                    if (!listener.hadRetry) listener.onFailed(code);
                }

            }else{
                // Once a result has been given, later failures are still passed on except the
                // timeout code 11004, so a timeout firing after success or failure stays silent.
                if (code!=11004)listener.onFailed(code);
            }

        }
    }

    /**
     * Reward-video counterpart of notifyFailed: only the first failure is reported. An earlier
     * attempt that started a retry reports nothing; the final attempt (retryCount 1) always does.
     */
    private void notifyFailMsg(CallBackListener listener, String errorMsg) {
        // Uses the retryCount field from the latest loadRewardVideo rather than a parameter, so it
        // always judges against the most recent reward request.
        if (listener != null) {
            if (!listener.hadReturned) {
                listener.hadReturned = true;
                if (!listener.hadRetry || retryCount == 1) listener.onFailMsg(errorMsg);
            }

        }
    }


}
