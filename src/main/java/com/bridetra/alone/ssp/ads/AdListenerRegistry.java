/*
 * Process-wide lookup tables keyed by placement id. Adapters store their host load listener and
 * reward settings here, so callback objects created later can find them by key alone. Registering
 * again under the same key replaces the earlier entry.
 */
package com.bridetra.alone.ssp.ads;

import java.util.HashMap;
import java.util.Map;

public class AdListenerRegistry {
    private static AdListenerRegistry instance;
    private final Map<String, BaseInterstitialAdapter.AdLoaderListener> interstitialListeners = new HashMap<>();

    private final Map<String, RewardConfig> configs = new HashMap<>();

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static AdListenerRegistry getInstance(){
        if(instance == null){
            instance = new AdListenerRegistry();
        }
        return instance;
    }

    public Map<String, BaseInterstitialAdapter.AdLoaderListener> getListeners() {
        return interstitialListeners;
    }
    public Map<String, RewardConfig> getConfigs() {
        return configs;
    }

    public void  registerListener(String key, BaseInterstitialAdapter.AdLoaderListener loadListener){
        getListeners().put(key,loadListener);
    }

    public void registerConfig(String key, RewardConfig config){
        getConfigs().put(key, config);
    }

    public RewardConfig getConfig(String key){
        return getConfigs().get(key);
    }

    public BaseInterstitialAdapter.AdLoaderListener getListener(String key){
        return getListeners().get(key);
    }
}
