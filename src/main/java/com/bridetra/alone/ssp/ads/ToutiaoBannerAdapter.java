/*
 * Loads a banner template ad and passes its outcome to the host listener. loadAd reads the app and
 * placement ids from server extras and the requested size from local extras, then raises the size
 * to at least 320x50. It initializes the SDK if needed and requests banners, with this object as
 * the load listener. The first delivered ad gets a carousel interval and an interaction listener
 * and is then rendered. Render success hands its view to the host; load or render errors report a
 * failure carrying the SDK code and message, and invalidate destroys the kept ad.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;
import java.util.Map;

public class ToutiaoBannerAdapter extends BaseAdAdapter implements TTAdNative.NativeExpressAdListener {
    /**
     * Floors applied to the requested size before the ad request.
     */
    private static final int MIN_HEIGHT = 50;
    private static final int MIN_WIDTH = 320;
    private Context context;
    private String appId;
    private String placementId;
    private TTNativeExpressAd expressAd;
    private TTAdNative adNative;
    private int height;
    private int width;
    private BaseAdAdapter.AdListener listener;

    @Override
    public void loadAd(Context context, BaseAdAdapter.AdListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.listener = listener;
        this.context = context;
        if (serverExtras != null && serverExtras.size() > 0) {
            appId = serverExtras.get("appId");
            placementId = serverExtras.get("placementId");
        }

        if (localExtras != null && localExtras.size() > 0) {
            // The cast unboxes an Integer, so a missing height or width key throws
            // NullPointerException.
            height = (int) localExtras.get("com_mopub_ad_height");
            width = (int) localExtras.get("com_mopub_ad_width");
        }

        // A value at or below the floor is lifted to it. With no local extras, 0x0 becomes 320x50;
        // a request of 728x90 is kept as it is.
        if (height <= MIN_HEIGHT)
            height = MIN_HEIGHT;
        if (width <= MIN_WIDTH)
            width = MIN_WIDTH;

        ToutiaoSdkHelper.init(context, appId);
        adNative = ToutiaoSdkHelper.getAdManager().createAdNative(this.context);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(placementId)
                .setAdCount(3)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(width, height) //期望模板广告view的size
                .build();
        adNative.loadBannerExpressAd(adSlot, this);
    }

    @Override
    public void invalidate() {
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            AdErrorCode error = AdErrorCode.NO_FILL;
            error.setCode(String.valueOf(code));
            error.setErrormessage(message);
            listener.onAdFailed(error);
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        // An empty result returns quietly, so the host listener hears neither success nor failure.
        if (list == null || list.size() == 0) {
            return;
        }
        expressAd = list.get(0);
        // The interval is given in milliseconds: 30 * 1000 = 30 seconds between rotations.
        expressAd.setSlideIntervalTime(30 * 1000);
        bindListener(expressAd);
        // Loaded is not reported here; the host receives the view only from onRenderSuccess.
        expressAd.render();
    }

    private void bindListener(final TTNativeExpressAd expressAd) {
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdShow(final View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                if (listener != null) {
                    AdErrorCode error = AdErrorCode.NO_FILL;
                    error.setCode(String.valueOf(code));
                    error.setErrormessage(message);
                    listener.onAdFailed(error);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (listener != null) {
                    listener.onAdLoaded(view);
                }
            }

        });
    }
}
