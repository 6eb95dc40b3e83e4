/*
 * Receives either the loaded AdConfig or the ConfigError that ended the load.
 */
package com.bridetra.alone.ssp.ads;

/**
 * Told the outcome of one ad unit's config load.
 */
public interface ConfigCallback {
    void onSuccess(AdConfig config);

    void onFailure(ConfigError error);
}
