/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.*): the ad loader. Each load answers
 * on the main looper as if the network had filled the request (an error for an empty code id or
 * app id). No network, no real ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    private static final int NO_AD = 20001;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String appId;

    TTAdNative(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        answer(slot, listener::onError, () -> {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            // At least one ad comes back, even for an adCount of 0 or less, while the real SDK may
            // return fewer ads than asked, or none.
            for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                ads.add(new TTNativeExpressAd(context, slot));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        answer(slot, listener::onError, () -> {
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            listener.onFullScreenVideoCached();
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        answer(slot, listener::onError, () -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot.rewardName, slot.rewardAmount));
            listener.onRewardVideoCached();
        });
    }

    private interface ErrorSink {
        void onError(int code, String message);
    }

    /** Answers on the main looper: an error for an empty code id or app id, else filled. */
    private void answer(AdSlot slot, ErrorSink error, Runnable filled) {
        main.post(() -> {
            // Only an empty app id or code id fails in this stub, always with the same code, while
            // the real SDK also reports errors such as no fill or no network.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(slot.codeId)) {
                error.onError(NO_AD, "no ad for code id " + slot.codeId);
            } else {
                filled.run();
            }
        });
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
