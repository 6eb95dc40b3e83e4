package com.bridetra.alone.ssp.ads;

import android.content.Context;

/**
 * Created lazily on the first getInstance call.
 */
public class AdCacheManager {
    private static AdCacheManager instance;

    public static AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }


    /**
     * Returns null when the disk cache is unavailable. In debugMode the entry is read but null is
     * always returned.
     */
    public AdConfig getAdConfig(Context mContext, String adUnitId) {
        if (LocalCache.getInstance(mContext) == null) {
            return null;
        }
        AdConfig config = (AdConfig) LocalCache.getInstance(mContext).getAsObject(adUnitId);
        if (TradPlusManager.debugMode) {
            return null;
        }

        return config;
    }

    public OpenConfigResponse getOpenAd(Context mContext) {

        if (LocalCache.getInstance(mContext) == null) {
            return null;
        }
        OpenConfigResponse config = (OpenConfigResponse) LocalCache.getInstance(mContext).getAsObject("open");
        if (TradPlusManager.debugMode) {
            return null;
        }

        return config;
    }

    public void setOpenAd(Context mContext, OpenConfigResponse content) {
        if (LocalCache.getInstance(mContext) == null) {
            return;
        }
        // Stored through EventManager, and only when a disk cache exists.
        EventManager.getInstance().putRecord("open", content);
    }

    public void cacheAd(Context mContext, String key, AdConfig content) {
        if (LocalCache.getInstance(mContext) == null) {
            return;
        }
        EventManager.getInstance().putEvent(key, content);
    }

}
