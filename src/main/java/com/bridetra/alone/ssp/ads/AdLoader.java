/*
 * Builds an ADX URL for the unit on each request, queues an AdRequest with AdManager, and turns
 * the answer into one NativeAd or an error code for the Listener. Only the latest request is kept,
 * and release cancels that one.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;

import java.util.List;

/**
 * Loads the native ads of one ad unit for the placer from the ad server's ADX route. Request n
 * hands on the unit's n-th ad (counted round its list) when a renderer supports it.
 */
public class AdLoader {
    public interface Listener {
        void onError(AdErrorCode error);

        void onLoaded(NativeAd ad);

        void onLog(String message);
    }

    private final Activity activity;
    private final String adUnitId;
    private final Listener listener;
    private final RendererRegistry renderers = new RendererRegistry();
    private AdRequest request;

    public AdLoader(Activity activity, String adUnitId, Listener listener) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void addRenderer(AdRenderer renderer) {
        renderers.add(renderer);
    }

    public void request(final int index) {
        // The URL carries only the unit id, not the index, so every request fetches the same list
        // and the index then chooses from it.
        String url = new AdxUrlBuilder(activity.getApplicationContext(), false).setAdUnitId(adUnitId)
                .buildUrl(AdManager.getHost());
        listener.onLog("Loading native ad " + index + ": " + url);
        // Assigning here replaces the reference to the previous request without cancelling it, so
        // release can reach only the newest one.
        request = new AdRequest(url, AdFormat.NATIVE, adUnitId, activity, new AdRequest.AdResponseListener() {
            @Override
            public void onResponse(AdResponse response) {
                List<NativeAd> ads = JsonCodec.fromJson(response.getStringBody(), List.class, NativeAd.class);
                if (ads == null || ads.isEmpty()) {
                    listener.onError(AdErrorCode.NETWORK_NO_FILL);
                    return;
                }
                // The index wraps round the list: with 3 ads, request 4 takes ads.get(1).
                NativeAd ad = ads.get(index % ads.size());
                // An ad that no registered renderer supports is reported as a configuration error
                // instead of being handed on.
                if (renderers.indexOf(ad) < 0) {
                    listener.onError(AdErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return;
                }
                listener.onLoaded(ad);
            }

            @Override
            public void onError(ConfigError error) {
                // Every transport or server error becomes NETWORK_NO_FILL, so the server's own
                // reason does not reach the Listener.
                listener.onError(AdErrorCode.NETWORK_NO_FILL);
            }
        });
        AdManager.getInstance(activity).addRequest(request);
    }

    /** Cancels the request in flight; its result is dropped. */
    public void release() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
