/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.*): a splash ad. fetchAndShowIn(container) puts a
 * plain view in the container and reports it loaded, presented and exposed on the main looper, as
 * if the network had an ad for the position (none for an empty position id); the splash then
 * counts down and is dismissed after SHOW_MILLIS. No network, no real ad.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdAnswer;

public class SplashAD {
    private static final long SHOW_MILLIS = 5000;
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    /**
     * fetchDelay and the app id are ignored, so the ad answers at once.
     */
    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        AdAnswer.post(posId, listener::onNoAD, () -> {
            container.addView(new View(activity), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADLoaded(SystemClock.elapsedRealtime() + SHOW_MILLIS);
            listener.onADPresent();
            listener.onADExposure();
            // There is only one tick, carrying the full time, while the real splash ticks as it
            // counts down.
            listener.onADTick(SHOW_MILLIS);
            new Handler(Looper.getMainLooper()).postDelayed(listener::onADDismissed, SHOW_MILLIS);
        });
    }
}
