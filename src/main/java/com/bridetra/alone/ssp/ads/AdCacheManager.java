/*
 * Reads and writes per-unit ad configs and the "open" config through a lazily created singleton.
 * Reads come from LocalCache, keyed by the ad unit id or the fixed key "open", and writes go
 * through EventManager instead. Each get and set method first checks that LocalCache has an
 * instance for the context, and otherwise returns null or does nothing.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

public class AdCacheManager {
    private static AdCacheManager instance;

    public static AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }


    public AdConfig getAdConfig(Context context, String adUnitId) {
        if (LocalCache.getInstance(context) == null) {
            return null;
        }
        AdConfig config = (AdConfig) LocalCache.getInstance(context).getAsObject(adUnitId);
        // In debug mode the cached config is still read but then discarded, so callers always get
        // null.
        if (TradPlusManager.debugMode) {
            return null;
        }

        return config;
    }

    public OpenConfigResponse getOpenConfig(Context context) {

        if (LocalCache.getInstance(context) == null) {
            return null;
        }
        OpenConfigResponse config = (OpenConfigResponse) LocalCache.getInstance(context).getAsObject("open");
        if (TradPlusManager.debugMode) {
            return null;
        }

        return config;
    }

    public void setOpenConfig(Context context, OpenConfigResponse config) {
        if (LocalCache.getInstance(context) == null) {
            return;
        }
        EventManager.getInstance().putOpenConfig("open", config);
    }

    public void cacheAdConfig(Context context, String key, AdConfig config) {
        if (LocalCache.getInstance(context) == null) {
            return;
        }
        EventManager.getInstance().putAdConfig(key, config);
    }

}
