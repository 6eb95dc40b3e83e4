/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.*): a rewarded video. loadAD() reports it loaded
 * and its video cached, as if the network had an ad for the position (none for an empty position
 * id); a show reports it shown and exposed, the video completed, the reward and the close. Callbacks
 * arrive on the main looper. No network, no real video.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.util.AdAnswer;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * volumeOn is dropped.
     */
    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this(context, appId, posId, listener);
    }

    public void loadAD() {
        AdAnswer.post(posId, listener::onError, () -> {
            loaded = true;
            shown = false;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    /**
     * A show before the load, or a second show of one load, reports error 4014 instead of playing.
     */
    public void showAD() {
        AdAnswer.post(() -> {
            if (!loaded || shown) {
                listener.onError(new AdError(4014, "no loaded video to show"));
                return;
            }
            shown = true;
            listener.onADShow();
            listener.onADExpose();
            listener.onVideoComplete();
            listener.onReward();
            listener.onADClose();
        });
    }

    public void showAD(Activity activity) {
        showAD();
    }

    public boolean hasShown() {
        return shown;
    }
}
