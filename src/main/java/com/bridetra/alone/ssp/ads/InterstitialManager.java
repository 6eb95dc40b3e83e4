/*
 * Keeps a pool of InterstitialAd instances for one unit id, with one slot per waterfall item, and
 * drives their loading and showing. A config fetched through ConfigLoader sizes the parallel ads
 * and adStates arrays and sets targetCount. load() then goes through requestConfig to startLoad,
 * which gates on network, frequency and the first waterfall name before loading each slot's ad.
 * All ads share the callbacks from createAdListener, which update adStates through removeAd,
 * refill slots after failures, forward events to the user's adListener and report tracking events.
 * show() displays the first ready ad in slot order under FrequencyController limits, and the
 * lifecycle methods pass through to every held ad.
 */
package com.bridetra.alone.ssp.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InterstitialManager {
    /**
     * Indexed by waterfall position: slot i holds the ad for waterfall item i, or null while idle
     * or after removeAd cleared it.
     */
    private InterstitialAd[] ads;
    /**
     * Parallel to ads; a slot is claimed only while its state is 0, and requestConfig turns -1 and
     * 2 back to 0.
     */
    private int[] adStates;
    private boolean autoLoad = false;
    private Activity activity;
    private AdConfig config;
    @Nullable
    private String unitId;
    private InterstitialAd.AdListener adListener;
    private Callback callback;
    private AdLoadCallback loadResultListener;
    private String firstName;
    private String lastName;
    private String lastPlacementId;
    private int cacheNum;
    private int waterfallSize;
    /**
     * Number of ads kept loaded at once, the smaller of cacheNum and waterfallSize; it is 0 until
     * a config arrives.
     */
    private int targetCount;
    private SubEvent videoStartEvent;
    /**
     * Created anew on each show of a video-type ad and shared by onAdError and onAdClosed, so a
     * close event goes out once per show.
     */
    private DetailEvent videoCloseEvent;
    private String adType;

    public InterstitialManager(@NonNull Activity activity, @NonNull String unitId) {
        this(activity, unitId, false);
    }


    /**
     * Doesn't fetch the config; the first load() does that through requestConfig. callback stays
     * null here, so onConfigLoaded starts no load on its own unless setCallback is called before
     * the config arrives.
     */
    public InterstitialManager(@NonNull Activity activity, @NonNull String unitId, @NonNull Boolean autoLoad) {
        this.activity = activity;
        this.unitId = unitId;
        this.autoLoad = autoLoad;
    }

    /**
     * Starts the config fetch at once; autoLoad keeps its default false, so after
     * callback.onFinished no load begins until load() is called.
     */
    public InterstitialManager(@NonNull Activity activity, @NonNull String unitId, Callback callback) {
        this.activity = activity;
        this.unitId = unitId;
        this.callback = callback;
        init();
    }

    /**
     * Arrays are created only while null, so a later config keeps the length set by the first one.
     */
    private void ensureArrays(int size) {
        if (ads == null) {
            ads = new InterstitialAd[size];
        }
        if (adStates == null) {
            adStates = new int[size]; // 0-空闲 1-已分配 2-展示后关闭 -1-加载失败
            for (int i = 0; i < adStates.length; i++) {
                adStates[i] = 0;
            }
        }
    }

    /**
     * Claims idle slots in index order until exist, which starts from the ads already held,
     * reaches targetCount. With a four-item waterfall and targetCount 2, slots 0 and 1 are claimed
     * and the loop breaks at i=2. If slot 0 then fails, its state is -1, so a later call skips it
     * and claims slot 2 instead, moving down the waterfall.
     */
    private void fillAds(@NonNull Activity activity, @NonNull String unitId) {
        int exist = 0;
        for (InterstitialAd ad : ads) {
            if (ad != null) exist++;
        }

        for (int i = 0; i < adStates.length; i++) {
            if (exist == targetCount) break;
            InterstitialAd ad = new InterstitialAd(activity, unitId);
            ad.getAdView().getAdViewController().setSkipConfig(true);
            ad.getAdView().getAdViewController().setAdConfig(config);
            // A slot that isn't idle gives -1, and the ad just built for it is then not stored.
            int slot = claimSlot(i);
            ad.setPosition(slot);
            String placementId = "";
            if (slot >= 0) {
                // Slot numbers index the waterfall directly, which holds because adStates was
                // sized from the waterfall.
                WaterfallItem item = config.getWaterfall2().get(slot);
                placementId = (String) item.getConfig2().get("placementId");
            }
            ad.setCustomData(placementId);
            ad.setListener(createAdListener());
            if (slot != -1) {
                // Stored only on a successful claim; raising exist lets the check at the loop top
                // stop at targetCount.
                ads[slot] = ad;
                exist++;
            }
        }
    }

    /**
     * Called with -1 after a load failure and with 2 after a close; a null instance changes
     * nothing. The cleared slot can't be claimed again until requestConfig resets its state.
     */
    private void removeAd(InterstitialAd instance, int state) {
        if (null != instance) {
            for (int i = 0; i < ads.length; i++) {
                // Matches on getPosition equality, not identity, so every held ad at the same
                // position is cleared and given the new state.
                if (null != ads[i] && ads[i].getPosition() == instance.getPosition()) {
                    ads[i] = null;
                    adStates[i] = state;
                    LogUtil.logDebug("inter position = " + instance.getPosition());
                }
            }
        }
    }

    /**
     * Marks an idle slot as allocated and returns its index, or returns -1 for any other state.
     */
    private int claimSlot(int adIndex) {
        if (adStates[adIndex] == 0) {
            adStates[adIndex] = 1;
            return adIndex;
        } else {
            return -1;
        }
    }

    /**
     * The listener gets a new InterstitialAd, not a pooled one, together with
     * AdErrorCode.NO_CONFIG.
     */
    private void notifyInitFailed() {
        if (null != adListener) {
            adListener.onAdFailed(new InterstitialAd(activity, unitId), AdErrorCode.NO_CONFIG);
        }

        EventTracker.getInstance().track(EventTracker.SdkInitStage.UNITID_INIT_FAILED, unitId);
    }

    /**
     * Applies a fetched config: frequency limits first, then the pool is sized and filled.
     * targetCount is min(cacheNum, waterfallSize), so cacheNum 3 with five items gives 3, and
     * cacheNum 6 with two items gives 2. firstName stays unset for an empty waterfall; startLoad
     * never reads it then, because targetCount is 0 and it returns first.
     */
    private void onConfigLoaded() {
        FrequencyController.getInstance().setFrequency(activity, config.getFrequency(), unitId);
        FrequencyController.getInstance().initFrequency(activity, unitId);
        cacheNum = config.getCacheNum();
        waterfallSize = config.getWaterfall2().size();
        if (0 < waterfallSize) {
            firstName = config.getWaterfall2().get(0).getName();
        }
        if (cacheNum < waterfallSize) {
            targetCount = cacheNum;
        } else {
            targetCount = waterfallSize;
        }

        adType = config.getAdType();

        ensureArrays(waterfallSize);
        fillAds(activity, unitId);


        scanAds();

        if (config.getWaterfall2().size() > 0) {
            lastName = config.getWaterfall2().get(config.getWaterfall2().size() - 1).getName();
            lastPlacementId = (String) config.getWaterfall2().get(config.getWaterfall2().size() - 1).getConfig2().get("placementId");
        }
        EventTracker.getInstance().track(EventTracker.SdkInitStage.UNITID_INIT_SUCCESS, unitId);

        // Only when a callback is set does autoLoad start a load here.
        if (null != callback) {
            callback.onFinished();
            if (autoLoad) {
                load();
            }
        }
    }

    private void scanAds() {
        for (int i = 0; i < adStates.length; i++) {
        }

        for (InterstitialAd instance : ads) {

        }
    }

    /**
     * Decides when a load round counts as over. Only allocated slots whose ad is READY count as
     * ready; closed slots count as shown, and any other non-idle state counts as failed. With
     * targetCount 2 and three slots, one READY and two failed give 1+2+0=3 and return true, while
     * a slot still loading keeps the result false.
     */
    private boolean isAllReady() {
        int ready = 0;
        int fail = 0;
        int showend = 0;
        for (int i = 0; i < adStates.length; i++) {
            if (adStates[i] != 0) { // 已分配或已结束的广告位
                if (adStates[i] == 1) {
                    if (null != ads[i] && null != ads[i].state && ads[i].state == InterstitialAd.State.READY) {
                        ready++;
                    }
                } else if (adStates[i] == 2) {
                    showend++;
                } else {
                    fail++;
                }
            }
        }
        LogUtil.logDebug("isReadyCount = " + ready + " failedCount = " + fail + " showendCount = " + showend);
        if (ready == targetCount) { // 达到预期全局广告终态
            return true;
        } else if (ready + fail + showend == adStates.length && ready + fail + showend == waterfallSize) { // 所有加载任务完成
            return true;
        }
        return false;
    }

    /**
     * Gives the success flag for reportLoadResult. Unlike isAllReady, it counts every allocated
     * slot as ready, loaded or not, and the all-done case needs at least one allocated slot. Three
     * failed slots give false, while one allocated plus two failed give true.
     */
    private boolean isLoadFinished() {
        int ready = 0;
        int fail = 0;
        int showend = 0;
        for (int i = 0; i < adStates.length; i++) {
            if (adStates[i] != 0) { // 已分配或已结束的广告位
                if (adStates[i] == 1) {
                    ready++;
                } else if (adStates[i] == 2) {
                    showend++;
                } else {
                    fail++;
                }
            }
        }
        if (ready == targetCount) { // 达到预期全局广告终态
            return true;
        } else if (ready + fail + showend == adStates.length && ready > 0) { // 所有加载任务完成
            return true;
        }
        return false;
    }

    /**
     * Once isAllReady holds, reports ec "1" or "11" from isLoadFinished and passes the same flag
     * to loadResultListener. It runs after each load success and each non-show failure, so it can
     * report again on later callbacks.
     */
    private void reportLoadResult() {
        if (isAllReady()) {
            boolean status = isLoadFinished();
            PreLoadAdConfEvent event = new PreLoadAdConfEvent(activity, PushMessageStore.EventType.EV_ALLLOAD_NETWORK_AD_END.getValue());
            event.setLuid(unitId);
            event.setEc(status ? "1" : "11");
            EventManager.getInstance().reportObject(activity, event);
            if (loadResultListener != null) {
                loadResultListener.onLoadResult(status, unitId);
            }
        }
    }

    /**
     * Each ad gets its own listener instance, and all of them share the manager's fields.
     */
    private InterstitialAd.AdListener createAdListener() {
        return new InterstitialAd.AdListener() {
            // The tracking event is sent only when a user listener is set, while reportLoadResult
            // runs in every case.
            @Override
            public void onAdLoaded(InterstitialAd instance) {
                if (null != InterstitialManager.this.adListener) {
                    InterstitialManager.this.adListener.onAdLoaded(instance);
                    EventTracker.getInstance().track(EventTracker.SdkInitStage.LOAD_NETWORK_SUCCESS, instance.getAdView().getAdViewController().getFirstWaterfallName() + "  " + unitId);

                }
                reportLoadResult();
            }

            // Forwards a new InterstitialAd, not the failed one, to the user listener. The slot is
            // marked -1 first, so the refill in loadPendingAds claims an idle slot other than this
            // one for the next waterfall item. A show failure skips both the result report and the
            // refill and instead sends an EV_SHOW_AD event with ec "14".
            @Override
            public void onAdFailed(InterstitialAd instance, AdErrorCode errorCode) {
                LogUtil.logDebug("TradPlusInterstitialEXT onInterstitialFailed");
                LogUtil.logDebug("TradPlusInterstitialEXT errorCode = " + errorCode);
                LogUtil.logDebug("TradPlusInterstitialEXT errorCode = " + errorCode.getCode());
                if (instance != null) {
                    EventTracker.getInstance().track(EventTracker.SdkInitStage.LOAD_NETWORK_FAILED, instance.getAdView().getAdViewController().getFirstWaterfallName() + "  " + unitId);
                } else {
                    EventTracker.getInstance().track(EventTracker.SdkInitStage.LOAD_NETWORK_FAILED);
                }
                if (null != adListener) {
                    adListener.onAdFailed(new InterstitialAd(activity, unitId), errorCode);
                }
                removeAd(instance, -1);
                scanAds();

                if (errorCode != AdErrorCode.SHOW_FAILED) {
                    reportLoadResult();
                    loadPendingAds();
                } else {
                    // 展示失败上报
                    UuidEvent event = new UuidEvent(activity, PushMessageStore.EventType.EV_SHOW_AD.getValue());
                    event.setLuid(unitId);
                    event.setAs(AdInfoFormatter.getInstance().format(instance.getAdView().getAdViewController().getFirstWaterfallName()) + "  " + unitId);
                    event.setAsu(instance.getAdView().getAdViewController().getPlacementId());
                    event.setEc("14");
                    EventManager.getInstance().reportObject(activity, event);
                }

            }


            // Acts only for the interstitial-video and offerwall types. Setting ic to "2" here
            // stops onAdClosed from sending the close event a second time for the same show.
            // Durations come from videoCloseEvent.getCreateTime(), and onAdShown makes a new event
            // at each show.
            @Override
            public void onAdError(InterstitialAd instance, String message, int code) {
                //视频播放过程中出问题的错误回调
                if (InterstitialManager.this.adType.equals("interstitial-video") || InterstitialManager.this.adType.equals("offerwall")) {
                    if (null != adListener) {
                        adListener.onAdError(instance, message, code);
                    }
                    if (videoCloseEvent == null) {
                        videoCloseEvent = new DetailEvent(activity, PushMessageStore.EventType.EV_AD_VIDEO_CLOSE.getValue());
                        videoCloseEvent.setLuid(unitId);
                    }
                    videoCloseEvent.setIc("2");
                    long duration = AdInfoFormatter.getInstance().elapsedSince(videoCloseEvent.getCreateTime());
                    videoCloseEvent.setTt("" + duration);
                    videoCloseEvent.setPt("" + duration);
                    videoCloseEvent.setPr("1.0");
                    videoCloseEvent.setAs(AdInfoFormatter.getInstance().format(instance.getAdView().getAdViewController().getFirstWaterfallName()));
                    videoCloseEvent.setAsu(instance.getAdView().getAdViewController().getPlacementId());
                    EventManager.getInstance().reportObject(activity, videoCloseEvent);
                }

            }

            @Override
            public void onAdClicked(InterstitialAd instance) {
                if (null != adListener) {
                    adListener.onAdClicked(instance);
                    EventTracker.getInstance().track(EventTracker.SdkInitStage.CLICK_NETWORK, instance.getAdViewId() + "  " + unitId);
                }

            }

            // The slot is marked 2 first, so by the time autoLoad calls load() the state is
            // already set and requestConfig can reset it to 0 for reuse.
            @Override
            public void onAdClosed(InterstitialAd instance) {
                removeAd(instance, 2);
                scanAds();

                if (null != adListener) {
                    adListener.onAdClosed(instance);
                }


                //播放视频关闭的事件上报
                if (InterstitialManager.this.adType.equals("interstitial-video") || InterstitialManager.this.adType.equals("offerwall")) {
                    // When onAdShown made no event, a new one is built here with tt, pt and pr
                    // filled.
                    if (videoCloseEvent == null) {
                        videoCloseEvent = new DetailEvent(activity, PushMessageStore.EventType.EV_AD_VIDEO_CLOSE.getValue());
                        videoCloseEvent.setLuid(unitId);
                        long duration = AdInfoFormatter.getInstance().elapsedSince(videoCloseEvent.getCreateTime());
                        videoCloseEvent.setTt("" + duration);
                        videoCloseEvent.setPt("" + duration);
                        videoCloseEvent.setPr("1.0");

                    }
                    // Reported unless the reward path has already sent it with ic "2".
                    if (!"2".equals(videoCloseEvent.getIc())) { //错误回调中已上报
                        videoCloseEvent.setIc("1");
                        long duration = AdInfoFormatter.getInstance().elapsedSince(videoCloseEvent.getCreateTime());
                        videoCloseEvent.setPt("" + duration);
                        videoCloseEvent.setPr("1.0");
                        videoCloseEvent.setAs(AdInfoFormatter.getInstance().format(instance.getAdView().getAdViewController().getFirstWaterfallName()));
                        videoCloseEvent.setAsu(instance.getAdView().getAdViewController().getPlacementId());
                        if (videoCloseEvent.getIc() != null) {
                            EventManager.getInstance().reportObject(activity, videoCloseEvent);
                        }
                    }
                }

                if (autoLoad) {
                    load();
                }
                EventTracker.getInstance().track(EventTracker.SdkInitStage.CLOSED_NETWORK, instance.getAdViewId() + "  " + unitId);
            }

            // Replaces videoCloseEvent with a fresh one on each show, clearing any ic left from an
            // earlier show so that the next close or error reports again.
            @Override
            public void onAdShown(InterstitialAd instance) {
                if (instance != null && instance.getAdView() != null)
                    EventTracker.getInstance().track(EventTracker.SdkInitStage.SHOW_NETWORK, instance.getAdView().getAdViewController().getFirstWaterfallName() + "  " + unitId);
                if (null != adListener) {
                    adListener.onAdShown(instance);
                }

                if (InterstitialManager.this.adType.equals("interstitial-video") || InterstitialManager.this.adType.equals("offerwall")) {
                    //播放视频开始的事件上报
                    videoStartEvent = new SubEvent(activity, PushMessageStore.EventType.EV_AD_VIDEO_START.getValue());
                    videoStartEvent.setLuid(unitId);
                    EventManager.getInstance().reportObject(activity, videoStartEvent);

                    //播放视频关闭的事件介入点
                    videoCloseEvent = new DetailEvent(activity, PushMessageStore.EventType.EV_AD_VIDEO_CLOSE.getValue());
                    videoCloseEvent.setLuid(unitId);
                }
            }
        };
    }

    /**
     * Sends EV_LOAD_AD with ec "12"; used when the config fetch fails or returns null and when
     * startLoad finds targetCount 0.
     */
    private void reportLoadFailed() {
        LuidEcEvent event = new LuidEcEvent(activity, PushMessageStore.EventType.EV_LOAD_AD.getValue());
        event.setLuid(unitId);
        event.setEc("12");
        EventManager.getInstance().reportObject(activity, event);
    }

    /**
     * Runs in two passes when no config is held: it fetches one, applies it through onConfigLoaded
     * and calls itself again. The second pass finds the config set and goes on to startLoad. A
     * failed or null fetch ends with notifyInitFailed and no load.
     */
    private void requestConfig() {
        if (config == null) {
            EventTracker.getInstance().track(EventTracker.SdkInitStage.LOAD_FAILED_CONFIG, unitId);
            ConfigLoader configLoader = new ConfigLoader(activity, unitId);
            configLoader.setCallback(new ConfigCallback() {
                @Override
                public void onSuccess(AdConfig adConfig) {
                    if (null != adConfig) {
                        config = adConfig;
                        onConfigLoaded();
                        requestConfig();
                    } else {
                        notifyInitFailed();
                        reportLoadFailed();
                    }
                }

                @Override
                public void onFailure(ConfigError error) {
                    notifyInitFailed();
                    reportLoadFailed();
                }
            });
            configLoader.load(true);
            return;
        }

        if (null != ads) {
            for (int state : adStates) {
            }

            // Recycles failed (-1) and closed (2) slots to idle so fillAds can claim them in this
            // round.
            for (int i = 0; i < adStates.length; i++) {
                if (adStates[i] == -1 || adStates[i] == 2) {
                    adStates[i] = 0;
                }
            }
        }

        startLoad();
    }

    /**
     * Refills after a load failure and loads every held ad that isn't ready yet. The targetCount
     * check returns before fillAds iterates ads, since before any config ads is null and
     * targetCount is 0.
     */
    private void loadPendingAds() {
        if (targetCount == 0) return;

        fillAds(activity, unitId);
        for (InterstitialAd instance : ads) {
            if (null != instance) {
                if (!instance.isReady()) {
                    instance.load();
                } else if (null != adListener) {

                }
            }
        }
    }

    /**
     * Checks run in this order: targetCount 0 reports ec "12"; no network reports "3"; all targets
     * already ready calls onAdLoaded with a new instance and reports "8"; a frequency limit
     * reports "4". Otherwise the first waterfall name decides between "9" and loading every ad
     * that isn't ready.
     */
    private void startLoad() {
        EventTracker.getInstance().track(EventTracker.SdkInitStage.LOAD_START, unitId);
        if (targetCount == 0) {
            reportLoadFailed();
            return;
        }
        fillAds(activity, unitId);
        int count = 0;
        for (InterstitialAd ad : ads) {
            // Ready ads already held count toward the target before any new load is started.
            if (ad != null && ad.isReady()) count++;
        }
        LuidEcEvent event = new LuidEcEvent(activity, PushMessageStore.EventType.EV_LOAD_AD.getValue());
        event.setLuid(unitId);
        if (hasNetwork()) {
            if (count == targetCount) {
                if (null != adListener) {
                    adListener.onAdLoaded(new InterstitialAd(activity, unitId));
                }
                event.setEc("8");
                EventManager.getInstance().reportObject(activity, event);
                EventTracker.getInstance().track(EventTracker.SdkInitStage.LOAD_FAILED_ADFULL, unitId);
                return;
            }
            if (FrequencyController.getInstance().canShow(activity, unitId)) {
                // A first waterfall item named "nothing" ends the load with AdErrorCode.NOTHING and
                // no network requests.
                if (!firstName.equals("nothing")) {
                    event.setEc("1");
                    EventManager.getInstance().reportObject(activity, event);
                    for (InterstitialAd instance : ads) {
                        if (null != instance) {
                            if (!instance.isReady()) {
                                instance.load();
                            } else if (null != adListener) {
                            }
                        }
                    }
                } else {
                    //config中name为nothing默认回调
                    event.setEc("9");
                    EventManager.getInstance().reportObject(activity, event);
                    if (null != adListener) {
                        adListener.onAdFailed(new InterstitialAd(activity, unitId), AdErrorCode.NOTHING);
                    }
                    EventTracker.getInstance().track(EventTracker.SdkInitStage.LOAD_FAILED_NOTHING, unitId);
                }
            } else {
                event.setEc("4");
                EventManager.getInstance().reportObject(activity, event);
                EventTracker.getInstance().track(EventTracker.SdkInitStage.LOAD_FAILED_FREQUENCYLIMIT, unitId);
            }
        } else {
            LogUtil.logDebug("Can't load an ad because there is no network connectivity.");
            event.setEc("3");
            EventManager.getInstance().reportObject(activity, event);
        }
    }

    /**
     * Without the ACCESS_NETWORK_STATE permission the state can't be queried, so it returns true
     * and lets the load go on; a null activity gives false.
     */
    private boolean hasNetwork() {
        if (activity == null) {
            return false;
        }
        if (!PermissionHelper.hasPermissions(activity, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return true;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return null != info && info.isConnected();
    }

    /**
     * Fetches the config and applies it. If the config's age in milliseconds reaches expires times
     * 1000, another fetch starts: expires 3600 with a config made two hours ago gives 7,200,000 ≥
     * 3,600,000. That second loader has no callback set here.
     */
    public void init() {
        ConfigLoader configLoader = new ConfigLoader(activity, unitId);
        configLoader.setCallback(new ConfigCallback() {
            @Override
            public void onSuccess(AdConfig adConfig) {

                if (null != adConfig) {
                    config = adConfig;
                    onConfigLoaded();
                    long now = System.currentTimeMillis();
                    if (now - adConfig.getCreateTime() >= adConfig.getExpires() * 1000) {
                        ConfigLoader configLoader = new ConfigLoader(activity, unitId);
                        configLoader.load();

                    }
                } else {

                    notifyInitFailed();
                }
            }

            @Override
            public void onFailure(ConfigError error) {
                notifyInitFailed();
            }
        });
        configLoader.load(true);
    }

    public void setAdListener(@Nullable InterstitialAd.AdListener adListener) {
        this.adListener = adListener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setLoadResultListener(AdLoadCallback loadResultListener) {
        this.loadResultListener = loadResultListener;
    }

    /**
     * Builds one line per waterfall item, with Y only when that slot's ad, view and controller
     * exist and the ad is ready. Reading ads[i] relies on ads being at least as long as the
     * waterfall, which holds for the config that sized it.
     */
    @SuppressWarnings("WeakerAccess")
    public String getStatusText() {
        if (null != config) {
            String status = "";
            for (int i = 0; i < config.getWaterfall2().size(); i++) {
                String name;
                String placementId;
                placementId = (String) config.getWaterfall2().get(i).getConfig2().get("placementId");
                name = config.getWaterfall2().get(i).getName();
                if (ads[i] == null || null == ads[i].getAdView() || null == ads[i].getAdView().getAdViewController()) {
                    status += "N -- customName: " + name + " - placementId: " + placementId + "\n";
                } else {
                    status += (ads[i].isReady() ? "Y" : "N") + " -- customName: " + name + " - placementId: " + placementId + "\n";
                }
            }
            return status;
        } else {
            return "config获取失败";
        }
    }

    /**
     * Public entry point; the EV_LOAD_AD_START event goes out before the config is checked, so it
     * is reported even when the load then stops.
     */
    public void load() {
        EventTracker.getInstance().track(EventTracker.SdkInitStage.LOAD_ACTION, unitId);
        SubEvent loadEv = new SubEvent(activity, PushMessageStore.EventType.EV_LOAD_AD_START.getValue());
        loadEv.setLuid(unitId);
        EventManager.getInstance().reportObject(activity, loadEv);
        requestConfig();
    }

    /**
     * Reports whether a ready ad is available to the user.
     * iar: availability [1: unavailable, 2: available]
     * luid: ad unit id
     * as: source of the first available ad
     * asu: unit id of the first available ad's source
     */
    public void checkUserViewAd() {
        ImpressionEvent event = new ImpressionEvent(activity, PushMessageStore.EventType.EV_CONFIRM_USER_IS_VIEW_AD.getValue());

        boolean flag = false;
        // Slots are checked in index order, and the first ready ad fills the event; nothing is
        // shown or changed.
        if (ads != null && ads.length > 0) {
            for (InterstitialAd interstitialAd : ads) {
                if (interstitialAd == null) {
                    continue;
                }
                if (interstitialAd.isReady()) {
                    event.setIar("2");
                    event.setAs(AdInfoFormatter.getInstance().format(interstitialAd.getAdView().getAdViewController().getFirstWaterfallName()));
                    event.setLuid(unitId);
                    event.setAsu(interstitialAd.getAdView().getAdViewController().getPlacementId());
                    flag = true;
                    break;
                }
            }
        }
        if (!flag) {
            event.setIar("1");
            event.setLuid(unitId);
        }
        EventTracker.getInstance().track(EventTracker.SdkInitStage.CONFIRM_UH_VIEW_AD, unitId + ":ready:" + flag);
        EventManager.getInstance().reportObject(activity, event);
    }

    /**
     * Picks the first ready ad in slot order. Before any config arrives, ads is null; the
     * NullPointerException is caught, and the result is false with iar "1".
     */
    public boolean isReady() {
        ImpressionEvent event = new ImpressionEvent(activity, PushMessageStore.EventType.EV_IS_READY.getValue());
        event.setLuid(unitId);
        boolean isReady = false;
        try {
            for (int i = 0; i < ads.length; i++) {
                if (ads[i] != null && ads[i].isReady()) {
                    isReady = true;
                    event.setIar("2");
                    event.setAs(AdInfoFormatter.getInstance().format(ads[i].getAdView().getAdViewController().getFirstWaterfallName()));
                    event.setAsu(ads[i].getAdView().getAdViewController().getPlacementId());
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (!isReady) {
            event.setIar("1");
        }
        EventTracker.getInstance().track(EventTracker.SdkInitStage.ISREADY_ACTION, unitId + " " + isReady);
        EventManager.getInstance().reportObject(activity, event);
        return isReady;
    }

    /**
     * Shows at most one ad, the first ready one in slot order, and raises the frequency count by
     * one, say from 2 to 3. An exception from show() is caught before isShown is set, which leads
     * to ec "5". With autoLoad on, a failed show under allowed frequency starts a new load.
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean show() {
        SimpleEvent event = new SimpleEvent(this.activity, PushMessageStore.EventType.EV_SHOW_AD_START.getValue());
        event.setLuid(unitId);
        EventManager.getInstance().reportObject(activity, event);

        boolean frequencyAllowed = false;
        boolean isShown = false;
        if (FrequencyController.getInstance().canShow(activity, unitId)) {
            frequencyAllowed = true;
            try {
                for (int i = 0; i < ads.length; i++) {
                    if (ads[i] != null && ads[i].isReady()) {
                        ads[i].show();
                        FrequencyController.getInstance().setCount(activity, FrequencyController.getInstance().getCount(activity, unitId) + 1, unitId);
                        isShown = true;
                        break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            UuidEvent uuidEvent = new UuidEvent(activity, PushMessageStore.EventType.EV_SHOW_AD.getValue());
            uuidEvent.setEc("4");
            uuidEvent.setLuid(unitId);
            EventManager.getInstance().reportObject(activity, uuidEvent);
        }

        // 频次允许但没有可展示的广告
        if (frequencyAllowed && !isShown) {
            UuidEvent uuidEvent = new UuidEvent(activity, PushMessageStore.EventType.EV_SHOW_AD.getValue());
            uuidEvent.setEc("5");
            uuidEvent.setLuid(unitId);
            EventManager.getInstance().reportObject(activity, uuidEvent);
        }

        if (!isShown && frequencyAllowed && autoLoad) {
            load();
        }
        EventTracker.getInstance().track(EventTracker.SdkInitStage.SHOW_ACTION, unitId + " isReady = " + isShown);
        return isShown;
    }

    /**
     * The try wraps the whole loop, so an exception from one ad skips the ads after it; onDestroy
     * instead catches per ad.
     */
    public void onResume() {
        if (ads != null) {
            try {
                for (int i = 0; i < ads.length; i++) {
                    if (ads[i] != null) {
                        ads[i].notifyAdapterShown();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pass as onResume, calling notifyAdapterClosed on each held ad.
     */
    public void onPause() {
        if (ads != null) {
            try {
                for (int i = 0; i < ads.length; i++) {
                    if (ads[i] != null) {
                        ads[i].notifyAdapterClosed();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Each destroy has its own try, so one failing ad doesn't stop the rest; the ads and adStates
     * arrays are left as they are.
     */
    public void onDestroy() {
        if (null != ads) {
            for (int i = 0; i < ads.length; i++) {
                try {
                    if (ads[i] != null){
                        ads[i].destroy();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

}
