/*
 * Routes the app's splash and rewarded-video requests to one of two ad providers and re-routes
 * once on failure. The start method records the request time, activity and entity as the single
 * request in flight, then calls load, which picks the provider. Splashes always go to GDT with the
 * container and timeout listener saved by showSplashScreenView. Videos go to the provider named by
 * the seat setting, and that choice is remembered per seat so showVideoImmediate plays from the
 * provider that cached it. When a provider calls onRetry, load runs again for the stored entity
 * with the other provider and attempt 1.
 */
package com.bridetra.alone.ssp;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.bridetra.alone.ssp.ads.AdRetryListener;
import com.bridetra.alone.ssp.ads.AppConfigReader;
import com.bridetra.alone.ssp.ads.GdtAdProvider;
import com.bridetra.alone.ssp.ads.TradPlusAdManager;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.InitListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;

/**
 * The ad SDK as the app's screens see it: init, splash and rewarded video. A seat's video is
 * served by the provider its setting names (seat_<id>: "guangd" for GDT, "tradplus" for the
 * in-house mediation); the splash only by GDT. A provider that fails on attempt 0 asks for a retry,
 * and the request in flight is tried again on the other provider with attempt 1.
 */
public class BrideTraAdSDK implements AdRetryListener {
    private static final String GDT = "guangd";
    private static final String TRADPLUS = "tradplus";
    private static final int TYPE_SPLASH = 2;
    /**
     * Created once at class load; load passes this same object to the providers as their retry
     * listener.
     */
    private static final BrideTraAdSDK INSTANCE = new BrideTraAdSDK();

    /** The request in flight; null once its splash screen is gone. */
    private ViewEntity entity;
    /**
     * Splash and video requests share these fields, and every start overwrites them, so a retry
     * always uses the latest request's activity, container and listeners.
     */
    private Activity activity;
    private ViewGroup container;
    private TimeOutListener splashListener;
    private CallBackListener videoListener;
    /** The provider last asked to cache a seat's video, which then shows it. */
    private final SparseArray<String> videoProviders = new SparseArray<>();

    public static BrideTraAdSDK getInstance() {
        return INSTANCE;
    }

    /** Initialises both providers and always answers: 0 on success, 1 with the cause otherwise. */
    public void init(Activity activity, InitListener listener) {
        try {
            // GDT is initialised first; if it throws, TradPlus is never initialised and the
            // listener gets 1.
            GdtAdProvider.getInstance().init(activity);
            TradPlusAdManager.getInstance().initialize(activity);
        } catch (RuntimeException e) {
            // String.valueOf turns a null exception message into the text "null" rather than
            // passing null on.
            listener.onBack(1, String.valueOf(e.getMessage()));
            return;
        }
        listener.onBack(0, "success");
    }

    public void showSplashScreenView(Activity activity, ViewEntity entity, ViewGroup container, TimeOutListener listener) {
        this.container = container;
        this.splashListener = listener;
        start(activity, entity, GDT);
    }

    public void cacheVideo(Activity activity, ViewEntity entity, CallBackListener listener) {
        // A screen reuses its listener for every video, so each request starts with clear flags.
        listener.hadReturned = false;
        listener.hadRetry = false;
        this.videoListener = listener;
        // Any value other than exactly "tradplus", including a missing setting, picks GDT; seat 7,
        // for example, reads the key seat_7.
        String provider = AppConfigReader.getString(activity, "seat_" + entity.getSeatId());
        start(activity, entity, TRADPLUS.equals(provider) ? TRADPLUS : GDT);
    }

    public void showVideoImmediate(Activity activity, ViewEntity entity) {
        // A seat that was never cached reads null here and falls to GDT.
        if (TRADPLUS.equals(videoProviders.get(entity.getSeatId()))) {
            TradPlusAdManager.getInstance().showVideo(activity);
        } else {
            GdtAdProvider.getInstance().showRewardVideo(activity);
        }
    }

    /**
     * State is cleared only when the request in flight is a splash, so closing a splash screen
     * while a video request is pending keeps that video's retry possible.
     */
    public void onDestorySplash() {
        if (entity != null && entity.getType() == TYPE_SPLASH) {
            entity = null;
            activity = null;
            container = null;
            splashListener = null;
        }
    }

    @Override
    public void onRetry(String platformTag) {
        // Once onDestorySplash has cleared the entity, a late retry does nothing; a GDT failure
        // switches to TradPlus and any other tag to GDT, though load keeps splashes on GDT.
        if (entity != null) {
            load(GDT.equals(platformTag) ? TRADPLUS : GDT, 1);
        }
    }

    private void start(Activity activity, ViewEntity entity, String provider) {
        // The time is stamped on the entity only here and not in load, so a retry keeps the first
        // attempt's request time.
        entity.setRequestTime(System.currentTimeMillis());
        this.activity = activity;
        this.entity = entity;
        load(provider, 0);
    }

    private void load(String provider, int attempt) {
        if (entity.getType() == TYPE_SPLASH) {
            // Only GDT shows splashes, so a splash is retried there.
            GdtAdProvider.getInstance().loadSplash(activity, container, entity, splashListener, this, attempt);
            return;
        }
        // Recorded on every load, including a retry, so after a switch to the other provider
        // showVideoImmediate follows the switch.
        videoProviders.put(entity.getSeatId(), provider);
        if (TRADPLUS.equals(provider)) {
            TradPlusAdManager.getInstance().loadVideo(activity, entity, videoListener, this, attempt);
        } else {
            GdtAdProvider.getInstance().loadRewardVideo(activity, entity, videoListener, this, attempt);
        }
    }
}
