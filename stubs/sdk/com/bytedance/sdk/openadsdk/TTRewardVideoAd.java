/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.*): a loaded rewarded video.
 * showRewardVideoAd() reports it shown, the video completed, the verified reward that the slot
 * asked for, and the close, on the main looper. No real video.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String rewardName;
    private final int rewardAmount;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow();
                    listener.onVideoComplete();
                    // Always verified, with the slot's amount and name passed back unchanged, even
                    // when they were never set (0 and null).
                    listener.onRewardVerify(true, rewardAmount, rewardName);
                    listener.onAdClose();
                }
            }
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verified, int amount, String name);

        void onSkippedVideo();
    }
}
