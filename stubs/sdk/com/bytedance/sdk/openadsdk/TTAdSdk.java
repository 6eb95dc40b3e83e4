/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.*), which can't be had here: its
 * entry point, with the calls the project makes. No network, no real ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager manager;

    /**
     * This stub ignores the context and only keeps the config for a new manager.
     */
    public static void init(Context context, TTAdConfig config) {
        manager = new TTAdManager(config);
    }

    /** The manager of the last init, or null before any. */
    public static TTAdManager getAdManager() {
        return manager;
    }
}
