/*
 * Shows Unity Ads banners for the mediation layer. loadAd reads the ids and size, initializes
 * Unity Ads once if needed, then builds and loads a BannerView whose listener reports to the
 * caller's AdListener. SDK-wide Unity Ads errors also reach the caller through adsListener, which
 * is registered on each load and removed by invalidate. The context must be an Activity, since it
 * is cast both for initialization and for the view.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.unity3d.services.core.properties.SdkProperties;

import java.util.Map;

/**
 * Loads a Unity Ads banner using the app and placement ids from serverExtras. Results go to the
 * AdListener given to loadAd.
 */
public class UnityBannerAdapter extends BaseAdAdapter
{
    public static final String APP_ID_KEY       = "appId";
    public static final String PLACEMENT_ID_KEY = "placementId";
    private String appId;
    private String placementId;
    private Integer width;
    private Integer height;
    private AdListener callback;
    private Context context;
    private BannerView bannerView;
    /**
     * Maps banner events to the AdListener: clicks pass straight through, load failures become
     * NO_FILL carrying Unity's message and code, and leaving the application reloads the current
     * banner.
     */
    BannerView.Listener bannerListener = new BannerView.Listener() {
        @Override
        public void onBannerClick(BannerView bannerView) {
            super.onBannerClick(bannerView);
            Log.i("UnityBanner", "onBannerClick: ");
            if (callback != null) {
                callback.onAdClicked();
            }

        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
            super.onBannerFailedToLoad(bannerView, errorInfo);
            Log.i("UnityBanner", "onBannerFailedToLoad: " + errorInfo.errorMessage + ":code:" + errorInfo.errorCode);
            if (callback != null) {
                AdErrorCode error = AdErrorCode.NO_FILL;
                error.setErrormessage(errorInfo.errorMessage);
                error.setCode(String.valueOf(errorInfo.errorCode));
                callback.onAdFailed(error);
            }
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            super.onBannerLeftApplication(bannerView);
            Log.i("UnityBanner", "onBannerLeftApplication: ");
            // Reloads the adapter's current view rather than the one passed in, and does nothing
            // if no view exists.
            if (UnityBannerAdapter.this.bannerView != null) {
                UnityBannerAdapter.this.bannerView.load();
            }
        }

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            super.onBannerLoaded(bannerView);
            Log.i("UnityBanner", "onBannerLoaded: ");
            if (callback != null) {
                // Passes the adapter's current view, not the argument. The two differ only if a
                // later loadAd replaced the field.
                callback.onAdLoaded(UnityBannerAdapter.this.bannerView);
            }

        }
    };

    @Override
    public void invalidate()
    {
        Log.i("UnityBanner", "onInvalidate: ");
        if (bannerView != null) {
            bannerView.destroy();
        }
        UnityAds.removeListener(adsListener);
    }

    @Override
    public void loadAd(Context context, AdListener callback, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Log.i("UnityBanner", "loadAdView: ");
        this.callback = callback;
        this.context = context;
        // Ids are read only from a non-empty map; otherwise the values from an earlier loadAd stay
        // in place.
        if (serverExtras != null && serverExtras.size() > 0) {
            appId = serverExtras.get(APP_ID_KEY);
            placementId = serverExtras.get(PLACEMENT_ID_KEY);

        }
        if (localExtras != null && localExtras.size() > 0) {
            // If present, these values must be Integer, or the casts throw ClassCastException.
            width = (Integer)localExtras.get("com_mopub_ad_width");
            height = (Integer)localExtras.get("com_mopub_ad_height");
        }

        // Sizes below 320x50 are raised to that minimum. For example, 300x250 becomes 320x250, and
        // a size never given becomes 320 or 50.
        if(width == null || width<320)
        {
            width = 320;
        }

        if(height == null || height<50)
        {
            height = 50;
        }

        // Initialization is skipped when the SDK already reports itself initialized or when this
        // appId is marked for banners; GDPR consent is written before it starts.
        if (!SdkProperties.isInitialized() && !AdapterInitTracker.getInstance().isInitialized(appId, AdapterInitTracker.AdType.BANNER)) {
            applyGdprConsent(context,localExtras);
            UnityAds.initialize((Activity) context, appId);
            AdapterInitTracker.getInstance().markInitialized(appId, AdapterInitTracker.AdType.BANNER);
        }
        // adsListener is a field initializer, so it already exists here even though it is declared
        // further down.
        UnityAds.addListener(adsListener);

        UnityBannerSize size = new UnityBannerSize(width, height);
        // Each call builds a fresh view and stores it in bannerView, which invalidate later
        // destroys.
        bannerView = new BannerView((Activity) context, placementId, size);
        bannerView.setListener(bannerListener);
        bannerView.load();
    }


    /**
     * Only onUnityAdsError reaches the AdListener, as NO_FILL with Unity's message; the other
     * callbacks only log.
     */
    IUnityAdsListener adsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            Log.i("UnityBanner", "onUnityAdsError: ");

            if (callback != null) {
                AdErrorCode adError = AdErrorCode.NO_FILL;
                adError.setErrormessage(message);
                callback.onAdFailed(adError);
            }

        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            Log.i("UnityBanner", "onUnityAdsFinish: ");
        }

        @Override
        public void onUnityAdsReady(String placementId) {
            Log.i("UnityBanner", "onUnityAdsReady: ");
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            Log.i("UnityBanner", "onUnityAdsStart: ");
        }
    };



    /**
     * Writes consent only when both gdpr_consent and isue are present; consent is true only when
     * the level equals TradPlusManager.LEVEL_PERSONALIZED, and isue is logged but not otherwise
     * used.
     */
    private void applyGdprConsent(Context context, Map<String, Object> localExtras) {
        if (localExtras != null && localExtras.size() > 0 && localExtras.containsKey("gdpr_consent") && localExtras.containsKey("isue")) {
            // These casts unbox, so a null or non-Integer gdpr_consent, or a null or non-Boolean
            // isue, throws here.
            int gdprConsent = (int) localExtras.get("gdpr_consent");
            boolean consent = (gdprConsent == TradPlusManager.LEVEL_PERSONALIZED);
            boolean isUe = (boolean) localExtras.get("isue");
            Log.i("gdpr", "suportGDPR: " + consent + ":isUe:" + isUe);
            MetaData gdpr = new MetaData(context.getApplicationContext());
            gdpr.set("gdpr.consent", consent);
            gdpr.commit();
        }
    }
}
