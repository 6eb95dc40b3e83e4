/*
 * Part of the stand-in for the Tencent GDT ad SDK (com.qq.e.*): how its ads answer a request, on
 * the main looper: no ad for an empty position id, otherwise as filled.
 */
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class AdAnswer {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface NoAd {
        void report(AdError error);
    }

    public static void post(final String posId, final NoAd noAd, final Runnable filled) {
        MAIN.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                noAd.report(new AdError(4001, "no ad for an empty position id"));
            } else {
                filled.run();
            }
        });
    }

    /** Runs a later step of a shown ad on the main looper. */
    public static void post(Runnable step) {
        MAIN.post(step);
    }
}
