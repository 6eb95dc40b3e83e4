/*
 * Drives ad objects through their public calls under Robolectric and checks the views they fill,
 * the callbacks they make and the requests they send. Each test builds its object against the
 * plain activity from setUp, starts work that finishes later, and waits with idleUntil before
 * asserting. Callback names are collected in the shared seen list by anonymous callbacks, the
 * reflective recorder or RecordingLoaderListener. That list is mostly compared as an exact list,
 * so a missing or extra call fails the test. Sent requests are read back from StubServer's log
 * through received, and engine-bridge messages from UnityPlayer.sent through unityEvents.
 */
package com.bridetra.alone.ssp.ads;

import static com.kk.bridetra.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.kk.bridetra.TestSupport;
import com.kk.bridetra.server.StubServer;
import com.tradplus.ads.adexpress.VideoActivity;
import com.tradplus.ads.mobileads.gdpr.TradplusGDPRAuthActivity;
import com.tradplus.ads.mopub.FSAdViewLayout;
import com.tradplus.ads.mopub.MoPubNative;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad SDK's surfaces that no screen calls: ADX native and video, the Unity-engine bridge, GDPR
 * consent, the native placer and the HTML ad views, each from its public call on the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSurfacesTest {
    /**
     * A fresh plain Activity per test. It is both the context handed to the ad code and, through
     * its shadow, the record of activities the ads start.
     */
    private Activity activity;
    /**
     * Callback names in arrival order. JUnit makes a new instance for each test, so this starts
     * empty every time, which the exact-list asserts rely on.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs first so the test server exists before any ad code sends a request. The returned
        // server is not kept, because received reads it back through StubServer.get().
        TestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted on the application's shadow, so permission checks made through the application
        // context succeed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        EventManager.getInstance().init(activity);
    }

    /**
     * True if any request logged so far has exactly this path and the text appears in its query
     * values printed as a list. A query {e=imp, id=probe1} prints as "[imp, probe1]", which
     * matches both "imp" and "probe1". It is a substring test, so a value that merely contains the
     * text also counts.
     */
    private boolean received(String path, String query) {
        // The log is read under its own monitor, because the scan runs on the test thread while
        // requests may still be arriving.
        synchronized (StubServer.get().received) {
            for (StubServer.Call call : StubServer.get().received) {
                if (call.path.equals(path) && call.query.values().toString().contains(query)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void adxNativeAdIsBoundIntoTheLayoutAndItsClickOpensTheAdPage() {
        FSAdViewLayout layout = new FSAdViewLayout(activity);
        NativeAdController controller = new NativeAdController(activity);
        controller.setAdView(layout);
        controller.setCacheKey("tp_native");
        controller.setCallback(new AdCallback() {
            @Override
            public void onAdFailed(AdErrorCode error) {
                seen.add("failed " + error);
            }

            @Override
            public void onAdClicked() {
                seen.add("clicked");
            }

            @Override
            public void onAdShown() {
                seen.add("shown");
            }
        });
        controller.requestAd();
        // The wait covers both the shown callback and the icon image, so the asserts below hold
        // whichever of the two finishes last.
        idleUntil(() -> seen.contains("shown") && layout.iconView.getDrawable() != null);

        assertEquals("Daily deals", layout.titleView.getText().toString());
        assertEquals("Save on every order", layout.bodyView.getText().toString());
        assertEquals("Open", layout.callToActionText.getText().toString());
        assertNotNull(layout.mediaView.getDrawable());
        assertNotNull(controller.getBitmap());
        // The impression tracker, marked imp in its query, is awaited on its own after the view is
        // filled.
        idleUntil(() -> received("/api/v1_2/track", "imp"));

        // A tap with a one-pixel drift: down at (1,1), move to (2,2), up at (2,2). No click may be
        // reported before the up and exactly one after it, so down and up must not each count a
        // click.
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, 2, 0));
        assertFalse(seen.contains("clicked"));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, 2, 0));
        assertEquals(1, Collections.frequency(seen, "clicked"));
        // The click starts an activity through this activity, and its data URL is the ad's click
        // link, ending in the privacy page.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertTrue(opened.getDataString().endsWith("/page/privacy.html"));
        // The click tracker, marked clk in its query, is awaited separately from the landing page.
        idleUntil(() -> received("/api/v1_2/track", "clk"));
    }

    @Test
    public void adxNativeAdWithoutTrackersIsShownAndClicked() {
        // Seeds the large-text cache, under a key of its own, with one ad that holds only a title
        // and a click link, so no image, body or tracker URL is present.
        TradPlusManager.getLargeTextCache().put("tp_native_bare", "[{\"title\":\"Bare\",\"clk\":\"" + AppConstants.BASE_URL + "page/privacy.html\"}]");
        FSAdViewLayout layout = new FSAdViewLayout(activity);
        NativeAdController controller = new NativeAdController(activity);
        controller.setAdView(layout);
        controller.setCacheKey("tp_native_bare");
        controller.setCallback(recorder(AdCallback.class));
        controller.requestAd();
        // Only the title is awaited, as there is no image to load.
        idleUntil(() -> "Bare".contentEquals(layout.titleView.getText()));
        // Reported shown by hand. The final assert allows exactly one onAdShown, and it must come
        // before the click.
        controller.notifyShown();
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // An exact list, so no failure callback may appear even though the ad has no trackers.
        assertEquals(Arrays.asList("onAdShown", "onAdClicked"), seen);
    }

    @Test
    public void adLayoutBindsItsViewsWithoutATitleOrACallToAction() {
        // The elements helper places every element at the top left with 20-point black text; here
        // the title is left out.
        Map<String, AdLayout.Element> noTitle = elements("calltoaction", "text");
        FSAdViewLayout layout = new FSAdViewLayout(activity);
        layout.bindAdViews(noTitle, 0, 0, 2);
        // The body view is still added straight into the layout when there is no title element.
        assertEquals(layout, layout.bodyView.getParent());

        Map<String, AdLayout.Element> noCallToAction = elements("title", "text");
        layout = new FSAdViewLayout(activity);
        // The same check with the call to action missing, this time through the max-lines binding
        // with one title line supplied.
        layout.bindAdViewsWithMaxLines(noCallToAction, 0, 0, lines("title", "Daily deals"), 2, 1f);
        assertEquals(layout, layout.bodyView.getParent());

        layout = new FSAdViewLayout(activity);
        // Two single-entry maps are merged, so title and text each have one line.
        HashMap<String, ArrayList<String>> texts = lines("title", "Daily deals");
        texts.putAll(lines("text", "Save on every order"));
        layout.bindAdViewsWithLines(noCallToAction, 0, 0, texts, 1f);
        // texts walks the layout depth first. The first TextView it meets stays empty, and the
        // title and body follow in that order.
        assertEquals(Arrays.asList("", "Daily deals", "Save on every order"), texts(layout));
    }

    @Test
    public void layoutRowsDoNotDependOnTheOrderOfItsElements() {
        // Listed bottom-up: the icon beside the title and the body is still in the first row.
        String json = "[{\"name\":\"canvas\",\"scale\":1,\"bgColor\":\"#ffffff\"},"
                + "{\"name\":\"coverImage\",\"x\":0.01,\"y\":0.17,\"w\":0.41,\"h\":0.2},"
                + "{\"name\":\"calltoaction\",\"x\":0.3,\"y\":0.12,\"w\":0.12,\"h\":0.04},"
                + "{\"name\":\"text\",\"x\":0.12,\"y\":0.06,\"w\":0.3,\"h\":0.04},"
                + "{\"name\":\"title\",\"x\":0.12,\"y\":0.015,\"w\":0.3,\"h\":0.04},"
                + "{\"name\":\"icon\",\"x\":0.01,\"y\":0.01,\"w\":0.1,\"h\":0.1}]";
        // Rows and columns are read from the layout stored under "audience-network". The title
        // begins at x 0.12, right of the icon's edge at 0.01 + 0.1 = 0.11, and is in column 2. The
        // text begins at y 0.06, below the title's bottom at 0.015 + 0.04 = 0.055, and is in row 2
        // even though the icon reaches down to 0.11.
        Map<String, AdLayout.Element> parsed = AdLayout.parse(json, 1000, 1000, 1, 1f).get("audience-network").getElements();
        assertEquals(1, parsed.get("icon").row);
        assertEquals(1, parsed.get("title").row);
        assertEquals(2, parsed.get("text").row);
        assertEquals(2, parsed.get("title").column);
    }

    @Test
    public void moPubNativeBindsTheAdxAdIntoTheCallersViewsAndShowsThem() {
        // The caller hands in its own layout and text views instead of using the SDK's.
        MoPubNative nativeView = new MoPubNative(activity);
        RelativeLayout own = new RelativeLayout(activity);
        TextView title = new TextView(activity);
        TextView body = new TextView(activity);
        own.addView(title);
        own.addView(body);
        nativeView.setAdUnitId("tp_native");
        nativeView.setNativeAdView(own);
        nativeView.setNativeAdTitle(title);
        nativeView.setNativeAdBody(body);
        // Loaded with null parameters and zero sizes. The wait below ends once a child has been
        // attached.
        nativeView.loadAdWithParams(null, 0, 0);
        idleUntil(() -> nativeView.getChildCount() > 0);

        // The caller's own layout, not a copy, becomes the first child, and the texts land in the
        // views given through the setters.
        assertEquals(own, nativeView.getChildAt(0));
        assertEquals("Daily deals", title.getText().toString());
        assertEquals("Save on every order", body.getText().toString());
    }

    @Test
    public void moPubNativeReloadReportsNoLoadOfItsOwn() {
        MoPubNative nativeView = new MoPubNative(activity);
        // The recorder would log every listener call by name, so the empty list proves that
        // reloadAd with no earlier load calls none.
        nativeView.setNativeAdListener(recorder(MoPubNative.NativeAdListener.class));
        nativeView.reloadAd();
        assertEquals(Collections.emptyList(), seen);
    }

    @Test
    public void adxRewardedVideoIsCachedPlayedAndRewarded() {
        RewardedVideoLoader loader = new RewardedVideoLoader(activity);
        loader.setListener(new RecordingLoaderListener(seen));
        loader.setAdUnitId("tp_adx_video");
        // Currency and amount are set as text. The reward comes back as an int and is recorded as
        // "rewarded coin 10".
        loader.setCurrency("coin");
        loader.setAmount("10");
        loader.loadAd();
        idleUntil(() -> seen.contains("loaded"));
        assertTrue(loader.isReady());

        // Showing starts VideoActivity through the activity rather than playing in place.
        loader.showVideo();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent that was started, so it gets the extras the
        // loader put on it.
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        ShadowVideoView player = shadowOf(findVideo(screen.get().getWindow().getDecorView()));
        assertTrue(player.getVideoPath().endsWith(".mp4"));
        // Robolectric plays no video, so preparation and completion are fired through the
        // listeners the screen registered.
        player.getOnPreparedListener().onPrepared(null);
        player.getOnCompletionListener().onCompletion(null);
        // The close button is found by its visible label, taken from the app's own string
        // resource.
        findButton(screen.get().getWindow().getDecorView(), screen.get().getString(com.kk.bridetra.R.string.kk_string_close))
                .performClick();
        assertTrue(screen.get().isFinishing());
        // The test waits for closed only after the screen is paused, stopped and destroyed. The
        // exact list then also fixes the reward before the close.
        screen.pause().stop().destroy();
        idleUntil(() -> seen.contains("closed"));
        assertEquals(Arrays.asList("loaded", "shown", "rewarded coin 10", "closed"), seen);
    }

    @Test
    public void anInterstitialLoadedAgainReportsItsAdWithoutAnImpression() {
        InterstitialAd ad = new InterstitialAd(activity, "tp_interstitial_tracked");
        ad.setListener(recorder(InterstitialAd.AdListener.class));
        ad.load();
        idleUntil(() -> seen.contains("onAdLoaded"));
        // A second load of an ad that is already loaded reports onAdLoaded again, and this is
        // asserted with no wait in between.
        ad.load();
        assertEquals(Arrays.asList("onAdLoaded", "onAdLoaded"), seen);

        // reset leads to one further callback, which is awaited by count because its name is not
        // checked.
        ad.reset();
        idleUntil(() -> seen.size() == 3);
        // Trackers queued after the reload's: once both have arrived, an impression sent by the
        // reload would have too.
        for (String probe : Arrays.asList("probe1", "probe2")) {
            TrackerUtil.sendRequest(AppConstants.BASE_URL + "api/v1_2/track?e=imp&id=" + probe, activity,
                    TrackingConstants.TrackingType.IMPRESSION_REQUEST);
        }
        idleUntil(() -> received("/api/v1_2/track", "probe1") && received("/api/v1_2/track", "probe2"));
        // No tracker request carried the unit id, so the reload sent no impression.
        assertFalse(received("/api/v1_2/track", "tp_interstitial_tracked"));
    }

    /**
     * Flattens each message sent to the engine into object#method followed by its argument string,
     * for example TradPlusManager#EmitRewardedVideoLoadedEvent["tp_video"]. The list is copied
     * under its lock so the waits can poll it while messages arrive.
     */
    private List<String> unityEvents() {
        List<String> events = new ArrayList<>();
        synchronized (UnityPlayer.sent) {
            for (String[] m : UnityPlayer.sent) {
                events.add(m[0] + "#" + m[1] + m[2]);
            }
        }
        return events;
    }

    @Test
    public void unityBridgeRunsARewardedVideoAndSendsItsEventsToTheEngine() {
        // The bridge's activity and the sent list are both static, so each is set or cleared at
        // the start of every bridge test.
        UnityPlayer.currentActivity = activity;
        UnityPlayer.sent.clear();
        RewardedVideoAdapter adapter = new RewardedVideoAdapter("tp_video");
        adapter.loadRewardedVideoAd();
        // The all-loaded event carries "true" before the unit id.
        idleUntil(() -> unityEvents().contains("TradPlusManager#EmitRewardedVideoAllLoadedEvent[\"true\",\"tp_video\"]"));
        assertTrue(adapter.isRewardedVideoReady());

        adapter.showRewardedVideo();
        // Dismissal is the last event awaited. The load and reward events are then checked by
        // presence, not order, with the whole list as the failure message.
        idleUntil(() -> unityEvents().contains("TradPlusManager#EmitRewardedVideoDismissedEvent[\"tp_video\"]"));
        List<String> events = unityEvents();
        assertTrue(events.toString(), events.contains("TradPlusManager#EmitRewardedVideoLoadedEvent[\"tp_video\"]"));
        assertTrue(events.toString(), events.contains("TradPlusManager#EmitRewardedVideoReceivedRewardEvent[\"tp_video\",\"coin\",\"10\"]"));
    }

    @Test
    public void unityBridgeOfferWallStaysReadyOnResumeAndGoesOnRelease() {
        UnityPlayer.currentActivity = activity;
        UnityPlayer.sent.clear();
        OfferWallAdapter adapter = new OfferWallAdapter("tp_video");
        adapter.loadOfferWall();
        idleUntil(() -> unityEvents().contains("TradPlusManager#EmitOfferWallLoadedEvent[\"tp_video\"]"));
        adapter.resumeOfferWall();
        assertTrue(adapter.isOfferWallReady());
        adapter.releaseOfferWall();
        assertFalse(adapter.isOfferWallReady());
    }

    @Test
    public void unityBridgeBannerTakesPauseAndAutoRefreshBeforeItsLoad() {
        TradPlusBannerAdapter banner = new TradPlusBannerAdapter("tp_banner");
        // Neither call follows a load; the test passes as long as neither throws.
        banner.pause();
        banner.setAutoRefreshEnabled(false);
    }

    @Test
    public void gdprConsentFlagReachesTheSdk() {
        UnityPlayer.currentActivity = activity;
        AdsSdkBase.setGdprConsentFlag(true);
        assertTrue(AdsSdkBase.hasConsent());
    }

    @Test
    public void gdprConsentPageStoresTheChosenLevel() {
        UnityPlayer.currentActivity = activity;
        AdsSdkBase.requestGdprConsent("");
        // The consent page is started from the application, not the activity, so it is read from
        // the application's shadow.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("file:///android_asset/privacy_policy_setting.html", intent.getStringExtra("gdpr_url"));
        TradplusGDPRAuthActivity screen = Robolectric.buildActivity(TradplusGDPRAuthActivity.class, intent).setup().get();
        // Declining on the consent page stores the non-personalised level, marks GDPR as
        // applicable and closes the page.
        findButton(screen.getWindow().getDecorView(), "Decline").performClick();

        assertEquals(TradPlusManager.LEVEL_NON_PERSONALIZED, AdsSdkBase.getGdprLevel());
        assertTrue(AdsSdkBase.isGdprApplicable());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nativePlacerLoadsAnAdAndPlacesItAtItsPositions() {
        // The renderer accepts only ads that have a title, and the ready listener records when an
        // ad is available.
        AdPreloader preloader = new AdPreloader(new PlacementSettings(2));
        preloader.addRenderer(ad -> ad.getTitle() != null);
        preloader.setReadyListener(() -> seen.add("ready"));
        preloader.load(activity, "tp_native");
        idleUntil(() -> seen.contains("ready"));
        NativeAd ad = preloader.pollAd();
        assertEquals("Daily deals", ad.getTitle());
        assertEquals(0, preloader.indexOfAd(ad));

        PlacementData placement = PlacementData.fromConfig(new AdPositioning.Config(Arrays.asList(1, 3), 4));
        placement.insertAd(1, ad);
        placement.insertAd(3, ad);
        // Inserting at both listed positions leaves exactly those two as ad positions.
        assertTrue(Arrays.toString(placement.getAdPositions()), Arrays.equals(new int[]{1, 3}, placement.getAdPositions()));
        // No listed position lies beyond 3, so the slot 8 found from 4 comes from the config's
        // second value, 4.
        assertEquals(8, placement.findPositionFrom(4));
    }

    @Test
    public void aPlacementWithNeitherPositionsNorRepeatHasNoSlot() {
        // With nothing listed and Integer.MAX_VALUE as the second value, the search must report
        // NO_POSITION rather than a position computed from that value.
        PlacementData placement = PlacementData.fromConfig(new AdPositioning.Config(Collections.emptyList(), Integer.MAX_VALUE));
        assertEquals(PlacementData.NO_POSITION, placement.findPositionFrom(0));
    }

    @Test
    public void expressWebViewReportsItsLoadedCreative() {
        List<AdWebView> loaded = new ArrayList<>();
        ExpressWebView view = ExpressWebViewFactory.create(activity, new AdReport("creative-1"), new BaseExpressAdapter.AdListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onLoaded(AdWebView v) {
                loaded.add(v);
            }

            @Override
            public void onFailed(AdErrorCode error) {
                seen.add("failed " + error);
            }

            @Override
            public void onDismissed() {
            }
        }, true, "tp_native", "session-1");
        String page = AppConstants.BASE_URL + "page/ad_main.png";
        // Robolectric's WebView loads nothing, so page-finished is driven by hand through the
        // client the view installed.
        view.loadUrl(page);
        shadowOf(view).getWebViewClient().onPageFinished(view, page);
        // onLoaded receives the view itself; the cast lets the expected list be a list of
        // AdWebView.
        assertEquals(Arrays.asList((AdWebView) view), loaded);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
    }

    /** A listener of the given type that records the name of each call in seen. */
    private <T> T recorder(Class<T> type) {
        // A dynamic proxy on which every method, toString and equals included, adds its name to
        // seen and returns the boolean from add. That value is ignored for void methods, but any
        // other return type fails the conversion, so only listeners whose methods return void suit
        // it.
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> seen.add(method.getName())));
    }

    /** Elements of one layout at the top left, 20-point text, black. */
    private static Map<String, AdLayout.Element> elements(String... names) {
        Map<String, AdLayout.Element> elements = new HashMap<>();
        for (String name : names) {
            // Element is an inner class, so each one needs an AdLayout instance to belong to.
            AdLayout.Element element = new AdLayout().new Element();
            element.name = name;
            element.textSize = 20;
            element.color = "#000000";
            elements.put(name, element);
        }
        return elements;
    }

    private static HashMap<String, ArrayList<String>> lines(String key, String line) {
        HashMap<String, ArrayList<String>> lines = new HashMap<>();
        // Wrapped in an ArrayList because the binding methods take ArrayList values, which a
        // singleton list is not.
        lines.put(key, new ArrayList<>(Collections.singletonList(line)));
        return lines;
    }

    /** The texts of the view's TextViews, depth first. */
    private static List<String> texts(android.view.View view) {
        List<String> texts = new ArrayList<>();
        // Buttons are counted here too, since Button extends TextView.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Depth-first search for the first Button whose text equals the label, returning null if none
     * matches. Callers click the result directly.
     */
    private static Button findButton(android.view.View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first VideoView, or null.
     */
    private static VideoView findVideo(android.view.View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                VideoView found = findVideo(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Records a full-screen ad's events as words. */
    static class RecordingLoaderListener implements BaseInterstitialAdapter.AdLoaderListener {
        /**
         * The test's own seen list, so these events land alongside all the others.
         */
        private final List<String> seen;

        RecordingLoaderListener(List<String> seen) {
            this.seen = seen;
        }

        @Override
        public void onAdLoaded() {
            seen.add("loaded");
        }

        @Override
        public void onAdFailed(AdErrorCode error) {
            seen.add("failed " + error);
        }

        @Override
        public void onAdShown() {
            seen.add("shown");
        }

        @Override
        public void onAdClicked() {
            seen.add("clicked");
        }

        /**
         * Records nothing, so leaving the app never shows in the exact lists.
         */
        @Override
        public void onLeftApplication() {
        }

        @Override
        public void onAdClosed() {
            seen.add("closed");
        }

        @Override
        public void onRewarded(String currencyName, int amount) {
            // amount is an int, so the "10" set on the loader is recorded as 10.
            seen.add("rewarded " + currencyName + " " + amount);
        }
    }
}
