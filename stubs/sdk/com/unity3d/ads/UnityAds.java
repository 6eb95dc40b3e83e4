/*
 * Stand-in for the Unity Ads SDK 3.x (com.unity3d.ads.*), which can't be had here: initialize,
 * listeners, load, isReady and show of placements. A load makes the placement ready as if the
 * network had filled it (an error for an empty placement id or before initialize); a show plays it
 * through: start, then finish COMPLETED. Events reach every added listener on the main looper. No
 * network, no real ad.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.services.core.properties.SdkProperties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnityAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<IUnityAdsListener> LISTENERS = new ArrayList<>();
    private static final Set<String> READY = new HashSet<>();

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INVALID_ARGUMENT, SHOW_ERROR
    }

    /**
     * Unity Ads initializes asynchronously over the network and only then counts as initialized;
     * here the flag is set at once, true for any non-empty game id.
     */
    public static void initialize(Activity activity, String gameId) {
        SdkProperties.setInitialized(!TextUtils.isEmpty(gameId));
    }

    /**
     * testMode and enablePerPlacementLoad are ignored, so placements become ready only through
     * load, whereas Unity Ads without per-placement load fills them by itself after initialize.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener,
                                  boolean testMode, boolean enablePerPlacementLoad) {
        addListener(listener);
        initialize(activity, gameId);
    }

    public static void addListener(IUnityAdsListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(IUnityAdsListener listener) {
        LISTENERS.remove(listener);
    }

    public static void load(final String placementId) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!SdkProperties.isInitialized()) {
                    error(UnityAdsError.NOT_INITIALIZED, "load before initialize: " + placementId);
                } else if (TextUtils.isEmpty(placementId)) {
                    error(UnityAdsError.INVALID_ARGUMENT, "empty placement id");
                } else {
                    READY.add(placementId);
                    for (IUnityAdsListener l : new ArrayList<>(LISTENERS)) {
                        l.onUnityAdsReady(placementId);
                    }
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        return READY.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!READY.remove(placementId)) {
                    error(UnityAdsError.SHOW_ERROR, "placement not ready: " + placementId);
                    return;
                }
                for (IUnityAdsListener l : new ArrayList<>(LISTENERS)) {
                    l.onUnityAdsStart(placementId);
                }
                for (IUnityAdsListener l : new ArrayList<>(LISTENERS)) {
                    l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
            }
        });
    }

    private static void error(UnityAdsError error, String message) {
        for (IUnityAdsListener l : new ArrayList<>(LISTENERS)) {
            l.onUnityAdsError(error, message);
        }
    }
}
