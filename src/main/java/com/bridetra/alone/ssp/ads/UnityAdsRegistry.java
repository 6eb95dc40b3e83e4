/*
 * Holds per-placement objects for the Unity Ads adapters in three maps keyed by placement id: load
 * callbacks, reward handlers and Unity Ads listeners. Adapters store entries during load and look
 * them up later, for instance to report a show failure.
 */
package com.bridetra.alone.ssp.ads;

import com.unity3d.ads.IUnityAdsListener;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsRegistry
{

    private static UnityAdsRegistry instance;
    private final Map<String, BaseInterstitialAdapter.AdLoaderListener> callbacks;
    private final Map<String, UnityRewardedAdListener> handlers;
    private final Map<String, IUnityAdsListener> adsListeners;

    public UnityAdsRegistry() {
        callbacks = new HashMap<>();
        handlers = new HashMap<>();
        adsListeners = new HashMap<>();
    }

    /**
     * Created lazily on first call; the constructor is public, so an instance built separately has
     * its own empty maps.
     */
    public static UnityAdsRegistry getInstance() {
        if (instance == null) {
            instance = new UnityAdsRegistry();
        }
        return instance;
    }

    /**
     * Clears only the callback; the handler and listener stored under the same id stay.
     */
    public void removeCallback(final String placementId) {
        callbacks.remove(placementId);
    }
    /**
     * A put for an id already present replaces the earlier entry; the single-id getters return
     * null for unknown ids.
     */
    public void putCallback(final String placementId, final BaseInterstitialAdapter.AdLoaderListener callback) {
        getCallbacks().put(placementId, callback);
    }
    public void putHandler(final String placementId, final UnityRewardedAdListener handler) {
        getHandlers().put(placementId, handler);
    }
    public void putAdsListener(final String placementId, final IUnityAdsListener listener) {
        getAdsListeners().put(placementId, listener);
    }
    public BaseInterstitialAdapter.AdLoaderListener getCallback(final String placementId) {
        return getCallbacks().get(placementId);
    }
    /**
     * Returns the live map, so changes made by callers affect the registry.
     */
    public Map<String, BaseInterstitialAdapter.AdLoaderListener> getCallbacks() {
        return callbacks;
    }
    public UnityRewardedAdListener getHandler(final String placementId) {
        return getHandlers().get(placementId);
    }
    public Map<String, UnityRewardedAdListener> getHandlers() {
        return handlers;
    }
    public IUnityAdsListener getAdsListener(final String placementId) { return getAdsListeners().get(placementId); }
    public Map<String, IUnityAdsListener> getAdsListeners() { return adsListeners; }
}
