/*
 * Drives interstitial, rewarded and banner ad loads end to end against the ad server from
 * TestSupport, recording every listener callback as a string in seen so tests can assert on order
 * and content. The helper manager builds and initialises an InterstitialManager whose load results
 * go to loadResults, and until pumps the main looper while background work goes on. The lists
 * belong to the test instance, so each test starts with them empty. The server and EventManager
 * are shared, which is why the event checks filter by unit id.
 */
package com.bridetra.alone.ssp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.server.AdServerRoutes;
import com.kk.bridetra.server.StubServer;
import com.tradplus.ads.mobileads.TradPlusView;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The waterfall through InterstitialManager and TradPlusView, down to the network adapters and
 * the SDK stand-ins, with unit configs from the ad-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialWaterfallTest {
    private Activity activity;
    /**
     * Callback log in arrival order, such as "loaded unity" or "failed NO_CONFIG"; showAndClose
     * and the assertions match these exact strings.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * One entry per load-result callback, true for a fill; tests read either the first or the last
     * entry, depending on whether earlier misses are expected.
     */
    private final List<Boolean> loadResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Called so the server is up before any manager asks it for unit configs.
        TestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Ad code that checks the INTERNET permission finds it granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // EventManager is initialised with the activity before anything records events; the
        // rewarded test later flushes these events to the server.
        EventManager.getInstance().init(activity);
    }

    /** Runs the main looper, its clock moving on, until the condition holds (at most 10 s). */
    private void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline is real time, not looper time: each pass moves the virtual clock 100 ms and
        // sleeps 20 ms, so threads off the main looper, such as network replies, can make
        // progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked again after the loop, so a condition that turned true on the last pass still
        // passes; the message carries seen to show how far the flow got.
        assertTrue("timed out; seen " + seen, condition.getAsBoolean());
    }

    private InterstitialManager manager(String unitId) {
        final InterstitialManager manager = new InterstitialManager(activity, unitId);
        manager.setAdListener(new InterstitialAd.AdListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                seen.add("loaded " + ad.getAdViewId());
            }

            @Override
            public void onAdFailed(InterstitialAd ad, AdErrorCode errorCode) {
                seen.add("failed " + errorCode.name());
            }

            @Override
            public void onAdError(InterstitialAd ad, String currency, int amount) {
                seen.add("reward " + ad.getAdViewId() + " " + currency + " " + amount);
            }

            @Override
            public void onAdShown(InterstitialAd ad) {
                seen.add("shown " + ad.getAdViewId());
            }

            @Override
            public void onAdClicked(InterstitialAd ad) {
            }

            @Override
            public void onAdClosed(InterstitialAd ad) {
                seen.add("closed " + ad.getAdViewId());
            }
        });
        // Records only whether each load succeeded; the unit passed with it is ignored.
        manager.setLoadResultListener((ok, unit) -> loadResults.add(ok));
        // The test never calls load directly, so loads start from init reaching this callback,
        // which is why it is set before init.
        manager.setCallback(manager::load);
        manager.init();
        return manager;
    }

    /**
     * Shows the ready ad and waits for its close; the shown entry and the reward entry, with
     * currency coin and amount 10, must have arrived by then, so a close reported without them
     * fails.
     */
    private void showAndClose(InterstitialManager manager, String network) throws InterruptedException {
        assertTrue(manager.show());
        until(() -> seen.contains("closed " + network));
        assertTrue(seen.toString(), seen.contains("shown " + network));
        assertTrue(seen.toString(), seen.contains("reward " + network + " coin 10"));
    }

    private boolean evReceived(String eid, String unitId) {
        // The server appends events from its own thread, so the list is read under its lock; an
        // event counts only when both its eid and its luid match, and events without a luid are
        // skipped.
        synchronized (AdServerRoutes.events) {
            for (JsonObject e : AdServerRoutes.events) {
                if (eid.equals(e.get("eid").getAsString()) && e.has("luid") && unitId.equals(e.get("luid").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void rewardedUnitLoadsAndShowsEachNetworkOfItsWaterfall() throws Exception {
        // Each show serves the next network of this unit's waterfall in order, txadnet, then
        // toutiao, then unity, with no load call between shows.
        InterstitialManager manager = manager("tp_video_each");
        until(() -> !loadResults.isEmpty());
        assertEquals(true, loadResults.get(0));
        assertTrue(manager.isReady());

        showAndClose(manager, "txadnet");
        showAndClose(manager, "toutiao");
        showAndClose(manager, "unity");

        String shown = PushMessageStore.EventType.EV_SHOW_AD.getValue();
        String closed = PushMessageStore.EventType.EV_AD_VIDEO_CLOSE.getValue();
        // Each pass flushes the events again, until both the show event and the close event for
        // this unit have reached the server.
        until(() -> {
            EventManager.getInstance().flushEvents(activity);
            return evReceived(shown, "tp_video_each") && evReceived(closed, "tp_video_each");
        });
    }

    @Test
    public void aNetworkWithoutFillPassesTheLoadToTheNextEntry() throws Exception {
        InterstitialManager manager = manager("tp_video_fallback");
        // An earlier result may be false, from the network with no fill, so the wait is for the
        // latest result to be true rather than the first.
        until(() -> !loadResults.isEmpty() && loadResults.get(loadResults.size() - 1));
        assertTrue(seen.toString(), seen.contains("failed NETWORK_NO_FILL"));
        assertTrue(seen.toString(), seen.contains("loaded unity"));

        showAndClose(manager, "unity");
    }

    @Test
    public void aUnitTheServerDoesNotKnowFailsWithoutAConfigAndIsAskedForAgain() throws Exception {
        // Two separate managers for the same unknown unit each fail with NO_CONFIG, and the server
        // sees two config requests, so a missing config is asked for again rather than remembered
        // as absent.
        manager("tp_unknown");
        until(() -> seen.contains("failed NO_CONFIG"));
        manager("tp_unknown");
        until(() -> seen.size() == 2);
        assertEquals("[failed NO_CONFIG, failed NO_CONFIG]", seen.toString());
        // Calls are recorded on the server's thread; only /adconf calls whose id is tp_unknown are
        // counted.
        synchronized (StubServer.get().received) {
            assertEquals(2, StubServer.get().received.stream()
                    .filter(call -> call.path.endsWith("/adconf") && "tp_unknown".equals(call.param("id"))).count());
        }
    }

    /** A banner or native adapter's listener that records its loads and failures. */
    private BaseAdAdapter.AdListener adapterListener(final String name) {
        return new BaseAdAdapter.AdListener() {
            @Override
            public void onAdLoaded(View adView) {
                seen.add("loaded " + name);
            }

            @Override
            public void onAdFailed(AdErrorCode error) {
                seen.add("failed " + name);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onLeftApplication() {
            }
        };
    }

    /**
     * Builds the server entry map from which an adapter reads its appId and placementId.
     */
    private static Map<String, String> entry(String appId, String placementId) {
        Map<String, String> extras = new HashMap<>();
        extras.put("appId", appId);
        extras.put("placementId", placementId);
        return extras;
    }

    @Test
    public void adaptersLoadOnceWithoutSizesOrLayoutAndAnInvalidatedOneHearsNoMore() throws Exception {
        // Only the Tx banner gets local extras, a gdpr_consent of 0; the other two get null, so
        // the adapters must accept null extras.
        new TxBannerAdapter().loadAd(activity, adapterListener("txbanner"),
                Collections.singletonMap("gdpr_consent", (Object) 0), entry("1110000001", "gdt_banner_1"));
        UnityBannerAdapter unityBanner = new UnityBannerAdapter();
        unityBanner.loadAd(activity, adapterListener("unity"), null, entry("3000001", "banner"));
        new TxNativeVideoAdapter().loadAd(activity, adapterListener("txnative"), null, entry("1110000001", "gdt_native_1"));
        until(() -> seen.size() == 3);
        // A final idle with the list already at three lets any duplicate callback show up, which
        // the exact list comparison would catch.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded txbanner", "loaded unity", "loaded txnative"), seen);

        // Once invalidated, the Unity banner must not hear a further UnityAds load, so the count
        // stays at three.
        unityBanner.invalidate();
        UnityAds.load("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, seen.size());
    }

    @Test
    public void aToutiaoRewardWithoutAnAmountIsGrantedAsZero() throws Exception {
        ToutiaoRewardVideoAdapter adapter = new ToutiaoRewardVideoAdapter();
        // The entry sets currencyName but no amount, and the reward is expected as "rewarded coin
        // 0", between shown and closed.
        Map<String, String> entry = entry("5000001", "945000099");
        entry.put("currencyName", "coin");
        adapter.loadAd(activity, new AdSurfacesTest.RecordingLoaderListener(seen), new HashMap<>(), entry);
        until(() -> seen.contains("loaded"));
        adapter.show();
        until(() -> seen.contains("closed"));
        assertEquals(Arrays.asList("loaded", "shown", "rewarded coin 0", "closed"), seen);
    }

    @Test
    public void bannerLoadsIntoItsContainer() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        TradPlusView banner = new TradPlusView(activity);
        banner.setAdUnitId("tp_banner");
        banner.setAdSize(320, 50);
        banner.setAdViewListener(new TradPlusView.AdViewListener() {
            @Override
            public void onAdCollapsed(TradPlusView view) {
            }

            @Override
            public void onAdFailed(TradPlusView view, AdErrorCode error) {
                seen.add("failed " + error.name());
            }

            @Override
            public void a(Object data) {
            }

            @Override
            public void onAdExpanded(TradPlusView view) {
            }

            @Override
            public void onAdClicked(TradPlusView view) {
            }

            @Override
            public void onAdLoaded(TradPlusView view) {
                seen.add("loaded " + view.getChannelName());
            }
        });
        // The banner is attached before loading; the wait checks that the ad view becomes the
        // banner's single child while the container still holds only the banner.
        container.addView(banner);
        banner.loadAd();

        until(() -> seen.contains("loaded txadnet") && banner.getChildCount() == 1);
        assertEquals(1, container.getChildCount());
        // Idling once more after the load catches a second onAdLoaded, since exactly one entry is
        // expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());
    }
}
