/*
 * Keeps a buffer of preloaded native ads for one placement, fetched one at a time through an
 * AdLoader and handed out by pollAd. requestIfNeeded asks for another ad only when no request is
 * in flight, a loader is set, the queue is empty and fewer ads have been loaded than
 * settings.getFixedItemLength(). The shared loader listener then either queues the result or
 * schedules a retry on the Handler. Nothing is requested until load or setLoader runs, and
 * setLoader resets all state first.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

class AdPreloader {

    interface ReadyListener {

        void onReady();
    }

    // Delays between retries after a failed load, in milliseconds
    @Internal
    static final int[] RETRY_DELAYS = new int[]{10000, 10000, 10000, 30000, 60000, 300000};
    @NonNull
    private final Handler handler;
    @NonNull
    private final Runnable fillRunnable;
    /**
     * Counts the ads loaded since the last reset; it is passed to loader.request and capped by the
     * placement's fixed item length.
     */
    @Internal
    int loadedCount;
    @Internal
    boolean requesting;
    @NonNull
    private final List<TimedEntry<NativeAd>> queue;
    @NonNull
    private final RendererRegistry renderers;
    @NonNull
    private PlacementSettings settings;
    @NonNull
    private final AdLoader.Listener loaderListener;
    private AdPlacer.MessageListener listener;
    @Nullable
    private ReadyListener readyListener;
    @Nullable
    private AdLoader loader;
    /**
     * Index into RETRY_DELAYS; incrementRetry never moves it past the last entry.
     */
    @Internal
    int retryIndex;
    @Internal
    boolean retryScheduled;

    AdPreloader(@NonNull PlacementSettings settings) {
        // Uses an empty queue, a Handler bound to the calling thread's Looper, and a fresh
        // renderer registry.
        this(new ArrayList<TimedEntry<NativeAd>>(1), new Handler(), new RendererRegistry(), settings);
    }

    @Internal
    AdPreloader(@NonNull List<TimedEntry<NativeAd>> queue, @NonNull Handler handler,
                @NonNull RendererRegistry renderers, @NonNull PlacementSettings settings) {
        this.queue = queue;
        this.settings = settings;
        this.handler = handler;
        fillRunnable = new Runnable() {
            @Override
            public void run() {
                AdPreloader.this.requestIfNeeded();
            }
        };
        this.renderers = renderers;
        loaderListener = new AdLoader.Listener() {
            @Override
            public void onError(AdErrorCode error) {
                AdPreloader.this.requesting = false;
                // Errors one to five raise retryIndex to 1 through 5 before the delay is read, so
                // the retries wait 10 s, 10 s, 30 s, 60 s and 300 s. At the sixth error the index
                // is already 5, so it resets to 0 and no retry is posted; the next request then
                // waits for a later pollAd.
                if (retryIndex >= RETRY_DELAYS.length - 1) {
                    AdPreloader.this.resetRetry();
                    LogUtil.logDebug("---------mCurrentRetries");
                } else {
                    AdPreloader.this.incrementRetry();
                    retryScheduled = true;
                    AdPreloader.this.handler.postDelayed(AdPreloader.this.fillRunnable, AdPreloader.this.getRetryDelay());
                }
            }

            @Override
            public void onLoaded(@NonNull NativeAd ad) {
                // A null loader means reset ran after this request started, so the result is
                // ignored.
                if (AdPreloader.this.loader == null) {
                    return;
                }

                AdPreloader.this.requesting = false;
                AdPreloader.this.loadedCount++;
                AdPreloader.this.resetRetry();

                AdPreloader.this.queue.add(new TimedEntry<NativeAd>(ad));
                // The ready listener fires only when the queue goes from empty to holding one ad.
                if (AdPreloader.this.queue.size() == 1 && AdPreloader.this.readyListener != null) {
                    AdPreloader.this.readyListener.onReady();
                }
            }

            @Override
            public void onLog(String msg) {
                if (listener != null) {
                    listener.onMessage(msg);
                }
            }
        };
        loadedCount = 0;
        resetRetry();
    }

    public int indexOfAd(@NonNull NativeAd ad) {
        return renderers.indexOf(ad);
    }

    @Nullable
    public AdRenderer getRenderer(int position) {
        return renderers.get(position);
    }

    public AdPlacer.MessageListener getListener() {
        return listener;
    }

    void load(@NonNull Activity activity, @NonNull String adUnitId) {
        setLoader(new AdLoader(activity, adUnitId, loaderListener));
    }

    void addRenderer(@NonNull AdRenderer renderer) {
        renderers.add(renderer);
        if (loader != null) {
            loader.addRenderer(renderer);
        }
    }

    @Internal
    void setLoader(AdLoader adLoader) {
        // Releases the old loader and destroys queued ads, copies every registered renderer into
        // the new loader (so renderers added earlier still apply), then starts the first request.
        reset();
        for (AdRenderer renderer : renderers.getAll()) {
            adLoader.addRenderer(renderer);
        }
        this.loader = adLoader;
        requestIfNeeded();
    }

    public void setListener(AdPlacer.MessageListener listener) {
        this.listener = listener;
    }

    void setReadyListener(@Nullable ReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    int getCount() {
        return renderers.size();
    }

    /**
     * Restores the initial state: the loader is released and dropped, queued ads are destroyed,
     * pending handler messages with what 0 are removed, and the counters and retry index are
     * cleared.
     */
    void reset() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
        for (TimedEntry<NativeAd> entry : queue) {
            entry.item.destroy();
        }
        queue.clear();
        handler.removeMessages(0);
        requesting = false;
        loadedCount = 0;
        resetRetry();
    }

    @Nullable
    NativeAd pollAd() {
        NativeAd result = null;
        long now = SystemClock.uptimeMillis();
        // requestIfNeeded sees the queue before anything is removed below, so a request starts
        // here only if the queue was already empty.
        if (!requesting) {
            requestIfNeeded();
        }
        // queued ads expire after four hours
        while (!queue.isEmpty() && result == null) {
            TimedEntry<NativeAd> entry = queue.remove(0);
            // Entries that are 14,400,000 ms old or older are removed and skipped. The loop stops
            // at the first younger entry, or returns null once the queue is empty.
            if (now - entry.timestamp < 14400000) {
                result = entry.item;
            }
        }
        return result;
    }

    @Internal
    int getRetryDelay() {
        if (retryIndex >= RETRY_DELAYS.length) {
            retryIndex = RETRY_DELAYS.length - 1;
        }
        return RETRY_DELAYS[retryIndex];
    }

    @Internal
    void incrementRetry() {
        if (retryIndex < RETRY_DELAYS.length - 1) {
            retryIndex++;
        }
    }

    @Internal
    void resetRetry() {
        retryIndex = 0;
    }

    @Internal
    void requestIfNeeded() {
        // Requesting only into an empty queue means loads run one at a time and the buffer is
        // refilled only after it drains.
        if (!requesting && this.loader != null && this.queue.size() < 1
                && loadedCount < settings.getFixedItemLength()) {
            requesting = true;
            loader.request(loadedCount);

        }
    }
}
