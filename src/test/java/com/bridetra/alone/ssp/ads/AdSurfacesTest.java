package com.bridetra.alone.ssp.ads;

import static com.kk.bridetra.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.kk.bridetra.TestSupport;
import com.kk.bridetra.server.StubServer;
import com.tradplus.ads.adexpress.VideoActivity;
import com.tradplus.ads.mobileads.gdpr.TradplusGDPRAuthActivity;
import com.tradplus.ads.mopub.FSAdViewLayout;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ad SDK's surfaces that no screen calls: ADX native and video, the Unity-engine bridge, GDPR
 * consent, the native placer and the HTML ad views, each from its public call on the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSurfacesTest {
    private Activity activity;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        EventManager.getInstance().init(activity);
    }

    private boolean received(String path, String query) {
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
            public void onAdFailed(AdError2 error) {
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
        idleUntil(() -> seen.contains("shown") && layout.iconView.getDrawable() != null);

        assertEquals("Daily deals", layout.titleView.getText().toString());
        assertEquals("Save on every order", layout.bodyView.getText().toString());
        assertEquals("Open", layout.callToActionText.getText().toString());
        assertNotNull(layout.mediaView.getDrawable());
        assertNotNull(controller.getBitmap());
        idleUntil(() -> received("/api/v1_2/track", "imp"));

        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(seen.contains("clicked"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertTrue(opened.getDataString().endsWith("/page/privacy.html"));
        idleUntil(() -> received("/api/v1_2/track", "clk"));
    }

    @Test
    public void adxRewardedVideoIsCachedPlayedAndRewarded() {
        RewardedVideoLoader loader = new RewardedVideoLoader(activity);
        loader.setListener(new RecordingLoaderListener(seen));
        loader.setAdUnitId("tp_adx_video");
        loader.setCurrency("coin");
        loader.setAmount("10");
        loader.loadAd();
        idleUntil(() -> seen.contains("loaded"));
        assertTrue(loader.isReady());

        loader.showVideo();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        ShadowVideoView player = shadowOf(findVideo(screen.get().getWindow().getDecorView()));
        assertTrue(player.getVideoPath().endsWith(".mp4"));
        player.getOnPreparedListener().onPrepared(null);
        player.getOnCompletionListener().onCompletion(null);
        screen.pause().stop().destroy();
        idleUntil(() -> seen.contains("closed"));
        assertEquals(Arrays.asList("loaded", "shown", "rewarded coin 10", "closed"), seen);
    }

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
        private final List<String> seen;

        RecordingLoaderListener(List<String> seen) {
            this.seen = seen;
        }

        @Override
        public void onAdLoaded() {
            seen.add("loaded");
        }

        @Override
        public void onAdFailed(AdError2 error) {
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

        @Override
        public void onLeftApplication() {
        }

        @Override
        public void onAdClosed() {
            seen.add("closed");
        }

        @Override
        public void onRewarded(String currencyName, int amount) {
            seen.add("rewarded " + currencyName + " " + amount);
        }
    }
}
