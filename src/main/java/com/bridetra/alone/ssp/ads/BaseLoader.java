/*
 * Maps a network name and an ad type, both compared ignoring case, to a fully qualified adapter
 * class name through a fixed table. pick chooses the column for the ad type.
 */
package com.bridetra.alone.ssp.ads;

/**
 * Finds the adapter class for a waterfall entry without a customClass, from the network's name
 * in the unit config and the unit's ad type.
 */
public class BaseLoader {

    /**
     * GDT is "txadnet", Pangle "toutiao", Unity Ads "unity". Returns null for a pair no adapter
     * serves; the load then fails with ADAPTER_NOT_FOUND.
     */
    public static String resolveClassName(String networkName, String adType) {
        String adapter = null;
        if ("txadnet".equalsIgnoreCase(networkName)) {
            adapter = pick(adType, "TxBannerAdapter", "TxNativeVideoAdapter", "TxInterstitialAdapter",
                    "TxRewardVideoAdapter");
        } else if ("toutiao".equalsIgnoreCase(networkName)) {
            adapter = pick(adType, "ToutiaoBannerAdapter", "ToutiaoNativeExpressAdapter", "ToutiaoInterstitialAdapter",
                    "ToutiaoRewardVideoAdapter");
        } else if ("unity".equalsIgnoreCase(networkName)) {
            // This network has no native adapter, and both of its interstitial types use the
            // rewarded video adapter.
            adapter = pick(adType, "UnityBannerAdapter", null, "UnityRewardedVideoAdapter",
                    "UnityRewardedVideoAdapter");
        }
        // For example, txadnet with banner gives com.bridetra.alone.ssp.ads.TxBannerAdapter. An
        // unknown network never reaches pick and returns null.
        return adapter == null ? null : "com.bridetra.alone.ssp.ads." + adapter;
    }

    private static String pick(String adType, String banner, String nativeAd, String interstitial, String video) {
        if ("banner".equalsIgnoreCase(adType)) {
            return banner;
        } else if ("native".equalsIgnoreCase(adType)) {
            return nativeAd;
        } else if ("interstitial".equalsIgnoreCase(adType)) {
            return interstitial;
        } else if ("interstitial-video".equalsIgnoreCase(adType)) {
            return video;
        }
        // Any other ad type falls through to here, null included, since equalsIgnoreCase on a
        // literal returns false for null.
        return null;
    }
}
