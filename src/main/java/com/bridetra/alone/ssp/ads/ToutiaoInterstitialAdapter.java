/*
 * Loads and shows an interstitial template ad. loadAd keeps the context weakly and reads the ids
 * when server extras contain an app id. It registers the host listener under the placement id,
 * initializes the SDK and calls initAd, which requests one 450x300 ad with this object as the load
 * listener. The first loaded ad gets an interaction listener and is rendered; render success
 * signals loaded. show then presents the ad on the stored Activity. Load errors, and show calls
 * made with no context or ad, reach the registered listener as failures.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class ToutiaoInterstitialAdapter extends BaseInterstitialAdapter implements TTAdNative.NativeExpressAdListener {
    public static final String TAG = "ToutiaoInterstitial";
    /**
     * Size presets. Only the LARGE pair, 450 wide by 300 high, is used in the request.
     */
    public static final float SMALL_WIDTH = 300;
    public static final float SMALL_HEIGHT = 300;
    public static final float MEDIUM_WIDTH = 300;
    public static final float MEDIUM_HEIGHT = 450;
    public static final float LARGE_WIDTH = 450;
    public static final float LARGE_HEIGHT = 300;
    /**
     * Assigned in loadAd; show dereferences it, so show must come after loadAd.
     */
    private AdListenerRegistry registry;
    private String appId;
    private String placementId;
    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    private AdLoaderListener listener;

    private WeakReference<Context> contextRef;

    @Override
    protected void loadAd(Context context, AdLoaderListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Log.i(TAG, "loadInterstitial: ");

        contextRef = new WeakReference<>(context);
        registry = AdListenerRegistry.getInstance();
        // When there is no app id key, the ids keep their values from an earlier load on this
        // adapter, or stay null.
        if (hasAppId(serverExtras)) {
            appId = serverExtras.get("appId");
            placementId = serverExtras.get("placementId");
        }

        registry.registerListener(placementId, listener);
        this.listener = registry.getListener(placementId);
        ToutiaoSdkHelper.init(context, appId);
        initAd(context);
    }

    private void initAd(Context context) {
        Log.i(TAG, "initInsterstitial: ");

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(LARGE_WIDTH, LARGE_HEIGHT)
                .build();
        TTAdManager manager = ToutiaoSdkHelper.getAdManager();
        // The native loader is created once per adapter and reused on later loads.
        if (adNative == null) {
            adNative = manager.createAdNative(context);
        }
        adNative.loadInteractionExpressAd(adSlot, this);
    }

    @Override
    protected void show() {
        Context context = contextRef.get();
        // If the context was collected or no ad has loaded, the placement's listener gets
        // SHOW_FAILED and nothing is shown.
        if (context == null || expressAd == null) {
            if (registry.getListener(placementId) != null) {
                registry.getListener(placementId).onAdFailed(AdErrorCode.SHOW_FAILED);
            }
            return;
        }
        // The stored context must be an Activity, or the cast throws ClassCastException.
        expressAd.showInteractionExpressAd((Activity) context);
    }

    @Override
    protected void invalidate() {
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    protected boolean isReady() {
        // Reports ready unconditionally; show performs its own check for a loaded ad.
        return true;
    }

    @Override
    protected AdTrackingHandler getAdTrackingHandler() {
        // Tracking handler whose resume and pause callbacks do nothing.
        return new ActivityCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }
        };
    }

    private boolean hasAppId(Map<String, String> serverExtras) {
        // Throws NullPointerException when serverExtras is null.
        return serverExtras.containsKey("appId");
    }

    /**
     * The listener is looked up in the registry at callback time, using the current placement id.
     */
    @Override
    public void onError(int code, String message) {
        AdErrorCode error = AdErrorCode.NO_FILL;
        error.setErrormessage(message);
        error.setCode(String.valueOf(code));
        if (registry != null && registry.getListener(placementId) != null) {
            registry.getListener(placementId).onAdFailed(AdErrorCode.NO_FILL);
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        // An empty result returns quietly, so no outcome reaches the listener.
        if (list == null || list.size() == 0) {
            return;
        }
        expressAd = list.get(0);
        bindListener(expressAd);
        expressAd.render();
    }

    private void bindListener(TTNativeExpressAd expressAd) {
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                Log.i(TAG, "onAdDismiss: ");

                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdClicked(View view, int type) {
                Log.i(TAG, "onAdClicked: ");

                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i(TAG, "onAdShow: ");

                if (listener != null) {
                    listener.onAdShown();
                }
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                Log.i(TAG, "onRenderFail: ");

                if (listener != null) {
                    AdErrorCode error = AdErrorCode.NO_FILL;
                    error.setCode(String.valueOf(code));
                    error.setErrormessage(message);
                    listener.onAdFailed(error);
                }
            }

            // Loaded is reported only after rendering succeeds, not when the ad object arrives.
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i(TAG, "onRenderSuccess: ");

                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

        });
        if (expressAd.getInteractionType() != 4) {
            return;
        }
    }
}
