/*
 * Gets an ad unit's config either from AdCacheManager or by queuing a ConfigRequest on AdManager,
 * and reports the result through the callback. The network result arrives later, and the callback
 * field is read only at that point, so a callback set after load still receives it.
 */
package com.bridetra.alone.ssp.ads;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Loads one ad unit's config (adconf) and hands it to the callback: from the cache when asked and
 * one is there, else from the ad server, stamped with its fetch time and cached. A config whose
 * status isn't 0 is no config: it is reported as a failure and not cached.
 */
public class ConfigLoader {
    private final Context context;
    private final String unitId;
    private ConfigCallback callback;

    public ConfigLoader(Context context, String unitId) {
        // Only the application context is kept, so the loader holds no activity past that
        // activity's life.
        this.context = context.getApplicationContext();
        this.unitId = unitId;
    }

    public void setCallback(ConfigCallback callback) {
        this.callback = callback;
    }

    public void load() {
        // A plain load always goes to the network, even when a config is cached.
        load(false);
    }

    public void load(boolean useCache) {
        if (useCache) {
            // Whatever non-null config the cache returns is used as it is; its age is not checked
            // here.
            AdConfig cached = AdCacheManager.getInstance().getAdConfig(context, unitId);
            if (cached != null) {
                if (callback != null) {
                    callback.onSuccess(cached);
                }
                return;
            }
        }
        // Checked on every load, so a permission granted later takes effect on the next request.
        boolean storage = PermissionHelper.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = new UrlBuilder(context, storage).setAdUnitId(unitId).buildUrl(AdManager.getHost());
        // The request is always built for the interstitial format, whatever the unit.
        ConfigRequest request = new ConfigRequest(url, AdFormat.INTERSTITIAL, unitId, context, new ConfigRequest.ConfigListener() {
            @Override
            public void onConfigReceived(@NonNull AdConfig config) {
                // A non-zero status becomes a failure through this listener's own onError; for
                // example, status 3 fails with the message "status 3", and nothing is cached.
                if (config.getStatus() != 0) {
                    onError(new ConfigError("status " + config.getStatus()));
                    return;
                }
                // Stamped before caching, so the cached copy carries its fetch time.
                config.setCreateTime(System.currentTimeMillis());
                AdCacheManager.getInstance().cacheAdConfig(context, unitId, config);
                if (callback != null) {
                    callback.onSuccess(config);
                }
            }

            @Override
            public void onError(ConfigError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
        AdManager.getInstance(context).addRequest(request);
    }
}
