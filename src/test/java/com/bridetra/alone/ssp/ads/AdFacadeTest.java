/*
 * Drives BrideTraAdSDK and the two providers, GdtAdProvider and TradPlusAdManager, from a real
 * Robolectric activity whose content is one FrameLayout container. Every callback is recorded as a
 * short string in seen, and tests compare seen with an expected list, so both order and count
 * matter. Provider choice and keys come from AppConfigReader's settings, which tests change
 * freely. setUp copies those settings and restoreSettings puts them back, so each test starts from
 * the same values. BI events recorded by AppRoutes let a test check which provider and attempt
 * reported which step.
 */
package com.bridetra.alone.ssp.ads;

import static com.kk.bridetra.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.bridetra.alone.ssp.BrideTraAdSDK;
import com.bridetra.alone.ssp.data.NativeADInfo;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.google.gson.JsonObject;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.server.AppRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The ad facade as the screens call it, and the providers' own loads, down to the GDT stand-in
 * and, for TradPlus, the waterfall with unit configs from the ad-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFacadeTest {
    private Activity activity;
    private FrameLayout container;
    /**
     * Both listeners write to this one list, so ad and video callbacks appear on a single
     * timeline.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * A copy taken in setUp. AppConfigReader.settings returns the Properties that the SDK reads
     * and the tests edit in place.
     */
    private final Properties savedSettings = new Properties();

    private final TimeOutListener adListener = new TimeOutListener() {
        @Override
        public void onSuccess(String content) {
            seen.add("success");
        }

        @Override
        public void onFailed(int code) {
            seen.add("failed " + code);
        }

        @Override
        public void onClick(int status) {
            seen.add("click " + status);
        }
    };

    private final CallBackListener videoListener = new CallBackListener() {
        @Override
        public void onReady() {
            seen.add("ready");
        }

        @Override
        public void onFailMsg(String message) {
            seen.add("fail " + message);
        }

        @Override
        public void onComplete() {
            seen.add("complete");
        }

        @Override
        public void onClick(int state) {
            seen.add("click " + state);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        container = new FrameLayout(activity);
        activity.setContentView(container);
        savedSettings.putAll(AppConfigReader.settings(activity));
    }

    @After
    public void restoreSettings() {
        Properties settings = AppConfigReader.settings(activity);
        // Cleared before refilling, so keys a test added are removed and not just overwritten.
        settings.clear();
        settings.putAll(savedSettings);
    }

    private static ViewEntity entity(int type, int seatId) {
        ViewEntity entity = new ViewEntity();
        entity.setType(type);
        // Every entity uses direction 1. The tests pass type 2 with seat 2053057 for the splash
        // and type 4 with seat 2053058 for video.
        entity.setDirection(1);
        entity.setSeatId(seatId);
        return entity;
    }

    private void initSdk() {
        // init reports through the lambda as "init <code>", and every test that calls it expects
        // "init 0".
        BrideTraAdSDK.getInstance().init(activity, (code, message) -> seen.add("init " + code));
    }

    /** The rewarded-video screen's calls: cache, then show once ready. */
    private void cacheAndShowVideo() {
        initSdk();
        ViewEntity entity = entity(4, 2053058);
        BrideTraAdSDK.getInstance().cacheVideo(activity, entity, videoListener);
        idleUntil(() -> seen.contains("ready"));
        // Caching stamps the entity's request time, and this is checked before the entity is
        // shown.
        assertTrue(entity.getRequestTime() > 0);
        BrideTraAdSDK.getInstance().showVideoImmediate(activity, entity);
        idleUntil(() -> seen.contains("click 1"));
        // The full sequence: one init, ready, complete, then click 1 last. A duplicate or missing
        // callback fails here.
        assertEquals(Arrays.asList("init 0", "ready", "complete", "click 1"), seen);
    }

    /** Whether the BI log got the ad step with this code from this platform and attempt. */
    private static boolean statReceived(int code, String platform, int attempt) {
        synchronized (AppRoutes.biEvents) {
            for (JsonObject e : AppRoutes.biEvents) {
                JsonObject data = e.getAsJsonObject("data");
                // An entry matches only if all four agree. For example, statReceived(1064111,
                // "guangd", 0) needs an ad_stat event whose data has code 1064111, platform guangd
                // and attempt 0.
                if ("ad_stat".equals(e.get("event").getAsString()) && data.get("code").getAsInt() == code
                        && platform.equals(data.get("platform").getAsString()) && data.get("attempt").getAsInt() == attempt) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void initAnswersAndTheSplashShowsInItsContainerThenCloses() throws Exception {
        initSdk();
        assertEquals(Arrays.asList("init 0"), seen);

        BrideTraAdSDK.getInstance().showSplashScreenView(activity, entity(2, 2053057), container, adListener);
        idleUntil(() -> seen.contains("success"));
        assertEquals(1, container.getChildCount());
        // Five seconds of main-looper time let the splash run its course, and the listener then
        // has click 1 after success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("init 0", "success", "click 1"), seen);
        // The splash is torn down so it does not outlive the test.
        BrideTraAdSDK.getInstance().onDestorySplash();
    }

    @Test
    public void videoThroughTheSeatsProviderTradPlus() throws Exception {
        cacheAndShowVideo();
    }

    @Test
    public void videoThroughGdtWhenTheSeatNamesIt() throws Exception {
        // Naming guangd for seat 2053058 sends the same cache-and-show flow through GDT instead of
        // TradPlus.
        AppConfigReader.settings(activity).setProperty("seat_2053058", "guangd");
        cacheAndShowVideo();
    }

    @Test
    public void aFailingProviderIsRetriedOnTheOther() throws Exception {
        AppConfigReader.settings(activity).setProperty("seat_2053058", "guangd");
        // An empty GDT video key makes the first attempt fail, so the video must come from
        // TradPlus on the retry.
        AppConfigReader.settings(activity).setProperty("gd_video_key", "");
        cacheAndShowVideo();
        // Attempt 0 must be logged on guangd and attempt 1 on tradplus, which shows the order of
        // the fallback.
        idleUntil(() -> statReceived(1064111, "guangd", 0) && statReceived(1064202, "tradplus", 1));
    }

    @Test
    public void whenBothProvidersFailTheCallerHearsItOnce() throws Exception {
        // Both keys are made unusable, so whichever provider goes first, the fallback fails too.
        AppConfigReader.settings(activity).setProperty("gd_video_key", "");
        AppConfigReader.settings(activity).setProperty("tradplus_video_key", "tp_video_nofill");
        initSdk();
        // Runs once with each provider first, so both orders of the fallback are covered.
        for (String first : new String[]{"guangd", "tradplus"}) {
            seen.clear();
            AppConfigReader.settings(activity).setProperty("seat_2053058", first);
            BrideTraAdSDK.getInstance().cacheVideo(activity, entity(4, 2053058), videoListener);
            idleUntil(() -> !seen.isEmpty());
            // past both providers' load timeouts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            // Exactly one entry, starting with "fail ". Neither the second provider's failure nor
            // a timeout may add another.
            assertEquals(first, 1, seen.size());
            assertTrue(first + " " + seen, seen.get(0).startsWith("fail "));
        }
    }

    @Test
    public void anAttemptThatAskedForARetryDoesNotTimeOutOnTheCaller() throws Exception {
        AppConfigReader.settings(activity).setProperty("gd_video_key", "");
        AppConfigReader.settings(activity).setProperty("tradplus_video_key", "tp_video_nofill");
        initSdk();
        for (String provider : new String[]{"guangd", "tradplus"}) {
            seen.clear();
            // The same listener object is reused in both passes, so its returned and retry flags
            // are reset each time.
            videoListener.hadReturned = false;
            videoListener.hadRetry = false;
            if (provider.equals("guangd")) {
                // Attempt 0 with a retry callback: a failing attempt asks for a retry instead of
                // reporting to the listener.
                GdtAdProvider.getInstance().loadRewardVideo(activity, entity(4, 2053058), videoListener, tag -> seen.add("retry"), 0);
            } else {
                TradPlusAdManager.getInstance().loadVideo(activity, entity(4, 2053058), videoListener, tag -> seen.add("retry"), 0);
            }
            idleUntil(() -> !seen.isEmpty());
            // past the attempt's load timeout, the retry still loading
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            // Only "retry" may appear. Once an attempt has asked for a retry, its own timeout must
            // not also report to the caller.
            assertEquals(provider, Arrays.asList("retry"), seen);
        }
    }

    @Test
    public void gdtBannerFillsItsContainer() throws Exception {
        GdtAdProvider.getInstance().loadBanner(activity, container, new ViewEntity(), adListener);
        idleUntil(() -> seen.contains("success"));
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void gdtBannerWithoutAContainerFails() throws Exception {
        GdtAdProvider.getInstance().loadBanner(activity, null, new ViewEntity(), adListener);
        // A null container fails at once, before any idling, and is reported as "failed 10004".
        assertEquals(Arrays.asList("failed 10004"), seen);
    }

    @Test
    public void tradPlusInterstitialShowsWhenLoadedAndCloses() throws Exception {
        initSdk();
        // Passes no retry callback and attempt 0, so the interstitial's own success and click
        // reach the listener directly.
        TradPlusAdManager.getInstance().loadInterstitial(activity, new ViewEntity(), adListener, null, 0);
        idleUntil(() -> seen.contains("click 1"));
        assertEquals(Arrays.asList("init 0", "success", "click 1"), seen);
    }

    @Test
    public void gdtNativeExpressAdFillsItsContainer() throws Exception {
        NativeADInfo info = new NativeADInfo();
        // The native ad's container travels inside NativeADInfo rather than as its own argument.
        info.container = container;
        GdtAdProvider.getInstance().loadNative(activity, info, new ViewEntity(), adListener, null, 0);
        idleUntil(() -> seen.contains("success"));
        assertEquals(1, container.getChildCount());
    }
}
