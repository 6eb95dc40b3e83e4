/*
 * Runs the SDK core under Robolectric against the local ad server that TestSupport.server starts,
 * with INTERNET granted. Background work is awaited with idleUntil rather than sleeps. The tests
 * check that init wires the server's URLs and that a unit config arrives with its three-entry
 * waterfall and is cached. They also check that stored events are posted on the timer, that a
 * message stored during a batch survives it, that a restarted heartbeat runs once, and that two
 * placements' configs stay under their own ids. Server-side results are read from the static lists
 * that AdServerRoutes fills.
 */
package com.bridetra.alone.ssp.ads;

import static com.kk.bridetra.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;

import com.google.gson.JsonObject;
import com.kk.bridetra.TestSupport;
import com.kk.bridetra.server.AdServerRoutes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The ad SDK's core against the ad-server stand-in: init, unit configs, event reporting. */
@RunWith(RobolectricTestRunner.class)
public class AdCoreTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @Test
    public void initAppliesTheOpenConfigAndSendsBiLogsToItsLogServer() throws Exception {
        // One-element arrays let lambdas and anonymous classes change the value, since captured
        // locals must be effectively final.
        final boolean[] finished = {false};
        TradPlusManager.getInstance().initSdkWithListener(app, new TradPlusManager.InitListener() {
            @Override
            public void onInitFinished() {
                finished[0] = true;
            }
        });
        idleUntil(() -> finished[0]);
        assertTrue(TradPlusManager.sdkReady);
        assertTrue(TradPlusManager.isSendLog());
        // All routes share one base built from AdManager's scheme and host, so these checks follow
        // wherever the test server runs.
        String base = AdManager.getScheme() + "://" + AdManager.getHost() + "/api/v1_2/";
        assertEquals(base + "adconf", TradPlusManager.getConfServer());
        assertEquals(base + "ev", AdInfoFormatter.getInstance().getPushUrl(app));
        // The open config shows up in the cache only some time after init reports finished, so the
        // test polls for it.
        idleUntil(() -> AdCacheManager.getInstance().getOpenConfig(app) != null);
        assertEquals(base + "log", AdCacheManager.getInstance().getOpenConfig(app).getLogserver());

        // Counting the logs first makes the check ignore logs from init or earlier tests. The new
        // log is the one at index before.
        final int before = AdServerRoutes.logs.size();
        TradPlusManager.postEventAsync("interstitial", "txadnet", "tp_video", "", 1L, "load");
        idleUntil(() -> AdServerRoutes.logs.size() > before);
        assertEquals("tp_video", AdServerRoutes.logs.get(before).get("adUnitId").getAsString());
    }

    @Test
    public void aUnitConfigReachesItsCallbackWithItsWaterfallAndIsCached() throws Exception {
        EventManager.getInstance().init(app);
        final AdConfig[] loaded = new AdConfig[1];
        ConfigLoader loader = new ConfigLoader(app, "tp_video");
        loader.setCallback(new ConfigCallback() {
            @Override
            public void onSuccess(AdConfig config) {
                loaded[0] = config;
            }

            @Override
            public void onFailure(ConfigError error) {
                fail(String.valueOf(error));
            }
        });
        loader.load(false);
        idleUntil(() -> loaded[0] != null);
        List<String> names = new ArrayList<>();
        for (WaterfallItem item : loaded[0].getWaterfall2()) {
            names.add(item.getName());
        }
        // Compared as one string, so both the order of the networks and their count are checked at
        // once.
        assertEquals("[txadnet, toutiao, unity]", names.toString());
        assertEquals("gdt_video_1", loaded[0].getWaterfall2().get(0).getConfig2().get("placementId"));
        assertEquals(Integer.valueOf(0), loaded[0].getStatus());
        assertTrue(loaded[0].getCreateTime() > 0);

        // The cache write can lag the callback, so the test polls for it separately.
        idleUntil(() -> AdCacheManager.getInstance().getAdConfig(app, "tp_video") != null);
        assertEquals(3, AdCacheManager.getInstance().getAdConfig(app, "tp_video").getWaterfall2().size());
    }

    @Test
    public void storedEventsReachTheEvRouteOnTheTimer() throws Exception {
        EventManager.getInstance().init(app);
        BaseEvent open = new BaseEvent(app, PushMessageStore.EventType.EV_REQ_OPEN_API_START.getValue());
        DetailEvent close = new DetailEvent(app, PushMessageStore.EventType.EV_AD_VIDEO_CLOSE.getValue());
        close.setAs("unity");
        // Cleared after both events are built but before they are reported, so the count of 2
        // covers exactly these events.
        PushMessageStore.getInstance().clearMessages(app);
        EventManager.getInstance().reportObject(app, open);
        EventManager.getInstance().reportObject(app, close);
        // The store's worker runs in order: once this probe is written, both events are stored.
        EventManager.getInstance().putInt("probe", 1);
        idleUntil(() -> LocalCache.getInstance(app).getAsObject("probe") != null);
        assertEquals(2, PushMessageStore.getInstance().getMessages(app).length());

        // Five minutes of main-looper time carries the send timer past its next run, so the stored
        // batch is posted to the ev route.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        final String suuid = close.getSuuid();
        idleUntil(() -> find(suuid) != null);
        JsonObject sent = find(suuid);
        // The close event must arrive with its as field and a time. The open event only has to be
        // present.
        assertEquals("1400", sent.get("eid").getAsString());
        assertEquals("unity", sent.get("as").getAsString());
        assertTrue(sent.has("time"));
        assertNotNull(find(open.getSuuid()));
    }

    @Test
    public void anEventStoredWhileABatchIsSentIsKeptForTheNext() throws Exception {
        EventManager.getInstance().init(app);
        PushMessageStore store = PushMessageStore.getInstance();
        store.clearMessages(app);
        // Draining first ensures that work queued before this point, such as the clear, has run
        // before the test adds its own message.
        drainEventWorker();
        store.addMessage(app, new JSONObject().put("createTime", 0L));
        // An event whose conversion holds the worker until the batch has been taken.
        final CountDownLatch taken = new CountDownLatch(1);
        // The anonymous object offers only getCreateTime. Blocking there keeps the worker busy
        // with this report while the main thread takes the batch and stores another message.
        EventManager.getInstance().reportObject(app, new Object() {
            public long getCreateTime() throws InterruptedException {
                taken.await();
                return 2L;
            }
        });
        // The batch holds only the one message added so far. The blocked report has not been
        // stored yet.
        assertEquals(1, store.getMessagesToSend(app).length());
        store.addMessage(app, new JSONObject().put("createTime", 1L));
        taken.countDown();
        drainEventWorker();
        // Three messages were stored in all. Two remaining means only one, the batch taken
        // earlier, was removed, and the message added during sending was kept.
        assertEquals(2, store.getMessages(app).length());
    }

    /** Returns once the event worker has run everything queued before this call. */
    private void drainEventWorker() {
        // nanoTime makes the key unique per call, so a key written by an earlier drain cannot end
        // this wait early.
        final String key = "drained" + System.nanoTime();
        EventManager.getInstance().putInt(key, 1);
        idleUntil(() -> LocalCache.getInstance(app).getAsObject(key) != null);
    }

    @Test
    public void aHeartbeatRestartedBeforeItsRunRunsOneLoop() {
        HeartbeatTimer timer = new HeartbeatTimer(app);
        final int[] runs = {0};
        // Counting in dispatchMessage sees every message the timer's handler delivers, whichever
        // start posted it.
        timer.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message message) {
                runs[0]++;
                super.dispatchMessage(message);
            }
        };
        timer.start();
        // Stop, then start again before any idling. If stop left the first post queued, two loops
        // would run and runs would be 2 instead of 1.
        timer.stop();
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        timer.stop();
        assertEquals(1, runs[0]);
    }

    @Test
    public void configsLoadedForTwoPlacementsAreStoredUnderTheirOwnIds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LruCache<String, HashMap<String, Object>> cache = TradPlusManager.getContentCache();
        TradPlusManager.getInstance().loadAd(activity, "tp_interstitial");
        TradPlusManager.getInstance().loadAd(activity, "tp_banner");
        // Two entries in the flute preferences are taken as the sign that both loads have
        // finished.
        idleUntil(() -> activity.getSharedPreferences("flute", 0).getAll().size() == 2);
        // remove both reads each config and takes it out of the shared static cache, so later
        // tests start without it.
        AdConfig interstitial = (AdConfig) cache.remove("tp_interstitial").get("content");
        AdConfig banner = (AdConfig) cache.remove("tp_banner").get("content");
        assertEquals("interstitial", interstitial.getAdType());
        assertEquals("banner", banner.getAdType());
    }

    private static JsonObject find(String suuid) {
        // Searched while holding the list's lock, since the server thread may append to it while
        // the test reads.
        synchronized (AdServerRoutes.events) {
            for (JsonObject e : AdServerRoutes.events) {
                if (suuid.equals(e.get("suuid").getAsString())) {
                    return e;
                }
            }
        }
        return null;
    }
}
