/*
 * Loads a rewarded video ad for adUnitId and launches VideoActivity to play it. loadAd checks that
 * the video cache is usable, then registers a RewardedVideoRelay bound to this loader's broadcast
 * id, currency and amount, then requests the /adx URL. The response is decoded into a
 * VideoNativeAd; its video is downloaded to the local cache if needed, and only then does
 * onAdLoaded fire. showVideo passes the cached path and reward details to VideoActivity, and close
 * unregisters the relay. setListener and setAdUnitId must come before loadAd, and so must
 * setCurrency and setAmount if the relay is to carry them.
 */
package com.bridetra.alone.ssp.ads;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.tradplus.ads.adexpress.RewardedVideoRelay;
import com.tradplus.ads.adexpress.VideoActivity;

import java.lang.ref.WeakReference;

public class RewardedVideoLoader {

    /**
     * A counter shared by all loaders: the first loader gets id 1, the next 2, and so on.
     */
    private static long lastBroadcastIdentifier;
    protected long broadcastIdentifier;
    private WeakReference<Context> contextRef;
    protected String adUnitId;
    /**
     * Local path of the cached video, set once caching succeeds; showVideo sends it to
     * VideoActivity.
     */
    private String videoUrl;
    private AdResponse videoResponse;
    private AdRequest videoRequest;
    private VideoNativeAd videoAd;
    private BaseInterstitialAdapter.AdLoaderListener listener;
    private AdRequest.AdResponseListener videoRequestListener;

    private RewardedVideoRelay relay;
    private String currency;
    private String amount;

    public RewardedVideoLoader(Context context) {
        this.contextRef = new WeakReference<>(context);
        // Each loader's own id, so a VideoActivity's events reach only its loader's relay.
        this.broadcastIdentifier = ++lastBroadcastIdentifier;
    }

    public static boolean isExternalStorageWritable(Context context) {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) &&
                PermissionHelper.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Same URL construction as the native path, with adUnitId as the unit.
     */
    private String buildRequestUrl(Context context) {
        boolean hasPermission = isExternalStorageWritable(context);
        String host = AdManager.getHost();
        String urlStr = new AdxUrlBuilder(
                context.getApplicationContext(),
                hasPermission
        ).setAdUnitId(this.adUnitId)
                .buildUrl(host);
        return urlStr;
    }

    /**
     * Points videoUrl at the local cached copy when one exists. Otherwise it returns false and
     * leaves videoUrl unchanged.
     */
    private boolean cacheVideo() {
        if (VideoUtil.isCached(videoAd.getVideoUrl())) {
            videoUrl = VideoUtil.getCachedPath(videoAd.getVideoUrl());
            Log.i("TradPlus", "mVideoUrl : " + videoUrl);
            return true;
        } else {
            return false;
        }
    }

    public void loadAd() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // Fails before registering the relay or sending any request when the cache cannot be used.
        if (!VideoUtil.canCache(context)) {
            listener.onAdFailed(AdErrorCode.VIDEO_CACHE_ERROR);
            return;
        }

        // Registered before the request so VideoActivity events with this broadcast id reach the
        // listener. Each loadAd call registers a new relay, and the field keeps only the latest.
        relay = new RewardedVideoRelay(listener, broadcastIdentifier);
        relay.setCurrency(currency);
        relay.setAmount(amount);
        RewardedVideoRelay.register(relay, context);

        videoRequestListener = new AdRequest.AdResponseListener() {
            @Override
            public void onResponse(AdResponse response) {
                try {
                    videoResponse = response;
                    Context context = contextRef.get();
                    // A collected context or a null response reports UNSPECIFIED.
                    if (context == null || response == null) {
                        listener.onAdFailed(AdErrorCode.UNSPECIFIED);
                        return;
                    }
                    String jsonStr = videoResponse.getStringBody().toString();
                    videoAd = JsonCodec.fromJson(jsonStr, VideoNativeAd.class);
                    VideoCacheHelper.CacheCallback callback = new VideoCacheHelper.CacheCallback() {
                        @Override
                        public void onCacheResult(boolean success) {
                            // A successful download counts only if the file is now found in the
                            // cache, which also sets videoUrl.
                            if (success && cacheVideo()) {
                                listener.onAdLoaded();
                            } else {
                                listener.onAdFailed(AdErrorCode.VIDEO_CACHE_ERROR);
                            }
                        }
                    };
                    // An already cached video skips the download and reports loaded at once; the
                    // callback is then left unused.
                    if (VideoUtil.isCached(videoAd.getVideoUrl())) {
                        videoUrl = VideoUtil.getCachedPath(videoAd.getVideoUrl());
                        listener.onAdLoaded();
                    } else {
                        VideoCacheHelper.cache(videoAd.getVideoUrl(), callback);
                    }
                } catch (Exception e) {
                    listener.onAdFailed(AdErrorCode.UNSPECIFIED);
                }
            }

            @Override
            public void onError(ConfigError error) {
                // Request errors report NETWORK_NO_FILL.
                listener.onAdFailed(AdErrorCode.NETWORK_NO_FILL);
            }
        };
        String url = buildRequestUrl(context);
        sendRequest(context, url);
    }

    /**
     * Queues a REWARDED_VIDEO request with the listener built in loadAd, and keeps it in
     * videoRequest.
     */
    public void sendRequest(Context context, String url) {
        AdRequest request = new AdRequest(url, AdFormat.REWARDED_VIDEO, this.adUnitId, context, videoRequestListener);
        AdManager.getInstance(context).addRequest(request);
        videoRequest = request;
    }

    public void setListener(BaseInterstitialAdapter.AdLoaderListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Does nothing before loadAd has created the relay.
     */
    public void close() {
        if (relay != null) {
            RewardedVideoRelay.unregister(relay);
        }
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Needs a finished load, because videoAd and videoUrl come from the response and cache steps.
     * Currency and amount are read here, so setter calls made after loadAd still reach the
     * activity, while the relay keeps the values from loadAd.
     */
    public void showVideo() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("Rewarded-Video-Url", videoUrl);
        intent.putExtra("Rewarded-Video-Cover-Img", videoAd.getMainimage());
        intent.putExtra("Rewarded-Video-Duration", videoAd.getVideoDuration());
        intent.putExtra("broadcastIdentifier", broadcastIdentifier);
        intent.putExtra("Rewarded-Video-Currency", currency);
        intent.putExtra("Rewarded-Video-Amout", amount);
        context.startActivity(intent);
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * True when the ad's video is in the local cache; it reads videoAd, so it needs a parsed
     * response.
     */
    public boolean isReady() {
        if (VideoUtil.isCached(videoAd.getVideoUrl())) {
            return true;
        }
        return false;
    }

}
