/*
 * Keeps process-wide maps from a placement key to its load listener and to its reward settings, so
 * an ad's later callbacks can find both by that key alone. The single instance is created on the
 * first getInstance call, and the getters return the live HashMaps, so every caller shares them
 * and can change them.
 */
package com.bridetra.alone.ssp.ads;

import java.util.HashMap;
import java.util.Map;

public class AdRegistry {
    private final Map<String, BaseInterstitialAdapter.AdLoaderListener> listeners = new HashMap<>();
    private final Map<String, RewardConfig> rewardInfos = new HashMap<>();
    private static AdRegistry instance;

    public static AdRegistry getInstance() {
        if (instance == null) {
            instance = new AdRegistry();
        }
        return instance;
    }

    public Map<String, BaseInterstitialAdapter.AdLoaderListener> getListeners() {
        return listeners;
    }

    public Map<String, RewardConfig> getRewardInfos() {
        return rewardInfos;
    }

    /**
     * A put with a key already present replaces the earlier entry, and a get for an unknown key
     * returns null.
     */
    public void putListener(String key, BaseInterstitialAdapter.AdLoaderListener listener) {
        getListeners().put(key, listener);
    }

    public void putRewardInfo(String key, RewardConfig rewardInfo) {
        getRewardInfos().put(key, rewardInfo);
    }

    public RewardConfig getRewardInfo(String key) {
        return getRewardInfos().get(key);
    }

    public BaseInterstitialAdapter.AdLoaderListener getListener(String key) {
        return getListeners().get(key);
    }
}
