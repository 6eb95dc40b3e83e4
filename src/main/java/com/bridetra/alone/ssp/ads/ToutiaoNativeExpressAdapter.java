/*
 * Loads a native template ad at a size given by the host and delivers its rendered view. loadAd
 * keeps the context and listener, reads the ids from server extras and the width and height from
 * local extras. It then initializes the SDK and requests one ad through an anonymous load
 * listener. That listener keeps the first ad, attaches interaction callbacks through bindListener
 * and renders it. Render success passes the view to onAdLoaded; load and render errors report
 * failures with the SDK code and message, and invalidate destroys the kept ad.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;
import java.util.Map;

public class ToutiaoNativeExpressAdapter extends BaseAdAdapter {
    private String appId;
    private String placementId;
    private TTNativeExpressAd expressAd;
    private Context context;
    private AdListener listener;
    /**
     * The log tag is the fully qualified class name.
     */
    public static final String TAG = ToutiaoNativeExpressAdapter.class.getCanonicalName();

    /**
     * Stays 0 when local extras are null or empty; no floor is applied before the request.
     */
    private int width;

    private int height;

    @Override
    public void loadAd(Context context, AdListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Log.i(TAG, "loadAdView: ");
        this.context = context;
        this.listener = listener;
        if (serverExtras != null && serverExtras.size() > 0) {
            appId = serverExtras.get("appId");
            placementId = serverExtras.get("placementId");
        }

        if (localExtras != null && localExtras.size() > 0) {
            // The cast unboxes an Integer, so a missing width or height key throws
            // NullPointerException.
            width = (int) localExtras.get("com_mopub_ad_width");
            height = (int) localExtras.get("com_mopub_ad_height");
        }
        ToutiaoSdkHelper.init(context, appId);
        // A new native loader is created on every load and is not kept.
        ToutiaoSdkHelper.getAdManager().createAdNative(this.context).loadNativeExpressAd(new AdSlot.Builder()
                        .setCodeId(placementId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(width, height) //期望个性化模板广告view的size
                        .build()
                , new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.i(TAG, "onError: ");
                        if (ToutiaoNativeExpressAdapter.this.listener != null) {
                            AdErrorCode error = AdErrorCode.NO_FILL;
                            error.setErrormessage(message);
                            error.setCode(String.valueOf(code));
                            ToutiaoNativeExpressAdapter.this.listener.onAdFailed(error);
                        }
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        Log.i(TAG, "onNativeExpressAdLoad: ");
                        // An empty result returns quietly, so the listener hears neither success
                        // nor failure.
                        if (list == null || list.size() == 0) {
                            return;
                        }
                        // Kept so invalidate() can release it.
                        expressAd = list.get(0);
                        bindListener(expressAd);
                        expressAd.render();
                    }
                });
    }

    private void bindListener(TTNativeExpressAd expressAd) {

        Log.i(TAG, "bindListener: ");

        // A null ad gets no callbacks, so no render outcome is reported for it.
        if (expressAd != null) {
            expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    Log.i(TAG, "onAdClicked: ");

                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                // Shows are only logged, not forwarded to the listener.
                @Override
                public void onAdShow(View view, int type) {
                    Log.i(TAG, "onAdShow: ");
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

                // The rendered view is what the host receives as the loaded ad.
                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    Log.i(TAG, "onRenderSuccess: ");

                    if (listener != null) {
                        listener.onAdLoaded(view);
                    }
                }
            });
        }
    }

    @Override
    public void invalidate() {
        Log.i(TAG, "onInvalidate: ");
        if (expressAd != null) {
            expressAd.destroy();
        }
    }
}
