/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.*): one express ad. Its view is a
 * plain view of the size the slot asked; render() reports it rendered, and
 * showInteractionExpressAd() reports it shown and then dismissed, on the main looper. No real ad.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class TTNativeExpressAd {
    /** The interaction type of an ad that opens a page in the browser. */
    private static final int INTERACTION_BROWSER = 2;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final View view;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private int slideIntervalTime;
    private boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.view = new FrameLayout(context);
        this.slot = slot;
    }

    public void setSlideIntervalTime(int millis) {
        this.slideIntervalTime = millis;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Render never fails in this stub, and it reports the slot's requested size, not a measured
     * one.
     */
    public void render() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
                }
            }
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                listener.onAdShow(view, INTERACTION_BROWSER);
                // The dismiss follows the show at once, with no user action, and only for
                // listeners of the dismiss subtype.
                if (listener instanceof AdInteractionListener) {
                    ((AdInteractionListener) listener).onAdDismiss();
                }
            }
        });
    }

    /**
     * Always the browser type in this stub, whatever the slot.
     */
    public int getInteractionType() {
        return INTERACTION_BROWSER;
    }

    public void destroy() {
        destroyed = true;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
