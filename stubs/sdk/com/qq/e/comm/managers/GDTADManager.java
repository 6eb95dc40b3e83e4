/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.*), which can't be had here: its manager singleton,
 * with the one call the project makes. It keeps the app id it is given; no network, no real ad.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public void initWith(Context context, String appId) {
        // The id is kept but never read, and the context is ignored.
        this.appId = appId;
    }
}
