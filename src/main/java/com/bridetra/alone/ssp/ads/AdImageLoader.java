/*
 * Downloads ad images on one background thread, keeps decoded bitmaps in a shared cache keyed by
 * URL, and posts each outcome through ThreadUtils.post. loadImages checks a whole list and reports
 * once at the end, while loadImage fills a single view and can also tell a NativeAdController.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a native ad's images: fetches them off the main thread into a small memory cache, so the
 * views are filled from the cache once every image has arrived. Results come on the main thread.
 */
public class AdImageLoader {
    public interface LoadListener {
        void onLoaded();

        void onFailed(ImageLoadError error);
    }

    /**
     * The LruCache does not override sizeOf, so it counts entries, not bytes; the 17th distinct
     * URL evicts the least recently used bitmap.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<>(16);
    /**
     * One thread runs the fetches one at a time in submission order, so a slow image delays every
     * later request from both methods.
     */
    private static final ExecutorService network = Executors.newSingleThreadExecutor();

    /** Fetches every image; onFailed on the first one that can't be had. */
    public static void loadImages(Context context, final List<String> urls, final LoadListener listener) {
        network.execute(() -> {
            ImageLoadError error = null;
            // The loop stops at the first failing URL, and an empty list posts onLoaded straight
            // away.
            for (String url : urls) {
                // HttpUrl.parse returns null for text that is not an http or https URL, which is
                // reported as invalid without any network call.
                if (HttpUrl.parse(url) == null) {
                    error = ImageLoadError.INVALID_REQUEST_URL;
                } else if (fetch(url) == null) {
                    error = ImageLoadError.IMAGE_DOWNLOAD_FAILURE;
                }
                if (error != null) {
                    break;
                }
            }
            // The error is copied to a final local so the posted lambda can capture it.
            final ImageLoadError failure = error;
            ThreadUtils.post(() -> {
                if (failure == null) {
                    listener.onLoaded();
                } else {
                    listener.onFailed(failure);
                }
            });
        });
    }

    public static void loadImage(String url, ImageView view) {
        loadImage(url, view, null);
    }

    /** Shows the image in the view; with a controller, hands it the bitmap and reports the ad shown. */
    public static void loadImage(final String url, final ImageView view, final NativeAdController controller) {
        // Null or unparsable input is dropped without any callback.
        if (url == null || view == null || HttpUrl.parse(url) == null) {
            return;
        }
        network.execute(() -> {
            final Bitmap bitmap = fetch(url);
            ThreadUtils.post(() -> {
                // A failed fetch leaves the view as it was and never reports the ad as shown.
                if (bitmap == null) {
                    return;
                }
                view.setImageBitmap(bitmap);
                if (controller != null) {
                    controller.setBitmap(bitmap);
                    controller.notifyShown();
                }
            });
        });
    }

    private static Bitmap fetch(String url) {
        // A cache hit returns with no network call; Android's LruCache get and put are
        // synchronized.
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        try (Response response = HttpClientHelper.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status returns null and caches nothing, so the next call for that URL
            // tries again.
            if (!response.isSuccessful()) {
                return null;
            }
            byte[] data = response.body().bytes();
            // decodeByteArray returns null for data it cannot decode, and such a result is then
            // neither cached nor shown.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            LogUtil.logError("Image " + url + ": " + e);
            return null;
        }
        if (bitmap != null) {
            cache.put(url, bitmap);
        }
        return bitmap;
    }
}
