/*
 * Drives one TradPlusView's ad load. requestAd checks the unit id, the network and the native
 * size; startLoading sets the loading flag; loadConfig either goes straight to prepareWaterfall on
 * an unexpired content-cache entry or fetches the config and reaches it through refreshConfig and
 * prepareAd. prepareWaterfall copies the config's waterfall into a working list, builds server
 * extras from its head, applies frequency limits and hands an adapter class to the view through
 * showAd. tryNextAd drops a failed head and loads the next item until one is left, then reports
 * the error. loadAdWithParams is a separate native path through NativeAdController.
 */
package com.bridetra.alone.ssp.ads;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tradplus.ads.mobileads.TradPlusView;
import com.tradplus.ads.mopub.FSAdViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class AdViewController {

    /**
     * Starts at 1; prepareWaterfall and restart set it back to 1, and handleLoadError adds one for
     * each SERVER_ERROR.
     */
    @Internal
    int retryCount = 1;  //广告请求重试次数

    /**
     * Shared layout for banners and every ad type other than native: wrapped size, centered in the
     * view.
     */
    private static final FrameLayout.LayoutParams WRAP_CENTER_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER);
    /**
     * Shared layout for native ads, filling the view; also used when a bound native ad from
     * loadAdWithParams is shown.
     */
    private static final FrameLayout.LayoutParams FILL_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER);

    private static final WeakHashMap<View, Boolean> viewStates;

    @Nullable
    private String adUnitId;
    /**
     * Set to -1 by the constructor and returned boxed by getSequence.
     */
    private int sequence;
    private Map<String, Object> extraParams = new HashMap<>();
    /**
     * Set together by setExtra; setExtraKey stores the key with a null value.
     */
    private String extraKey, extraValue;
    private Location location;
    /**
     * Set to null by destroy; showAd, setContentView and reportError check for that before using
     * it.
     */
    @Nullable
    protected TradPlusView adView;
    @Nullable
    private AdConfig adConfig;
    private String tag;
    private int adWidth, adHeight;
    private final long createTime;
    /**
     * Set by every requestAd call, even one that then stops on a missing id, network or size.
     */
    private boolean requested;
    /**
     * Makes startLoading refuse a second load; cleared by resetLoading and tryNextAd.
     */
    private boolean loading;
    /**
     * active is the current state; savedActive is what resume restores, and pause and setActive
     * record it.
     */
    private boolean active = true, savedActive = true;
    private boolean muted;
    @Nullable
    private Context context;
    private boolean destroyed;
    private int position;
    private String targetPlacementId;
    /**
     * Set by setSkipConfig. When true, loadConfig skips the ConfigLoader fetch and
     * prepareWaterfall loads only the item matching targetPlacementId.
     */
    private boolean useCachedConfig;

    /**
     * The config's cache number, copied by prepareAd; usedCacheCount is the same number capped at
     * the waterfall size.
     */
    private int cacheCount;
    private Integer usedCacheCount;
    protected String currentPlacementId;
    protected String currentName;
    /**
     * Rebuilt by each prepareWaterfall: eventParams ends up holding only the last waterfall item's
     * name and placement id, while placementIds holds every item's id in waterfall order.
     */
    protected HashMap<String, String> eventParams;
    protected ArrayList<String> placementIds;

    /**
     * Working copy of the config's waterfall. Index 0 is the network being loaded, tryNextAd
     * removes it on failure, and the report* methods read their URLs from it.
     */
    private ArrayList<WaterfallItem> waterfall;
    @Nullable
    private ConfigRequest pendingRequest;
    /**
     * A native view's ad: the layout whose views the ADX ad is bound into (the setNativeAd*
     * setters swap in the caller's own views), the view shown once the ad is bound (the layout
     * unless setNativeAdView names another) and the request that loads it.
     */
    @Nullable
    private FSAdViewLayout nativeAdLayout;
    @Nullable
    private RelativeLayout nativeAdView;
    @Nullable
    private NativeAdController nativeAdController;

    /**
     * Starts at 60000 ms; prepareWaterfall takes the config's value, and handleLoadError takes an
     * AdLoadError's value when that is not null.
     */
    @Nullable
    private Integer refreshTimeMillis;
    /**
     * Runs loadRunnable on the main thread; requestAd posts it to retry, and cancelRefresh removes
     * it.
     */
    private Handler mainHandler;
    private final Runnable loadRunnable;

    static {
        viewStates = new WeakHashMap<>();
    }

    /**
     * Only stores the view and the context and sets defaults. No load starts until an ad unit id
     * is set and requestAd runs, through restart, reload or loadRunnable.
     */
    public AdViewController(@NonNull Context context, @NonNull TradPlusView adView) {
        this.sequence = -1;
        this.createTime = TimeUtil.now();
        this.loadRunnable = new Runnable() {
            @Override
            public void run() {
                AdViewController.this.requestAd();
            }
        };
        this.refreshTimeMillis = 60000;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.waterfall = new ArrayList();
        this.context = context;
        this.adView = adView;
    }

    public void setSkipConfig(boolean useCachedConfig) {
        this.useCachedConfig = useCachedConfig;
    }

    /**
     * Acts only when a config is set and its status is 0: it copies the cache number, installs and
     * initialises the unit's frequency limits, then builds the waterfall. With any other status
     * nothing is loaded here. Exceptions are printed rather than thrown, so a bad config does not
     * reach the caller.
     */
    private void prepareAd() {
        try {
            if (this.adConfig != null && this.adConfig.getStatus() == 0) {
                this.cacheCount = adConfig.getCacheNum();

                FrequencyController.getInstance().setFrequency(context, adConfig.getFrequency(), adUnitId);
                FrequencyController.getInstance().initFrequency(context, adUnitId);
                prepareWaterfall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //广告请求的入口
    void startLoading() {
        // A second call while a load runs is only logged. The flag is cleared again by
        // resetLoading, tryNextAd or reportError.
        if (this.loading) {
            if (!TextUtils.isEmpty(adUnitId)) {
                LogUtil.logDebug("Already loading an ad for " + adUnitId + ", wait to finish.");
            }
        } else {
            this.loading = true;
            adView.setFluteViewReady(false);
            //加载广告
            this.loadConfig();
        }
    }

    /**
     * Every check below only logs and returns; none of them reports a failure to the view.
     */
    private void requestAd() {
        requested = true;
        if (TextUtils.isEmpty(adUnitId)) {
            LogUtil.logError("Can't load an ad in this ad view because the ad unit ID is not set. Did you forget to call setAdUnitId()?");
            return;
        }

        if (!isNetworkAvailable()) {
            LogUtil.logError("Can't load an ad because there is no network connectivity.");
            return;
        }

        // A native view needs both sizes from setAdSize. With either one at 0, loadRunnable is
        // posted again after 200 ms, so this repeats until the size is set or cancelRefresh
        // removes it.
        if (null != adView && adView.getAdFormat() == AdFormat.NATIVE && (0 == adWidth || 0 == adHeight)) {
            LogUtil.logError("Can't load an ad because there is no adSize.");
            // retry shortly until the ad size is known
            mainHandler.postDelayed(loadRunnable, 200);
            return;
        }

        this.startLoading();
    }

    /**
     * Prepares and starts the current config first, then checks its age against its expiry.
     */
    private void refreshConfig() {
        prepareAd();
        // getExpires is in seconds and the create time is compared with the wall clock in
        // milliseconds. Example: expires 300 gives 300000 ms, so a config created 400000 ms ago is
        // fetched again. The new config only replaces adConfig; the waterfall that prepareAd
        // already built stays as it is, so the new config affects a later load.
        if (System.currentTimeMillis() - adConfig.getCreateTime() >= adConfig.getExpires() * 1000) {
            ConfigLoader configLoader = new ConfigLoader(context, adUnitId);
            configLoader.setCallback(new ConfigCallback() {
                @Override
                public void onSuccess(AdConfig config) {
                    if (config != null) {
                        adConfig = config;
                    }
                }

                @Override
                public void onFailure(ConfigError error) {
                    // A failed refetch takes the same fallback as a failed first fetch, so it can
                    // run prepareWaterfall again or report the error.
                    fallBackOnError(error);
                }
            });
            configLoader.load();
        }
    }

    private void cancelRefresh() {
        this.mainHandler.removeCallbacks(this.loadRunnable);
    }

    /**
     * A null context, as after destroy, counts as offline. Without ACCESS_NETWORK_STATE the state
     * cannot be read, so the network is assumed available; otherwise the active network must exist
     * and be connected.
     */
    private boolean isNetworkAvailable() {
        if (this.context == null) {
            return false;
        } else if (!PermissionHelper.hasPermissions(this.context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return true;
        } else {
            ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getActiveNetworkInfo();
            return network != null && network.isConnected();
        }
    }

    /**
     * An AdLoadError is judged by its reason alone, even when it carries a network response:
     * WARMING_UP gives WARMUP, NO_FILL gives NO_FILL and anything else gives UNSPECIFIED. Other
     * errors with no response give NO_CONNECTION when the device is offline. With a response, a
     * status of 400 or more (say 503) gives SERVER_ERROR, and anything lower (say 302) gives
     * UNSPECIFIED.
     */
    @NonNull
    @Internal
    static AdErrorCode getErrorCode(@NonNull ConfigError error, @Nullable Context context) {
        NetworkResponse networkResponse = error.networkResponse;

        if (error instanceof AdLoadError) {
            switch (((AdLoadError)error).getReason()) {
                case WARMING_UP:
                    return AdErrorCode.WARMUP;
                case NO_FILL:
                    return AdErrorCode.NO_FILL;
                default:
                    return AdErrorCode.UNSPECIFIED;
            }
        } else if (networkResponse == null) {
            return !NetworkUtils.isNetworkConnected(context) ? AdErrorCode.NO_CONNECTION : AdErrorCode.UNSPECIFIED;
        } else {
            return error.networkResponse.statusCode >= 400 ? AdErrorCode.SERVER_ERROR : AdErrorCode.UNSPECIFIED;
        }
    }

    /**
     * Chooses by the config's ad type only, not by the view passed in: native fills the view,
     * while banner and every other type are wrapped and centered. adConfig must be set.
     */
    private FrameLayout.LayoutParams getLayoutParams(View view) {
        String adType = adConfig.getAdType();
        if ("banner".equalsIgnoreCase(adType)) {
            return WRAP_CENTER_PARAMS;
        } else if ("native".equalsIgnoreCase(adType)) {
            return FILL_PARAMS;
        } else {
            return WRAP_CENTER_PARAMS;
        }
    }

    /**
     * Linear scan for the first waterfall item whose placementId equals targetPlacementId; later
     * duplicates are ignored. With no match it returns a new empty WaterfallItem rather than null,
     * so the caller always gets one item.
     */
    private WaterfallItem findWaterfallItem(AdConfig config) {
        WaterfallItem match = null;
        int i = 0;
        while (true) {
            if (i < config.getWaterfall2().size()) {
                String placementId = (String) config.getWaterfall2().get(i).getConfig2().get("placementId");
                if (placementId.equals(targetPlacementId)) {
                    match = config.getWaterfall2().get(i);
                    break;
                }
                i++;
                continue;
            } else {
                break;
            }
        }
        if (match == null) {
            match = new WaterfallItem();
        }
        return match;
    }

    /**
     * If a non-empty string is saved under the unit id in the flute preferences, the load carries
     * on with the current adConfig through prepareWaterfall; otherwise the error is reported. Any
     * exception, including one thrown inside prepareWaterfall, also ends in handleLoadError.
     */
    private void fallBackOnError(ConfigError error) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("flute", Context.MODE_PRIVATE);
            String result = prefs.getString(adUnitId, "");

            if (null != result && result.length() > 0) {
                prepareWaterfall();
            } else {
                handleLoadError(error);
            }


        } catch (Exception e) {
            handleLoadError(error);
        }
    }

    private void updateActive(boolean active) {
        if (this.requested && this.active != active) {

        }

        // The condition reduces to the new value of active: only going inactive cancels a pending
        // loadRunnable, and going active does not schedule one.
        this.active = active;
        if (this.requested && this.active || this.active) {
        } else {
            cancelRefresh();
        }

    }

    /**
     * resetLoading first clears the loading flag and cancels the pending request, so the load that
     * restart starts is not refused as already running.
     */
    public void reload() {
        this.resetLoading();
        this.restart();
    }

    public Map<String, Object> getExtraParams() {
        // Returns a key-sorted copy, so changes made by the caller do not reach the stored map; a
        // null map gives an empty one.
        return this.extraParams != null ? new TreeMap(this.extraParams) : new TreeMap();
    }

    /**
     * The head item's placementId, or an empty string when the waterfall is empty or the key is
     * absent.
     */
    public String getPlacementId() {
        if (waterfall.size() > 0) {
            if (waterfall.get(0).getConfig2().get("placementId") == null) {
                return "";
            } else {
                return (String) waterfall.get(0).getConfig2().get("placementId");
            }
        } else {
            return "";
        }
    }

    public String getFirstWaterfallName() {
        if (waterfall != null && waterfall.size() > 0) {
            return waterfall.get(0).getName();
        } else {
            return "";
        }
    }


    public int getPosition() {
        return this.position;
    }

    /**
     * Builds the working waterfall from adConfig and starts loading its head. adConfig must be
     * set. In cached-config mode the position from setPosition must also be a valid index into the
     * config's waterfall, because the debug log reads that item.
     */
    @Internal
    void prepareWaterfall() {
        retryCount = 1;
        this.refreshTimeMillis = this.adConfig.getRefreshTimeMillis();
        // Clears the loading flag and cancels any pending request before the adapter load starts.
        this.resetLoading();

        this.waterfall.clear();

        // Outside cached-config mode every item is copied in config order; in that mode only the
        // matching item, or an empty one, is used.
        if (this.useCachedConfig == false) {
            for (int i = 0; i < this.adConfig.getWaterfall2().size(); i++) {
                this.waterfall.add(this.adConfig.getWaterfall2().get(i));
            }
        } else {
            KkLogger.getLogger("tradplus").debug("position = " + this.getPosition() + " waterfall = " + this.adConfig.getWaterfall2().get(this.getPosition()).getName());
            this.waterfall.add(findWaterfallItem(this.adConfig));
        }

        // Only an empty config waterfall reaches this point, and the method then returns without
        // loading or reporting anything.
        if (this.waterfall.size() < 1) {
            return;
        }

        // Takes the smaller of the cache number and the waterfall size; for example, cache number
        // 3 with 2 items gives 2. It is stored under countCache in the unit's content-cache entry,
        // and any other keys already there are kept.
        this.usedCacheCount = this.cacheCount < this.waterfall.size() ? this.cacheCount : this.waterfall.size();
        LruCache<String, HashMap<String, Object>> cache = TradPlusManager.getContentCache();
        HashMap<String, Object> content = cache.get(this.adUnitId);
        if (content == null) {
            content = new HashMap();
        }
        content.put("countCache", this.usedCacheCount);
        cache.put(this.adUnitId, content);

        // Server extras for the adapter: every key of the head item's config, plus adPosition,
        // adcolonyZ when it is set and the rewarded fields below.
        HashMap<String, Object> appendInfo = new HashMap();
        Iterator keys = this.waterfall.get(0).getConfig2().keySet().iterator();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            appendInfo.put(key, this.waterfall.get(0).getConfig2().get(key));
        }

        appendInfo.put("adPosition", this.adConfig.getAdPosition());
        if (this.adConfig.getAdcolonyZ() != null) {
            appendInfo.put("adcolonyZ", this.adConfig.getAdcolonyZ());
        }

        // The rewarded info is JSON with rewarded, monetaryName and monetary. A failure stops at
        // that key and is not reported: a missing monetaryName leaves vedioType set but adds no
        // currencyName or amount, and null or malformed JSON adds none of the three.
        try {
            JSONObject rewardedInfo = new JSONObject(this.adConfig.getRewardedInfo());
            boolean rewarded = rewardedInfo.getBoolean("rewarded");
            appendInfo.put("vedioType", rewarded ? "rewarded" : "normal");
            appendInfo.put("currencyName", rewardedInfo.getString("monetaryName"));
            appendInfo.put("amount", rewardedInfo.getInt("monetary") + "");
        } catch (Exception e) {
        }

        // pass when more items follow the head, keep when the head is the last one; tryNextAd
        // works it out again for each next item.
        appendInfo.put("passScan", this.waterfall.size() > 1 ? "pass" : "keep");
        this.eventParams = new HashMap();
        this.placementIds = new ArrayList();

        // Each pass overwrites currentPlacementId, currentName and both eventParams keys, so after
        // the loop they hold the last item's values; placementIds keeps every id in waterfall
        // order.
        for (int i = 0; i < this.waterfall.size(); ++i) {
            this.currentPlacementId = (String) this.waterfall.get(i).getConfig2().get("placementId");
            this.currentName = this.waterfall.get(i).getName();
            this.eventParams.put("customName", this.currentName);
            this.eventParams.put("placementId", this.currentPlacementId);
            this.placementIds.add(i, this.currentPlacementId);
        }

        // A head item with a custom class is loaded directly and skips the frequency and nothing
        // checks below. Otherwise the class comes from the item's network name and the ad type.
        if (this.waterfall.get(0).getCustomClass() == null || this.waterfall.get(0).getCustomClass().length() <= 0) {
            EventTracker tracker;
            StringBuilder sb;
            // By operator precedence this branch takes any non-native ad, but a native ad only
            // when it is not advanced and its adPosition has at least 10 characters. The remaining
            // native ads go to the admob branch or the general native branch below.
            if (!"native".equalsIgnoreCase(this.adConfig.getAdType()) || !this.adConfig.getAdvancedNative() && this.adConfig.getAdPosition() != null && this.adConfig.getAdPosition().length() >= 10) {
                // Interstitial, interstitial video and offerwall only check the frequency limit;
                // when it blocks, the method returns without an event or a failure callback.
                if (this.adView.getAdType().equals("interstitial-video") || this.adView.getAdType().equals("interstitial") || this.adView.getAdType().equals("offerwall")) {
                    if (!FrequencyController.getInstance().canShow(this.context, this.adUnitId)) {
                        return;
                    }

                    tracker = EventTracker.getInstance();
                    sb = new StringBuilder();
                    sb.append(this.getFirstWaterfallName());
                    sb.append(" ");

                    tracker.track(EventTracker.SdkInitStage.LOAD_LOADING_ADS, sb.toString());

                } else if (FrequencyController.getInstance().canShow(this.context, this.adUnitId)) {
                    // For banners and other types, a head named nothing reports event code 9 and a
                    // NOTHING failure instead of loading.
                    if (!this.waterfall.get(0).getName().equals("nothing")) {
                        EventTracker.getInstance().track(EventTracker.SdkInitStage.LOAD_LOADING_ADS, "Banner: " + this.adUnitId);
                    } else {
                        UuidEvent event = new UuidEvent(this.context, PushMessageStore.EventType.EV_SHOW_AD.getValue());
                        event.setLuid(this.adView.getAdUnitId());
                        event.setAsu(this.getPlacementId());
                        event.setEc("9");
                        EventManager.getInstance().reportObject(this.context, event);
                        if (this.adView != null) {
                            this.adView.onLoadFailed(AdErrorCode.NOTHING);
                            EventTracker.getInstance().track(EventTracker.SdkInitStage.LOAD_FAILED_NOTHING, this.adUnitId);
                        }

                        return;
                    }
                } else {
                    // Frequency-limited: reports event code 4 and tracks the limit stage, then
                    // returns; the view's onLoadFailed is not called on this path.
                    UuidEvent event = new UuidEvent(this.context, PushMessageStore.EventType.EV_SHOW_AD.getValue());
                    event.setLuid(this.getAdUnitId());
                    event.setAs(AdInfoFormatter.getInstance().format(this.getFirstWaterfallName()));
                    event.setAsu(this.getPlacementId());
                    event.setEc("4");
                    EventManager.getInstance().reportObject(this.context, event);
                    EventTracker.getInstance().track(EventTracker.SdkInitStage.LOAD_FAILED_FREQUENCYLIMIT, this.adUnitId);

                    return;
                }
            } else if ("admob".equalsIgnoreCase(this.waterfall.get(0).getName()) && !this.adConfig.getAdmobAdvancedNative()) {
                if (FrequencyController.getInstance().canShow(this.context, this.adUnitId)) {
                    tracker = EventTracker.getInstance();
                    sb = new StringBuilder();
                    sb.append(this.getFirstWaterfallName());
                    sb.append(" ");
                    tracker.track(EventTracker.SdkInitStage.LOAD_LOADING_ADS, sb.toString());
                } else {
                    UuidEvent event = new UuidEvent(this.context, PushMessageStore.EventType.EV_SHOW_AD.getValue());
                    event.setLuid(this.getAdUnitId());
                    event.setAs(AdInfoFormatter.getInstance().format(this.getFirstWaterfallName()));
                    event.setAsu(this.getPlacementId());
                    event.setEc("4");
                    EventManager.getInstance().reportObject(this.context, event);
                    if (this.adView != null) {
                        this.adView.onLoadFailed(AdErrorCode.FREQUENCY_LIMITED);

                        EventTracker.getInstance().track(EventTracker.SdkInitStage.LOAD_FAILED_FREQUENCYLIMIT, this.adUnitId);
                    }

                    return;
                }
            } else if (FrequencyController.getInstance().canShow(this.context, this.adUnitId)) {
                if (!this.waterfall.get(0).getName().equals("nothing")) {
                    EventTracker.getInstance().track(EventTracker.SdkInitStage.LOAD_LOADING_ADS, "Native: " + this.adUnitId);
                } else {
                    UuidEvent event = new UuidEvent(this.context, PushMessageStore.EventType.EV_SHOW_AD.getValue());
                    event.setLuid(this.adView.getAdUnitId());
                    event.setAsu(this.getPlacementId());
                    event.setEc("9");
                    EventManager.getInstance().reportObject(this.context, event);
                    if (this.adView != null) {
                        this.adView.onLoadFailed(AdErrorCode.NOTHING);

                        EventTracker.getInstance().track(EventTracker.SdkInitStage.LOAD_FAILED_NOTHING, this.adUnitId);
                    }

                    return;
                }
            } else {
                UuidEvent event = new UuidEvent(this.context, PushMessageStore.EventType.EV_SHOW_AD.getValue());
                event.setLuid(this.getAdUnitId());
                event.setAs(AdInfoFormatter.getInstance().format(this.getFirstWaterfallName()));
                event.setAsu(this.getPlacementId());
                event.setEc("4");
                EventManager.getInstance().reportObject(this.context, event);
                if (this.adView != null) {
                    this.adView.onLoadFailed(AdErrorCode.FREQUENCY_LIMITED);

                    EventTracker.getInstance().track(EventTracker.SdkInitStage.LOAD_FAILED_FREQUENCYLIMIT, this.adUnitId);
                }
                return;
            }

            this.showAd(this.adView, BaseLoader.resolveClassName(this.waterfall.get(0).getName(), this.adConfig.getAdType()), (Map) appendInfo);
        } else {
            this.showAd(this.adView, this.waterfall.get(0).getCustomClass(), (Map) appendInfo);
        }

    }

    /**
     * Index into the config's waterfall, read only by prepareWaterfall's debug log in
     * cached-config mode.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Both values must be non-zero before requestAd will load a native view.
     */
    public void setAdSize(int width, int height) {
        this.adWidth = width;
        this.adHeight = height;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Posted to the main thread because views may only be changed there. The ad view is read when
     * the runnable runs, so a destroy in between leaves nothing to change.
     */
    public void setContentView(final View contentView) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TradPlusView adView = AdViewController.this.getAdView();
                if (adView != null) {
                    adView.removeAllViews();
                    adView.addView(contentView, AdViewController.this.getLayoutParams(contentView));
                }
            }
        });
    }

    public void setAdConfig(@Nullable AdConfig ad) {
        this.adConfig = ad;
    }

    /**
     * When an AdLoadError carries a refresh time, that time replaces the current one. Only
     * SERVER_ERROR raises retryCount. reportError repeats the resetLoading call and passes the
     * code to the view.
     */
    @Internal
    void handleLoadError(ConfigError error) {
        if (error instanceof AdLoadError) {
            Integer refresh = ((AdLoadError)error).getRefreshTimeMillis();
            if (refresh != null) {
                this.refreshTimeMillis = refresh;
            }
        }

        AdErrorCode errorCode = getErrorCode(error, this.context);
        if (errorCode == AdErrorCode.SERVER_ERROR) {
            retryCount += 1;
        }

        this.resetLoading();
        this.reportError(errorCode);
    }

    /**
     * serverExtras is checked with ArgumentChecker before anything else. A null view, as after
     * destroy, is only logged and nothing is loaded.
     */
    @Internal
    void showAd(@Nullable TradPlusView adView, @Nullable String adNetworkClassName, @NonNull Map<String, String> serverExtras) {
        ArgumentChecker.checkNotNull(serverExtras);

        if (null == adView) {
            LogUtil.logError("Can't load an ad in this ad view because it was destroyed.");
        } else {
            adView.loadAdapter(adNetworkClassName, serverExtras);
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setExtra(String key, String value) {
        this.extraKey = key;
        this.extraValue = value;
    }

    /**
     * Stores a key-sorted copy; null gives an empty map.
     */
    public void setExtraParams(Map<String, Object> extraParams) {
        this.extraParams = extraParams != null ? new TreeMap(extraParams) : new TreeMap();
    }

    /**
     * Also records the value in savedActive, so a later resume restores it.
     */
    public void setActive(boolean active) {
        this.savedActive = active;
        this.updateActive(active);
    }

    // LoadNext to next placement
    public boolean tryNextAd(AdErrorCode errorCode) {
        // With more than one item left, the failed head is removed and the next item is loaded
        // with extras built as in prepareWaterfall, except that adcolonyZ is not added and no
        // frequency or nothing checks run; the method then returns true. Example: [A, B, C] with A
        // failing becomes [B, C] with passScan pass; B failing leaves [C] with keep; C failing
        // reports the error and returns false, leaving C as head for the report* methods.
        this.loading = false;
        Log.v("TradPlus", "TradPlusErrorCode: " + (errorCode == null ? "" : errorCode.toString()));
        if (this.waterfall != null && this.waterfall.size() > 1) {
            this.waterfall.remove(0);
            HashMap<String, Object> appendInfo = new HashMap();
            Iterator keys = this.waterfall.get(0).getConfig2().keySet().iterator();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                appendInfo.put(key, this.waterfall.get(0).getConfig2().get(key));
            }

            appendInfo.put("adPosition", this.adConfig.getAdPosition());

            try {
                JSONObject rewardedInfo = new JSONObject(this.adConfig.getRewardedInfo());
                boolean rewarded = rewardedInfo.getBoolean("rewarded");
                appendInfo.put("vedioType", rewarded ? "rewarded" : "normal");
                appendInfo.put("currencyName", rewardedInfo.getString("monetaryName"));
                appendInfo.put("amount", rewardedInfo.getInt("monetary") + "");
            } catch (Exception e) {
            }

            appendInfo.put("passScan", this.waterfall.size() > 1 ? "pass" : "keep");
            // A custom class takes priority, as in prepareWaterfall.
            if (this.waterfall.get(0).getCustomClass() != null && this.waterfall.get(0).getCustomClass().length() > 0) {
                this.showAd(this.adView, this.waterfall.get(0).getCustomClass(), (Map) appendInfo);
            } else {
                if ("native".equalsIgnoreCase(this.adConfig.getAdType()) && (this.adConfig.getAdvancedNative() || this.adConfig.getAdPosition() == null || this.adConfig.getAdPosition().length() < 10) && "admob".equalsIgnoreCase(this.waterfall.get(0).getName()) && !this.adConfig.getAdmobAdvancedNative()) {
                    ;
                }

                this.showAd(this.adView, BaseLoader.resolveClassName(this.waterfall.get(0).getName(), this.adConfig.getAdType()), (Map) appendInfo);
            }

            return true;
        } else {
            // The last item has failed. The error goes to the view, and banner and native views
            // also send a show event with code 5 and an impression event with iar 1 for that item.
            this.reportError(errorCode);
            if (this.adView.getAdType().equals("banner") || this.adView.getAdType().equals("native")) {
                UuidEvent event = new UuidEvent(this.context, PushMessageStore.EventType.EV_SHOW_AD.getValue());
                event.setLuid(this.adView.getAdUnitId());
                event.setAs(AdInfoFormatter.getInstance().format(this.adView.getAdViewController().getFirstWaterfallName()));
                event.setAsu(this.adView.getAdViewController().getPlacementId());
                event.setEc("5");
                EventManager.getInstance().reportObject(this.context, event);
                ImpressionEvent event2 = new ImpressionEvent(this.context, PushMessageStore.EventType.EV_CONFIRM_USER_IS_VIEW_AD.getValue());
                event2.setIar("1");
                event2.setAs(AdInfoFormatter.getInstance().format(this.adView.getAdViewController().getFirstWaterfallName()));
                event2.setLuid(this.adUnitId);
                event2.setAsu(this.adView.getAdViewController().getPlacementId());
                EventManager.getInstance().reportObject(this.context, event2);
            }

            return false;
        }
    }

    @Nullable
    public TradPlusView getAdView() {
        return this.adView;
    }

    /**
     * Clears the loading state before telling the view, so a new load started from the callback is
     * not refused as already running. A null view, as after destroy, gets no callback.
     */
    void reportError(AdErrorCode errorCode) {
        LogUtil.logDebug("Ad failed to load : " + errorCode);

        this.resetLoading();
        TradPlusView adView = this.getAdView();
        if (null == adView) {

        } else {
            adView.onLoadFailed(errorCode);
        }
    }

    /**
     * Also copies the unit's frequency settings, saved as JSON in the frequency preferences, into
     * the small text cache after a round trip through TradPlusAdFrequency. An empty value, a
     * missing cache or any exception leaves the cache unchanged. destroy blanks the same cache
     * entry.
     */
    public void setAdUnitId(@NonNull String adUnitId) {
        this.adUnitId = adUnitId;

        try {
            SharedPreferences prefs = this.context.getSharedPreferences("frequency", Context.MODE_PRIVATE);
            LruCache<String, String> cache = TradPlusManager.getSmallTextCache();
            String saved = prefs.getString(this.adUnitId, "");
            if (saved != null && saved.length() > 0 && cache != null) {
                TradPlusAdFrequency frequency = JsonCodec.fromJson(saved, TradPlusAdFrequency.class);
                String result = JsonCodec.toJson(frequency);
                cache.put(this.adUnitId, result);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Created on first use and then kept, so the setNativeAd* setters and loadAdWithParams share
     * one layout.
     */
    private FSAdViewLayout getNativeAdLayout() {
        if (this.nativeAdLayout == null) {
            this.nativeAdLayout = new FSAdViewLayout(this.context);
        }
        return this.nativeAdLayout;
    }

    /**
     * Loads the unit's ADX native ad into the native layout. Each given AdLayout first places the
     * layout's own views, shifted by deltaX and deltaY; the ad is shown once its images are bound,
     * and a failure is reported to the view.
     */
    public void loadAdWithParams(Map<String, AdLayout> layouts, int deltaX, int deltaY) {
        if (this.context == null || TextUtils.isEmpty(this.adUnitId)) {
            LogUtil.logError("Can't load a native ad: the view was destroyed or has no ad unit ID.");
            return;
        }
        final FSAdViewLayout layout = getNativeAdLayout();
        if (layouts != null) {
            for (AdLayout adLayout : layouts.values()) {
                layout.bindAdViews(adLayout.getElements(), deltaX, deltaY, 0);
            }
        }
        // Only one native request per controller: the previous request is released before a new
        // one is made.
        if (this.nativeAdController != null) {
            this.nativeAdController.release();
        }
        this.nativeAdController = new NativeAdController(this.context);
        this.nativeAdController.setAdView(layout);
        this.nativeAdController.setCacheKey(this.adUnitId);
        this.nativeAdController.setCallback(new AdCallback() {
            @Override
            public void onAdFailed(AdErrorCode error) {
                reportError(error);
            }

            @Override
            public void onAdClicked() {
                LogUtil.logDebug("Native ad clicked: " + adUnitId);
            }

            @Override
            public void onAdShown() {
                // A native ad fills the view, as getLayoutParams gives a unit whose config is native.
                TradPlusView adView = getAdView();
                if (adView != null) {
                    adView.removeAllViews();
                    adView.addView(nativeAdView != null ? nativeAdView : layout, FILL_PARAMS);
                }
            }
        });
        this.nativeAdController.requestAd();
    }

    public void setNativeAdView(RelativeLayout nativeAdView) {
        this.nativeAdView = nativeAdView;
    }

    public void setNativeAdTitle(TextView titleView) {
        getNativeAdLayout().setNativeAdTitle(titleView);
    }

    public void setNativeAdBody(TextView bodyView) {
        getNativeAdLayout().setNativeAdBody(bodyView);
    }

    public void setNativeAdCallToActionBtn(Button callToActionBtn) {
        getNativeAdLayout().setNativeAdCallToActionBtn(callToActionBtn);
    }

    public void setNativeAdCallToActionText(TextView callToActionText) {
        getNativeAdLayout().setNativeAdCallToActionText(callToActionText);
    }

    public void setNativeAdIcon(ImageView iconView) {
        getNativeAdLayout().setNativeAdIcon(iconView);
    }

    public void setNativeAdMedia(ImageView mediaView) {
        getNativeAdLayout().setNativeAdMedia(mediaView);
    }

    public void setNativeAdLogo(ImageView logoView) {
        getNativeAdLayout().setNativeAdLogo(logoView);
    }

    public void setNativeAdLabel(ImageView labelView) {
        getNativeAdLayout().setNativeAdLabel(labelView);
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Resets retryCount and requests an ad. While a load is running, startLoading refuses it;
     * reload avoids this by clearing the loading state first.
     */
    public void restart() {
        retryCount = 1;
        this.requestAd();
    }

    public void setExtraKey(String key) {
        this.setExtra(key, null);
    }

    /**
     * The placement id that findWaterfallItem matches in cached-config mode.
     */
    public void setPlacementId(String placementId) {
        this.targetPlacementId = placementId;
    }

    /**
     * Cancels the pending request only if it is not already cancelled, and drops the reference
     * either way.
     */
    void resetLoading() {
        this.loading = false;
        if (this.pendingRequest != null) {
            if (!this.pendingRequest.isCancelled()) {
                this.pendingRequest.cancel();
            }

            this.pendingRequest = null;
        }
    }

    public String getTag() {
        return this.tag;
    }

    public Location getLocation() {
        return this.location;
    }

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    /**
     * adConfig must be set.
     */
    public String getAdType() {
        return this.adConfig.getAdType();
    }

    public String getExtraKey() {
        return this.extraKey;
    }

    public String getExtraValue() {
        return this.extraValue;
    }

    public int getAdWidth() {
        return this.adWidth;
    }

    public int getAdHeight() {
        return this.adHeight;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Remembers the current state so resume can restore it, then goes inactive, which cancels any
     * pending loadRunnable.
     */
    public void pause() {
        this.savedActive = this.active;
        this.updateActive(false);
    }

    public void resume() {
        this.updateActive(this.savedActive);
    }

    @Nullable
    public AdRequest createAdRequest(AdRequest.AdResponseListener listener) {
        // Returns null until both the unit id and the config are set. The ADX URL carries the
        // device info.
        return this.adUnitId != null && this.adConfig != null ? new AdRequest(new AdxUrlBuilder(this.context, false).setAdUnitId(this.adUnitId).buildUrl(AdManager.getHost()), this.adView.getAdFormat(), this.adUnitId, this.context, listener) : null;
    }

    public boolean isMuted() {
        return this.muted;
    }

    /**
     * Runs once; later calls do nothing. It cancels the pending request, releases the native
     * controller, stops any pending loadRunnable and blanks the unit's small text cache entry. It
     * then drops the view and the context, which loadConfig and isNetworkAvailable treat as
     * destroyed.
     */
    public void destroy() {
        if (this.destroyed) {

        } else {
            if (this.pendingRequest != null) {
                this.pendingRequest.cancel();
                this.pendingRequest = null;
            }
            if (this.nativeAdController != null) {
                this.nativeAdController.release();
                this.nativeAdController = null;
            }

            this.updateActive(false);
            this.cancelRefresh();
            try {
                LruCache<String, String> cache = TradPlusManager.getSmallTextCache();
                if (cache != null) {
                    cache.put(this.adUnitId, "");
                }
            } catch (Exception e) {
            }
            this.adView = null;
            this.context = null;
            this.destroyed = true;
        }
    }

    public Integer getSequence() {
        return this.sequence;
    }

    /**
     * Sends each URL in the config's request list as a request-tracking call, and nothing when the
     * list is null or empty. adConfig must be set.
     */
    public void reportRequests() {
        if (this.adConfig.getReq2() != null && this.adConfig.getReq2().length > 0) {
            String[] urls = this.adConfig.getReq2();
            int count = urls.length;

            for (int i = 0; i < count; ++i) {
                String req = urls[i];
                TrackerUtil.sendRequest(req, this.context, TrackingConstants.TrackingType.REQ_REQUEST);
            }
        }

    }

    /**
     * Sends the head item's impression URLs. After tryNextAd the head is the network now loaded,
     * so these URLs follow it.
     */
    public void reportImpressions() {
        if (this.waterfall != null && this.waterfall.size() > 0 && this.waterfall.get(0).getImp2() != null && this.waterfall.get(0).getImp2().length > 0) {
            String[] urls = this.waterfall.get(0).getImp2();
            int count = urls.length;

            for (int i = 0; i < count; ++i) {
                String imp = urls[i];
                TrackerUtil.sendRequest(imp, this.context, TrackingConstants.TrackingType.IMPRESSION_REQUEST);
            }
        }
    }

    /**
     * Same as reportImpressions, for the head item's click URLs.
     */
    public void reportClicks() {
        if (this.waterfall != null && this.waterfall.size() > 0 && this.waterfall.get(0).getClk2() != null && this.waterfall.get(0).getClk2().length > 0) {
            String[] urls = this.waterfall.get(0).getClk2();
            int count = urls.length;

            for (int i = 0; i < count; ++i) {
                String clk = urls[i];
                TrackerUtil.sendRequest(clk, this.context, TrackingConstants.TrackingType.CLICK_REQUEST);
            }
        }
    }

    /**
     * Same as reportImpressions, for the head item's video-finish URLs.
     */
    public void reportVideoFinish() {
        if (this.waterfall != null && this.waterfall.size() > 0 && this.waterfall.get(0).getVideoFin2() != null && this.waterfall.get(0).getVideoFin2().length > 0) {
            String[] urls = this.waterfall.get(0).getVideoFin2();
            int count = urls.length;

            for (int i = 0; i < count; ++i) {
                String videoFin = urls[i];
                TrackerUtil.sendRequest(videoFin, this.context, TrackingConstants.TrackingType.VIDEOFIN_REQUEST);
            }
        }

    }

    //确认加载广告信息
    void loadConfig() {
        // After destroy both are null, and the load then ends with the loading flag cleared
        // instead of left set.
        if (this.getAdView() != null && this.context != null) {

            // The unit's content-cache entry holds an absolute expiry time under expires. A
            // negative value for now minus expiry means it is still in the future; for example, an
            // expiry 60000 ms from now gives -60000. When the entry also holds a content object,
            // the fetch is skipped and prepareWaterfall runs on the current adConfig. A missing
            // expires key fails the unboxing, and that or any other exception falls through to the
            // fetch.
            try {
                LruCache<String, HashMap<String, Object>> cache = TradPlusManager.getContentCache();
                if (cache != null) {
                    HashMap<String, Object> entry = cache.get(this.adUnitId);
                    if (entry != null) {
                        long expires = (long) entry.get("expires");
                        if (expires > 0L && System.currentTimeMillis() - expires < 0L && (AdConfig) entry.get("content") != null) {
                            this.prepareWaterfall();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
            }
            // In normal mode the config is fetched and prepared on success; a null config reports
            // NO_CONFIG and a failure goes to the fallback. Cached-config mode goes straight to
            // refreshConfig with the adConfig set earlier.
            if (!this.useCachedConfig) {
                KkLogger.getLogger("TradPlus").debug("config request unitid = " + this.adUnitId);
                ConfigLoader configLoader = new ConfigLoader(this.context, this.adUnitId);
                configLoader.setCallback(new ConfigCallback() {
                    @Override
                    public void onSuccess(AdConfig config) {
                        if (config != null) {
                            adConfig = config;
                            refreshConfig();
                        } else {
                            reportError(AdErrorCode.NO_CONFIG);
                        }
                    }

                    @Override
                    public void onFailure(ConfigError error) {
                        fallBackOnError(error);
                    }
                });
                configLoader.load(true);
            } else {
                this.refreshConfig();
            }
        } else {
            LogUtil.logError("Can't load an ad in this ad view because it was destroyed.");
            this.resetLoading();
        }
    }
}
