/*
 * Runs a landscape splash in fixed steps. It locks the orientation, adds a full-screen layer on
 * top of the activity's content view, arms the timeout, builds the splash holder on that layer,
 * and then reports the request to stats. The layer is attached before the holder receives it.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;

/**
 * Shows a landscape splash (direction 2), for which the screen gives no container: the activity is
 * locked to landscape and the splash fills a layer over its content, with the same timeout,
 * callbacks and retry as a portrait splash.
 */
public class SplashAdLauncher {
    private static final SplashAdLauncher INSTANCE = new SplashAdLauncher();

    public static SplashAdLauncher getInstance() {
        return INSTANCE;
    }

    /** The source number is only logged; the platform tag goes into the stats. */
    public void loadSplash(final Activity activity, final ViewEntity adEntity, String appId, final String posId,
                           final TimeOutListener listener, AdRetryListener retryListener, final int retryCount,
                           int source, final String platform) {
        KkLogger.getLogger("SplashAdLauncher").info("landscape splash from " + platform + " (" + source + ")");
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        FrameLayout layer = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(layer,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The timeout gets the same entity, position id, platform and retry count as the holder
        // built next.
        GdtAdProvider.getInstance().armSplashTimeout(activity, adEntity, listener, posId, platform, retryCount);
        // The holder is built here but no reference to it is kept. It receives the layer, which is
        // already attached to the content view.
        new GdtAdProvider.SplashHolder(activity, layer, appId, posId, listener, retryListener, retryCount, adEntity.getRequestTime());
        // Reports the entity's request time together with the position id, platform and retry
        // count.
        AdStatsReporter.getInstance().report(activity, 1062111, posId, platform, adEntity.getRequestTime(), retryCount);
    }
}
