/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.*): one native express ad, a plain view. render()
 * reports it rendered and then exposed on the main looper. No real ad: its data is an image
 * creative titled after the position.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdAnswer;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private final AdData data;
    private NativeExpressMediaListener mediaListener;
    private boolean destroyed;

    NativeExpressADView(Context context, ADSize size, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        // The data is fixed: pattern type 1, the title built from the position id, and an empty
        // description.
        this.data = new AdData(1, "Ad " + posId, "");
        setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
    }

    /**
     * Render always succeeds, and the exposure follows at once, whether or not the view is on
     * screen.
     */
    public void render() {
        AdAnswer.post(() -> {
            if (!destroyed) {
                listener.onRenderSuccess(this);
                listener.onADExposure(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public AdData getBoundData() {
        return data;
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }
}
