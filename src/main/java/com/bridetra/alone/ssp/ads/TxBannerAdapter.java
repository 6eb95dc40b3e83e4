/*
 * Loads a banner through UnifiedBannerView using appId and placementId from the server parameters
 * and a size from the local extras. Load, failure, click and leave-app callbacks go to the
 * AdListener given to loadAd, and the other callbacks only log. invalidate destroys the view.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class TxBannerAdapter extends BaseAdAdapter implements UnifiedBannerADListener {
    private static final String TAG = "TxAdnetBanner";

    private AdListener listener;
    private UnifiedBannerView bannerView;

    /**
     * Kept between loads, so a later load without size extras reuses the last size.
     */
    private int height;
    private int width;

    private String appId;
    private String placementId;

    private static final int MIN_WIDTH = 320;
    private static final int MIN_HEIGHT = 50;

    @Override
    public void loadAd(Context context, AdListener listener, Map<String, Object> localExtras,
            Map<String, String> serverParams) {
        this.listener = listener;
        // With null or empty server params, appId and placementId keep their previous values,
        // which are null on the first load.
        if (serverParams != null && serverParams.size()>0) {
            appId = serverParams.get("appId");
            placementId = serverParams.get("placementId");
        }
        // The sizes are read only when both size keys are present, and must hold Integer values.
        if (localExtras != null && localExtras.containsKey("com_mopub_ad_height") && localExtras.containsKey("com_mopub_ad_width")) {
            height = (int) localExtras.get("com_mopub_ad_height");
            width = (int) localExtras.get("com_mopub_ad_width");
        }

        // Values at or below the minimum become the minimum, e.g. width 300 becomes 320 while 728
        // is kept. A size that was never set is 0 and so becomes 320 by 50.
        if (height <= MIN_HEIGHT) {
            height = MIN_HEIGHT;
        }
        if (width <= MIN_WIDTH) {
            width = MIN_WIDTH;
        }

        // The context is cast to Activity, so any other Context makes loadAd throw
        // ClassCastException.
        bannerView = new UnifiedBannerView((Activity) context, appId, placementId, this);
        bannerView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        bannerView.loadAD();
    }

    @Override
    public void invalidate() {
        Log.i(TAG, "onInvalidate: ");
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(TAG, "onNoAD: ");
        if (listener != null) {
            AdErrorCode error = AdErrorCode.NO_FILL;
            // Copies the network's numeric code, as a string, and its message onto NO_FILL before
            // reporting it.
            error.setCode(String.valueOf(adError.getErrorCode()));
            error.setErrormessage(adError.getErrorMsg());
            listener.onAdFailed(error);
        }
    }

    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive: ");
        if (listener != null) {
            // The banner view itself is passed as the loaded ad.
            listener.onAdLoaded(bannerView);
        }
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure: ");
    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed: ");
    }

    @Override
    public void onADClicked() {
        Log.i(TAG, "onADClicked: ");
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication: ");
        if (listener != null) {
            listener.onLeftApplication();
        }
    }

    @Override
    public void onADOpenOverlay() {
        Log.i(TAG, "onADOpenOverlay: ");
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(TAG, "onADCloseOverlay: ");
    }
}
