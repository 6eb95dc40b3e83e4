/*
 * Loads and shows a full-screen video ad. loadAd keeps the context weakly and reads the ids. It
 * stores the host listener in the shared registry under the placement id and reads it back. It
 * then initializes the SDK and requests a video whose orientation matches the current screen. The
 * load callback keeps the ad, attaches the interaction listener and signals loaded; show later
 * plays it on the stored context. Show, click and close events go to the listener, and load errors
 * go to it as failures with the SDK code and message.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ToutiaoFullScreenAdapter extends BaseInterstitialAdapter {
    private static final String TAG = "ToutiaoFullScreenIT";
    private String appId;
    private String placementId;
    private TTFullScreenVideoAd fullScreenAd;
    private AdLoaderListener listener;
    /**
     * Held weakly so the adapter does not keep the context alive; show reads it back at play time.
     */
    private WeakReference<Context> contextRef;

    /**
     * Load-stage callbacks; the instance is passed to loadFullScreenVideoAd in loadAd.
     */
    TTAdNative.FullScreenVideoAdListener adListener = new TTAdNative.FullScreenVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            Log.i(TAG, "onError: "+code+":msg:"+message);

            AdErrorCode error = AdErrorCode.NO_FILL;
            error.setCode(String.valueOf(code));
            error.setErrormessage(message);
            if (listener != null) {
                listener.onAdFailed(error);
            }
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            Log.i(TAG, "onFullScreenVideoAdLoad: " );

            // The ad is stored even when null; show then skips playing because it checks for null.
            fullScreenAd = ad;
            if (ad != null) {
                ad.setFullScreenVideoAdInteractionListener(interactionListener);
            }
            // Loaded is signalled as soon as the ad object arrives, without waiting for
            // onFullScreenVideoCached.
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onFullScreenVideoCached() {
            Log.i(TAG, "onFullScreenVideoCached: ");
        }
    };

    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener interactionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
        @Override
        public void onAdShow() {
            Log.i(TAG, "onAdShow: ");

            if (listener != null) {
                listener.onAdShown();
            }
        }

        @Override
        public void onAdVideoBarClick() {
            Log.i(TAG, "onAdVideoBarClick: ");

            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onAdClose() {
            Log.i(TAG, "onAdClose: ");

            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onVideoComplete() {
            Log.i(TAG, "onVideoComplete: ");

        }

        @Override
        public void onSkippedVideo() {
            Log.i(TAG, "onSkippedVideo: ");
        }
    };

    @Override
    protected void loadAd(Context context, AdLoaderListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        contextRef = new WeakReference<>(context);
        if (serverExtras != null && serverExtras.size() > 0) {
            appId = serverExtras.get("appId");
            placementId = serverExtras.get("placementId");
        }
        // The listener is stored under the placement id before the request. A null id is still
        // accepted, since HashMap allows a null key.
        AdListenerRegistry.getInstance().registerListener(placementId, listener);
        this.listener = AdListenerRegistry.getInstance().getListener(placementId);
        // Only the first init in the process uses its app id; later calls return at once.
        ToutiaoSdkHelper.init(context, appId);
        TTAdNative adNative = ToutiaoSdkHelper.getAdManager().createAdNative(context);
        // Configuration.ORIENTATION_LANDSCAPE (2) maps to horizontal (2); any other orientation to
        // vertical (1).
        int orientation = context.getResources().getConfiguration().orientation;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId)
                .setSupportDeepLink(true)
                .setOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1)
                .build();

        if (adNative != null) {
            adNative.loadFullScreenVideoAd(adSlot, adListener);
        }
    }

    @Override
    protected void invalidate() {

    }

    @Override
    protected void show() {
        Log.i(TAG, "showInterstitial: ");

        final TTFullScreenVideoAd finalAd = fullScreenAd;
        if (finalAd != null) {
            // The stored context must be an Activity, or the cast throws ClassCastException.
            finalAd.showFullScreenVideoAd((Activity) contextRef.get());
        }
    }

    @Override
    protected boolean isReady() {
        // Reports ready unconditionally; show itself checks whether an ad has loaded.
        return true;
    }

    @Override
    protected AdTrackingHandler getAdTrackingHandler() {
        return null;
    }
}
