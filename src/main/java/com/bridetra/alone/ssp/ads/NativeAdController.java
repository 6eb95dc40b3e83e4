/*
 * Loads a native ad for the unit named by cacheKey and binds it into an FSAdViewLayout. requestAd
 * builds the /adx URL. loadAd first serves a body cached under cacheKey in the shared large-text
 * cache; otherwise it queues a network request, and the response is cached and then passed to
 * handleResponse. handleResponse parses a list of NativeAds, preloads the first ad's images, fills
 * the views and wires click handling. It then drops that ad from the cached list, so the next load
 * shows the next one. setCacheKey, setCallback and setAdView must be called before requestAd,
 * because these paths use them without null checks.
 */
package com.bridetra.alone.ssp.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;

import com.tradplus.ads.mopub.FSAdViewLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NativeAdController {

    /**
     * Weak so the controller does not keep an activity alive; requestAd, handleResponse and the
     * trackers stop once it is cleared.
     */
    private WeakReference<Context> contextRef;

    /**
     * Held so that the image-load listener inside handleResponse can pass this controller to
     * AdImageLoader.loadImage.
     */
    private NativeAdController self;
    /**
     * The ad unit id for the request, and also the key of the cached response list.
     */
    private String cacheKey;
    private Bitmap bitmap;
    /**
     * The whole list parsed from the latest response; only its first entry is shown.
     */
    private List<NativeAd> nativeAds;
    private NativeAd currentAd;
    /**
     * The network request in flight, kept so release can cancel it; it is not set when a cached
     * body is served.
     */
    private AdRequest request;
    private AdResponse response;
    private FSAdViewLayout adView;
    private AdCallback callback;
    /**
     * Created in requestAd before loadAd runs, because loadAd passes it to the AdRequest it
     * builds.
     */
    private AdRequest.AdResponseListener requestListener;

    public NativeAdController(Context context) {
        contextRef = new WeakReference<Context>(context);
        self = this;
    }

    /**
     * Returns without any callback when the context is gone or the list is empty. An exception
     * while parsing or starting the image load reports onAdFailed(UNSPECIFIED).
     */
    private void handleResponse(final AdResponse response) {

        this.response = response;
        try {
            Context context = contextRef.get();
            if (context == null) return;
            String jsonStr = this.response.getStringBody().toString();
            // Decodes a JSON array of NativeAd objects; for example, a body holding two ads gives
            // a two-element list, and element 0 is shown.
            nativeAds = JsonCodec.fromJson(jsonStr, List.class, NativeAd.class);
            if (nativeAds == null || nativeAds.size() == 0) return;
            currentAd = nativeAds.get(0);
            // Only non-null image URLs are preloaded, so an ad with no images passes an empty
            // list.
            List<String> imgUrls = new ArrayList<String>();
            if (currentAd.getIconimage() != null) {
                imgUrls.add(currentAd.getIconimage());
            }
            if (currentAd.getMainimage() != null) {
                imgUrls.add(currentAd.getMainimage());
            }
            // The views are filled only after the images load, so nothing of the ad appears before
            // then.
            AdImageLoader.loadImages(context, imgUrls, new AdImageLoader.LoadListener() {
                @Override
                public void onLoaded() {
                    TextViewUtil.setText(adView.titleView, currentAd.getTitle());
                    TextViewUtil.setText(adView.bodyView, currentAd.getText());
                    String ctatext = currentAd.getCtatext();
                    // A call-to-action of "0", in any case, is replaced by "Visit Now".
                    if ("0".equalsIgnoreCase(ctatext)) {
                        ctatext = "Visit Now";
                    }
                    if (adView.hasCallToActionBtn) {
                        TextViewUtil.setText(adView.callToActionBtn, ctatext);
                    }
                    // callToActionText is filled whether or not a button exists.
                    TextViewUtil.setText(adView.callToActionText, ctatext);
                    AdImageLoader.loadImage(currentAd.getIconimage(), adView.iconView);
                    AdImageLoader.loadImage(currentAd.getMainimage(), adView.mediaView, self);

                    // When adView.hasCallToActionBtn is set, clicks come through callToActionBtn.
                    // Otherwise a touch listener on the whole layout handles them.
                    if (adView.hasCallToActionBtn) {
                        adView.callToActionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Click trackers fire before the callback, and both happen before
                                // the click URL opens.
                                trackClick();
                                callback.onAdClicked();
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    // Any exception while opening the click URL, such as a null
                                    // URL making Uri.parse throw, is only logged; the click has
                                    // already been tracked and reported.
                                    intent.setData(Uri.parse(currentAd.getClk()));
                                    // Starting an activity from a non-Activity context needs
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    if (!(context instanceof Activity)) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    IntentUtil.startSafely(context, intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Runs on every touch event delivered to the layout. The press is taken so
                        // that the rest of the gesture comes here too; only its lift counts as a
                        // click (a parent that scrolls sends a cancel instead). Other events and
                        // the lift are left unconsumed.
                        adView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                                    return motionEvent.getAction() == MotionEvent.ACTION_DOWN;
                                }
                                trackClick();
                                callback.onAdClicked();
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(currentAd.getClk()));
                                    if (!(context instanceof Activity)) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    IntentUtil.startSafely(context, intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return false;
                            }
                        });
                    }
                    // Drop the ad just shown from the cached list
                    try {
                        LruCache<String, String> cache = TradPlusManager.getLargeTextCache();
                        if (cache != null) {
                            String cached = cache.get(cacheKey);
                            if (cached != null && cached.length() > 0) {
                                List<NativeAd> ads = JsonCodec.fromJson(cached, List.class, NativeAd.class);
                                // The cache holds the body this response came from, so its head is
                                // the ad just bound. For example, three cached ads leave two; one
                                // leaves none, and the key is removed. Any failure here is
                                // swallowed and the ad stays shown.
                                ads.remove(0);
                                if (ads.size() > 0) {
                                    String data = JsonCodec.toJson(ads);
                                    cache.put(cacheKey, data);
                                } else {
                                    cache.remove(cacheKey);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailed(ImageLoadError error) {
                    // A failure on any image fails the whole ad; nothing is partly displayed.
                    callback.onAdFailed(AdErrorCode.UNSPECIFIED);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onAdFailed(AdErrorCode.UNSPECIFIED);
        }
    }


    /**
     * True only when external storage is mounted and WRITE_EXTERNAL_STORAGE is granted.
     */
    public static boolean isExternalStorageWritable(Context context) {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) &&
                PermissionHelper.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * The storage check result becomes the builder's second constructor argument. The URL targets
     * AdManager's host, with cacheKey as the ad unit id.
     */
    private String buildRequestUrl(Context context) {
        boolean hasPermission = isExternalStorageWritable(context);
        String host = AdManager.getHost();
        String urlStr = new AdxUrlBuilder(
                context.getApplicationContext(),
                hasPermission
        ).setAdUnitId(this.cacheKey)
                .buildUrl(host);
        return urlStr;
    }


    public void requestAd() {
        Context context = contextRef.get();
        if (context == null) return;
        // A fresh listener is built on every requestAd call.
        requestListener = new AdRequest.AdResponseListener() {
            @Override
            public void onResponse(AdResponse response) {
                try {
                    // A null response fails. A non-null body is cached under cacheKey before
                    // parsing, so a later loadAd can serve it without a request.
                    if (response == null) {
                        callback.onAdFailed(AdErrorCode.UNSPECIFIED);
                        return;
                    }
                    LruCache<String, String> cache = TradPlusManager.getLargeTextCache();
                    if (cache != null) {
                        cache.put(cacheKey, response.getStringBody());
                    }
                    handleResponse(response);
                } catch (Exception e) {
                    callback.onAdFailed(AdErrorCode.UNSPECIFIED);
                }
            }

            @Override
            public void onError(ConfigError error) {
                // Request errors report NETWORK_NO_FILL, while parse and display failures report
                // UNSPECIFIED.
                callback.onAdFailed(AdErrorCode.NETWORK_NO_FILL);
            }
        };
        String url = buildRequestUrl(context);
        LogUtil.logDebug("Loading url: " + url);
        this.loadAd(context, url);
    }


    /**
     * Serves the cached body when one exists and returns without touching the network. Otherwise
     * it queues an AdRequest carrying requestListener on AdManager. Exceptions while reading the
     * cache are ignored and fall through to the network path.
     */
    public void loadAd(Context context, String url) {
        // Serve a previously cached response before going to the network
        try {
            LruCache<String, String> cache = TradPlusManager.getLargeTextCache();
            if (cache != null) {
                String cached = cache.get(cacheKey);
                if (cached != null && cached.length() > 0) {
                    AdResponse.Builder builder = new AdResponse.Builder();
                    builder.setResponseBody(cached);
                    AdResponse response = builder.build();
                    if (response != null) {
                        handleResponse(response);
                        return;
                    }
                }
            }
        } catch (Exception e) {

        }
        AdRequest request = new AdRequest(url, AdFormat.NATIVE, cacheKey, context, requestListener);
        AdManager.getInstance(context).addRequest(request);
        // Stored only on the network path, so that release can cancel it.
        this.request = request;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void setAdView(FSAdViewLayout adView) {
        this.adView = adView;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }


    /**
     * Cancels the pending request unless it is already cancelled, then forgets it. After a load
     * served from the cache there is nothing to cancel.
     */
    public void release() {
        if (request != null) {
            if (!request.isCancelled()) {
                request.cancel();
            }
            request = null;
        }
    }

    /**
     * Fires every click tracker of the current ad. Does nothing before a response arrives, after
     * the context is collected or when the ad has no click trackers.
     */
    void trackClick() {
        Context context = contextRef.get();
        if (this.response != null && context != null && currentAd.getClktracker2() != null) {

            String[] clicks = currentAd.getClktracker2();
            for (int i = 0; i < clicks.length; i++) {
                TrackerUtil.sendRequest(clicks[i], context, TrackingConstants.TrackingType.CLICK_REQUEST);
            }

        }
    }

    /**
     * Fires each impression tracker of the current ad, under the same conditions as trackClick.
     */
    void trackImpression() {
        Context context = contextRef.get();
        if (this.response != null && context != null && currentAd.getImptracker2() != null) {
            String[] imps = currentAd.getImptracker2();
            for (int i = 0; i < imps.length; i++) {
                TrackerUtil.sendRequest(imps[i], context, TrackingConstants.TrackingType.IMPRESSION_REQUEST);
            }
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Reports the shown event, when a callback is set, before firing impression trackers. The
     * trackers run even without a callback.
     */
    public void notifyShown() {

        if (this.callback != null) {
            callback.onAdShown();
        }
        trackImpression();
    }
}
