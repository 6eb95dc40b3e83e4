/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.*): an interstitial. loadAD() reports it received
 * as if the network had an ad for the position (none for an empty position id); show() reports it
 * opened, exposed and then closed. Callbacks arrive on the main looper. No network, no real ad; the
 * creative is an image, so no video callbacks come.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdAnswer;

public class UnifiedInterstitialAD {
    /** The pattern type of an image creative (2 is video). */
    private static final int PATTERN_IMAGE = 1;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private VideoOption videoOption;
    private int maxVideoDuration;
    private int videoPlayPolicy;
    private boolean loaded;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdAnswer.post(posId, listener::onNoAD, () -> {
            if (!destroyed) {
                loaded = true;
                listener.onADReceive();
            }
        });
    }

    /**
     * A show before the load has answered, or after a close or destroy, does nothing and reports
     * no error; each load allows one show.
     */
    public void show() {
        AdAnswer.post(() -> {
            if (destroyed || !loaded) {
                return;
            }
            loaded = false;
            listener.onADOpened();
            listener.onADExposure();
            listener.onADClosed();
        });
    }

    public void close() {
        loaded = false;
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * The video settings and the media listener are kept but never read, since the creative is
     * always an image.
     */
    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    public void setMaxVideoDuration(int seconds) {
        this.maxVideoDuration = seconds;
    }

    public void setVideoPlayPolicy(int policy) {
        this.videoPlayPolicy = policy;
    }

    public int getAdPatternType() {
        return PATTERN_IMAGE;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }
}
