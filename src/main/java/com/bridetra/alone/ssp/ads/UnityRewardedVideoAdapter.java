/*
 * Loads and shows Unity Ads rewarded videos for the mediation layer, one placement per adapter.
 * loadAd checks the server ids, stores the caller's callback and a reward handler in
 * UnityAdsRegistry under the placement id, initializes Unity Ads once if needed, and requests a
 * load. show and isReady then work on that placement. loadAd must run before show or invalidate,
 * since it sets the registry, context and placement id they use.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.core.properties.SdkProperties;

import java.lang.ref.WeakReference;
import java.util.Map;

public class UnityRewardedVideoAdapter extends BaseInterstitialAdapter
{
    public static final String APP_ID_KEY        = "appId";
    public static final String PLACEMENT_ID_KEY  = "placementId";
    public static final String CURRENCY_NAME_KEY = "currencyName";
    public static final String AMOUNT_KEY        = "amount";

    private String adUnitId;
    /**
     * Held weakly, so the adapter does not keep the activity alive. show reports a failure once
     * it has been collected.
     */
    private WeakReference<Context> contextRef;
    private long loadStartTime;
    private UnityAdsRegistry registry;
    private String appId;
    private String placementId;
    private String currencyName;
    private String amount;
    private String requestParams;

    /**
     * serverExtras must not be null; currencyName and amount are optional and stay null when
     * absent.
     */
    private boolean hasRequiredKeys(Map<String, String> serverExtras)
    {
        // Validate that anything that hits this method contains all the required keys.
        return serverExtras.containsKey(APP_ID_KEY) && serverExtras.containsKey(PLACEMENT_ID_KEY);
    }
    @Override
    protected void show()
    {
        Activity activity = (Activity) contextRef.get();
        if (activity != null) {
            UnityAds.show(activity, placementId);
        } else {
            // Once the activity is gone, the failure goes to the stored callback, if one is still
            // registered.
            if (registry.getCallback(placementId) != null) { registry.getCallback(placementId).onAdFailed(AdErrorCode.SHOW_FAILED); }
        }
    }
    @Override
    protected void loadAd(Context context, AdLoaderListener callback, Map<String, Object> localExtras, Map<String, String> serverExtras)
    {
        contextRef = new WeakReference<>(context);
        registry = UnityAdsRegistry.getInstance();
        loadStartTime = System.currentTimeMillis();

        // Fails fast through the callback, without touching the registry, when either id is
        // missing.
        if (!hasRequiredKeys(serverExtras)) {
            callback.onAdFailed(AdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        appId = serverExtras.get(APP_ID_KEY);
        placementId = serverExtras.get(PLACEMENT_ID_KEY);
        currencyName = serverExtras.get(CURRENCY_NAME_KEY);
        amount = serverExtras.get(AMOUNT_KEY);
        registry.putCallback(placementId, callback);

        // localExtras must not be null here, and the value must be a String if present.
        adUnitId =  (String)localExtras.get("com_mopub_ad_unit_id");
        requestParams = serverExtras.toString();
        // A fresh handler is built on every load; it is passed to initialize only on the first
        // initialization, but it is always registered for the placement.
        UnityRewardedAdListener handler = new UnityRewardedAdListener(placementId, currencyName, amount);
        // Unlike the banner adapter, the init mark is keyed by placement id, so another placement
        // of the same app can lead to a second initialize call while the SDK does not yet report
        // itself initialized.
        if (!SdkProperties.isInitialized() && !AdapterInitTracker.getInstance().isInitialized(placementId, AdapterInitTracker.AdType.INTERSTITIAL)) {
            applyGdprConsent(context,localExtras);
            // The two final flags are the Unity Ads test mode, off, and per-placement loading, on,
            // which is why an explicit load follows.
            UnityAds.initialize((Activity) context, this.appId,handler,false,true);
            AdapterInitTracker.getInstance().markInitialized(placementId, AdapterInitTracker.AdType.INTERSTITIAL);
        }

        registry.putHandler(placementId, handler);

        UnityAds.load(placementId);

    }
    @Override
    protected void invalidate() {
        registry.removeCallback(placementId);
    }
    @Override
    protected AdTrackingHandler getAdTrackingHandler()
    {
        return null;
    }

    /**
     * Asks Unity Ads directly, so readiness reflects the SDK's own state for this placement.
     */
    @Override
    protected boolean isReady() {
        return UnityAds.isReady(placementId);
    }




    private void applyGdprConsent(Context context, Map<String, Object> localExtras) {
        if (localExtras != null && localExtras.size() > 0 && localExtras.containsKey("gdpr_consent") && localExtras.containsKey("isue")) {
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
