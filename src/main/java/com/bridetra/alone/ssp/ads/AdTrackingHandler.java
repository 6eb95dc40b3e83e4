/*
 * Two-method hook that an adapter implements; ActivityCallbacks maps it onto resume and pause.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;

/**
 * An adapter's hook into the host activity's life: InterstitialManager.onResume and onPause reach
 * it through InterstitialAd.notifyAdapterShown and notifyAdapterClosed.
 */
public interface AdTrackingHandler {
    void notifyShown(Activity activity);

    void notifyClosed(Activity activity);
}
