/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.*): a banner view. loadAD() fills it as if the
 * network had an ad for the position (none for an empty position id): received, then exposed, on
 * the main looper. No network, no real ad: the banner is this plain view.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdAnswer;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    /**
     * The app id is ignored in this stub, and no content is ever added to this view.
     */
    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdAnswer.post(posId, listener::onNoAD, () -> {
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
